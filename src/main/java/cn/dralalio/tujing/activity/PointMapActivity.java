/*
 * Shows an indoor map for a scope point: it loads the scope's floors, lets the user pick one, then
 * loads that floor's points and map. onCreate asks for the floors of currentPoi. The reply is
 * stored with setPoiList, and loadFloor reads it back on the main thread, moves it into floorList,
 * sorts it by z, empties the point list and opens floor 0. changeFloor sets currentFloorIndex,
 * which getCurrentMapPoi reads, then calls getPoints. getPoints applies a reply only while its
 * floor is still current, then caches the result by URL and loads the floor's map. Both requests
 * send platform and version headers and show a progress dialog that can be cancelled.
 */
package cn.dralalio.tujing.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dralalio.tujing.base.ActivityManager;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PointMapActivity extends AbstractMapActivity {

    private static final String TAG = "PointMapActivity";
    /**
     * Index into floorList of the floor on show; it starts at 0 and only changeFloor sets it.
     */
    private int currentFloorIndex = 0;

    private Spinner floorSpinner;
    private List<Poi> floorList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFloorsData(currentPoi);
    }

    private void getFloorsData(final Poi scope) {
        // The floors are asked for by the scope's Poi id.
        final String requestUrl = HttpUtil.GET_FLOORS + "?scopeId="+scope.getPoiId();
        Utils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Cancelling the dialog only hides it; the request keeps running and its callback
                // still arrives.
                showProgressDialog("", true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dismissProgressDialog();
                    }
                });
                Request request = new Request.Builder().url(requestUrl).addHeader("platform",
                        "android").addHeader("version", Utils.getVersion(Utils.getContext())).build();
                HttpUtil.getOkHttpClientInstance().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        FYLog.d(TAG, "onFailure");
                        // Once the screen is finishing, neither callback touches the dialog or
                        // shows a toast.
                        if (!isFinishing()) {
                            dismissProgressDialog();// 获取数据失败时隐藏loading对话框
                            Utils.NetErrorToastShow(Utils.getContext());
                        }
                    }

                    @Override
                    public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            if (response != null && response.isSuccessful() && response.body() != null) {
                                InputStream inputStream = response.body().byteStream();
                                String result = Utils.inputStream2String(inputStream);
                                inputStream.close();
                                FYLog.d(TAG, "requestUrl:" + requestUrl + " result:" + result);
                                // The floors are stored in the shared point list for a moment, so
                                // that loadFloor can read them back through getPoiList.
                                setPoiList(JsonUtil.getPoiList(result));
                                Utils.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadFloor();
                                    }
                                });
                            }
                        }
                        // Closed also when it was not read, which releases the connection.
                        if (response != null && response.body() != null) {
                            response.body().close();
                        }
                    }
                });
            }
        });
}

    private void loadFloor() {
        List<Poi> floors = getPoiList();
        // With no floors the user is asked to clear the cache, and the screen closes.
        if(floors.size() < 1){
            showShortToast("请在设置里清空缓存再来试试");
            ActivityManager.getInstance().finishActivity(this);
        }else{
            floorList = floors;
            // The point list is emptied so that the floors held there are not shown as points
            // before getPoints fills it.
            setPoiList(new ArrayList<Poi>());
            Collections.sort(floorList, new Comparator<Poi>() {
                @Override
                public int compare(Poi lhs, Poi rhs) {
                    // Sorts by z in ascending order, so z values 2, -1, 1 become -1, 1, 2 and
                    // index 0 is the lowest floor.
                    return lhs.getZ() > rhs.getZ() ? 1 : lhs.getZ() < rhs.getZ() ? -1 : 0;
                }
            });
            floorSpinner = (Spinner) findViewById(R.id.spinner_floor);
            // Only when there is more than one floor is the spinner filled and made visible.
            if (floorList.size() > 1) {
                initFloorSpinner();
            }
            // Every load starts on the lowest floor.
            changeFloor(0);
        }
    }

    private void initFloorSpinner() {
        floorSpinner.setAdapter(new FloorListAdapter(floorList));
        floorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the floor already shown, such as the spinner's initial selection of 0,
                // does not reload it.
                if (currentFloorIndex != position) {
                    changeFloor(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        floorSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void poiClick(Poi poi) {

        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("poi_extra", poi);
        // The flag is passed as the string "true", not as a boolean.
        intent.putExtra("continuePlayMp3", "true");
        // The id is used only in the log line below.
        String id = poi.getPoiId()+"";
        FYLog.d(TAG, "id:" + id + " to DetailActivity ");
        startActivity(intent);
    }

    private void changeFloor(int index) {
        // The index is set first, so getCurrentMapPoi already returns the new floor while its
        // points load.
        currentFloorIndex = index;
        showCurrentDetailAndInitMedia();
        Poi currentFloor = floorList.get(index);
        getPoints(currentFloor);
    }

    private void getPoints(final Poi currentFloor) {
        // The points are asked for by the floor's Poi id, and the same URL is the cache key below.
        final String requestUrl = HttpUtil.GET_POINTS + "?floorId="+currentFloor.getPoiId();
        Utils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                showProgressDialog("", true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dismissProgressDialog();
                    }
                });
                Request request = new Request.Builder().url(requestUrl).addHeader("platform",
                        "android").addHeader("version",Utils.getVersion(PointMapActivity.this)).build();
                HttpUtil.getOkHttpClientInstance().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        FYLog.d(TAG, "onFailure");
                        if (!isFinishing()){
                            dismissProgressDialog();// 获取数据失败时隐藏loading对话框
                            // 网络加载失败，提示用户
                            Utils.NetErrorToastShow(PointMapActivity.this);
                        }
                    }

                    @Override
                    public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                        // The answer for a floor that is no longer selected is dropped.
                        if (!isFinishing() && currentFloor == getCurrentMapPoi()) {
                            // The check above compares object identity, which works because both
                            // sides come from the same floorList.
                            dismissProgressDialog();
                            if (response != null && response.isSuccessful() && response.body() != null) {
                                InputStream inputStream = response.body().byteStream();
                                String result = Utils.inputStream2String(inputStream);
                                inputStream.close();
                                FYLog.d(TAG, "requestUrl:" + requestUrl + " result:" + result);
                                List<Poi> resultPoiList = JsonUtil.getPoiList(result);
                                // The point list is replaced even when the result is empty, but
                                // the cache and the map change only when points were returned.
                                setPoiList(resultPoiList);
                                if (resultPoiList != null && !resultPoiList.isEmpty()) {
                                    // The old entry is removed before the new body is written
                                    // under the same URL.
                                    Utils.removeCache(PointMapActivity.this, requestUrl);
                                    Utils.putStringToCache(PointMapActivity.this, requestUrl, result);
                                    loadMap(currentFloor.getMapUrl());
                                }
                            }
                        }
                        // Closed also when it was not read, which releases the connection.
                        if (response != null && response.body() != null) {
                            response.body().close();
                        }
                    }
                });
            }
        });
    }

    @Override
    public Poi getCurrentMapPoi() {
        // floorList must already be set by loadFloor before this is called.
        return floorList.get(currentFloorIndex);
    }

    /**
     * Positions match the indices in floorList, so a spinner position can be passed straight to
     * changeFloor.
     */
    class FloorListAdapter extends BaseAdapter {
        private List<Poi> floors;
        private class ViewHolder {
            TextView floorName;
        }

        public FloorListAdapter(List<Poi> floors) {
            this.floors = floors;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(PointMapActivity.this).inflate(R.layout.floor_adaper_layout,parent, false);
            }
            // A holder is made the first time a view is used and is kept in its tag for later
            // reuse.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (null == holder) {
                holder = new ViewHolder();
                holder.floorName = ((TextView) convertView.findViewById(R.id.floorName));
                convertView.setTag(holder);
            }
            try {
                Poi floor = (Poi) this.getItem(position);
                if (floor != null) {
                    String floorName = floor.getPoiName();
                    // A floor with no name shows an empty label rather than the text "null".
                    holder.floorName.setText(floorName == null ? "" : floorName);
                }
            } catch (Exception e) {
                FYLog.e("", e);
            }
            return convertView;
        }
        @Override
        public int getCount() {
            return floors.size();
        }
        @Override
        public Object getItem(int arg0) {
            return floors.get(arg0);
        }
        @Override
        public long getItemId(int arg0) {
            // The id is just the position, since the floors have no other stable id here.
            return arg0;
        }
    }
}
