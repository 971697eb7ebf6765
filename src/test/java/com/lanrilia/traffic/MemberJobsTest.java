/*
 * Robolectric tests for the account side of the app, run against the test backend: SMS-code login
 * and logout, login input checks, settings, account cancellation and feedback. They also cover the
 * customer-service QR image, cache clearing, the member page and the agreement pages. Each test
 * checks toasts, dialogs, the stored token and what the backend holds. The helpers below wrap
 * confirming a dialog, opening an OtherActivity screen by title and requesting a code.
 */
package com.lanrilia.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.activity.IsVipActivity;
import com.lanrilia.traffic.activity.LoginActivity;
import com.lanrilia.traffic.activity.MainActivity;
import com.lanrilia.traffic.activity.OtherActivity;
import com.lanrilia.traffic.activity.WebActivity;
import com.lanrilia.traffic.tools.AppSharedUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class MemberJobsTest extends AppTestBase {
    /**
     * The phone number the backend treats as a VIP; logging in with it yields the name 安全驾驶员.
     */
    private static final String VIP = "13800138000";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Being logged in means a token is stored in shared preferences, so logout and cancellation
     * are checked by its removal.
     */
    private static boolean loggedIn() {
        return AppSharedUtil.contains(app(), "token");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Checks the latest dialog's message and presses its positive button, button1. Idling the main
     * looper then runs the click's follow-up work before the caller asserts.
     */
    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * OtherActivity chooses which screen to show from the "title" extra, such as 系统设置 or 帮助反馈.
     */
    private static OtherActivity open(String title) {
        Intent intent = new Intent(app(), OtherActivity.class).putExtra("title", title);
        return Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
    }

    private static RecyclerView meTab(MainActivity main) {
        main.findViewById(R.id.pager4).performClick();
        RecyclerView rows = main.findViewById(R.id.me_recy);
        // Called only to measure and lay out the list so its rows exist as children; the returned
        // texts are discarded.
        rowTexts(rows, R.id.title);
        return rows;
    }

    private static void requestCode(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        login.findViewById(R.id.login_get_code).performClick();
        // Sending the code is asynchronous, and the success toast marks the point where
        // backend.lastCode has a code for this phone.
        waitFor("the SMS code", () -> "验证码已发送".equals(toast()));
    }

    @Test
    public void meTabNameLogsInWithSmsCodeThenLogsOut() {
        MyApplication.setUserName("");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        meTab(main);
        assertEquals("个人中心", text(main.getWindow().getDecorView(), R.id.me_name));
        main.findViewById(R.id.me_name).performClick();
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        requestCode(login, VIP);
        ((EditText) login.findViewById(R.id.login_code)).setText(backend.lastCode(VIP));
        login.findViewById(R.id.login_but).performClick();
        waitFor("login", login::isFinishing);
        assertTrue(loggedIn());
        // Cycling the activity through stop and restart lets the me tab refresh from the new login
        // before its name is read.
        controller.pause().stop().restart().resume();
        assertEquals("安全驾驶员", text(main.getWindow().getDecorView(), R.id.me_name));

        main.findViewById(R.id.me_name).performClick();
        // Tapping the name while logged in asks to log out instead of opening login.
        confirm("确定退出登录?");
        waitFor("logout", () -> !loggedIn());
        assertEquals("个人中心", text(main.getWindow().getDecorView(), R.id.me_name));
    }

    @Test
    public void loginRefusesMissingFieldsAndWrongCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText codeField = login.findViewById(R.id.login_code);
        // Each empty-field case is refused with a toast at once. The empty-code case comes after a
        // real code request, so a missing phone cannot be the reason.
        login.findViewById(R.id.login_get_code).performClick();
        assertEquals("请输入手机号", toast());
        codeField.setText("123456");
        login.findViewById(R.id.login_but).performClick();
        assertEquals("请输入手机号和验证码", toast());
        String phone = "13911112222";
        requestCode(login, phone);
        codeField.setText("");
        login.findViewById(R.id.login_but).performClick();
        assertEquals("请输入手机号和验证码", toast());

        String code = backend.lastCode(phone);
        // Picks a code that differs from the real one: if the sent code were 000000, 111111 is
        // typed, otherwise 000000.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login_but).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(loggedIn());
    }

    @Test
    public void settingsShowVersionAndLogoutClosesScreen() {
        logIn(VIP, "安全驾驶员", "1", "2027-12-31");
        OtherActivity set = open("系统设置");
        assertEquals("1.0", text(set.findViewById(R.id.set), R.id.version));
        set.findViewById(R.id.logout).performClick();
        confirm("确定退出登录?");
        waitFor("the screen to close", set::isFinishing);
        assertFalse(loggedIn());
        assertEquals("退出登录成功", toast());
    }

    @Test
    public void settingsLoggedOutHideAccountActions() {
        OtherActivity set = open("系统设置");
        assertEquals(View.GONE, set.findViewById(R.id.logout).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.cancellation).getVisibility());
    }

    @Test
    public void cancellationAsksTwiceThenDeletesAccount() {
        String phone = "13922223333";
        logIn(phone, "", "0", "");
        OtherActivity set = open("系统设置");
        set.findViewById(R.id.cancellation).performClick();
        // The first confirm alone must delete nothing. Only the second, warning that it cannot be
        // undone, removes the member.
        confirm("是否注销账号");
        assertTrue(backend.hasMember(phone));
        confirm("一旦注销无法还原,是否确定继续注销?");
        waitFor("the account to go", () -> "注销账号成功".equals(toast()));
        assertFalse(backend.hasMember(phone));
        assertFalse(loggedIn());
    }

    @Test
    public void feedbackReachesBackendThenThanksAndCloses() {
        OtherActivity help = open("帮助反馈");
        ((EditText) help.findViewById(R.id.bz_edit)).setText("视频无法播放");
        ((EditText) help.findViewById(R.id.bz_email)).setText("a@b.cn");
        help.findViewById(R.id.bz_but).performClick();
        waitFor("the screen to close", help::isFinishing);
        assertEquals("感谢您的反馈,我们会在第一时间回复您。", toast());
        // The backend must receive exactly these three fields, including the app code "traffic"
        // added by the app.
        assertEquals(Map.of("contactEmail", "a@b.cn", "problemDescription", "视频无法播放", "appCode", "traffic"),
                backend.feedback().get(backend.feedback().size() - 1));
    }

    @Test
    public void feedbackWithEitherFieldEmptyIsRefusedOnTheSpot() {
        OtherActivity help = open("帮助反馈");
        // Each round fills both fields and then blanks one, so a missing description and a missing
        // email are both covered.
        for (int empty : new int[]{R.id.bz_edit, R.id.bz_email}) {
            // The toasts are reset each round so the assertion sees this click's toast, not the
            // previous round's identical one.
            ShadowToast.reset();
            ((EditText) help.findViewById(R.id.bz_edit)).setText("卡顿");
            ((EditText) help.findViewById(R.id.bz_email)).setText("a@b.cn");
            ((EditText) help.findViewById(empty)).setText("");
            help.findViewById(R.id.bz_but).performClick();
            assertEquals("请填写完整", toast());
        }
        assertFalse(help.isFinishing());
    }

    @Test
    public void customerServiceShowsQrAndSavesItToPictures() throws Exception {
        OtherActivity kf = open("联系客服");
        ImageView qr = kf.findViewById(R.id.kf_img);
        waitFor("the QR image", () -> qr.getDrawable() != null);
        // 150 is the intrinsic width expected of the loaded QR image.
        assertEquals(150, qr.getDrawable().getIntrinsicWidth());

        kf.findViewById(R.id.kf_but).performClick();
        // The wait accepts either outcome toast, 保存成功 or 保存失败, so a failure shows in the assertion
        // below rather than as a timeout.
        waitFor("the save", () -> toast() != null && toast().startsWith("保存"));
        assertEquals("保存成功", toast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // The saved name ends with the URL's last segment after the timestamp prefix. Bytes 1 to 3
        // of any PNG file read "PNG" in its signature.
        assertTrue(saved[0].getName().endsWith("_qr.png"));
        assertEquals("PNG", new String(Files.readAllBytes(saved[0].toPath()), 1, 3, "ASCII"));
    }

    @Test
    public void clearCacheRowShowsSizeThenEmptiesBothCaches() throws Exception {
        // Marking external storage as mounted makes the external cache dir available for the
        // second file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sub = new File(app().getCacheDir(), "sub");
        sub.mkdirs();
        Files.write(new File(sub, "a").toPath(), new byte[1536]);
        File external = new File(app().getExternalCacheDir(), "b");
        external.getParentFile().mkdirs();
        Files.write(external.toPath(), new byte[512]);
        RecyclerView rows = meTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("清除缓存", text(rows.getChildAt(4), R.id.title));
        // 1536 bytes in a subfolder of the internal cache plus 512 in the external cache make 2048
        // bytes, shown as 2.00KB. After clearing, the row shows 0.00M.
        assertEquals("2.00KB", text(rows.getChildAt(4), R.id.text));
        rows.getChildAt(4).performClick();
        assertEquals("0.00M", text(rows.getChildAt(4), R.id.text));
        assertEquals("清除成功", toast());
        // Clearing removes the subfolder itself, not just its file, and the external cache file
        // too.
        assertFalse(sub.exists());
        assertFalse(external.exists());
    }

    @Test
    public void memberPageShowsNameAndExpiry() {
        logIn(VIP, "安全驾驶员", "1", "2027-12-31");
        IsVipActivity vip = Robolectric.buildActivity(IsVipActivity.class).setup().get();
        assertEquals("安全驾驶员", text(content(vip), R.id.user_name));
        assertEquals("VIP有效期至: 2027-12-31", text(content(vip), R.id.vip_time));
    }

    @Test
    public void agreementRowsOpenWebPagesWithTheirUrls() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = meTab(main);
        Map<Integer, List<String>> expected = Map.of(
                2, List.of("yhxy", "用户协议", "/app/protocol/user"),
                3, List.of("ystk", "隐私条款", "/app/protocol/privacy"));
        // Rows 2 and 3 map to a key, a page title and a URL path. The loaded URL is expected on a
        // fixed host with the appCode and channel query, not on the backend's base URL.
        expected.forEach((row, want) -> {
            rows.getChildAt(row).performClick();
            Intent next = nextStarted(main);
            assertEquals(want.get(0), next.getStringExtra("key"));
            WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
            assertEquals(want.get(1), text(web.findViewById(R.id.include), R.id.title));
            assertEquals("http://api.host.example" + want.get(2) + "?appCode=traffic&channelAbbreviation=official",
                    shadowOf((android.webkit.WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        });
    }
}
