// Stand-in for the in-app updater: asks on the resumed activity with an AlertDialog, then
// downloads the apk with OkHttp into <files dir>/update/. Installing is left to the device.
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import listener.Md5CheckResultListener;
import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateAppUtils {
    private static final String TAG = "UpdateAppUtils";
    private static final OkHttpClient client = new OkHttpClient();
    private static WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String apkUrl;
    private String title;
    private String content;
    private UpdateDownloadListener downloadListener;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new ResumedActivityTracker());
    }

    public static UpdateAppUtils getInstance() {
        // A new object is built on every call, so settings from one update chain never reach
        // another; the library's getInstance instead hands back its single shared instance.
        return new UpdateAppUtils();
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateAppUtils updateContent(String content) {
        this.content = content;
        return this;
    }

    // The stand-in always shows a plain AlertDialog and downloads on any network.
    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        return this;
    }

    // The update info carries no md5 to compare with, so no check result is ever reported.
    public UpdateAppUtils setMd5CheckResultListener(Md5CheckResultListener listener) {
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) {
        this.downloadListener = listener;
        return this;
    }

    /**
     * This stub only asks when an activity is resumed and was seen by init's tracker; otherwise it
     * logs a warning and drops the update. The library opens its own update screen instead.
     */
    public void update() {
        final Activity activity = resumedActivity.get();
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "no resumed activity to ask on; was UpdateAppUtils.init(application) called?");
            return;
        }
        final Context context = activity.getApplicationContext();
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(context);
                    }
                })
                .setNegativeButton("暂不更新", null)
                .show();
    }

    private void download(final Context context) {
        if (downloadListener != null) {
            downloadListener.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(context);
                } catch (Exception e) {
                    reportError(e);
                }
            }
        }, "UpdateAppUtils-download").start();
    }

    private void fetch(Context context) throws IOException {
        HttpUrl url = apkUrl == null ? null : HttpUrl.parse(apkUrl);
        if (url == null) {
            throw new IllegalArgumentException("bad apk url: " + apkUrl);
        }
        List<String> segments = url.pathSegments();
        String name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        if (name.isEmpty()) {
            name = "update.apk";
        }
        File dir = new File(context.getFilesDir(), "update");
        dir.mkdirs();

        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(new File(dir, name))) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        reportProgress(percent);
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onFinish();
                }
            }
        });
    }

    private void reportProgress(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onDownload(percent);
                }
            }
        });
    }

    private void reportError(final Throwable e) {
        Log.w(TAG, "apk download failed", e);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onError(e);
                }
            }
        });
    }

    private static class ResumedActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (resumedActivity.get() == activity) {
                resumedActivity = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (resumedActivity.get() == activity) {
                resumedActivity = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
