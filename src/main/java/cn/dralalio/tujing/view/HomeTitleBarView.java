/*
 * Inflates the home title layout into itself and keeps its four parts: two buttons and two title
 * texts. Callers set visibility, text and click listeners through pass-through methods. They can
 * also get the two titles back as views and handle them directly.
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
 * Home title bar: left button, two title tabs (the disabled one is the current tab) and a right
 * button.
 */
public class HomeTitleBarView extends RelativeLayout {
    private final Button btnLeft;
    private final TextView titleLeft;
    private final TextView titleRight;
    private final Button btnRight;

    public HomeTitleBarView(Context context) {
        this(context, null);
    }

    public HomeTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout to this view, so the lookups below find its children by the layout's
        // ids.
        LayoutInflater.from(context).inflate(R.layout.view_home_title_bar, this, true);
        btnLeft = (Button) findViewById(R.id.home_title_btn_left);
        titleLeft = (TextView) findViewById(R.id.home_title_left);
        titleRight = (TextView) findViewById(R.id.home_title_right);
        btnRight = (Button) findViewById(R.id.home_title_btn_right);
    }

    /**
     * Visibilities of the left button, the left tab, the right tab and the right button.
     */
    public void setCommonTitle(int leftVisibility, int titleLeftVisibility, int titleRightVisibility, int rightVisibility) {
        // Each argument goes straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE
        // or View.GONE.
        btnLeft.setVisibility(leftVisibility);
        titleLeft.setVisibility(titleLeftVisibility);
        titleRight.setVisibility(titleRightVisibility);
        btnRight.setVisibility(rightVisibility);
    }

    public void setTitleLeft(String text) {
        titleLeft.setText(text);
    }

    public void setTitleRight(String text) {
        titleRight.setText(text);
    }

    public void setBtnRightText(String text) {
        btnRight.setText(text);
    }

    public View getTitleLeft() {
        // Returned as a plain View, so callers can attach listeners or change state but must cast
        // it to set text.
        return titleLeft;
    }

    public View getTitleRight() {
        return titleRight;
    }

    public void setBtnLeftOnclickListener(View.OnClickListener listener) {
        // Replaces any listener set earlier on the button.
        btnLeft.setOnClickListener(listener);
    }

    public void setBtnRightOnclickListener(View.OnClickListener listener) {
        btnRight.setOnClickListener(listener);
    }
}
