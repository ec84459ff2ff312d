/*
 * Shows a searchable list of scenic spots fetched from the server, optionally narrowed to a city
 * chosen in a picker activity. The first onCreateView builds and wires the view and starts a load,
 * and later calls return the same view. getData sends the request from Utils' executor. Its OkHttp
 * callback stores the parsed list in resultList, caches the raw JSON under the request URL, and
 * hands off to showData or showError, which post their view changes through Utils.runOnMain. The
 * search box filters resultList locally, while city selection and pull-to-refresh reload through
 * getHttpData.
 */
package cn.dralalio.tujing.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dralalio.tujing.adapter.ScenicSpotListAdapter;
import cn.dralalio.tujing.api.ErrorButtonListen;
import cn.dralalio.tujing.base.BaseFragment;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.cityselect.CityPickerActivity;
import cn.dralalio.tujing.cityselect.api.CitySelectListen;
import cn.dralalio.tujing.manager.ProviderManage;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.StringHelper;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.FYFlowTipView;
import cn.dralalio.tujing.view.FYListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ListFragment extends BaseFragment implements FYListView.IXListViewListener {

    /**
     * Request code passed to the host activity's startActivityForResult when the city picker
     * opens, so the result is delivered to the activity rather than to this fragment.
     */
    public static final int REQUEST_CITY_SELECT = 99;
    public static final String TAG = "ListFragment";
    /**
     * Static, so every instance shares the last requested URL and it outlives view rebuilds. Retry
     * and refresh reuse it and keep any city filter set by refreshSelectList.
     */
    public static String reqUrl = HttpUtil.GET_SS_LIST;
    /**
     * Full, unfiltered list from the last non-empty response. Search filtering reads from it but
     * never replaces it.
     */
    private List<Poi> resultList = new ArrayList<>();
    private View mBaseView;
    private FYListView listView;
    private ScenicSpotListAdapter scenicSpotListAdapter;
    private EditText mSearchInputEt;
    private Context context;
    /**
     * Area code from the city picker. It is empty when the all-cities entry is picked.
     */
    private String cityId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is built once and kept in mBaseView, so the listeners are attached and the
        // first load runs only on the first call.
        if (mBaseView == null) {
            context = getActivity();
            mBaseView = inflater.inflate(R.layout.fragment_scenic_spot_list, null);
            listView = (FYListView) mBaseView.findViewById(R.id.xListView);
            errorView = (FYFlowTipView) mBaseView.findViewById(R.id.error_view);
            mSearchInputEt = (EditText) mBaseView.findViewById(R.id.search_input);
            mBaseView.findViewById(R.id.ib_clear_input).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text goes through the TextWatcher below, which puts the full
                    // resultList back on screen.
                    mSearchInputEt.setText("");
                }
            });
            mSearchInputEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty box restores resultList, but only once a non-empty list has
                    // arrived. Before that, the adapter is still null.
                    if (TextUtils.isEmpty(s)) {
                        if (resultList != null && resultList.size() > 0) {
                            scenicSpotListAdapter.setData(resultList);
                        }
                    } else if (scenicSpotListAdapter != null) {
                        // Once a list has arrived, the input is turned into pinyin and matched
                        // against the full resultList, not the list on screen, so each keystroke
                        // filters from scratch.
                        List<Poi> showList = Utils.pinyinSearch(StringHelper.getPingYin(s.toString()), resultList);
                        scenicSpotListAdapter.setData(showList);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
            // Only pull-to-refresh is used here. Loading further items is turned off.
            listView.setPullLoadEnable(false);
            listView.setXListViewListener(this);

            RelativeLayout rl_select_city = (RelativeLayout) mBaseView.findViewById(R.id.rl_select_city);
            final TextView tv_select_city = (TextView) mBaseView.findViewById(R.id.tv_select_city);
            rl_select_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CityPickerActivity.class);
                    // Before the picker starts, a callback is registered with ProviderManage under
                    // the CitySelectListen class name. When getCityData is called, it stores the
                    // city, updates the label and reloads the list for that city.
                    ProviderManage.getInstance().setProvider(CitySelectListen.class.getName(), new CitySelectListen() {
                        @Override
                        public void getCityData(String cityId, String cityName, double cityLatitude, double cityLongitude) {
                            FYLog.d(TAG, "getCityData " + cityId + cityName + " " + cityLatitude + " " + cityLongitude);
                            // The "all_city" choice becomes an empty id with the label 全部.
                            // refreshSelectList then sends an empty cityAdCode value, e.g. the URL
                            // ends in "&cityAdCode=".
                            if (TextUtils.equals(cityId, "all_city")) {
                                cityId = "";
                                cityName = "全部";
                            }
                            // The cityId parameter shadows the field, hence the explicit
                            // ListFragment.this qualifier.
                            ListFragment.this.cityId = cityId;
                            tv_select_city.setText(Utils.handleLongCityName(cityName));
                            refreshSelectList();
                        }
                    });
                    getActivity().startActivityForResult(intent, REQUEST_CITY_SELECT);
                }
            });

            getHttpData(false);
        }
        // A view can have only one parent, so the cached view is detached from the container it
        // was last added to before it is returned again.
        ViewGroup parent = (ViewGroup) mBaseView.getParent();
        if (parent != null) {
            parent.removeView(mBaseView);
        }
        return mBaseView;
    }

    private void refreshSelectList() {
        reqUrl = HttpUtil.GET_SS_LIST + "&cityAdCode=" + cityId;
        getHttpData(true);
    }

    public void getHttpData(boolean isRefresh) {
        getData(isRefresh, reqUrl);
    }

    public void getData(boolean isRefresh, final String reqUrl) {
        // The parameter shadows the static field, so this stores the URL in the shared reqUrl, and
        // later getHttpData calls repeat it.
        this.reqUrl = reqUrl;
        Utils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Each outcome of the call below, failure or response, dismisses this dialog.
                showProgressDialog("");

                Request request = new Request.Builder()
                        .url(reqUrl)
                        .addHeader("platform", "android")
                        .addHeader("version", Utils.getVersion(getActivity()))
                        .build();

                // enqueue returns at once and the callbacks run on OkHttp's worker thread. That is
                // why every view change below goes through Utils.runOnMain.
                HttpUtil.getOkHttpClientInstance().newCall(request).enqueue(new Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A network failure only shows a toast. The error view, the current list
                        // and resultList are left as they were.
                        FYLog.d(TAG, "onFailure");
                        dismissProgressDialog();
                        Utils.NetErrorToastShow(context);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        dismissProgressDialog();
                        if (response != null) {
                            if (response.isSuccessful() && response.body() != null) {
                                InputStream inputStream = response.body().byteStream();
                                String result = Utils.inputStream2String(inputStream);
                                // The body is read fully into one string before the stream is
                                // closed, so the same text can be both parsed and cached.
                                inputStream.close();
                                FYLog.d(TAG, "requestUrl:" + reqUrl + " result:" + result);
                                List<Poi> list = JsonUtil.getPoiList(result);
                                // Only a non-null, non-empty parsed list counts as success.
                                // Otherwise the error view appears, and resultList and the cache
                                // keep their earlier contents.
                                if (list != null && !list.isEmpty()) {
                                    // The cache is keyed by the full request URL, so each city
                                    // filter has its own entry, replaced here by the newest body.
                                    Utils.removeCache(context, reqUrl);
                                    Utils.putStringToCache(context, reqUrl, result);
                                    revertError();
                                    resultList = list;
                                    showData(resultList);
                                } else {
                                    showError();
                                }
                            } else {
                                // On an unsuccessful status the body is not read, but it is closed
                                // here when present.
                                if (response.body() != null) {
                                    response.body().close();
                                }
                                showError();
                            }
                        } else {
                            showError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Hides the list and shows BaseFragment's error view. Its retry button calls
     * getHttpData(true), which requests whatever the static reqUrl currently holds.
     */
    private void showError() {
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);
                showErrorView(new ErrorButtonListen() {
                    @Override
                    public void trayAgain() {
                        getHttpData(true);
                    }
                });
            }
        });
    }

    /**
     * Undoes showError by making the list visible and reverting the error view. It is called just
     * before fresh data is shown.
     */
    private void revertError() {
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.VISIBLE);
                revertErrorView();
            }
        });
    }

    /**
     * 按与上次定位位置的距离由近到远排序
     */
    private void sortList(List<Poi> list) {
        // Computes each Poi's straight-line distance from the last location AMap has cached,
        // writes it into the Poi, then sorts the list in place, nearest first.
        AMapLocationClient aMapLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        LatLng myLocation;
        AMapLocation lastKnownLocation = aMapLocationClient.getLastKnownLocation();
        // getLastKnownLocation can return null when no fix is cached. The fixed coordinate below
        // is used then, as the log line states.
        if (lastKnownLocation != null) {
            FYLog.d(TAG, "获取到上次位置 - " + lastKnownLocation);
            myLocation = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
        } else {
            FYLog.d(TAG, "没有上次的位置信息，使用西安的坐标");
            myLocation = new LatLng(34.22415159, 108.95532131);
        }

        // Each Poi keeps its computed distance, so the adapter can read it after sorting.
        for (Poi poi : list) {
            LatLng tmpLatlng = new LatLng(poi.getLat(), poi.getLng());
            poi.setDistance(AMapUtils.calculateLineDistance(myLocation, tmpLatlng));
        }

        Collections.sort(list, new Comparator<Poi>() {
            @Override
            public int compare(Poi lhs, Poi rhs) {
                // A farther lhs returns 1 and anything else returns -1, which orders the list by
                // ascending distance.
                if (lhs.getDistance() - rhs.getDistance() > 0) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    private void showData(List<Poi> list) {
        // The response may arrive after the fragment has left its activity. In that case nothing
        // is shown, and the previous adapter stays in scenicSpotListAdapter.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // A new adapter is built for every load from a copy of the list. Later setData calls from
        // the search box change what is shown without touching resultList.
        scenicSpotListAdapter = new ScenicSpotListAdapter(getActivity(), new ArrayList<Poi>(list));
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(scenicSpotListAdapter);
            }
        });
    }

    @Override
    public void onRefresh() {
        FYLog.d(TAG, "onRefresh");
        // Clearing the box fires the TextWatcher, which shows the old resultList until the new
        // response replaces it.
        if (mSearchInputEt != null) {
            mSearchInputEt.setText("");
        }
        getData();
    }

    @Override
    public void onLoadMore() {
        FYLog.d(TAG, "onLoadMore");
        getData();
    }

    /**
     * Runs on the main thread. It starts a reload of the current reqUrl, then onLoad stops the
     * refresh header and stamps the time right after the request is queued, not when the response
     * arrives.
     */
    private void getData() {
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                getHttpData(true);
                onLoad();
            }
        });
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        Date curDate = null;
        // The header time shows year, month and day with Chinese unit characters, followed by a
        // 24-hour clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        curDate = new Date(System.currentTimeMillis());
        String refreshTime = formatter.format(curDate);
        listView.setRefreshTime(refreshTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
