/*
 * Loads the city lists on a background executor, then on the UI thread builds two parallel lists,
 * rows and sections, which the adapter reads by position. Each change to the search box rebuilds
 * those lists through showCities. A tap on a row, or on the all-cities label, ends the activity
 * through pick. Searching only works after a successful load, because cityManager is created then;
 * before that, any keyword shows an empty list.
 */
package cn.dralalio.tujing.cityselect;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.cityselect.api.GetCityListen;
import cn.dralalio.tujing.cityselect.model.City;
import cn.dralalio.tujing.cityselect.utils.CityManager;
import cn.dralalio.tujing.util.Utils;

import com.tourjing.huangmei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择：列出服务器的城市（最近的在前，其余按拼音首字母），可按名称搜索，也可选"全部"。
 * 结果经setResult返回cityId、cityName、lat、lon，"全部"的cityId为"all_city"。
 */
public class CityPickerActivity extends BaseActivity {
    /**
     * Sentinel returned instead of a real city id when the user chooses all cities; its lat and
     * lon are sent as 0.
     */
    public static final String ALL_CITY = "all_city";
    private static final String RECENT = "最近";

    /**
     * rows and sections always have equal length, and sections at index i holds the group title
     * for rows at index i; getView depends on this pairing.
     */
    private final List<City> rows = new ArrayList<>();
    private final List<String> sections = new ArrayList<>();
    /**
     * Replaced wholesale on a successful load; until then these empty lists make showCities("")
     * display nothing.
     */
    private List<City> allCities = new ArrayList<>();
    private List<City> recentCities = new ArrayList<>();
    private CityManager cityManager;
    private CityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_picker);
        setTitle("选择城市");
        showBackBtn();
        ListView listView = (ListView) findViewById(R.id.lv_city);
        adapter = new CityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // rows holds the currently displayed, possibly filtered list, so the position maps
                // to the city the user actually saw.
                City city = rows.get(position);
                pick(city.getId(), city.getName(), city.getLat(), city.getLon());
            }
        });
        findViewById(R.id.tv_all_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(ALL_CITY, "全部", 0, 0);
            }
        });
        EditText searchInput = (EditText) findViewById(R.id.city_search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke rebuilds the list. Trimming means a keyword of only spaces acts
                // as empty and shows the full list again.
                showCities(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        showProgressDialog("");
        Utils.getExecutor().execute(new GetCityRunnable(this, new GetCityListen() {
            @Override
            public void getCity(final boolean isSucess, final List<City> allCityList, final List<City> recentCity) {
                // The callback's work is posted to the UI thread, so the lists, cityManager and
                // the adapter are only changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // On failure the old lists stay and cityManager stays null, so typed
                        // keywords keep showing nothing.
                        if (!isSucess) {
                            showShortToast("获取城市列表失败");
                            return;
                        }
                        allCities = allCityList;
                        recentCities = recentCity;
                        cityManager = new CityManager(allCities);
                        // Shows the full list even if text was already typed in the search box
                        // before the load finished.
                        showCities("");
                    }
                });
            }
        }));
    }

    /**
     * 无关键字时显示最近城市和全部城市，有关键字时只显示名称包含它的城市
     */
    private void showCities(String keyWord) {
        rows.clear();
        sections.clear();
        if (TextUtils.isEmpty(keyWord)) {
            for (City city : recentCities) {
                rows.add(city);
                // Every recent city shares the title RECENT, so together they form one group at
                // the top.
                sections.add(RECENT);
            }
            for (City city : allCities) {
                rows.add(city);
                // The title is the upper-cased first letter of the pinyin, so "beijing" gives "B".
                // An empty pinyin would make substring throw. A header appears wherever the letter
                // changes, so allCities must arrive sorted by pinyin for each letter to head a
                // single group.
                sections.add(city.getPinyin().substring(0, 1).toUpperCase());
            }
        } else if (cityManager != null) {
            // Search results get the same letter titles. Their order, as returned by searchCity,
            // decides where headers fall.
            for (City city : cityManager.searchCity(keyWord)) {
                rows.add(city);
                sections.add(city.getPinyin().substring(0, 1).toUpperCase());
            }
        }
        // Must come after the rebuild, because the adapter reads rows and sections directly.
        adapter.notifyDataSetChanged();
    }

    /**
     * Hands the choice back to the caller as extras cityId, cityName, lat and lon with RESULT_OK,
     * then closes the picker.
     */
    private void pick(String cityId, String cityName, double lat, double lon) {
        Intent data = new Intent();
        data.putExtra("cityId", cityId);
        data.putExtra("cityName", cityName);
        data.putExtra("lat", lat);
        data.putExtra("lon", lon);
        setResult(RESULT_OK, data);
        finish();
    }

    private class CityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, since rows is rebuilt on every search.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the header's visibility is set in both branches below, never
            // left over from an earlier row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_city, parent, false);
            }
            TextView section = (TextView) convertView.findViewById(R.id.tv_city_section);
            TextView name = (TextView) convertView.findViewById(R.id.tv_city_name);
            // 分组的第一行显示分组标题
            String current = sections.get(position);
            // For sections ["最近", "最近", "B", "B", "C"], headers show at positions 0, 2 and 4 only.
            if (position == 0 || !current.equals(sections.get(position - 1))) {
                section.setVisibility(View.VISIBLE);
                section.setText(current);
            } else {
                section.setVisibility(View.GONE);
            }
            name.setText(rows.get(position).getName());
            return convertView;
        }
    }
}
