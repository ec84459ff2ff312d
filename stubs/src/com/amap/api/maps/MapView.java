// Stand-in for the AMap map SDK (not served here). A plain View in place of the map renderer:
// it draws a flat background, the markers at their projected points and the "my location" dot,
// reports the map as loaded once it has a size, pans on drag and hands marker taps to the
// AMap's listener. No tiles are fetched.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

public class MapView extends View {
    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;
    private float downX, downY;
    private boolean dragging;

    public MapView(Context context, AMapOptions options) {
        super(context);
        map = new AMap(this, options != null ? options.camera : null);
        setClickable(true);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * This is empty here, unlike the SDK's MapView, which needs onCreate before the map works and
     * uses these lifecycle calls to run its renderer.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.destroy();
        loaded = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.mapLoaded();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xEF, 0xE0));
        Projection projection = map.getProjection();
        List<Marker> markers = map.getMapScreenMarkers();
        for (Marker marker : markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = icon(marker.getIcon());
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() * marker.getAnchorU(),
                        p.y - icon.getHeight() * marker.getAnchorV(), null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
        Location me = map.getMyLocation();
        if (map.isMyLocationEnabled() && me != null) {
            Point p = projection.toScreenLocation(new LatLng(me.getLatitude(), me.getLongitude()));
            Bitmap icon = map.myLocationStyle() != null ? icon(map.myLocationStyle().getMyLocationIcon()) : null;
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
            } else {
                paint.setColor(Color.BLUE);
                canvas.drawCircle(p.x, p.y, 10, paint);
            }
        }
    }

    private Bitmap icon(BitmapDescriptor descriptor) {
        return descriptor == null ? null : descriptor.getBitmap(getContext());
    }

    /** A drag pans the camera; a tap goes to the top-most marker under the finger. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags and taps are handled; the SDK also zooms on a pinch or a double
        // tap, and neither does anything here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragging || Math.hypot(dx, dy) > slop) {
                    dragging = true;
                    pan(dx, dy);
                    downX = event.getX();
                    downY = event.getY();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.cameraSettled();
                } else {
                    Marker hit = markerAt(event.getX(), event.getY());
                    if (hit != null) {
                        map.clickMarker(hit);
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    private void pan(float dx, float dy) {
        CameraPosition c = map.getCameraPosition();
        LatLng target = map.getProjection().fromScreenLocation(
                new Point(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy)));
        map.setCamera(new CameraPosition(target, c.zoom, c.tilt, c.bearing), false);
    }

    private Marker markerAt(float x, float y) {
        List<Marker> markers = map.getMapScreenMarkers();
        Projection projection = map.getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = icon(marker.getIcon());
            int w = icon != null ? icon.getWidth() : 24;
            int h = icon != null ? icon.getHeight() : 24;
            float left = p.x - w * marker.getAnchorU();
            float top = p.y - h * marker.getAnchorV();
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                return marker;
            }
        }
        return null;
    }
}
