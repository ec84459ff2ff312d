/*
 * Sets a POI's icon and map URLs from its id, matching jsonToPoi's paths; a null POI is ignored.
 */
package cn.dralalio.tujing.util;

import cn.dralalio.tujing.bean.Poi;

public final class PoiUtils {

    public static void dealWithPoi(Poi poi){
        if(poi!=null){
            poi.setIcon(HttpUtil.IMG_IP + "/files/" + poi.getPoiId() + "/icon/icon_0.jpg");
            poi.setMapUrl(HttpUtil.IMG_IP + "/files/" + poi.getPoiId() + "/map/map.jpg");
        }
    }
}
