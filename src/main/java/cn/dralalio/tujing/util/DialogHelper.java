/*
 * Holds one activity and builds notice dialogs and toasts for it. The dialog path checks whether
 * the activity is finishing when it runs, while toasts are shown regardless.
 */
package cn.dralalio.tujing.util;

import android.app.Activity;
import android.widget.Toast;

import cn.dralalio.tujing.view.APNoticePopDialog;

/**
 * Dialogs and toasts for an activity, callable from any thread: each call is posted to the UI
 * thread.
 */
public class DialogHelper {
    private final Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void notice(final String title, final String msg, final String positiveText,
                       final APNoticePopDialog.OnClickPositiveListener positiveListener,
                       final String negativeText,
                       final APNoticePopDialog.OnClickNegativeListener negativeListener,
                       final boolean autoCancel) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the posted runnable because the activity may start
                // finishing between the call and the run. No dialog is created for a finishing
                // activity.
                if (activity.isFinishing()) {
                    return;
                }
                // Both button texts and autoCancel go to the constructor; the listeners are
                // attached afterward.
                APNoticePopDialog dialog = new APNoticePopDialog(activity, title, msg, positiveText, negativeText, autoCancel);
                dialog.setPositiveListener(positiveListener);
                dialog.setNegativeListener(negativeListener);
                dialog.show();
            }
        });
    }

    public void toast(final String msg, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, duration).show();
            }
        });
    }
}
