/*
 * A white-background notice dialog with an optional title, a message and up to two buttons. The
 * constructors only store the texts and the cancel flag. The first call to show() runs onCreate
 * through super.show(); onCreate inflates the layout, binds the views, fills in the texts and
 * wires the buttons. show() then installs that root view and sizes the window. Until that first
 * show, the view getters return null and the text-color setters do nothing. The click listeners
 * can be set at any time before a click, because each button reads its listener only when it is
 * pressed.
 */
package cn.dralalio.tujing.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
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

/**
 * 白底弹窗
 */
public class APNoticePopDialog extends Dialog {

    private final Context mContext;

    // 弹窗标题
    private final String sTitle;
    // 弹窗信息
    private final String sMsg;
    // 按钮文字
    private final String mPositiveString;
    private final String mNegativeString;
    private View rootView;
    private Button mCancelBtn;
    private Button mEnsureBtn;
    private TextView mTitle;
    private TextView mMsg;
    private RelativeLayout dialogBg;
    private LinearLayout mButtonll;
    private OnClickPositiveListener mPositiveListener;
    private OnClickNegativeListener mNegativeListener;
    private final LayoutInflater inflater;
    /**
     * Stays false with the five-argument constructor, so onCreate makes that dialog
     * non-cancelable.
     */
    private boolean mIsAutoCancel = false;

    public APNoticePopDialog(Context context, String title, String msg,
                             String positiveString, String negativeString) {
        super(context, R.style.dialog_with_no_title_style_trans_bg);

        mContext = context;
        sTitle = title;
        sMsg = msg;
        mPositiveString = positiveString;
        mNegativeString = negativeString;
        inflater = LayoutInflater.from(context);
    }
    public APNoticePopDialog(Context context, String title, String msg,
                             String positiveString, String negativeString, boolean isAutoCancel) {
        super(context, R.style.dialog_with_no_title_style_trans_bg);

        mContext = context;
        sTitle = title;
        sMsg = msg;
        mPositiveString = positiveString;
        mNegativeString = negativeString;
        mIsAutoCancel = isAutoCancel;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent, so its root layout params are not applied here.
        // The view is only attached later, by setContentView in show().
        rootView = inflater.inflate(R.layout.notice_dialog_pop, null);

        mEnsureBtn = (Button) rootView.findViewById(R.id.ensure);
        mCancelBtn = (Button) rootView.findViewById(R.id.cancel);

        mTitle = (TextView) rootView.findViewById(R.id.titleTip);
        mMsg = (TextView) rootView.findViewById(R.id.message);

        mButtonll = (LinearLayout) rootView.findViewById(R.id.button_ll);
        dialogBg = (RelativeLayout) rootView.findViewById(R.id.dialog_bg);

        // TextUtils.isEmpty is true for both null and "". In that case the title is removed, and
        // the message and button paddings are changed to fill the space it leaves.
        if (TextUtils.isEmpty(sTitle)) {
            //隐藏标题并将间距去掉，同时调整按钮区域的上下间距
            mTitle.setVisibility(View.GONE);
            mMsg.setPadding(0, 0, 0, 0);
            dialogBg.getLayoutParams();

            int padding_top = mContext.getResources().getDimensionPixelOffset(R.dimen.notice_dialog_no_title_botton_padding_top);
            int padding_bottom = mContext.getResources().getDimensionPixelOffset(R.dimen.notice_dialog_no_title_botton_padding_bottom);

            mButtonll.setPadding(0, padding_top, 0, padding_bottom);
        } else {
            mTitle.setText(sTitle);
        }

        mMsg.setText(sMsg);

        // With false, the back key and outside touches do not close the dialog. Only the two
        // buttons do.
        setCancelable(mIsAutoCancel);

        initBtn();
    }

    /**
     * Before the first show() the button is still null. The color is then dropped, not stored for
     * later.
     */
    public void setPositiveTextColor(ColorStateList c) {
        if (mEnsureBtn != null && c != null) {
            mEnsureBtn.setTextColor(c);
        }
    }

    public void setNegativeTextColor(ColorStateList c) {
        if (mCancelBtn != null && c != null) {
            mCancelBtn.setTextColor(c);
        }
    }

    private void initBtn() {
        mCancelBtn.setText(mNegativeString);
        // INVISIBLE rather than GONE keeps the button's space, so the other button keeps its place
        // in the row.
        if (TextUtils.isEmpty(mNegativeString)) {
            mCancelBtn.setVisibility(View.INVISIBLE);
        }
        mCancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() also fires any OnCancelListener, unlike dismiss() on the positive
                // button. The caller's listener runs after the dialog has begun closing.
                cancel();
                if (mNegativeListener != null) {
                    mNegativeListener.onClick();
                }
            }
        });

        mEnsureBtn.setText(mPositiveString);
        if (TextUtils.isEmpty(mPositiveString)) {
            mEnsureBtn.setVisibility(View.INVISIBLE);
        }
        mEnsureBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mPositiveListener != null) {
                    mPositiveListener.onClick();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // This must follow super.show(), because rootView is created in onCreate, which runs
        // during the first show.
        setContentView(rootView);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        //宽度取屏幕宽高中较小的一边
        lp.width = dm.widthPixels > dm.heightPixels ? dm.heightPixels
                : dm.widthPixels;

        //设置整个dialog的背景透明
        APNoticePopDialog.this.getWindow().setBackgroundDrawable(
                mContext.getResources().getDrawable(R.color.transparent));

        // The edited width takes effect only once the attributes are written back to the window.
        APNoticePopDialog.this.getWindow().setAttributes(lp);
    }

    /**
     * 获取取消按钮，以便控制显示样式
     */
    public Button getCancelBtn() {
        return mCancelBtn;
    }


    /**
     * 获取OK按钮，以便控制显示样式
     */
    public Button getEnsureBtn() {
        return mEnsureBtn;
    }

    /**
     * Returns null until the dialog has been shown once. The same holds for getMsg and both button
     * getters.
     */
    public TextView getTitle() {
        return mTitle;
    }

    public TextView getMsg() {
        return mMsg;
    }

    public void setPositiveListener(OnClickPositiveListener mPositiveListener) {
        this.mPositiveListener = mPositiveListener;
    }

    public void setNegativeListener(OnClickNegativeListener mNegativeListener) {
        this.mNegativeListener = mNegativeListener;
    }

    public interface OnClickPositiveListener {
        void onClick();
    }

    public interface OnClickNegativeListener {
        void onClick();
    }
}
