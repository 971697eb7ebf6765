/*
 * Sets up LitePal, the update helper and one shared Picasso instance when the process starts, and
 * keeps the application context in a static field for the static helpers here. The session values
 * (user name, member flag, expiry, phone, pay and ad switches) are static strings that start as ""
 * or "0" and change only through their setters; LoginActivity fills four of them after a login.
 * Version name and code come from the package manager, while app code, channel, ad abbreviation
 * and the WX key are fixed strings. Static fields last only as long as the process, so nothing
 * here survives a restart.
 */
package com.lanrilia.traffic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.squareup.picasso.Picasso;

import org.litepal.LitePal;

import update.UpdateAppUtils;

/**
 * The app's Application: sets up the libraries and keeps the app-wide values (app code, channel,
 * the logged-in member and the switches from the control info).
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate; getContext, getVersionName and getVersionCode used before that see null or
     * fail.
     */
    private static Context context;
    //穿山甲开屏广告位id
    public static final String CsjKP = "887000001";
    /**
     * Public and assigned directly, as there is no setter; getDeviceUniqueCode returns "" until
     * something writes it.
     */
    public static String deviceUniqueCode = "";
    private static String userName = "";
    //是否是会员(0:否,1:是)
    private static String memberFlag = "0";
    private static String vipExpirationTime = "";
    private static String phonenumber = "";
    //支付开关(0:关闭,1:开启)
    private static String paySwitch = "0";
    //广告开关(0:关闭,1:开启)
    private static String advertisingSwitch = "0";

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the library inits, so every later static call in this process has a
        // context.
        context = getApplicationContext();
        LitePal.initialize(this);
        UpdateAppUtils.init(this);
        // Picasso accepts a singleton only once per process and throws if one already exists, so
        // this call belongs only in onCreate.
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Flags 0 ask for the basic package fields only. NameNotFoundException for the app's own
     * package is rethrown unchecked, so callers need no try block.
     */
    private static PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    public static String getVersionCode() {
        // versionCode is an int and is returned as text, so 12 becomes "12".
        return String.valueOf(getPackageInfo().versionCode);
    }

    /**
     * Sent to the backend as "appCode" by ListActivity and LoginActivity; getChannel below goes
     * with the login as "channelAbbreviation".
     */
    public static String getAppCode() {
        return "traffic";
    }

    public static String getChannel() {
        return "official";
    }

    public static String getAdvertisingAbbreviation() {
        return "csj";
    }

    public static String getWXKEY() {
        return "wx0000000000000000";
    }

    public static String getDeviceUniqueCode() {
        return deviceUniqueCode;
    }

    public static String getUserName() {
        return userName;
    }

    /**
     * Stores whatever the caller passes, with no check; IsVipActivity reads this value when it
     * builds its page.
     */
    public static void setUserName(String userName) {
        MyApplication.userName = userName;
    }

    public static String getMemberFlag() {
        return memberFlag;
    }

    public static void setMemberFlag(String memberFlag) {
        MyApplication.memberFlag = memberFlag;
    }

    public static String getVipExpirationTime() {
        return vipExpirationTime;
    }

    public static void setVipExpirationTime(String vipExpirationTime) {
        MyApplication.vipExpirationTime = vipExpirationTime;
    }

    public static String getPhonenumber() {
        return phonenumber;
    }

    public static void setPhonenumber(String phonenumber) {
        MyApplication.phonenumber = phonenumber;
    }

    public static String getPaySwitch() {
        return paySwitch;
    }

    public static void setPaySwitch(String paySwitch) {
        MyApplication.paySwitch = paySwitch;
    }

    public static String getAdvertisingSwitch() {
        return advertisingSwitch;
    }

    public static void setAdvertisingSwitch(String advertisingSwitch) {
        MyApplication.advertisingSwitch = advertisingSwitch;
    }

    /**
     * 6.0以上更改状态栏图标、文字颜色
     *
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     */
    public static void changStatusIconCollor(Activity activity, boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23. Older versions keep the default
        // icon colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                // This is a read-modify-write, so layout flags already set (MainActivity's
                // setTranslucentStatus) survive.
                int vis = decorView.getSystemUiVisibility();
                if (dark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }
}
