/*
 * Robolectric tests that drive the launch screen, the first-run consent dialog, the bottom tabs,
 * the home lists, the update prompt and the information list against the test backend. They check
 * the screens, the started intents, the stored preferences and what the backend received. Several
 * tests begin from agreedMain, which marks consent as given; the first-run test starts without it.
 * Network work runs asynchronously, so tests poll with waitFor before asserting.
 */
package com.lanrilia.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanrilia.traffic.activity.MainActivity;
import com.lanrilia.traffic.activity.OpenActivity;
import com.lanrilia.traffic.activity.VideoActivity;
import com.lanrilia.traffic.activity.WebActivity;
import com.lanrilia.traffic.fragment.HomeFragment;
import com.lanrilia.traffic.fragment.InfFragment;
import com.lanrilia.traffic.fragment.MeFragment;
import com.lanrilia.traffic.fragment.VideoFragment;
import com.lanrilia.traffic.tools.AppSharedUtil;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

/** Start, splash ad, first run, tabs, home, update and info. */
public class HomeJobsTest extends AppTestBase {

    /**
     * Stores the "open" flag before building MainActivity. The first-run test shows that without
     * this flag the consent dialog appears instead.
     */
    private static MainActivity agreedMain() {
        AppSharedUtil.put(RuntimeEnvironment.getApplication(), "open", "1");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startReportsLoadsMemberAndControlInfoThenOpensMain() {
        // The VIP phone logs in with an empty name and member flag "0", so the later asserts pass
        // only if the launch overwrote both from the backend's member data.
        logIn("13800138000", "", "0", "");
        MyApplication.deviceUniqueCode = "device-1";
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        assertEquals("V.1.0", text(open.getWindow().getDecorView(), R.id.edition));

        // Finishing marks that OpenActivity has moved on to the main screen, and the asserts after
        // it read the started intent and the backend's records.
        waitFor("MainActivity", open::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(open).getComponent().getClassName());
        // The backend lives for the whole class, so reports accumulate across tests and the last
        // entry is the one this launch sent.
        Map<String, String> report = backend.reports().get(backend.reports().size() - 1);
        assertEquals("device-1", report.get("deviceUniqueCode"));
        assertEquals("1", report.get("appVersionCode"));
        assertEquals("安全驾驶员", MyApplication.getUserName());
        assertEquals("1", MyApplication.getMemberFlag());
        assertEquals("1", MyApplication.getPaySwitch());
    }

    @Test
    public void aStaleTokenLeavesTheMemberAsItWasAndStillStarts() {
        // The backend will not accept this token, so the name set just below must survive the
        // launch and the main screen must still open.
        AppSharedUtil.put(RuntimeEnvironment.getApplication(), "token", "expired");
        MyApplication.setUserName("before");
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        waitFor("MainActivity", open::isFinishing);
        assertEquals("before", MyApplication.getUserName());
        assertEquals(MainActivity.class.getName(), nextStarted(open).getComponent().getClassName());
    }

    @Test
    public void afterConsentTheSplashAdShowsAndTappingItOpensMain() {
        AppSharedUtil.put(RuntimeEnvironment.getApplication(), "open", "1");
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        FrameLayout ad = open.findViewById(R.id.splash_container_half_size);
        // The ad view is added asynchronously. Exactly one child is expected, and tapping it, not
        // a timeout, must finish the activity.
        waitFor("the ad", () -> ad.getChildCount() == 1);
        assertFalse(open.isFinishing());
        assertEquals(View.VISIBLE, ad.getVisibility());

        ad.getChildAt(0).performClick();
        assertTrue(open.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(open).getComponent().getClassName());
    }

    @Test
    public void firstRunAsksForConsentAndAgreeingStoresItAndRestarts() {
        // A known ANDROID_ID, an empty device code and a reset analytics flag let the asserts
        // after agreeing see each of them filled in.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        MyApplication.deviceUniqueCode = "";
        UMConfigure.isInit = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView content = consent.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("用户隐私政策"));

        // The first clickable span in the consent text is the privacy link, and its click should
        // open WebActivity with key "ystk".
        ClickableSpan[] policy = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        policy[0].onClick(content);
        Intent web = nextStarted(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("ystk", web.getStringExtra("key"));

        // Refusing shows a second alert warning that the app cannot be used. Dismissing it must
        // leave consent unstored.
        consent.findViewById(R.id.tv_cancel).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        assertTrue(shadowOf(again).getMessage().toString().startsWith("不同意将无法使用"));
        again.dismiss();
        assertFalse(AppSharedUtil.contains(main, "open"));

        // Agreeing stores the flag, takes the device code from ANDROID_ID, initialises analytics,
        // and restarts through OpenActivity while MainActivity finishes.
        consent.findViewById(R.id.tv_agree).performClick();
        assertTrue(AppSharedUtil.contains(main, "open"));
        assertEquals("a1b2c3", MyApplication.getDeviceUniqueCode());
        assertTrue(UMConfigure.getInitStatus());
        assertEquals(OpenActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachTabShowsItsFragmentWithTheSelectedIcon() {
        MainActivity main = agreedMain();
        int[] tabs = {R.id.pager1, R.id.pager2, R.id.pager3, R.id.pager4};
        int[] selected = {R.mipmap.main_bot_1_sel, R.mipmap.main_bot_2_sel, R.mipmap.main_bot_3_sel, R.mipmap.main_bot_4_sel};
        Class<?>[] fragments = {HomeFragment.class, VideoFragment.class, InfFragment.class, MeFragment.class};
        // Tabs are visited as 3, 1, 2, 0, so every click is a real switch from another tab,
        // including the return to the home tab shown at start.
        for (int t : new int[]{3, 1, 2, 0}) {
            main.findViewById(tabs[t]).performClick();
            // Idling commits the fragment transaction triggered by the click before visibility is
            // checked.
            shadowOf(main.getMainLooper()).idle();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Every fragment in the manager must be visible exactly when it is of the tapped
                // tab's class, and the failure message names the fragment.
                assertEquals(f.getClass().getSimpleName(), fragments[t].isInstance(f), f.isVisible());
            }
            for (int i = 0; i < 4; i++) {
                RadioButton tab = main.findViewById(tabs[i]);
                int icon = shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId();
                // Only the tapped tab's top drawable may come from its _sel resource; all other
                // tabs must show a different icon.
                assertEquals(i == t, icon == selected[i]);
            }
        }
    }

    @Test
    public void homeShowsTheCourseGridAndFourCampaignTilesThatOpenTheirVideos() {
        MainActivity main = agreedMain();
        RecyclerView recy1 = main.findViewById(R.id.recy1);
        RecyclerView recy2 = main.findViewById(R.id.recy2);
        // A set adapter on recy2 is taken as the sign that home data arrived. rowTexts then forces
        // a layout so the rows exist as children.
        waitFor("both lists", () -> recy2.getAdapter() != null);
        assertEquals(Arrays.asList("道路交通安全法解读（一）：总则与基本原则", "驾驶人安全文明驾驶常识", "雨雪雾天气安全行车要点",
                "酒驾醉驾的危害与法律责任"), rowTexts(recy1, R.id.textView));
        assertEquals(4, rowTexts(recy2, R.id.textView).size());
        assertFalse(recy1.isNestedScrollingEnabled());
        assertFalse(recy2.isNestedScrollingEnabled());

        // Child 1 is the second campaign tile, whose video should be id "202" in direction "v".
        recy2.getChildAt(1).performClick();
        Intent video = nextStarted(main);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("202", video.getStringExtra("id"));
        assertEquals("v", video.getStringExtra("direction"));
    }

    @Test
    public void theCentralTilesOpenTheVideoTabOnTheirPage() {
        MainActivity main = agreedMain();
        int[] tiles = {R.id.home_central_text1, R.id.home_central_text2, R.id.home_central_text3};
        ViewPager pager = main.findViewById(R.id.video_pager);
        // Pages are visited as 2, 0, 1, so every click changes the video pager's current item.
        for (int page : new int[]{2, 0, 1}) {
            main.findViewById(tiles[page]).performClick();
            shadowOf(main.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            assertTrue(((RadioButton) main.findViewById(R.id.pager2)).isChecked());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("video").isVisible());
        }
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndItsButtonDownloadsIt() {
        MainActivity main = agreedMain();
        // The version check is asynchronous, so the test waits until any alert dialog exists.
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本", shadowOf(update).getTitle().toString());
        assertTrue(shadowOf(update).getMessage().toString().startsWith("版本号: 1.1\n1. 新增交通法新规专栏"));

        // The positive button starts the download. The file name carries the offered version 1.1,
        // and completion is judged by size: 64 × 1024 = 65536 bytes.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File apk = new File(main.getFilesDir(), "update/traffic-1.1.apk");
        waitFor("the download", () -> apk.length() == 64 * 1024);
    }

    @Test
    public void infoListsTheNewRulesWithClickCountsAndOpensTheArticle() {
        MainActivity main = agreedMain();
        main.findViewById(R.id.pager3).performClick();
        RecyclerView list = main.findViewById(R.id.inf_recy);
        waitFor("the info list", () -> list.getAdapter() != null);
        assertEquals("驾驶证申领和使用规定新变化解读", rowTexts(list, R.id.title).get(0));
        assertEquals("3120", rowTexts(list, R.id.num).get(0));
        assertEquals("交通法新规", rowTexts(list, R.id.text).get(0));

        // Tapping the first row passes its id "601" as key. WebActivity built from that intent
        // should fetch the title and load /pages/material/601 from the backend.
        list.getChildAt(0).performClick();
        Intent article = nextStarted(main);
        assertEquals("601", article.getStringExtra("key"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, article).setup().get();
        waitFor("the article", () -> text(web.findViewById(R.id.include), R.id.title).length() > 0);
        assertEquals("驾驶证申领和使用规定新变化解读", text(web.findViewById(R.id.include), R.id.title));
        ShadowWebView shadow = shadowOf((android.webkit.WebView) web.findViewById(R.id.web));
        assertEquals(backend.baseUrl() + "/pages/material/601", shadow.getLastLoadedUrl());
    }
}
