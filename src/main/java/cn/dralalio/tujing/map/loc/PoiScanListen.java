/*
 * Callback receiving the nearest POI and its distance in metres.
 */
package cn.dralalio.tujing.map.loc;

import cn.dralalio.tujing.bean.Poi;

public interface PoiScanListen {
    void getPoiScanResult(Poi poi,double scanDis);
}
