/*
 * Wraps the image URL that ClusterOverlay loads and caches icons by.
 */
package cn.dralalio.tujing.amap.cluster;

/**
 * 聚合点图标的来源（图片地址）
 */
public class IconRes {
    private final String url;

    public IconRes(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
