/*
 * Runs the AMap location client in high-accuracy mode and, on each successful fix, stores the
 * position and finds the nearest POI in the given list by great-circle distance. The nearest POI
 * is reported to a listener, and in debuggable builds the overlay shows the fix and distance.
 * startPoiScanByGps must run before stopLoc or onRelease.
 */
package cn.dralalio.tujing.map.loc;

import android.app.Activity;

import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.devtool.DevView;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.Utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.List;

/**
 * poi点位扫描
 */
public class PoiScan {

    private AMapLocationClient locationClient;
    private AMapLocationClientOption mLocationOption;
    private static final String TAG = "PoiScan";
    /**
     * Only its latitude and longitude are set, from the latest fix, and it serves as the second
     * point of every distance computation.
     */
    private Poi currentPoi = new Poi();

    public void stopLoc() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    public void startPoiScanByGps(final Activity context, final List<Poi> scanList, final PoiScanListen poiScanListen) {
        locationClient = new AMapLocationClient(context);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // Error code 0 is a successful fix; any other code is only logged, and the
                    // listener is not called.
                    if (amapLocation.getErrorCode() == 0) {
                        StringBuffer buffer = new StringBuffer();
                        String str = "纬度:" + amapLocation.getLatitude() + "\n经度:" + amapLocation.getLongitude() + "\n精度: " + amapLocation.getAccuracy();
                        buffer.append(str);
                        FYLog.d(TAG, str);
                        currentPoi.setLng(amapLocation.getLongitude());
                        currentPoi.setLat(amapLocation.getLatitude());

                        Poi poi = getNearestPoi(scanList);
                        if (poiScanListen != null) {
                            // A result is reported only when there is a listener, a non-empty list
                            // and a nearest POI.
                            if (scanList != null && !scanList.isEmpty() && poi != null) {
                                double dis = PoiScan.Distance(poi, currentPoi);
                                FYLog.d(TAG, "getPoiScanResult:" + poi + " dis:" + dis);
                                poiScanListen.getPoiScanResult(poi, dis);
                                // Debuggable builds also show the coordinates, accuracy, nearest
                                // name and distance in the overlay.
                                if (Utils.isDebuggable(context)) {
                                    String debug_msg = buffer.toString() + "\n最近的点:" + poi.getPoiName() + "\n距离:" + dis + "m";
                                    DevView.getInstance().createView(context,debug_msg);
                                }
                            }
                        }
                    } else {
                        //定位失败
                        FYLog.d(TAG, "ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                    }
                }
            }
        });

        //设置定位模式为定位精度优先
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(mLocationOption);
        locationClient.startLocation();
    }

    public void onRelease() {
        DevView.getInstance().hide();
        // Stops and destroys the client; a new scan needs startPoiScanByGps again.
        locationClient.stopLocation();
        locationClient.onDestroy();
        locationClient = null;
        mLocationOption = null;
    }

    public int compareLoc(Poi poi1, Poi poi2) {
        //距离相等返回0，不等返回1
        return (Distance(poi1, currentPoi) > Distance(poi2, currentPoi) || Distance(poi1, currentPoi) < Distance(poi2, currentPoi)) ? 1 : 0;
    }

    /**
     * Haversine distance in metres between two POIs given in degrees. Example: the same longitude
     * and latitudes one degree apart give sa2 of about 0.0087265 and a result of about 111,319 m.
     */
    public static double Distance(Poi p1, Poi p2) {
        double long1 = p1.getLng();
        double lat1 = p1.getLat();
        double long2 = p2.getLng();
        double lat2 = p2.getLat();
        // WGS84 equatorial radius in metres, so the result is in metres.
        final double R = 6378137.0;//地球半径

        lat1 = lat1 * Math.PI / 180.0;
        lat2 = lat2 * Math.PI / 180.0;
        double sa2 = Math.sin((lat1 - lat2) / 2.0);
        // Only the longitude difference is converted here, because both latitudes were already
        // converted to radians above.
        double sb2 = Math.sin(((long1 - long2) * Math.PI / 180.0) / 2.0);

        return 2 * R * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2) * sb2 * sb2));
    }

    /**
     * Linear scan in which the strict less-than keeps the first of equally near POIs; an empty
     * list returns null.
     */
    private Poi getNearestPoi(List<Poi> pois) {
        double nearestDis = Double.MAX_VALUE;
        Poi nearestPoi = null;
        for (Poi poi : pois) {
            double dis = PoiScan.Distance(poi, currentPoi);
            if (dis < nearestDis) {
                nearestDis = dis;
                nearestPoi = poi;
            }
        }
        return nearestPoi;
    }

}
