/*
 * Sells VIP membership plans. On creation it binds the views and fetches the member-privilege list
 * for a two-column grid. If a login token is stored, it also fetches the plan list that fills
 * three plan cards. Tapping a card through chooseTime stores that plan's id and price, and the two
 * payment icons switch payMode. The pay button sends planId and payMode to the server, and the
 * reply goes either to the Alipay SDK on a worker thread or to the WeChat SDK as a PayReq. Alipay
 * results come back through mHandler, which marks membership and closes the page on status "9000".
 */
package com.lanrilia.traffic.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.lanrilia.traffic.Basics;
import com.lanrilia.traffic.MyApplication;
import com.lanrilia.traffic.R;
import com.lanrilia.traffic.adapter.VipAdapter;
import com.lanrilia.traffic.tools.AppSharedUtil;
import com.lanrilia.traffic.tools.Bean;
import com.lanrilia.traffic.tools.NetworkRequestInterface;
import com.lanrilia.traffic.tools.PayResult;
import com.lanrilia.traffic.tools.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipActivity extends AppCompatActivity implements Basics {
    private final String TAG = "MemberActivity";

    /**
     * The only what value handleMessage reacts to; the worker thread in alipay tags its result
     * message with it.
     */
    private static final int SDK_PAY_FLAG = 1;

    // 处理支付宝支付结果
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                // msg.obj is the Map that payV2 returned, wrapped in PayResult. Only the exact
                // status string "9000" counts as success; any other status shows the failure
                // toast.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    Toast.makeText(VipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    // Membership is recorded locally from the SDK result alone, with no further
                    // server call in this class, before the page closes.
                    MyApplication.setMemberFlag("1");
                    finish();
                } else {
                    Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private ImageView quitView;

    private Context context;
    private TextView titleView;

    private RecyclerView recyclerView;                   // 展示充价权益列表
    private TextView userName;                           // 用户昵称
    private TextView vipTime;                            // vip到期时间
    private LinearLayout Plan1;                          // 套餐1
    private LinearLayout Plan2;                          // 套餐2
    private LinearLayout Plan3;                          // 套餐3
    private TextView planName1;                          // 套餐1名称
    private TextView planName2;                          // 套餐2名称
    private TextView planName3;                          // 套餐3名称
    private TextView planPrice1;                         // 套餐1价格
    private TextView planPrice2;                         // 套餐2价格
    private TextView planPrice3;                         // 套餐3价格
    private TextView planOp1;                            // 套餐1原价
    private TextView planOp2;                            // 套餐2原价
    private TextView planOp3;                            // 套餐3原价
    private TextView planRenew1;                         // 套餐1续费价格
    private TextView planRenew2;                         // 套餐2续费价格
    private TextView planRenew3;                         // 套餐3续费价格
    private ImageView zfb;                               // 支付宝支付照片
    private ImageView wx;                                // 微信支付照片
    private TextView money;                              // 需要支付的钱数量
    private TextView pay;                                // 支付按钮
    /**
     * Static, so the chosen plan outlives this activity being finished and reopened. The pay
     * button treats an empty string as no plan selected.
     */
    private static String planId = "";                   // 套餐编号
    /**
     * Static like planId. Its value is spliced into the pay URL path, so it must be "aliPay" or
     * "wxPay": the two values the icon listeners write and onSuccess branches on.
     */
    private static String payMode = "aliPay";            // 默认支付宝

    /**
     * Filled by loadPlan's success callback with "money" (the proposed prices) and "id" arrays in
     * server order. It stays null until then, which chooseTime checks.
     */
    private Map<String, String[]> map = null;
    /**
     * Built by alipay() and started on a new thread in requestPay, so it must be assigned before
     * that Thread is created.
     */
    private Runnable payRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must bind every view before AdjustmentUI, setClick and
        // requestData touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        MyApplication.changStatusIconCollor(this, true);

        context = this;
        initView();
        AdjustmentUI();
        setClick();
        requestData();
    }

    @Override
    public void initView() {
        // Title and back arrow live inside the included header layout, so they are looked up
        // through that view.
        titleView = findViewById(R.id.include).findViewById(R.id.title);
        quitView = findViewById(R.id.include).findViewById(R.id.img_start);
        Plan1 = findViewById(R.id.Plan1);
        Plan2 = findViewById(R.id.Plan2);
        Plan3 = findViewById(R.id.Plan3);
        recyclerView = findViewById(R.id.recyclerView);
        zfb = findViewById(R.id.member_buymode_zfb);
        wx = findViewById(R.id.member_buymode_wx);
        planName1 = findViewById(R.id.planName_1);
        planName2 = findViewById(R.id.planName_2);
        planName3 = findViewById(R.id.planName_3);
        planPrice1 = findViewById(R.id.planPrice_1);
        planPrice2 = findViewById(R.id.planPrice_2);
        planPrice3 = findViewById(R.id.planPrice_3);
        planOp1 = findViewById(R.id.planOp_1);
        planOp2 = findViewById(R.id.planOp_2);
        planOp3 = findViewById(R.id.planOp_3);
        planRenew1 = findViewById(R.id.planRenew_1);
        planRenew2 = findViewById(R.id.planRenew_2);
        planRenew3 = findViewById(R.id.planRenew_3);
        money = findViewById(R.id.money);
        userName = findViewById(R.id.user_name);
        vipTime = findViewById(R.id.vip_time);
        pay = findViewById(R.id.pay);
    }

    @Override
    public void AdjustmentUI() {
        titleView.setText("VIP会员");
        quitView.setImageResource(R.mipmap.arrow_left);
    }

    @Override
    public void setClick() {
        // Cards map to plan indexes 0, 1 and 2 through chooseTime's 1-based state argument.
        Plan1.setOnClickListener(view -> chooseTime(1));
        Plan2.setOnClickListener(view -> chooseTime(2));
        Plan3.setOnClickListener(view -> chooseTime(3));
        zfb.setOnClickListener(view -> {
            zfb.setImageResource(R.mipmap.member_buymode_sel);
            wx.setImageResource(R.mipmap.member_buymode_cancel);
            payMode = "aliPay";
        });
        wx.setOnClickListener(view -> {
            zfb.setImageResource(R.mipmap.member_buymode_cancel);
            wx.setImageResource(R.mipmap.member_buymode_sel);
            payMode = "wxPay";
        });
        // Only the plan choice is checked here; payMode always holds a value because it starts as
        // "aliPay".
        pay.setOnClickListener(view -> {
            if (planId.equals("")) {
                Toast.makeText(context, "请选择购买套餐", Toast.LENGTH_SHORT).show();
                return;
            }
            requestPay();
        });
        quitView.setOnClickListener(view -> finish());
    }

    @Override
    public void requestData() {
        loadPrivilege();
        // Privileges are fetched for everyone, but the plan list needs the stored login token.
        // Without the token the cards stay empty, map stays null, and chooseTime refuses every
        // selection.
        if (AppSharedUtil.contains(this, "token")) {
            loadPlan();
        } else {
            Toast.makeText(this, "请检查登录状态!", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestPay() {
        Log.d(TAG, "onClick: 套餐编号" + planId);
        // The endpoint path comes from payMode; for example "aliPay" gives "/pay/aliPay/appPay".
        // The token falls back to an empty string when none is stored.
        NetworkRequestInterface.getInterface()
                .setUrl("/pay/" + payMode + "/appPay")
                .addData("app_sso_token", AppSharedUtil.get(MyApplication.getContext(), "token", "").toString())
                .addData("appCode", MyApplication.getAppCode())
                .addData("channelAbbreviation", MyApplication.getChannel())
                .addData("planId", planId).getState(new NetworkRequestInterface.State() {
            @Override
            public void onSuccess(ArrayList<Bean> datas) {
                // Both branches use only the first Bean of the reply.
                if (payMode.equals("aliPay")) {
                    // alipay only builds payRunnable from the order string. The next line runs it
                    // off the main thread because payV2 blocks until the Alipay payment flow
                    // returns.
                    alipay(datas.get(0).getPayBody());
                    new Thread(payRunnable).start();
                } else if (payMode.equals("wxPay")) {
                    // The WeChat API object is created and registered with the app's key on every
                    // payment, before the request is sent.
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
                    msgApi.registerApp(MyApplication.getWXKEY());

                    Bean bean = datas.get(0);
                    // Every field except appId and the fixed packageValue is copied from the
                    // server's reply; appId reuses the key the API was just registered with.
                    PayReq request = new PayReq();
                    request.appId = MyApplication.getWXKEY();
                    request.partnerId = bean.getPartnerid();
                    request.prepayId = bean.getPrepayid();
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr = bean.getNoncestr();
                    request.timeStamp = bean.getTimestamp();
                    request.sign = bean.getSign();

                    msgApi.sendReq(request);
                }
            }

            @Override
            public void onAbnormal(String status, String msg) {
                // Server-side refusals show the server's own message, while transport failures get
                // the network hint in onError.
                ToastUtil.showToast(VipActivity.this, msg);
            }

            @Override
            public void onError() {
                ToastUtil.showToast(VipActivity.this, "支付出错,请检查网络后再试");
            }
        }).requestData();
    }

    /**
     * 支付宝支付
     */
    private void alipay(final String orderInfo) {
        // Nothing runs here until requestPay starts payRunnable on a thread. The true second
        // argument to payV2 asks the SDK to show its loading indicator.
        payRunnable = () -> {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(VipActivity.this);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);

            Log.i("msp", result.toString());
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            // Posting to mHandler moves the result map from the worker thread to the thread that
            // owns the activity, where toasts and finish() can run.
            mHandler.sendMessage(msg);
        };
    }

    /**
     * 检测支付宝是否安装
     *
     * @param context 上下文实例
     * @return true代表已安装，false代表未安装
     */
    public static boolean isAliPayInstalled(Context context) {
        // Looks for any activity that handles the alipays scheme rather than a package name, so it
        // answers true whenever some installed app claims that scheme.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 判断微信是否安装
     *
     * @param context 上下文实例
     * @return true代表已安装，false代表未安装
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Scans every installed package for the WeChat package name. It returns false when the
        // list is null or the name is absent.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    // 获取会员权益列表
    private void loadPrivilege() {
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getMemberJurisdiction")
                .addData("appCode", MyApplication.getAppCode())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> datas) {
                        // Only each Bean's content text is kept, and a new adapter and two-column
                        // vertical grid are created on every successful response. Failures are
                        // ignored, leaving the grid empty.
                        ArrayList<String> work = new ArrayList<>();
                        for (int i = 0; i < datas.size(); i++) {
                            work.add(datas.get(i).getContent());
                        }
                        VipAdapter adapter = new VipAdapter(context, work);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.setAdapter(adapter);
                    }

                    @Override
                    public void onAbnormal(String status, String msg) {

                    }

                    @Override
                    public void onError() {

                    }
                }).requestData();
    }

    // 获取套餐列表
    private void loadPlan() {
        // Name and expiry come from MyApplication at once, before the plan request returns.
        userName.setText(MyApplication.getUserName());
        vipTime.setText("VIP有效期至: " + MyApplication.getVipExpirationTime());
        NetworkRequestInterface.getInterface()
                .setUrl("/app/member/getAppMemberPlan")
                .addData("appCode", MyApplication.getAppCode())
                .addData("app_sso_token", AppSharedUtil.get(MyApplication.getContext(), "token", "").toString())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> datas) {
                        // Five parallel arrays keep the server order, so index i in each describes
                        // the same plan. Only prices and ids go into map for chooseTime; names and
                        // descriptions go straight to the views.
                        int size = datas.size();
                        map = new HashMap<>();
                        String[] name = new String[size];
                        String[] proposedPrice = new String[size];
                        String[] actualPrice = new String[size];
                        String[] description = new String[size];
                        String[] id = new String[size];

                        for (int i = 0; i < size; i++) {
                            name[i] = datas.get(i).getPlanName();
                            proposedPrice[i] = datas.get(i).getProposedPrice();
                            actualPrice[i] = datas.get(i).getActualPrice();
                            description[i] = datas.get(i).getPlanDescription();
                            id[i] = datas.get(i).getPlanId();
                        }
                        // The "money" entry holds the proposed prices, the same figures the
                        // planPrice views show, so the amount shown after selection matches the
                        // tapped card.
                        map.put("money", proposedPrice);
                        map.put("id", id);
                        refreshData(name, proposedPrice, actualPrice, description);
                    }

                    @Override
                    public void onAbnormal(String status, String msg) {

                    }

                    @Override
                    public void onError() {

                    }
                }).requestData();
    }

    // 更新套餐显示数据
    private void refreshData(String[] name, String[] proposedPrice, String[] actualPrice, String[] description) {
        // Empty arrays leave the cards untouched. With one or two plans, the first missing index
        // throws and the catch stops the remaining updates, so views already set keep their new
        // text and later ones keep their old text.
        if (name.length == 0 || proposedPrice.length == 0 || actualPrice.length == 0 || description.length == 0)
            return;
        try {
            planName1.setText(name[0]);
            planName2.setText(name[1]);
            planName3.setText(name[2]);

            planPrice1.setText("¥" + proposedPrice[0]);
            planPrice2.setText("¥" + proposedPrice[1]);
            planPrice3.setText("¥" + proposedPrice[2]);
            // A placeholder stands in until chooseTime writes the chosen plan's price.
            money.setText("**");

            // actualPrice appears struck through as the original price beside the proposed price.
            planOp1.setText("¥" + actualPrice[0]);
            planOp2.setText("¥" + actualPrice[1]);
            planOp3.setText("¥" + actualPrice[2]);
            planOp1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            planOp2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            planOp3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            planRenew1.setText(description[0]);
            planRenew2.setText(description[1]);
            planRenew3.setText(description[2]);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    // 选择套餐
    public void chooseTime(int state) {
        // map is null until loadPlan succeeds, so taps before that, or without a login token, only
        // show the retry toast. Each case highlights one card, resets the other two, and copies
        // the matching price and id; for example, state 2 reads index 1 of both arrays. Values
        // other than 1 to 3 change nothing.
        if (map == null) {
            ToastUtil.showToast(this, "请求出错,请稍后重试!");
            return;
        }
        switch (state) {
            case 1:
                Plan1.setBackgroundResource(R.drawable.member_buy_sel);
                Plan2.setBackgroundResource(R.drawable.member_buy);
                Plan3.setBackgroundResource(R.drawable.member_buy);
                money.setText(map.get("money")[0]);
                planId = map.get("id")[0];
                break;
            case 2:
                Plan1.setBackgroundResource(R.drawable.member_buy);
                Plan2.setBackgroundResource(R.drawable.member_buy_sel);
                Plan3.setBackgroundResource(R.drawable.member_buy);
                money.setText(map.get("money")[1]);
                planId = map.get("id")[1];
                break;
            case 3:
                Plan1.setBackgroundResource(R.drawable.member_buy);
                Plan2.setBackgroundResource(R.drawable.member_buy);
                Plan3.setBackgroundResource(R.drawable.member_buy_sel);
                money.setText(map.get("money")[2]);
                planId = map.get("id")[2];
                break;
        }
    }

    /**
     * A public void method taking a View is the form an android:onClick layout attribute needs;
     * the header's back arrow is wired separately in setClick.
     */
    public void closePage(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to Umeng analytics as a pair, following the activity lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
