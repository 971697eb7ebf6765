/*
 * Runs the startup sequence behind a full-screen splash layout that shows the app version.
 * onCreate calls the Basics methods in order, and requestData starts a chain of three server
 * requests. Every callback in that chain, whether it reports success or failure, moves on to the
 * next step, so a network problem only skips data and never halts startup. A successful member or
 * control answer is stored in MyApplication before the next screen opens. When a splash ad is
 * requested, a load error, the load timeout, skipping the ad and the ad's countdown ending all
 * lead to toMain.
 */
package com.lanrilia.traffic.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lanrilia.traffic.Basics;
import com.lanrilia.traffic.MyApplication;
import com.lanrilia.traffic.R;
import com.lanrilia.traffic.tools.AppSharedUtil;
import com.lanrilia.traffic.tools.Bean;
import com.lanrilia.traffic.tools.NetworkRequestInterface;
import com.lanrilia.traffic.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Splash screen. It sends the open-screen report; whatever the answer, if a token is stored it
 * loads member info, then it loads control info, then it
 * shows a splash ad or opens MainActivity. Every completed path ends in toMain, which finishes
 * this activity.
 */
public class OpenActivity extends AppCompatActivity implements Basics {
    /**
     * Log tag for this activity's request and ad logging.
     */
    private String TAG = "OpenActivity";
    /**
     * Wrapper around the ad container; it is made visible only once a splash view has arrived.
     */
    private LinearLayout mSplashHalfSizeLayout;
    //开屏容器
    private FrameLayout mSplashSplashContainer;
    //开屏广告加载超时时间
    private static final int AD_TIME_OUT = 4000;
    /**
     * Version label, filled in by AdjustmentUI.
     */
    private TextView edition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and the full-screen flag are set before super.onCreate and
        // setContentView, because a window feature cannot be requested after content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open);
        // initView must come before AdjustmentUI, which writes to edition; requestData comes last
        // because it starts the request chain that ends by leaving this screen.
        initView();
        AdjustmentUI();
        setClick();
        requestData();
    }

    @Override
    public void initView() {
        edition = findViewById(R.id.edition);
        mSplashHalfSizeLayout = findViewById(R.id.splash_half_size_layout);
        mSplashSplashContainer = findViewById(R.id.splash_container_half_size);
    }

    @Override
    public void AdjustmentUI() {
        edition.setText("V." + MyApplication.getVersionName());
    }

    @Override
    public void setClick() {

    }

    @Override
    public void requestData() {
        // Only the open-screen report is started here; each later step is reached through the
        // callbacks of the step before it.
        openPhone();
    }

    /**
     * 开屏上报
     */
    private void openPhone() {
        // The report's outcome does not matter: success, an abnormal answer and an error all
        // continue to getloginInf, and only success is logged. The report carries app code,
        // version code, channel, device code and advertising abbreviation.
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/appOpenScreenDataReport")
                .addData("appCode", MyApplication.getAppCode())
                .addData("appVersionCode", MyApplication.getVersionCode())
                .addData("channelAbbreviation", MyApplication.getChannel())
                .addData("deviceUniqueCode", MyApplication.getDeviceUniqueCode())
                .addData("advertisingAbbreviation", MyApplication.getAdvertisingAbbreviation())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        Log.i(TAG, "开屏上报 :   成功");
                        getloginInf();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        getloginInf();
                    }

                    @Override
                    public void onError() {
                        getloginInf();
                    }
                })
                .requestData();
    }

    /**
     * 获取用户登录信息
     */
    private void getloginInf() {
        // The member lookup is made only when a token is stored; otherwise control info is fetched
        // at once.
        if (AppSharedUtil.contains(this, "token")) {
            String token = AppSharedUtil.get(this, "token", "").toString();
            NetworkRequestInterface.getInterface()
                    .setUrl("/app/member/getMemberInfo")
                    .addData("app_sso_token", token)
                    .getState(new NetworkRequestInterface.State() {
                        @Override
                        public void onSuccess(ArrayList<Bean> list) {
                            // Only the first Bean is read, so a successful answer must carry at
                            // least one element or get(0) throws.
                            Bean userInf = list.get(0);
                            //保存 昵称 会员标识 会员到期时间 手机号
                            MyApplication.setUserName(userInf.getUserName());
                            MyApplication.setMemberFlag(userInf.getMemberFlag());
                            MyApplication.setVipExpirationTime(userInf.getVipExpirationTime());
                            MyApplication.setPhonenumber(userInf.getPhonenumber());
                            Log.i(TAG, "获取用户信息  : " + userInf.getUserInf());
                            // Control info is requested only after the member fields are stored,
                            // so MyApplication holds them before the next screen opens.
                            getControlInfo();
                        }

                        @Override
                        public void onAbnormal(String code, String msg) {
                            // A rejected token or a failed request does not stop startup; the
                            // member fields in MyApplication are left as they were.
                            getControlInfo();
                            Log.e(TAG, "code:" + code + "   msg:" + msg);
                        }

                        @Override
                        public void onError() {
                            getControlInfo();
                        }
                    }).requestData();
        } else {
            getControlInfo();
        }
    }

    /**
     * 获取控制信息
     * 支付开关
     * 广告开关
     */
    private void getControlInfo() {
        Log.i(TAG, "getControlInfo: 获取控制信息");
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppControlInfo")
                .addData("appCode", MyApplication.getAppCode())
                .addData("appVersionCode", MyApplication.getVersionCode())
                .addData("channelAbbreviation", MyApplication.getChannel())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        // Both the pay switch and the ad switch come from the first Bean and are
                        // kept in MyApplication.
                        MyApplication.setPaySwitch(list.get(0).getPaySwitch());
                        MyApplication.setAdvertisingSwitch(list.get(0).getAdvertisingSwitch());
                        // Both conditions must hold: an ad switch of "1" and a stored "open" key.
                        // A switch of "0", or a switch of "1" without the key, goes straight to
                        // toMain.
                        if (MyApplication.getAdvertisingSwitch().equals("1") &&
                                AppSharedUtil.contains(MyApplication.getContext(), "open")) {
                            //开启广告
                            toGG();
                        } else {
                            toMain();
                        }
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        // Without control info the ad is skipped and the main screen opens; on a
                        // request error the user also sees a toast.
                        toMain();
                        Log.e(TAG, "code:" + code + "   msg:" + msg);
                    }

                    @Override
                    public void onError() {
                        toMain();
                        ToastUtil.showToast(OpenActivity.this, "获取数据失败,请稍后重试!");
                    }
                })
                .requestData();
    }

    /**
     * 穿山甲开屏广告显示
     */
    private void toGG() {
        // The navigation and status bars are hidden first so the ad can fill the screen.
        hideBottomUIMenu();
        //创建TTAdNative
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        // The accepted image size is the full display in pixels, matching the full-screen window.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // The load uses the slot id in MyApplication.CsjKP and a timeout of AD_TIME_OUT (4000); if
        // no ad arrives in time, onTimeout opens the main screen.
        mTTAdNative.loadSplashAd(new AdSlot.Builder()
                        .setCodeId(MyApplication.CsjKP)
                        .setImageAcceptedSize(width, height)
                        .build(),
                new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        // The SDK's error text is logged and shown to the user before moving on.
                        Log.d(TAG, s);
                        ToastUtil.showToast(OpenActivity.this, s);
                        toMain();
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.showToast(OpenActivity.this, "加载超时");
                        toMain();
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                        Log.d(TAG, "开屏广告请求成功");
                        if (ttSplashAd == null) {
                            return;
                        }
                        //获取SplashView
                        View view = ttSplashAd.getSplashView();
                        // The ad view is attached only if it exists, the container was found and
                        // this activity is not already finishing. removeAllViews runs first so the
                        // container holds a single ad view. In any other case the main screen
                        // opens instead.
                        if (view != null && mSplashSplashContainer != null && !OpenActivity.this.isFinishing()) {
                            mSplashHalfSizeLayout.setVisibility(View.VISIBLE);
                            mSplashSplashContainer.setVisibility(View.VISIBLE);
                            mSplashSplashContainer.removeAllViews();
                            //把SplashView 添加到ViewGroup中
                            mSplashSplashContainer.addView(view);
                        } else {
                            toMain();
                        }
                        //设置SplashView的交互监听器
                        ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int i) {
                                Log.d(TAG, "onAdClicked");
                            }

                            @Override
                            public void onAdShow(View view, int i) {
                                Log.d(TAG, "onAdShow");
                            }

                            @Override
                            public void onAdSkip() {
                                // Skipping the ad and the ad's countdown ending both lead to the
                                // main screen; clicks and impressions are only logged.
                                toMain();
                            }

                            @Override
                            public void onAdTimeOver() {
                                Log.d(TAG, "onAdTimeOver");
                                toMain();
                            }
                        });
                        // Download progress is watched only for ads whose interaction type is a
                        // download; failure, completion and install each show a toast.
                        if (ttSplashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                                boolean hasShow = false;

                                @Override
                                public void onIdle() {
                                }

                                @Override
                                public void onDownloadActive(long l, long l1, String s, String s1) {
                                    if (!hasShow) {
                                        hasShow = true;
                                    }
                                }

                                @Override
                                public void onDownloadPaused(long l, long l1, String s, String s1) {
                                }

                                @Override
                                public void onDownloadFailed(long l, long l1, String s, String s1) {
                                    ToastUtil.showToast(OpenActivity.this, "下载失败");
                                }

                                @Override
                                public void onDownloadFinished(long l, String s, String s1) {
                                    ToastUtil.showToast(OpenActivity.this, "下载完成");
                                }

                                @Override
                                public void onInstalled(String s, String s1) {
                                    ToastUtil.showToast(OpenActivity.this, "安装完成");
                                }
                            });
                        }
                    }
                }, AD_TIME_OUT);

    }

    /**
     * On API 12 to 18 only the navigation bar is hidden. From API 19 the status bar is hidden as
     * well, and IMMERSIVE_STICKY lets the bars reappear briefly on a swipe and then hide again. On
     * API 11 and below nothing changes.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 跳转主页
     */
    private void toMain() {
        // finish removes the splash from the back stack, so pressing Back in MainActivity does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onResume() {
        // Session start and end are forwarded to the analytics agent in step with the activity
        // lifecycle.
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
