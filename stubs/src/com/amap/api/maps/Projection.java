// Stand-in for the AMap map SDK (not served here): screen <-> map points with a Web-Mercator
// projection (256 px world at zoom 0) centred on the camera target over the MapView's size.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double worldX(double lng, double size) {
        return (lng + 180) / 360 * size;
    }

    static double worldY(double lat, double size) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
    }

    /**
     * Both conversions here ignore the camera's bearing and tilt, so a rotated or tilted map maps
     * points as if it were flat and north-up. AMap instead projects through the full camera.
     */
    public Point toScreenLocation(LatLng p) {
        CameraPosition c = map.getCameraPosition();
        double size = worldSize(c.zoom);
        double x = worldX(p.longitude, size) - worldX(c.target.longitude, size) + map.width() / 2.0;
        double y = worldY(p.latitude, size) - worldY(c.target.latitude, size) + map.height() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point p) {
        CameraPosition c = map.getCameraPosition();
        double size = worldSize(c.zoom);
        double x = worldX(c.target.longitude, size) + p.x - map.width() / 2.0;
        double y = worldY(c.target.latitude, size) + p.y - map.height() / 2.0;
        double lng = x / size * 360 - 180;
        double lat = 90 - 360 * Math.atan(Math.exp((y / size - 0.5) * 2 * Math.PI)) / Math.PI;
        return new LatLng(lat, lng);
    }
}
