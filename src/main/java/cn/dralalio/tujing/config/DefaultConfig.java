/*
 * Constant scan timings and distance thresholds, read directly by other code.
 */
package cn.dralalio.tujing.config;

public class DefaultConfig {
    /**
     * 扫描的时间
     */
    public static final int SCAN_PERIOD = 2000;

    /**
     * 扫描的间隔时间
     */
    public static final int BETWEEN_SCAN_PERIOD = 0;

    /**
     * 进入区域的间距
     */
    public static final double DISTENCE_TO_CHANGEMAP = 0.8;

    /**
     * 接collect在区域内的间距
     */
    public static final double DISTENCE_TO_NOTIFY = 1.0;

    /**
     * 有效距离
     */
    public static final double DISTENCE_OF_BEACON = 13.0/10.0;

    /**
     * DISTENCE_OF_BEACON above evaluates to 1.3, since 13.0/10.0 is floating-point division.
     */
    public static final int DEVICE_DEPRECATED_TIME = 5000;

}
