/*
 * Fetches the image at the given URL with OkHttp on a new thread and saves it into the public
 * pictures folder. It then has the media scanner index the file and posts the outcome as a toast
 * on the activity's main thread.
 */
package com.lanrilia.traffic.tools;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an image off the main thread into the device's pictures folder, then says 保存成功 or
 * 保存失败 on the main thread.
 */
public class SavePicture {
    private final Activity activity;
    private final Context context;
    private final String url;

    public SavePicture(Activity activity, Context context, String url) {
        this.activity = activity;
        this.context = context;
        this.url = url;
    }

    public void run() {
        new Thread(() -> {
            String msg;
            // The response is closed on every path, and a non-2xx status is thrown, so it ends in
            // the same 保存失败 branch as network or file errors.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IllegalStateException("HTTP " + response.code());
                }
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                // The name is the current millis, an underscore and the text after the URL's last
                // '/', so ".../x/qr.png" becomes "<millis>_qr.png". A URL with no '/' gives index
                // -1 + 1 = 0 and keeps the whole string.
                File file = new File(dir, System.currentTimeMillis() + "_" + url.substring(url.lastIndexOf('/') + 1));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.body().bytes());
                }
                //通知相册更新
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                msg = "保存成功";
            } catch (Exception e) {
                msg = "保存失败";
            }
            // msg is assigned in two branches, so the lambda below needs this effectively final
            // copy.
            String result = msg;
            activity.runOnUiThread(() -> ToastUtil.showToast(context, result));
        }).start();
    }
}
