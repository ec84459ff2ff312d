/*
 * Gives fragments helpers like BaseActivity's, routed through the host activity. Dialogs go
 * through one DialogUtils created on first use, and notices through a new DialogHelper each time.
 * Error-view changes are posted with the activity's runOnUiThread. onDestroy dismisses the
 * progress dialog.
 */
package cn.dralalio.tujing.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.dralalio.tujing.api.ErrorButtonListen;
import cn.dralalio.tujing.utils.dialog.DialogUtils;
import cn.dralalio.tujing.util.DialogHelper;
import cn.dralalio.tujing.view.APNoticePopDialog;
import cn.dralalio.tujing.view.FYFlowTipView;

/**
 * Base of the app's fragments: progress dialog, notices and the error view, callable from any
 * thread; calls made while the fragment has no activity are dropped.
 */
public abstract class BaseFragment extends Fragment {
    protected FYFlowTipView errorView;

    private DialogUtils dialogUtils;

    /**
     * Created on first use with the current activity and then kept; null when the fragment is
     * detached and none was made before.
     */
    private DialogUtils dialogUtils() {
        Activity activity = getActivity();
        if (dialogUtils == null && activity != null) {
            dialogUtils = new DialogUtils(activity);
        }
        return dialogUtils;
    }

    public void showProgressDialog(String msg) {
        DialogUtils utils = dialogUtils();
        if (utils != null) {
            utils.showProgressDialog(msg);
        }
    }

    public void dismissProgressDialog() {
        // Reads the field directly, so dismissing never creates a DialogUtils; it does nothing if
        // no dialog was ever shown.
        if (dialogUtils != null) {
            dialogUtils.dismissProgressDialog();
        }
    }

    public void notice(String title, String msg, String positiveText,
                       APNoticePopDialog.OnClickPositiveListener positiveListener,
                       String negativeText, APNoticePopDialog.OnClickNegativeListener negativeListener,
                       boolean autoCancel) {
        Activity activity = getActivity();
        if (activity != null) {
            new DialogHelper(activity).notice(title, msg, positiveText, positiveListener, negativeText, negativeListener, autoCancel);
        }
    }

    public void showErrorView(final ErrorButtonListen listen) {
        Activity activity = getActivity();
        if (activity != null) {
            // Posted to the main thread, so callers on a background thread may use it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // errorView is set by subclasses; nothing happens while it is null.
                    if (errorView != null) {
                        errorView.show(null, listen);
                    }
                }
            });
        }
    }

    public void revertErrorView() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Closes a dialog still showing when the fragment goes away.
        dismissProgressDialog();
        super.onDestroy();
    }
}
