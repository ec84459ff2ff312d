/*
 * Immutable holder for an id, bitmap, point and name; the name is stored but has no getter.
 */
package cn.dralalio.tujing.map.api;

import android.graphics.Bitmap;
import android.graphics.Point;

public class MapInfo {
    public Object getId() {
        return id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Point getPoint() {
        return point;
    }

    private Object id;
    private Bitmap bitmap;
    private Point point;
    private String name;

    public MapInfo(Object id, Bitmap bitmap, Point point, String name) {
        this.id = id;
        this.bitmap = bitmap;
        this.point = point;
        this.name = name;
    }
}
