/*
 * Wraps every subclass layout in a base layout with a title bar and registers the activity with
 * ActivityManager from onCreate until onDestroy. Its dialog, toast and error-view helpers post
 * their work to the main thread. Subclasses must call setContentView(int) before setTitle or
 * showBackBtn, because the title bar exists only after it. The progress dialog and the tasks given
 * to putAsyncTask belong to the activity: onDestroy dismisses the dialog and cancels any task
 * still running.
 */
package cn.dralalio.tujing.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.dralalio.tujing.api.ErrorButtonListen;
import cn.dralalio.tujing.view.APNoticePopDialog;
import cn.dralalio.tujing.view.FYFlowTipView;
import cn.dralalio.tujing.view.TitleBarView;

import com.tourjing.huangmei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities: a title bar around the content (shown once a title or back button
 * is asked for), progress dialog, toasts, notices, the error view, runtime permissions and tasks
 * that end with the activity. The dialog, toast and error-view methods may be called from any
 * thread.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Any value works, as long as checkPermissions and onRequestPermissionsResult use the same
     * one.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    protected Context context = this;
    /**
     * Assigned by subclasses; the error-view helpers do nothing while it is null.
     */
    protected FYFlowTipView errorView;
    /** Whether onResume should still ask for the missing permissions; false once refused. */
    protected boolean isNeedCheck = true;

    /**
     * Set only by setContentView(int); it stays null for activities that build their content
     * another way.
     */
    private View rootLayout;
    private TitleBarView baseTitleBar;
    private ProgressDialog progressDialog;
    /**
     * Every task given to putAsyncTask stays here until onDestroy, which cancels those still
     * running.
     */
    private final List<AsyncTask<Void, Void, Boolean>> asyncTasks = new ArrayList<AsyncTask<Void, Void, Boolean>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent because it becomes the window content itself.
        rootLayout = getLayoutInflater().inflate(R.layout.activity_base, null);
        baseTitleBar = (TitleBarView) rootLayout.findViewById(R.id.base_title_bar);
        // Attaches the subclass layout inside base_content, so the subclass finds its views with
        // findViewById as usual.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) rootLayout.findViewById(R.id.base_content), true);
        super.setContentView(rootLayout);
    }

    public View getRootLayout() {
        // Falls back to the window's decor view when setContentView(int) was never used.
        return rootLayout != null ? rootLayout : getWindow().getDecorView();
    }

    public void setTitle(String title) {
        super.setTitle(title);
        // Before setContentView(int) the bar is null, and only the window title changes.
        if (baseTitleBar != null) {
            baseTitleBar.setVisibility(View.VISIBLE);
            baseTitleBar.setTitleText(title);
        }
    }

    public void showBackBtn() {
        if (baseTitleBar != null) {
            baseTitleBar.setVisibility(View.VISIBLE);
            baseTitleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
            baseTitleBar.setBtnLeft(R.drawable.ic_back_selector);
            baseTitleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button calls finish directly and does not go through onBackPressed.
                    finish();
                }
            });
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, false, null);
    }

    public void showProgressDialog(final String msg, final boolean cancelable,
                                   final DialogInterface.OnCancelListener cancelListener) {
        // Posted to the main thread, so background code such as doInBackground may call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing a window for a finishing activity can fail, so the call is dropped.
                if (isFinishing()) {
                    return;
                }
                // One dialog is created lazily and reused, so repeated calls change the message
                // instead of stacking dialogs.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.setMessage(msg);
                progressDialog.setCancelable(cancelable);
                // Replaced on every call; the one-argument form passes null, which clears a
                // listener set earlier.
                progressDialog.setOnCancelListener(cancelListener);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void showShortToast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public void toast(final String msg, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not hold on to this activity.
                Toast.makeText(getApplicationContext(), msg, duration).show();
            }
        });
    }

    public void notice(final String title, final String msg, final String positiveText,
                       final APNoticePopDialog.OnClickPositiveListener positiveListener,
                       final String negativeText,
                       final APNoticePopDialog.OnClickNegativeListener negativeListener,
                       final boolean autoCancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                APNoticePopDialog dialog = new APNoticePopDialog(BaseActivity.this, title, msg, positiveText, negativeText, autoCancel);
                dialog.setPositiveListener(positiveListener);
                dialog.setNegativeListener(negativeListener);
                dialog.show();
            }
        });
    }

    public void alert(final String title, final String msg,
                      final String positiveText, final DialogInterface.OnClickListener positiveListener,
                      final String negativeText, final DialogInterface.OnClickListener negativeListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(BaseActivity.this)
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(positiveText, positiveListener)
                        .setNegativeButton(negativeText, negativeListener)
                        .show();
            }
        });
    }

    public void showErrorView(ErrorButtonListen listen) {
        showErrorView(null, listen);
    }

    /**
     * Shows errorView with the tip (or the tip of its type when null) and a retry button that
     * calls listen.trayAgain().
     */
    public void showErrorView(final String tip, final ErrorButtonListen listen) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorView != null) {
                    errorView.show(tip, listen);
                }
            }
        });
    }

    public void revertErrorView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Asks for those of the permissions that are not granted yet.
     */
    public void checkPermissions(String... permissions) {
        List<String> needed = new ArrayList<String>();
        for (String permission : permissions) {
            // For example, asking for camera and location while camera is already granted requests
            // only location.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // When everything is granted, no request is made and onRequestPermissionsResult is not
        // called.
        if (!needed.isEmpty()) {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[needed.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The first refusal clears isNeedCheck and shows a single toast; an empty result
            // array, as from an interrupted request, changes nothing.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isNeedCheck = false;
                    showShortToast("缺少必要权限，部分功能无法使用");
                    return;
                }
            }
        }
    }

    /**
     * Runs the task; it is cancelled when the activity is destroyed.
     */
    public void putAsyncTask(AsyncTask<Void, Void, Boolean> task) {
        // Recorded before execute so onDestroy can cancel it; AsyncTask requires execute to be
        // called on the main thread.
        asyncTasks.add(task);
        task.execute();
    }

    @Override
    protected void onDestroy() {
        for (AsyncTask<Void, Void, Boolean> task : asyncTasks) {
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                // cancel(true) may interrupt doInBackground, and AsyncTask then skips
                // onPostExecute, so results never reach a destroyed activity.
                task.cancel(true);
            }
        }
        asyncTasks.clear();
        // Dismissed so the dialog's window is not left attached to a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
