/*
 * Downloads an installer package with a modal progress dialog, saves it to the app cache and
 * launches the system installer. downLoad adds a network interceptor that wraps the response body,
 * so progress is reported as the body is read. The HTTP callback runs off the main thread, so
 * every dialog and toast change goes through Utils.runOnMain. Success ends in install and every
 * failure ends in fail, and both of these dismiss the dialog.
 */
package cn.dralalio.tujing.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cn.dralalio.tujing.download.ProgressListener;
import cn.dralalio.tujing.download.ProgressResponseBody;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.Utils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载新版本安装包（显示进度），下载完成后交给系统安装
 */
public class DownLoadApk {
    public static final String TAG = "DownLoadApk";
    private Activity activity;
    private String downloadUrl;
    /**
     * Created in downLoad; fail and the success path dismiss it, so they rely on downLoad having
     * run first.
     */
    private ProgressDialog progressDialog;

    public DownLoadApk(Activity activity, String downloadUrl) {
        this.activity = activity;
        this.downloadUrl = downloadUrl;
    }

    public void downLoad() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();

        final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void update(final long bytesRead, final long contentLength, boolean done) {
                // Updates are skipped when the length is unknown (0 or -1). With 2,500,000 of
                // 10,000,000 bytes read the bar shows 25; multiplying before dividing keeps the
                // integer percent.
                if (contentLength > 0) {
                    Utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress((int) (bytesRead * 100 / contentLength));
                        }
                    });
                }
            }
        };
        // The progress interceptor is added to a clone, not to the instance that HttpUtil returns.
        OkHttpClient client = HttpUtil.getOkHttpClientInstance().clone();
        client.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Wrapping the body here means progress counts bytes as the copy loop below reads
                // them.
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        });
        Request request = new Request.Builder().url(downloadUrl).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                FYLog.e(TAG, "下载失败", e);
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A non-2xx status or a missing body is treated like a network failure.
                if (!response.isSuccessful() || response.body() == null) {
                    fail();
                    return;
                }
                // The file has a fixed name in the cache's apk folder, so each download overwrites
                // the previous one.
                final File apk = new File(new File(activity.getCacheDir(), "apk"), "update.apk");
                try {
                    apk.getParentFile().mkdirs();
                    InputStream is = response.body().byteStream();
                    FileOutputStream fos = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    int len;
                    // Copies in 8 KB chunks; each read also feeds the progress listener through
                    // the wrapped body.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    FYLog.e(TAG, "保存安装包失败", e);
                    fail();
                    return;
                }
                // The dialog is closed and the installer started only after the file is fully
                // written.
                Utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        install(apk);
                    }
                });
            }
        });
    }

    private void fail() {
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Utils.showToast(activity, "下载失败，请稍后重试", Toast.LENGTH_SHORT);
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
