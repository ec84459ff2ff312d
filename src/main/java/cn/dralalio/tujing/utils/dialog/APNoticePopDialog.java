/*
 * A no-title-style, transparent-background dialog with an optional title, a message and up to two
 * buttons, each button hidden when its label is empty. The constructors only store the texts, and
 * onCreate inflates the layout and binds them to views. show() then sets that layout as the
 * content and sizes the window. Because onCreate runs during the first show, the view getters and
 * the text-colour setters do nothing useful until the dialog has been shown once. A positive or
 * negative listener is called after its button closes the dialog.
 */
package cn.dralalio.tujing.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tourjing.huangmei.R;

public class APNoticePopDialog extends Dialog {
    private final Context mContext;
    private final String sTitle;
    private final String sMsg;
    private final String mPositiveString;
    private final String mNegativeString;
    /**
     * Passed to setCancelable in onCreate, so with the five-argument constructor the back key and
     * outside taps do not close the dialog.
     */
    private boolean mIsAutoCancel = false;

    private OnClickPositiveListener mPositiveListener;
    private OnClickNegativeListener mNegativeListener;

    private final LayoutInflater inflater;
    /**
     * Null until onCreate runs on first show; show() needs it to be set by then.
     */
    private View rootView;

    private Button mEnsureBtn;
    private Button mCancelBtn;
    private TextView mTitle;
    private TextView mMsg;
    private LinearLayout mButtonll;
    private RelativeLayout dialogBg;

    public APNoticePopDialog(Context context, String sTitle,
                             String sMsg, String mPositiveString, String mNegativeString) {
        super(context, R.style.dialog_with_no_title_style_trans_bg);
        this.mContext = context;
        this.sTitle = sTitle;
        this.sMsg = sMsg;
        this.mPositiveString = mPositiveString;
        this.mNegativeString = mNegativeString;
        inflater = LayoutInflater.from(mContext);
    }

    public APNoticePopDialog(Context context, String sTitle,
                             String sMsg, String mPositiveString, String mNegativeString, boolean isAutoCancel) {
        super(context, R.style.dialog_with_no_title_style_trans_bg);
        this.mContext = context;
        this.sTitle = sTitle;
        this.sMsg = sMsg;
        this.mPositiveString = mPositiveString;
        this.mNegativeString = mNegativeString;
        this.mIsAutoCancel = isAutoCancel;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.notice_dialog_pop, null);
        mEnsureBtn = (Button) rootView.findViewById(R.id.ensure);
        mCancelBtn = (Button) rootView.findViewById(R.id.cancel);
        mTitle = (TextView) rootView.findViewById(R.id.titleTip);
        mMsg = (TextView) rootView.findViewById(R.id.message);
        mButtonll = (LinearLayout) rootView.findViewById(R.id.button_ll);
        dialogBg = (RelativeLayout) rootView.findViewById(R.id.dialog_bg);
        // Without a title, the message loses its padding and the button row takes the
        // dimension-based top and bottom padding instead.
        if (TextUtils.isEmpty(sTitle)) {
            mTitle.setVisibility(View.GONE);
            mMsg.setPadding(0, 0, 0, 0);
            dialogBg.getLayoutParams();
            int top = mContext.getResources().getDimensionPixelOffset(R.dimen.notice_dialog_no_title_botton_padding_top);
            int bottom = mContext.getResources().getDimensionPixelOffset(R.dimen.notice_dialog_no_title_botton_padding_bottom);
            mButtonll.setPadding(0, top, 0, bottom);
        } else
            mTitle.setText(sTitle);
        mMsg.setText(sMsg);
        setCancelable(mIsAutoCancel);
        initBtn();
    }

    /**
     * Does nothing before the first show, because mEnsureBtn is still null and the call is
     * silently skipped.
     */
    public void setPositiveTextColor(ColorStateList color){
        if(mEnsureBtn != null && color != null)
            mEnsureBtn.setTextColor(color);
    }

    public void setNegativeTextColor(ColorStateList color){
        if(mCancelBtn != null && color != null)
            mCancelBtn.setTextColor(color);
    }

    /**
     * Runs from onCreate once the views exist; listeners stored later still fire, because each
     * click reads the current field.
     */
    private void initBtn() {
        mCancelBtn.setText(mNegativeString);
        if (TextUtils.isEmpty(mNegativeString)) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout of the remaining
            // button does not shift.
            mCancelBtn.setVisibility(View.INVISIBLE);
        }
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() also fires any OnCancelListener set on the dialog before it is
                // dismissed, which the positive button's dismiss() does not.
                cancel();
                if (null != mNegativeListener) {
                    mNegativeListener.onClick();
                }
            }
        });

        mEnsureBtn.setText(mPositiveString);
        if (TextUtils.isEmpty(mPositiveString)) {
            mEnsureBtn.setVisibility(View.INVISIBLE);
        }
        mEnsureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != mPositiveListener) {
                    mPositiveListener.onClick();
                }
            }
        });
    }

    @Override
    public void show() {
        // Dialog.show() runs onCreate on first show, so rootView is only inflated after this call;
        // setContentView must come afterwards.
        super.show();
        setContentView(rootView);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The width becomes the shorter screen side, so a 1080×1920 screen gives 1080 in both
        // orientations.
        layoutParams.width = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setAttributes(layoutParams);
    }

    /**
     * These getters return null until the dialog has been shown once.
     */
    public Button getCancelBtn() {
        return mCancelBtn;
    }

    public Button getEnsureBtn() {
        return mEnsureBtn;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public TextView getMsg() {
        return mMsg;
    }

    public void setPositiveListener(OnClickPositiveListener listener) {
        mPositiveListener = listener;
    }

    public void setNegativeListener(OnClickNegativeListener listener) {
        mNegativeListener = listener;
    }

    public interface OnClickPositiveListener {
        void onClick();
    }

    public interface OnClickNegativeListener {
        void onClick();
    }
}
