/*
 * Wraps a zoomable, tiled image view as the map: it loads the map image, places one marker view
 * per POI and turns taps into popup and click callbacks on the hosting map activity. initMap must
 * run first, because every other method uses the view and activity it stores; iniMapListen then
 * wires the image and gesture listeners. Selection lives in two fields: a marker's own touch
 * listener records which marker was pressed, and the map's gesture detector later decides what
 * that press meant and updates the previously selected marker.
 */
package cn.dralalio.tujing.map;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.dralalio.tujing.activity.AbstractMapActivity;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.map.api.DealWithMapFileListen;
import cn.dralalio.tujing.map.api.MapViewLoader;
import cn.dralalio.tujing.map.view.MapView;
import cn.dralalio.tujing.map.view.PoiView;
import cn.dralalio.tujing.util.FileUtil;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tourjing.huangmei.R;

public class MapViewLoaderImpl implements MapViewLoader {

    private static final String TAG = "MapViewLoaderImpl";
    private MapView mapView;
    /**
     * Scale at which the image covers the view, computed in onReady; it is also the minimum scale
     * and the base for the maximum and double-tap scales.
     */
    private float defaultScale;
    //上一次点击的poi
    private PoiView lastPoiView;
    //本次点击的poi
    private PoiView clickedPoiView;

    private AbstractMapActivity context;


    @Override
    public void initMap(AbstractMapActivity mapActivity) {
        mapView = new MapView(mapActivity);
        mapView.setDebug(false);
        // findViewById needs the activity's content already set, so initMap must come after the
        // layout is inflated.
        mapView.setPoiLayer((RelativeLayout) mapActivity.findViewById(R.id.poi_layer));
        context = mapActivity;
    }

    @Override
    public void loadMap(String url) {
        // Forgets the selected marker, so a tap after reloading is not compared with a marker from
        // the previous map.
        lastPoiView = null;
        mapView.setImage(ImageSource.uri(url));
    }

    @Override
    public View getMapView() {
        return mapView;
    }


    @Override
    public void addPoi(final Poi poi) {
        // A POI whose x or y is exactly zero gets no marker at all.
        if (poi.getX() == 0 || poi.getY() == 0) return;

        PoiView poiView = new PoiView(context, poi);
        // POIs with a positive count are drawn on the yellow background.
        if (poi.getPoiCount() > 0) {
            poiView.setBackground(R.drawable.bg_yellow);
        }
        poiView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // Only the press is looked at, and false is returned for every event so the marker
                // never consumes the touch.
                if (!(action == MotionEvent.ACTION_DOWN)) return false;
                // The first POI touched is kept until a confirmed tap, a scroll, a double tap, a
                // long press or a multi-touch clears it.
                if (clickedPoiView == null) {
                    clickedPoiView = (PoiView) view;
                }
                return false;
            }
        });
        mapView.addMarker(poiView);

    }


    @Override
    public void removePoi(Poi poi) {

    }

    @Override
    public void iniMapListen() {

        mapView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
                // Fit scales: usable height over image height and usable width over image width,
                // padding excluded.
                float vScale = (float) (mapView.getHeight() - (mapView.getPaddingBottom() + mapView.getPaddingTop())) / mapView.getSHeight();
                float hScale = (float) (mapView.getWidth() - (mapView.getPaddingLeft() + mapView.getPaddingRight())) / mapView.getSWidth();

                // Taking the larger scale makes the image cover the view, matching the center-crop
                // minimum. Example: a 1080x1920 view without padding and a 2000x2000 image give
                // vScale 0.96 and hScale 0.54, so defaultScale is 0.96, the maximum 5.76 and the
                // double-tap scale 1.92.
                defaultScale = vScale > hScale ? vScale : hScale;
                //设置最大最小缩放比例
                mapView.setMaxScale(defaultScale * 6);
                mapView.setMinScale(defaultScale);
                //设置最小缩放比例时的显示类型
                mapView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                //初始缩放比例
                PointF pointF = new PointF(mapView.getSWidth() / 2, mapView.getSHeight() / 2);
                // Starts centered on the middle of the image at the default scale.
                mapView.setScaleAndCenter(defaultScale, pointF);
                mapView.invalidate();
                mapView.setDoubleTapZoomScale(defaultScale * 2);
                mapView.setDefaultScale(defaultScale);

                // disMiss is called on ready and on both load errors, so the activity hears that
                // loading ended whether it succeeded or failed.
                context.disMiss();
            }

            @Override
            public void onImageLoaded() {
            }

            @Override
            public void onPreviewLoadError(Exception e) {
            }

            @Override
            public void onImageLoadError(Exception e) {
                context.disMiss();
            }

            @Override
            public void onTileLoadError(Exception e) {
                context.disMiss();
            }

            @Override
            public void onPreviewReleased() {
            }
        });


        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickedPoiView != null) {
                    // A second confirmed tap on the already selected marker counts as a click on
                    // it. A tap on a different marker hides the old icon, selects the new one and
                    // shows its popup, passing false as the second argument.
                    if (lastPoiView == clickedPoiView) {
                        context.poiClick(clickedPoiView.getPoi());
                    } else {
                        hideCurrentPopupIcon();  //隐藏之前点击显示的popup
                        lastPoiView = clickedPoiView;
                        Poi clickedPoi = clickedPoiView.getPoi();
                        if (clickedPoi != null) {
                            context.showPoiPopupAndPlayMedia(clickedPoi, false);
                        }
                    }
                    // Cleared so that the next selection must again start with a press on a
                    // marker.
                    clickedPoiView = null;
                } else if (lastPoiView != null) {
                    hideCurrentPopupIcon();
                    lastPoiView = null;
                    context.showCurrentDetailAndInitMedia();
                    //有的popup会因onDraw而显示，隐藏后也要重新onDraw
                    mapView.invalidate();
                    return false;
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning means the press was not a tap on a marker.
                clickedPoiView = null;
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap zooms the map; no confirmed tap follows, so it selects no POI.
                clickedPoiView = null;
                return super.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Nor does a long press.
                clickedPoiView = null;
            }
        });

        mapView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A second finger means a pinch, so any pending marker press is dropped.
                if (event.getPointerCount() > 1) {
                    clickedPoiView = null;
                }
                gestureDetector.onTouchEvent(event);
                // Returning false lets the image view run its own pan and zoom after the detector
                // has seen the event.
                return false;
            }
        });
    }


    /**
     * 保持当前缩放比例，将地图中心移动到指定位置
     *
     * @param x
     * @param y
     */
    @Override
    public void scrollMapTo(int x, int y) {
        float scale = mapView.getScale();
        // The center is given in image source pixels, which is what setScaleAndCenter expects.
        mapView.setScaleAndCenter(scale, new PointF(x, y));
    }

    @Override
    public boolean mapFileIsReady() {
        return FileUtil.exists(getInstallPath());
    }


    @Override
    public void dealWithMapBitmap(String downloadPath, DealWithMapFileListen listen) {
        String installPath = getInstallPath();
        // The target is created if missing, the download is copied over it, and the listener gets
        // the path only after the copy call returns.
        if (!FileUtil.exists(installPath)) {
            FileUtil.create(installPath);
        }
        FileUtil.copy(downloadPath, getInstallPath(), true);
        listen.getInstallPath(installPath);
    }


    @Override
    public String getInstallPath() {
        // Built from the current map POI id and the mapImage folder name, with .jpg appended; it
        // is null before initMap.
        return context != null ? FileUtil.getUnzipPath(context, context.getCurrentMapPoi().getPoiId() + "", "mapImage") + ".jpg" : null;
    }

    @Override
    public void showCurrentPopup(Poi poi) {
        hideCurrentPopupIcon();
        // If no marker has this id, the selection becomes null and nothing is shown.
        lastPoiView = mapView.getPoiViewById(poi.getPoiId());
        if (lastPoiView != null) {
            lastPoiView.setIconVisiblity(true);
            //使本次点击项层前移，避免相互覆盖
            mapView.makeMarkerTop(lastPoiView);
            mapView.invalidate();
        }
    }

    @Override
    public void clearPoi() {
        mapView.clearMarker();
    }

    /**
     * 隐藏上一次点击的poi图标
     */
    private void hideCurrentPopupIcon() {
        // Only the icon is hidden and lastPoiView stays set, so callers reassign or clear it
        // themselves.
        if (lastPoiView != null) {
            lastPoiView.setIconVisiblity(false);
        }
    }

}
