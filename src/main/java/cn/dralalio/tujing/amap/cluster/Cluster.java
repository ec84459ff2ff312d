/*
 * Holds one map point for ClusterOverlay: its position, the icon to load for it, and the Poi that
 * a marker built from it carries.
 */
package cn.dralalio.tujing.amap.cluster;

import cn.dralalio.tujing.bean.Poi;

import com.amap.api.maps.model.LatLng;

/**
 * 参与聚合的一个点：位置、图标和对应的Poi
 */
public class Cluster {
    private final LatLng latLng;
    private final IconRes iconRes;
    private final Poi poi;

    public Cluster(LatLng latLng, IconRes iconRes, Poi poi) {
        this.latLng = latLng;
        this.iconRes = iconRes;
        this.poi = poi;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public IconRes getIconRes() {
        return iconRes;
    }

    public Poi getPoi() {
        return poi;
    }
}
