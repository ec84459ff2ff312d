/*
 * Keeps marker views lined up with a pannable, zoomable image. Markers are held in poiViews and
 * also added as children of a separate overlay layout. On every draw, once the image is ready and
 * markers are visible, each marker moves to the screen point of its source-image coordinates.
 * Every marker change calls invalidate, so the next onDraw repositions the markers. setPoiLayer
 * must run before adding, removing, raising or clearing markers, because those methods use the
 * layer directly; setPoiLayer hides the layer, and onReady shows it again.
 */
package cn.dralalio.tujing.map.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理地图与地图标记之间的位置关系
 *
 */
@SuppressWarnings("unused")
public class MapView extends SubsamplingScaleImageView {
    private RelativeLayout poiLayer;
    private List<PoiView> poiViews;
    private boolean poiVisible = false;
    private float defaultScale;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attr) {
        super(context, attr);
        poiViews = new ArrayList<>();
    }

    @Override
    protected void onReady() {
        // Shows the layer only once the image reports ready, because only then are positions
        // computed from image coordinates valid.
        setPoiVisible(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isReady() && poiVisible) {
            reCaluPoiPosition();
        }
    }

    public RelativeLayout getPoiLayer() {
        return poiLayer;
    }

    /**
     * Returns the first marker whose Poi id equals poiId by value; a null id or no match gives
     * null.
     */
    public PoiView getPoiViewById(Long poiId) {
        if (poiId != null) {
            for (PoiView poiView : poiViews) {
                if (poiId.equals(poiView.getPoi().getPoiId())) {
                    return poiView;
                }
            }
        }
        return null;
    }

    public void setPoiLayer(RelativeLayout poiLayer) {
        this.poiLayer = poiLayer;
        setPoiVisible(false);
    }

    public void addMarker(PoiView poiMarker) {
        poiViews.add(poiMarker);
        poiLayer.addView(poiMarker);
        invalidate();
    }

    public void removeMarker(PoiView mapMarker) {
        poiViews.remove(mapMarker);
        poiLayer.removeView(mapMarker);
        invalidate();
    }

    public void makeMarkerTop(PoiView mapMarker) {
        // Removing and re-adding the marker makes it the last child, which the layout draws above
        // the others.
        poiLayer.removeView(mapMarker);
        poiLayer.addView(mapMarker);
        invalidate();
        mapMarker.requestFocus();
    }

    public void reCaluPoiPosition() {
        for (PoiView mp : poiViews) {
            PointF p = sourceToViewCoord(mp.mapX, mp.mapY);
            // Anchors the marker's bottom centre on the point. For point (300, 500) and a 40x60
            // marker, x = 280 and y = 440. The width/2 step is integer division, so a width of 41
            // gives 20.
            float x = p.x - (mp.getWidth() / 2);
            float y = p.y - (mp.getHeight());
            mp.setX(x);
            mp.setY(y);
        }
    }

    /**
     * 地图适配屏幕时的缩放比例
     */
    public void setDefaultScale(float defaultScale) {
        this.defaultScale = defaultScale;
    }

    public void setPoiVisible(boolean visible) {
        poiVisible = visible;
        if (poiLayer != null) {
            if (poiVisible) {
                poiLayer.setVisibility(View.VISIBLE);
            } else {
                poiLayer.setVisibility(View.GONE);
            }
        }
        invalidate();
    }

    public void clearMarker() {
        poiViews.clear();
        poiLayer.removeAllViews();
        invalidate();
    }
}
