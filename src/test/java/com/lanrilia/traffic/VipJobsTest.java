/*
 * Robolectric tests for the VIP purchase screen, with ShadowWXApi replacing the WeChat SDK's
 * sendReq so that a WeChat pay request is captured. Before each test, reflection resets
 * VipActivity's static planId and payMode fields and clears the captured request, because statics
 * outlive the activity from one test to the next. openLoggedIn logs in, opens the screen and waits
 * for the plan prices. pay then selects a plan, taps pay and returns the order the backend
 * recorded, found by comparing the order count before and after.
 */
package com.lanrilia.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.activity.VipActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@Config(shadows = VipJobsTest.ShadowWXApi.class)
public class VipJobsTest extends AppTestBase {

    /** The real sendReq answers false here (no WeChat app); this one also keeps the request. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10", isInAndroidSdk = false)
    public static class ShadowWXApi {
        /**
         * Static so that a test can read what the shadow captured. It is cleared in
         * resetPlanAndPayMode.
         */
        static BaseReq sent;

        @Implementation
        protected boolean sendReq(BaseReq req) {
            sent = req;
            return false;
        }
    }

    private VipActivity vip;

    @Before
    public void resetPlanAndPayMode() throws Exception {
        ShadowWXApi.sent = null;
        // Puts planId and payMode back to their starting values. Without this, a plan or pay mode
        // chosen in one test would carry into the next.
        for (String[] field : new String[][]{{"planId", ""}, {"payMode", "aliPay"}}) {
            Field f = VipActivity.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(null, field[1]);
        }
    }

    private String shown(int id) {
        return text(content(vip), id);
    }

    private void openLoggedIn(String phone) {
        // substring(7) keeps the last four digits of an 11-digit number, so 13933334444 gives the
        // name 用户4444.
        logIn(phone, "用户" + phone.substring(7), "0", "");
        vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitFor("the plans", () -> !shown(R.id.planPrice_3).isEmpty());
    }

    private Map<String, String> pay(int plan) {
        // The new order is the first one past the count taken before the clicks, so orders from
        // earlier calls are skipped.
        int orders = backend.orders().size();
        vip.findViewById(plan).performClick();
        vip.findViewById(R.id.pay).performClick();
        waitFor("the order", () -> backend.orders().size() > orders);
        return backend.orders().get(orders);
    }

    @Test
    public void vipShowsPlansAndAlipayAnswersUnpaid() {
        openLoggedIn("13933334444");
        RecyclerView privileges = vip.findViewById(R.id.recyclerView);
        waitFor("the privileges", () -> privileges.getAdapter() != null);
        assertEquals(List.of("全部视频免费看", "无广告纯净观看", "新规文章抢先读", "专属客服一对一服务"),
                rowTexts(privileges, R.id.text));
        String[][] plans = {{"月度会员", "19.90", "30.00"}, {"季度会员", "49.90", "88.00"}, {"年度会员", "168.00", "298.00"}};
        int[][] ids = {{R.id.planName_1, R.id.planPrice_1, R.id.planOp_1},
                {R.id.planName_2, R.id.planPrice_2, R.id.planOp_2}, {R.id.planName_3, R.id.planPrice_3, R.id.planOp_3}};
        for (int i = 0; i < 3; i++) {
            assertEquals(plans[i][0], shown(ids[i][0]));
            assertEquals("¥" + plans[i][1], shown(ids[i][1]));
            TextView original = vip.findViewById(ids[i][2]);
            assertEquals("¥" + plans[i][2], original.getText().toString());
            // The original price must be drawn struck through.
            assertTrue((original.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        }

        Map<String, String> order = pay(R.id.Plan2);
        // Choosing plan 2 must put its price, 49.90, into money, and the order must carry planId 2
        // and the Alipay pay mode.
        assertEquals("49.90", shown(R.id.money));
        assertEquals("aliPay", order.get("payMode"));
        assertEquals("2", order.get("planId"));
        waitFor("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payWithoutPlanAsksForOne() {
        openLoggedIn("13944445555");
        vip.findViewById(R.id.pay).performClick();
        assertEquals("请选择购买套餐", ShadowToast.getTextOfLatestToast());
        // With no plan chosen, money keeps its ** text.
        assertEquals("**", shown(R.id.money));
    }

    @Test
    public void wechatPaySendsTheOrdersOwnSignedFields() {
        openLoggedIn("13955556666");
        vip.findViewById(R.id.member_buymode_wx).performClick();
        Map<String, String> order = pay(R.id.Plan3);
        assertEquals("wxPay", order.get("payMode"));
        assertEquals("3", order.get("planId"));
        waitFor("the WeChat request", () -> ShadowWXApi.sent != null);
        PayReq req = (PayReq) ShadowWXApi.sent;
        // Each PayReq field must equal the field of the same name in the backend's order, and
        // packageValue is the fixed Sign=WXPay.
        assertEquals(order.get("partnerid"), req.partnerId);
        assertEquals(order.get("prepayid"), req.prepayId);
        assertEquals(order.get("noncestr"), req.nonceStr);
        assertEquals(order.get("timestamp"), req.timeStamp);
        assertEquals(order.get("sign"), req.sign);
        assertEquals("Sign=WXPay", req.packageValue);
    }

    @Test
    public void loggedOutVipAsksToLogInAndOffersNoPlans() {
        vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        assertTrue(ShadowToast.showedToast("请检查登录状态!"));
        vip.findViewById(R.id.Plan1).performClick();
        // Without a login, tapping a plan gives an error toast and the plan names stay empty.
        assertEquals("请求出错,请稍后重试!", ShadowToast.getTextOfLatestToast());
        assertEquals("", shown(R.id.planName_1));
    }
}
