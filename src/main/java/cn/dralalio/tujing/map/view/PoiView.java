/*
 * One marker view per Poi. It inflates a title-and-icon layout into itself, fills it from the Poi,
 * and copies the Poi's x and y into final fields that MapView converts to screen positions. setPoi
 * replaces only the object that getPoi returns, which MapView's id lookup reads; the coordinates
 * and the shown text stay as they were built.
 */
package cn.dralalio.tujing.map.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.Utils;

import com.tourjing.huangmei.R;

@SuppressLint("ViewConstructor")
public class PoiView extends RelativeLayout {
    public final float mapX;
    public final float mapY;
    private LinearLayout rootView = null;
    private TextView tvTitle;
    private ImageView ivIcon;
    private Poi poi;

    public PoiView(Context context, Poi poi) {
        super(context);
        this.poi = poi;
        mapX = poi.getX();
        mapY = poi.getY();
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated layout as a child, so the findViewById
        // calls below can find its views.
        inflate(getContext(), R.layout.poi_text, this);
        rootView = (LinearLayout) findViewById(R.id.root_layout);
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(poi.getPoiName());
        ivIcon = (ImageView) findViewById(R.id.icon);
        Utils.loadImage(ivIcon, poi.getIcon());
    }

    /**
     * Sets the background of the inner root layout, not of this view.
     */
    public void setBackground(int resId) {
        rootView.setBackgroundResource(resId);
    }

    public String getTitle() {
        return tvTitle != null ? tvTitle.getText().toString() : null;
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setIconVisiblity(boolean visiblity) {
        if (ivIcon != null) {
            if (visiblity) {
                ivIcon.setVisibility(VISIBLE);
            } else {
                ivIcon.setVisibility(GONE);
            }
        }
    }

    public Poi getPoi() {
        return poi;
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }
}
