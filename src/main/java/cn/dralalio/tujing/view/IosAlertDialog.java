/*
 * Builds a dialog from one layout in builder(), then lets chained setters fill the title, message
 * and buttons before show(). builder() must come first, because every other method uses the views
 * and Dialog it creates. A button click runs the caller's listener, if there is one, and then
 * dismisses the dialog.
 */
package cn.dralalio.tujing.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tourjing.huangmei.R;

/**
 * A two-button alert: new IosAlertDialog(ctx).builder().setTitle(..).setMsg(..)
 * .setPositiveButton(..).setNegativeButton(..).show(). A button runs its listener and closes the
 * dialog; the negative button shows only when set.
 */
public class IosAlertDialog {
    private final Context context;
    /**
     * Created by builder() and null until then; calling builder() again replaces it with a new
     * dialog.
     */
    private Dialog dialog;
    private TextView title;
    private TextView msg;
    private Button btnPositive;
    private Button btnNegative;

    public IosAlertDialog(Context context) {
        this.context = context;
    }

    public IosAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_ios_alert_dialog, null);
        title = (TextView) view.findViewById(R.id.ios_alert_title);
        msg = (TextView) view.findViewById(R.id.ios_alert_msg);
        btnPositive = (Button) view.findViewById(R.id.ios_alert_positive);
        btnNegative = (Button) view.findViewById(R.id.ios_alert_negative);
        // Hidden here and shown only by setNegativeButton, so a dialog that never calls it has a
        // single button.
        btnNegative.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.dialog_with_no_title_style_trans_bg);
        dialog.setContentView(view);
        return this;
    }

    public IosAlertDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public IosAlertDialog setMsg(String text) {
        msg.setText(text);
        return this;
    }

    public IosAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public IosAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btnPositive, text, listener);
        return this;
    }

    public IosAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btnNegative, text, listener);
        return this;
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        // Shows the button even if it was hidden, which is how the negative button appears.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first. The dialog closes afterwards in every case,
                // including a null listener.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
