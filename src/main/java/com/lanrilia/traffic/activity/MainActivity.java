/*
 * Main screen that stacks four fragments in one FrameLayout and shows one at a time, chosen from a
 * bottom radio-button bar. onCreate makes the status bar transparent with dark icons. It then
 * calls initView, which finds the views and creates the fragments, and then setFragment, which
 * loads the tab icons, adds all four fragments in one transaction and installs the tab listener.
 * From then on each tab check goes through switchFragment, which swaps the icons and toggles
 * fragment visibility in a fresh transaction. onAttachFragment keeps the fragment fields set, and
 * the resume and pause hooks report sessions to the analytics agent.
 */
package com.lanrilia.traffic.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanrilia.traffic.MyApplication;
import com.lanrilia.traffic.R;
import com.lanrilia.traffic.fragment.HomeFragment;
import com.lanrilia.traffic.fragment.InfFragment;
import com.lanrilia.traffic.fragment.MeFragment;
import com.lanrilia.traffic.fragment.VideoFragment;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends AppCompatActivity {
    /**
     * Log tag, used only by getStatusBarHeight.
     */
    private String TAG = "MainActivity";
    /**
     * Bottom tab bar; its checked-change listener, set in setFragment, maps pager1 to pager4 onto
     * switchFragment indexes 0 to 3.
     */
    public RadioGroup radioGroup;
    private RadioButton pager1, pager2, pager3, pager4;
    /**
     * Selected-tab icons, one per pager button in the same order; each replaces the top drawable
     * of the checked button.
     */
    private Drawable bs1, bs2, bs3, bs4;
    /**
     * Unselected-tab icons, put back on every button that is not the current tab.
     */
    private Drawable b1, b2, b3, b4;
    private FragmentManager fragmentManager;
    /**
     * Holds the latest transaction; switchFragment begins a new one on each call because a
     * committed transaction cannot be committed again.
     */
    private FragmentTransaction fragmentTransaction;
    private FrameLayout frameLayout;
    //首页片段
    private HomeFragment homeFragment;
    /**
     * Second tab; the only fragment added with a tag, "video", so the fragment manager can also
     * find it by that tag.
     */
    private VideoFragment videoFragment;
    //发现片段
    private InfFragment findFragment;
    //我的片段
    private MeFragment meFragment;
    /**
     * Spacer at the top of the layout, sized to the status bar so content does not sit under the
     * transparent bar.
     */
    private TextView topView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTranslucentStatus(MainActivity.this);//透明状态栏
        changStatusIconCollor(true);//改变状态栏文字颜色
        // initView must run before setFragment, which adds the fragments initView creates and uses
        // radioGroup; in the other order the transaction would be given null fragments.
        initView();
        setFragment();
    }


    //不调用super，不保存实例状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }


    /**
     * The fragments created here are only attached to the activity later, in setFragment.
     */
    private void initView() {
        topView = findViewById(R.id.main_top_view);
        // Height in pixels from getStatusBarHeight, so the spacer matches this device's status
        // bar.
        topView.setHeight(getStatusBarHeight());

        frameLayout = findViewById(R.id.main_frameLayout);
        radioGroup = findViewById(R.id.radioGroup);
        pager1 = findViewById(R.id.pager1);
        pager2 = findViewById(R.id.pager2);
        pager3 = findViewById(R.id.pager3);
        pager4 = findViewById(R.id.pager4);
        //初始化片段
        homeFragment = new HomeFragment();
        videoFragment = new VideoFragment();
        findFragment = new InfFragment();
        meFragment = new MeFragment();
    }

    /**
     * Loads the eight tab icons once so every switchFragment call can reuse them, then adds the
     * fragments and installs the tab listener.
     */
    private void setFragment() {
        //获取Fragment管理
        fragmentManager = getSupportFragmentManager();
        //开启事务
        fragmentTransaction = fragmentManager.beginTransaction();
        //根据状态，改变对应的图片背景
        bs1 = getResources().getDrawable(R.mipmap.main_bot_1_sel);
        bs2 = getResources().getDrawable(R.mipmap.main_bot_2_sel);
        bs3 = getResources().getDrawable(R.mipmap.main_bot_3_sel);
        bs4 = getResources().getDrawable(R.mipmap.main_bot_4_sel);
        b1 = getResources().getDrawable(R.mipmap.main_bot_1);
        b2 = getResources().getDrawable(R.mipmap.main_bot_2);
        b3 = getResources().getDrawable(R.mipmap.main_bot_3);
        b4 = getResources().getDrawable(R.mipmap.main_bot_4);
        // All four fragments are added up front, and the same transaction hides all but
        // homeFragment. The first screen is therefore the home tab, and later switches only toggle
        // visibility, so each fragment keeps its view.
        fragmentTransaction.add(R.id.main_frameLayout, homeFragment);
        fragmentTransaction.add(R.id.main_frameLayout, videoFragment, "video");
        fragmentTransaction.add(R.id.main_frameLayout, findFragment);
        fragmentTransaction.add(R.id.main_frameLayout, meFragment);
        fragmentTransaction.show(homeFragment).hide(videoFragment).hide(findFragment).hide(meFragment);
        fragmentTransaction.commit();

        // A checked id other than the four pager ids matches no case and changes nothing.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            //根据点击的Id来确定不同的Fragment
            switch (checkedId) {
                case R.id.pager1:
                    switchFragment(0);
                    break;
                case R.id.pager2:
                    switchFragment(1);
                    break;
                case R.id.pager3:
                    switchFragment(2);
                    break;
                case R.id.pager4:
                    switchFragment(3);
                    break;
            }
        });

    }

    /**
     * Expects 0 to 3; for any other index a transaction is begun but never committed, so nothing
     * on screen changes.
     */
    public void switchFragment(int index) {
        fragmentTransaction = fragmentManager.beginTransaction();
        //过渡效果
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Each case sets exactly one button to its selected icon and shows exactly one fragment.
        // For example, index 2 puts bs3 on pager3 and b1, b2 and b4 on the others, then shows
        // findFragment and hides the other three.
        switch (index) {
            case 0:
                pager1.setCompoundDrawablesWithIntrinsicBounds(null, bs1, null, null);
                pager2.setCompoundDrawablesWithIntrinsicBounds(null, b2, null, null);
                pager3.setCompoundDrawablesWithIntrinsicBounds(null, b3, null, null);
                pager4.setCompoundDrawablesWithIntrinsicBounds(null, b4, null, null);
                fragmentTransaction.show(homeFragment).hide(videoFragment).hide(findFragment).hide(meFragment);
                fragmentTransaction.commit();
                break;
            case 1:
                pager1.setCompoundDrawablesWithIntrinsicBounds(null, b1, null, null);
                pager2.setCompoundDrawablesWithIntrinsicBounds(null, bs2, null, null);
                pager3.setCompoundDrawablesWithIntrinsicBounds(null, b3, null, null);
                pager4.setCompoundDrawablesWithIntrinsicBounds(null, b4, null, null);
                fragmentTransaction.show(videoFragment).hide(homeFragment).hide(findFragment).hide(meFragment);
                fragmentTransaction.commit();
                break;
            case 2:
                pager1.setCompoundDrawablesWithIntrinsicBounds(null, b1, null, null);
                pager2.setCompoundDrawablesWithIntrinsicBounds(null, b2, null, null);
                pager3.setCompoundDrawablesWithIntrinsicBounds(null, bs3, null, null);
                pager4.setCompoundDrawablesWithIntrinsicBounds(null, b4, null, null);
                fragmentTransaction.show(findFragment).hide(homeFragment).hide(videoFragment).hide(meFragment);
                fragmentTransaction.commit();
                break;
            case 3:
                pager1.setCompoundDrawablesWithIntrinsicBounds(null, b1, null, null);
                pager2.setCompoundDrawablesWithIntrinsicBounds(null, b2, null, null);
                pager3.setCompoundDrawablesWithIntrinsicBounds(null, b3, null, null);
                pager4.setCompoundDrawablesWithIntrinsicBounds(null, bs4, null, null);
                fragmentTransaction.show(meFragment).hide(homeFragment).hide(findFragment).hide(videoFragment);
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * On API 21 and above it clears the translucent flag and lets the layout extend under the
     * status bar with LAYOUT_FULLSCREEN and LAYOUT_STABLE. It then adds
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which the window needs before setStatusBarColor takes
     * effect, and colors the bar transparent. On API 19 and 20 only the translucent flag is set;
     * below 19 nothing changes.
     */
    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 6.0以上更改状态栏图标、文字颜色
     *
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     */
    public void changStatusIconCollor(boolean dark) {
        // onCreate passes true here, asking for dark status bar icons and text.
        MyApplication.changStatusIconCollor(this, dark);
    }

    private int getStatusBarHeight() {
        Resources resources = getResources();
        // Looks up the platform's own status_bar_height dimension by name; if that dimension were
        // absent, the id would be 0 and getDimensionPixelSize would throw
        // Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        Log.d(TAG, "getStatusBarHeight: " + resources.getDimensionPixelSize(resourceId));
        // The value is in pixels, already scaled for screen density, which is the unit setHeight
        // takes.
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Each field is set only while it is still null. Once initView has created the fragments,
     * their attachment during setFragment leaves those same instances in place. instanceof picks
     * the field that matches each fragment type.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (homeFragment == null && fragment instanceof HomeFragment) {
            homeFragment = (HomeFragment) fragment;
        }
        if (videoFragment == null && fragment instanceof VideoFragment) {
            videoFragment = (VideoFragment) fragment;
        }
        if (findFragment == null && fragment instanceof InfFragment) {
            findFragment = (InfFragment) fragment;
        }
        if (meFragment == null && fragment instanceof MeFragment) {
            meFragment = (MeFragment) fragment;
        }

    }

    @Override
    public void onResume() {
        // Resume and pause are both forwarded to the analytics agent so it can time the session
        // for this screen.
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

}
