/*
 * Result callback for GetCityRunnable; on failure, isSucess is false and both lists are null.
 */
package cn.dralalio.tujing.cityselect.api;

import cn.dralalio.tujing.cityselect.model.City;

import java.util.List;

public interface GetCityListen {
    void getCity(boolean isSucess, List<City> allCityList, List<City> recentCity);
}
