/*
 * Asks the server whether a newer release of this app exists and, if so, shows a notice dialog
 * whose confirm button starts an APK download through DownLoadApk. update() stops early when the
 * app does not allow updates, or when a notice was already handled in this process and forceShow
 * is false. Otherwise it sends an asynchronous GET with the package name, platform and installed
 * version. The reply body is read into a string, parsed into an AppVersionDetail, and its version
 * is compared with the installed one. forceShow also makes the user hear back when no update
 * exists. hadShowNotice is static, so every instance shares it for the life of the process.
 */
package cn.dralalio.tujing.update;

import android.app.Activity;
import android.text.TextUtils;

import cn.dralalio.tujing.app.AppUtil;
import cn.dralalio.tujing.bean.AppVersionDetail;
import cn.dralalio.tujing.util.DialogHelper;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.APNoticePopDialog;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

public class SearchUpdate {
    public static final String TAG = "SearchUpdate";
    /**
     * Set to true by any instance as soon as a reply carrying a download URL arrives, even when
     * that version turns out not to be newer, so later non-forced checks are skipped.
     */
    public static boolean hadShowNotice=false;//是否已经提示
    public Activity activity;
    /**
     * When true, the check ignores hadShowNotice and a "latest version" toast is shown when
     * nothing newer is found.
     */
    private boolean forceShow = false;

    public SearchUpdate(Activity activity, boolean forceShow) {
        this.activity = activity;
        this.forceShow = forceShow;
    }

    public void update() {
        boolean canUpdate = AppUtil.getApp().canUpdate();
        if (!canUpdate) return;
        if (hadShowNotice && !forceShow) {//已经提示过新版本更新
            return;
        }
        final String requestUrl = HttpUtil.GET_UPDATE_APP + "?packageName=" + Utils.getPackageName(activity);
        Request request = new Request.Builder()
                .url(requestUrl)
                .addHeader("platform", "android")
                .addHeader("version", Utils.getVersion(activity))
                .build();
        // enqueue returns at once and the callback below runs later on OkHttp's callback thread,
        // so update() itself never reports a result.
        HttpUtil.getOkHttpClientInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                FYLog.d(TAG, "getMp3 onFailure");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Only a successful reply with a body is read; for any other reply that has a
                // body, the body is just closed.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    InputStream is = response.body().byteStream();
                    String result;
                    try {
                        result = Utils.inputStream2String(is);
                    } finally {
                        is.close();
                    }
                    FYLog.d(TAG, "requestUrl" + requestUrl + " result:" + result);
                    try {
                        final AppVersionDetail appVersionDetail = JsonUtil.getAppVersionDetail(result);
                        // A null parse result is treated as "no update". With forceShow the user
                        // is told so; otherwise it is silent.
                        if (appVersionDetail == null) {
                            if (forceShow) {
                                Utils.showToast(activity, "亲，现在已经是最新版本了", 1000);
                            }
                            return;
                        }
                        // With an empty download URL nothing is shown, and hadShowNotice stays
                        // false, so later checks still run.
                        if (!TextUtils.isEmpty(appVersionDetail.getDownloadUrl())) {
                            hadShowNotice=true;
                            String version = appVersionDetail.getVersionNo();
                            String currentVersion = Utils.getVersion(activity);
                            FYLog.d(TAG, "httpVersion:" + version + " currentVersion:" + currentVersion);
                            // Only a compareVersion result of exactly 1 leads to the notice; any
                            // other value goes to the no-update branch.
                            if (Utils.compareVersion(version, currentVersion) == 1) {
                                String title = "检测到有新版本更新";
                                String content = appVersionDetail.getVersionDesc();
                                DialogHelper dialogHelper = new DialogHelper(activity);
                                // The two branches differ only in the cancel label and the final
                                // flag passed to notice; both confirm buttons start the same
                                // download.
                                if (appVersionDetail.isForce()) {
                                    dialogHelper.notice(title, content, "确定", new APNoticePopDialog.OnClickPositiveListener() {
                                        @Override
                                        public void onClick() {
                                            DownLoadApk downLoadApk = new DownLoadApk(activity, appVersionDetail.getDownloadUrl());
                                            downLoadApk.downLoad();
                                        }
                                    }, null,null,false);
                                } else {
                                    dialogHelper.notice(title, content, "确定", new APNoticePopDialog.OnClickPositiveListener() {
                                        @Override
                                        public void onClick() {
                                            DownLoadApk downLoadApk = new DownLoadApk(activity, appVersionDetail.getDownloadUrl());
                                            downLoadApk.downLoad();
                                        }
                                    }, "取消",null,true);
                                }

                            } else {
                                FYLog.d(TAG, "暂时无更新");
                                if (forceShow) {
                                    new DialogHelper(activity).toast("亲，现在已经是最新版本了", 1000);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions from parsing and showing the dialogs are logged here rather
                        // than thrown out of the callback.
                        FYLog.e(TAG, e);
                    }
                } else if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
        });
    }
}
