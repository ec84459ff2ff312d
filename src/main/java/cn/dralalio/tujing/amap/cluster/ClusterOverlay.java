/*
 * Groups points that lie close together on screen and draws one marker per group. init requests
 * each distinct icon once and groups for the current camera. onCameraChangeFinish and every
 * finished icon load regroup from scratch and replace all markers. Icons are cached by URL and
 * reach the renderer as null until loaded; load results come back through Utils.runOnMain before
 * they touch the cache. destroy removes the markers and stops all later regrouping.
 */
package cn.dralalio.tujing.amap.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.Utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 地图点聚合：屏幕距离小于聚合半径的点合为一组，每组在地图上画一个Marker，
 * Marker携带该组第一个点的Poi。镜头移动结束后重新聚合。
 */
public class ClusterOverlay {

    /**
     * 生成一组点的Marker视图。childCount为组内点数，clusterIcon在图标加载完成前为null，
     * 多个点的组poi为null。
     */
    public interface ClusterRender {
        View getClusterView(int childCount, Drawable clusterIcon, Poi poi);
    }

    private final Context context;
    private final AMap aMap;
    private final int clusterRadius;
    private final List<Cluster> points;
    private final ClusterRender clusterRender;
    private final List<Marker> markers = new ArrayList<Marker>();
    /**
     * Loaded icons keyed by URL; empty at first, so the first render of a group gets a null icon.
     */
    private final Map<String, Drawable> icons = new HashMap<String, Drawable>();
    /**
     * URLs already requested; Set.add returning false keeps a URL shared by many points from being
     * loaded twice.
     */
    private final Set<String> requestedIcons = new HashSet<String>();
    /**
     * Set by destroy; assignClusters and late icon callbacks check it, so nothing is drawn
     * afterwards.
     */
    private boolean destroyed = false;

    /**
     * @param clusterRadius 聚合半径，单位像素
     */
    public ClusterOverlay(Context context, AMap aMap, int clusterRadius, List<Cluster> points, ClusterRender clusterRender) {
        this.context = context;
        this.aMap = aMap;
        this.clusterRadius = clusterRadius;
        // A null list becomes empty, so init and regrouping draw nothing instead of failing.
        this.points = points != null ? points : new ArrayList<Cluster>();
        this.clusterRender = clusterRender;
    }

    /**
     * 开始加载各点的图标，并按当前镜头聚合一次
     */
    public void init() {
        for (Cluster point : points) {
            loadIcon(point.getIconRes());
        }
        assignClusters();
    }

    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        assignClusters();
    }

    public void destroy() {
        destroyed = true;
        removeMarkers();
        icons.clear();
    }

    private void assignClusters() {
        if (destroyed || aMap == null) {
            return;
        }
        // Screen positions depend on the current zoom and camera, which is why each camera change
        // regroups.
        Projection projection = aMap.getProjection();
        // 每组以第一个点的屏幕位置为中心，后面的点离哪组中心小于半径就并入哪组
        List<Point> centers = new ArrayList<Point>();
        List<List<Cluster>> groups = new ArrayList<List<Cluster>>();
        for (Cluster point : points) {
            Point screen = projection.toScreenLocation(point.getLatLng());
            List<Cluster> group = null;
            for (int i = 0; i < centers.size(); i++) {
                Point center = centers.get(i);
                // Greedy, and the first match wins. With radius 40, a point 30 px right of and 30
                // px below a center is 42.4 px away and starts a new group, while 20 and 20 gives
                // 28.3 px and joins. Point order therefore changes the result.
                if (Math.hypot(screen.x - center.x, screen.y - center.y) < clusterRadius) {
                    group = groups.get(i);
                    break;
                }
            }
            if (group == null) {
                group = new ArrayList<Cluster>();
                // The group's first point fixes its center; later members never move it.
                centers.add(screen);
                groups.add(group);
            }
            group.add(point);
        }

        // Old markers are removed only after the new grouping is done, then every group is drawn
        // again.
        removeMarkers();
        for (List<Cluster> group : groups) {
            addClusterMarker(group);
        }
    }

    private void addClusterMarker(List<Cluster> group) {
        Cluster first = group.get(0);
        // Only a single-point group passes its Poi to the renderer; larger groups pass null
        // together with a count.
        Poi poi = group.size() == 1 ? first.getPoi() : null;
        View view = clusterRender.getClusterView(group.size(), icons.get(iconUrl(first.getIconRes())), poi);
        Marker marker = aMap.addMarker(new MarkerOptions()
                .position(first.getLatLng())
                .icon(BitmapDescriptorFactory.fromView(view)));
        // The marker carries the first point's Poi for every group size, even when the renderer
        // got null.
        marker.setObject(first.getPoi());
        markers.add(marker);
    }

    private void removeMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    private static String iconUrl(IconRes iconRes) {
        return iconRes != null ? iconRes.getUrl() : null;
    }

    /**
     * 通过图片加载框架取图标，取到后重画Marker
     */
    private void loadIcon(IconRes iconRes) {
        final String url = iconUrl(iconRes);
        // A point with no icon URL, or with a URL already requested, starts no load.
        if (TextUtils.isEmpty(url) || !requestedIcons.add(url)) {
            return;
        }
        Utils.loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                if (loadedImage == null) {
                    return;
                }
                Utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The load may finish after destroy, so the icon is dropped instead of
                        // redrawn.
                        if (destroyed) {
                            return;
                        }
                        icons.put(url, new BitmapDrawable(context.getResources(), loadedImage));
                        // Regrouping redraws every marker, so the groups using this URL pick up
                        // the new icon.
                        assignClusters();
                    }
                });
            }
        });
    }
}
