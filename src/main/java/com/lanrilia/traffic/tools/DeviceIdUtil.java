package com.lanrilia.traffic.tools;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtil {
    /**
     * The device's ANDROID_ID, used as its unique code in the open-screen report.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
