package cn.dralalio.tujing.map.api;

import android.view.View;

import cn.dralalio.tujing.activity.AbstractMapActivity;
import cn.dralalio.tujing.bean.Poi;

/**
 * In MapViewLoaderImpl every method uses the view that initMap creates, so initMap must come first
 * and iniMapListen after it.
 */
public interface MapViewLoader {

    /**
     * 初始化mapView
     */
    void initMap(AbstractMapActivity mapActivity);

    /**
     * 加载地图图片
     *
     * @param url
     */
    void loadMap(String url);

    /**
     * mapView控件
     *
     * @return
     */
    View getMapView();

    /**
     * 添加poi
     *
     * @param poi
     */
    void addPoi(Poi poi);

    /**
     * 去除poi
     *
     * @param poi
     */
    void removePoi(Poi poi);

    /**
     * 初始化地图监听
     */
    void iniMapListen();


    /**
     * 滑动mapview到某一个位置
     *
     * @param x
     * @param y
     */
    void scrollMapTo(int x, int y);


    /**
     * 地图图片是否下载
     */
    boolean mapFileIsReady();

    /**
     * 处理下载的地图图片文件
     *
     * @param downloadPath 下载文件路径
     */
    void dealWithMapBitmap(String downloadPath, DealWithMapFileListen listen);


    /**
     * 获取地图安装路径
     *
     * @return
     */
    String getInstallPath();

    /**
     * 显示当前poi的popup
     *
     * @param poi
     */
    void showCurrentPopup(Poi poi);

    /**
     * 清除已有Poi和popup
     */
    void clearPoi();

}
