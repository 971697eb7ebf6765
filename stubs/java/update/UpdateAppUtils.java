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
    private static Context appContext;
    private static Application registeredApp;
    private static WeakReference<Activity> resumedActivity = new WeakReference<>(null);
    private static OkHttpClient client;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String apkUrl;
    private String title;
    private String content;
    private UiConfig uiConfig;
    private UpdateConfig updateConfig;
    private Md5CheckResultListener md5Listener;
    private UpdateDownloadListener downloadListener;

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        if (appContext instanceof Application && appContext != registeredApp) {
            registeredApp = (Application) appContext;
            registeredApp.registerActivityLifecycleCallbacks(new ResumedActivityTracker());
        }
    }

    public static UpdateAppUtils getInstance() {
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

    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        return this;
    }

    // The update info carries no md5 to compare with, so no check result is ever reported.
    public UpdateAppUtils setMd5CheckResultListener(Md5CheckResultListener listener) {
        this.md5Listener = listener;
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) {
        this.downloadListener = listener;
        return this;
    }

    public void update() {
        final Activity activity = resumedActivity.get();
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "no resumed activity to ask on; was UpdateAppUtils.init(context) called?");
            return;
        }
        final Context context = appContext != null ? appContext : activity.getApplicationContext();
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
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(dir, name);
        File partial = new File(dir, name + ".part");

        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty response for " + url);
            }
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        int percent = (int) Math.min(100, done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            reportProgress(percent);
                        }
                    }
                }
            }
            if (total > 0 && done != total) {
                throw new IOException("incomplete download: " + done + " of " + total + " bytes");
            }
            if (lastPercent != 100) {
                reportProgress(100);
            }
        } catch (IOException | RuntimeException e) {
            partial.delete();
            throw e;
        }
        if (target.exists() && !target.delete() || !partial.renameTo(target)) {
            partial.delete();
            throw new IOException("cannot move download to " + target);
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

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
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
