/*
 * Keeps a reference to the given city list and filters it by name substring. searchCity returns a
 * new list of matching cities in list order.
 */
package cn.dralalio.tujing.cityselect.utils;

import cn.dralalio.tujing.cityselect.model.City;

import java.util.ArrayList;
import java.util.List;

public class CityManager {

    private List<City> cityList=new ArrayList<>();

    public CityManager(List<City> cityList){
        this.cityList=cityList;
    }

    public List<City> searchCity(String cityName){
        List<City> temp=new ArrayList<>();
        for (City city : cityList){
            if (city.getName()!=null){
                // An empty query matches every named city; a null query makes String.contains
                // throw NullPointerException.
                if (city.getName().contains(cityName)){
                    temp.add(city);
                }
            }
        }
        return temp;
    }


}
