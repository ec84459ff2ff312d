/*
 * Keeps one progress dialog per instance, created on the first show and reused afterward. All
 * access to it runs on the UI thread, so the field needs no locking.
 */
package cn.dralalio.tujing.utils.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog per activity: showing it again only changes its text. Callable from any
 * thread.
 */
public class DialogUtils {
    private final Activity activity;
    private ProgressDialog progressDialog;

    public DialogUtils(Activity activity) {
        this.activity = activity;
    }

    public void showProgressDialog(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // Touches outside do not cancel the dialog, though the back key still can.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.setMessage(msg);
                // Avoids calling show a second time when a new message arrives while the dialog is
                // visible.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing before the first show or when the dialog is already hidden.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
