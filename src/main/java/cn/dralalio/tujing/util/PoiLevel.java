/*
 * String codes for three POI levels; since they are strings, compare them with equals.
 */
package cn.dralalio.tujing.util;

public class PoiLevel {
    /**
     * 景区级别：景区
     */
    public static final String SCENIC_SPOT = "scenic_spot";
    /**
     * 景区级别：景点
     */
    public static final String POINT = "point";
    /**
     * 景区级别：景点-范围
     */
    public static final String SCOPE = "scope";

}
