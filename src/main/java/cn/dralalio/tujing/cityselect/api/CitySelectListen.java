/*
 * Callback receiving a chosen city's name, id, latitude and longitude.
 */
package cn.dralalio.tujing.cityselect.api;

public interface CitySelectListen {
    void getCityData(String name, String id, double lat, double lon);
}
