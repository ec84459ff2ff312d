/*
 * Inflates the common title layout into itself and holds its left button, title, right text and
 * right button. Pass-through setters change visibility, the title text, the buttons' background
 * images and their click listeners. getRightButton hands the right button out to callers that need
 * the view itself.
 */
package cn.dralalio.tujing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tourjing.huangmei.R;

/**
 * Title bar: left button, title, a text on the right and a right button.
 */
public class TitleBarView extends RelativeLayout {
    private final Button btnLeft;
    private final TextView titleText;
    private final TextView titleRightText;
    private final Button btnRight;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        btnLeft = (Button) findViewById(R.id.title_btn_left);
        titleText = (TextView) findViewById(R.id.title_text);
        titleRightText = (TextView) findViewById(R.id.title_right_text);
        btnRight = (Button) findViewById(R.id.title_btn_right);
    }

    /**
     * Visibilities of the left button, the title, the right text and the right button.
     */
    public void setCommonTitle(int leftVisibility, int titleVisibility, int rightTextVisibility, int rightVisibility) {
        // Each value goes straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE or
        // View.GONE.
        btnLeft.setVisibility(leftVisibility);
        titleText.setVisibility(titleVisibility);
        titleRightText.setVisibility(rightTextVisibility);
        btnRight.setVisibility(rightVisibility);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setBtnLeft(int drawableRes) {
        // Replaces the button's background drawable, which fills the whole button, rather than
        // setting an icon beside its text.
        btnLeft.setBackgroundResource(drawableRes);
    }

    public void setBtnRight(int drawableRes) {
        btnRight.setBackgroundResource(drawableRes);
    }

    public void setBtnLeftOnclickListener(View.OnClickListener listener) {
        btnLeft.setOnClickListener(listener);
    }

    public void setBtnRightOnclickListener(View.OnClickListener listener) {
        btnRight.setOnClickListener(listener);
    }

    public View getRightButton() {
        // Lets callers act on the button directly; the search test clicks it this way.
        return btnRight;
    }
}
