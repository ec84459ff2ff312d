/*
 * Loads the city list, first from a local cache keyed by the request URL, then from the server if
 * the cache is empty or yields no cities. Both paths parse the same JSON shape and take the first
 * six entries in server order as the recent list. They then sort the full list in place by the
 * first letter of each city's pinyin. A good network reply replaces the cached copy. The listener
 * is called directly on the running thread, once, with false and two nulls on any failure.
 */
package cn.dralalio.tujing.cityselect;

import android.content.Context;
import android.text.TextUtils;

import cn.dralalio.tujing.cityselect.api.GetCityListen;
import cn.dralalio.tujing.cityselect.model.City;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.StringHelper;
import cn.dralalio.tujing.util.Utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetCityRunnable implements Runnable{
    private static final String TAG="GetCityRunnable";

    final String requestUrl = HttpUtil.GET_CITY;
    private Context context;
    private GetCityListen getCityListen;




    public GetCityRunnable(Context context, GetCityListen getCityListen) {
        this.context = context;
        this.getCityListen = getCityListen;

    }

    @Override
    public void run() {
        try {
            // The cache key is the request URL itself, so it matches what putStringToCache stores
            // below.
            String result = Utils.getStringFromCache(context, requestUrl);
            if (!TextUtils.isEmpty(result)) {
                List<City> sortList1 = getCityList(result, "result");
                List<City> recent = new ArrayList<>();
                // The recent list is taken before sorting, so it keeps the server's order; for
                // example, a list of 4 cities gives 4 recent entries.
                for (int i = 0; i < 6 && i < sortList1.size(); i++) {
                    recent.add(sortList1.get(i));
                }

                sortList1 = sortCityList(sortList1);

                // A cached body that parses to no cities is not used; control falls through to the
                // network request.
                if (sortList1 != null && !sortList1.isEmpty()) {
                    FYLog.d(TAG,"getStringFromCache key:" + requestUrl + " not to getHttpData");
                    getCityListen.getCity(true, sortList1, recent);
                    return;
                }
            }

            // The request sends no parameters and uses the application context rather than the
            // field.
            Response response = HttpUtil.postHttpResult(Utils.getContext(), requestUrl, null);
            if (response!=null&&response.isSuccessful()&&response.body()!=null){

                String reslut="";
                InputStream inputStream=response.body().byteStream();
                reslut= Utils.inputStream2String(inputStream);
                inputStream.close();

                FYLog.d(TAG,"requestUrl:"+requestUrl+" result:"+reslut);

                List<City> sortList = getCityList(reslut, "result");

                List<City> recent = new ArrayList<>();
                for (int i = 0; i < 6 && i < sortList.size(); i++) {
                    recent.add(sortList.get(i));
                }

                sortList = sortCityList(sortList);

                if (sortList != null && !sortList.isEmpty()) {
                    // The cache is replaced only when the reply yields at least one city, so a bad
                    // reply never overwrites good cached data.
                    Utils.removeCache(context, requestUrl);
                    Utils.putStringToCache(context, requestUrl, reslut);

                    getCityListen.getCity(true,sortList,recent);
                    return;
                }
            }
            // Reached for a failed or empty reply; the catch below also reports false so the
            // listener is always answered.
            getCityListen.getCity(false,null,null);
        }catch(Exception e){
            FYLog.e(TAG,e);
            getCityListen.getCity(false,null,null);
        }
    }


    /**
     * Missing, unparsable or empty JSON, or an absent array under idString, gives an empty list
     * rather than null.
     */
    public static ArrayList<City> getCityList(String respnse, String idString) {
        JSONObject jsonObject = JsonUtil.parseObject(respnse);
        ArrayList<City> cityList = new ArrayList<>();

        if (jsonObject==null||jsonObject.isEmpty()){
            return cityList;
        }

        JSONArray records = jsonObject.getJSONArray(idString);
        if (records!=null&&!records.isEmpty()){
            for (int i=0;i<records.size();i++){
                JSONObject object=records.getJSONObject(i);
                if (object!=null){
                    City city=new City();
                    String name = object.getString("cityName");
                    city.setName(name);

                    String id = object.getString("adCode");
                    city.setId(id);

                    String cityCode=object.getString("cityCode");
                    city.setCityCode(cityCode);

                    // Pinyin is set only for a non-empty name; CityComparator needs it on every
                    // city.
                    if (!TextUtils.isEmpty(name)) {
                        city.setPinyin(StringHelper.getPingYin(name));
                    }

                    // fastjson's getDoubleValue returns 0 for a missing key, so absent coordinates
                    // become 0.0.
                    city.setLat(object.getDoubleValue("poiLat"));
                    city.setLon(object.getDoubleValue("poiLng"));
                    // A missing poiCount comes back as a null Integer and is stored as the text
                    // "null".
                    city.setPoiCount(object.getInteger("poiCount") + "");

                    cityList.add(city);
                }
            }
        }
        return cityList;
    }

    /**
     * Sorts the given list in place and returns the same instance.
     */
    public List<City> sortCityList(List<City> mCityList) {
        Collections.sort(mCityList, new CityComparator());
        return mCityList;
    }

    private class CityComparator implements Comparator<City> {

        @Override
        public int compare(City lhs, City rhs) {
            // Only the first pinyin letter is compared; Collections.sort is stable, so cities
            // sharing a letter keep their earlier order. An empty or null pinyin throws here,
            // which run catches and reports as failure.
            String a = lhs.getPinyin().substring(0, 1);
            String b = rhs.getPinyin().substring(0, 1);
            return a.compareTo(b);
        }
    }

}
