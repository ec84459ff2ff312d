/*
 * Shows points of interest from a server list as clustered markers on an AMap map, together with
 * the user's position, custom locate and zoom buttons, and a looping background track.
 * onCreateView builds the MapView with a fixed starting camera and runs init to set up the map,
 * the location client and the player. It then fetches the list on a background executor. The
 * response callback parses the list, caches the raw text under its URL, passes the text to the
 * MainFragment found by tag, and hands the list through Utils.runOnMain to addMarkersToMap.
 * addMarkersToMap builds a ClusterOverlay that is re-clustered whenever the camera stops moving.
 * Marker taps open either a nested scope map or a detail screen, and lifecycle callbacks forward
 * to the MapView, stop location requests and pause or release the player.
 */
package cn.dralalio.tujing.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dralalio.tujing.activity.DetailActivity;
import cn.dralalio.tujing.activity.ScopeMapActivity;
import cn.dralalio.tujing.amap.cluster.Cluster;
import cn.dralalio.tujing.amap.cluster.ClusterOverlay;
import cn.dralalio.tujing.amap.cluster.IconRes;
import cn.dralalio.tujing.base.BaseFragment;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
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

/**
 * 首页1（地图列表）
 */
public class MapListFragment extends BaseFragment implements AMap.OnMarkerClickListener {
    public static final String TAG = "MapListFragment";
    /**
     * Zoom used for the starting camera, for the locate button, and as the fallback in
     * moveCameraByLatLng when the map reports no camera position.
     */
    public static final float DEFAULT_ZOOM = 10.738471f;

    private MapView mapView;// 地图控件
    private AMap aMap;// 地图对象
    private Context context;

    private Location lastLocation;// 上一次定位的地点

    /**
     * Null until data arrives and addMarkersToMap builds it, so the camera listener and onDestroy
     * both check it before use.
     */
    private ClusterOverlay clusterOverlay;
    /**
     * Handed over by the map when it activates the custom LocationSource; successful fixes from
     * mlocationClient are pushed through it to place the position marker.
     */
    private LocationSource.OnLocationChangedListener mapLocationChangedListener;//高德地图的mapLocationChangedListener
    private AMapLocationClient mlocationClient;
    private boolean hasLoc = false;// 是否已定位成功
    /**
     * Replaced by each response that the callback parses.
     */
    private List<Poi> list;
    /**
     * Serves both as the address fetched and as the cache key; getHttpData overwrites it with
     * every URL it is given.
     */
    private String requestUrl = HttpUtil.GET_SS_LIST;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context, not the activity, is used for the MapView, toasts and cache
        // calls, and onDestroy clears it.
        context = getActivity().getApplicationContext();
        View baseView = inflater.inflate(R.layout.activity_map_list, null);

        // The MapView is built in code below and added to this holder, which lets it take
        // AMapOptions carrying the starting camera.
        RelativeLayout mapViewHolder = (RelativeLayout) baseView.findViewById(R.id.map);
        ImageView self_loc = (ImageView) baseView.findViewById(R.id.map_self_location);
        self_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recenters on the map's own last position when it has one, then always asks the
                // client for a new single fix.
                if (aMap != null) {
                    Location lastKnownLocation = aMap.getMyLocation();
                    if (lastKnownLocation != null) {//首先按照aMap初始化的位置进行定位
                        moveCamera(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()),
                                DEFAULT_ZOOM);
                    }
                }
                //点击后开启定位
                mlocationClient.startLocation();

            }
        });
        // Must be assigned before init() runs, because init sets this button's click listener.
        btnMusic = (ImageButton) baseView.findViewById(R.id.music);

        // Starting camera target; sortList uses the same point as its distance origin when no fix
        // is known.
        LatLng latlng = new LatLng(30.058108076091056, 115.93522176146507);//初始化的默认定位
        AMapOptions aMapOptions = new AMapOptions();
        aMapOptions.camera(new CameraPosition(latlng, DEFAULT_ZOOM, 0, 0));
        mapView = new MapView(context, aMapOptions);
        mapViewHolder.addView(mapView);

        // The MapView's onCreate has to run before init() calls getMap on it.
        mapView.onCreate(savedInstanceState);//必须要写
        init();
        initZoomBtn(baseView);
        // The request is started off the UI thread, and OkHttp delivers its callback on its own
        // thread, so showData posts the marker work back to the main thread.
        Utils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                getHttpData(requestUrl);
            }
        });
        return baseView;
    }


    /**
     * Animates to the point at the given zoom, and does nothing once onDestroy has cleared aMap.
     */
    public void moveCamera(LatLng latLng, float zoom) {
        if (aMap != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            aMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Keeps the current zoom level: with the map at zoom 14, the camera pans to latLng and stays
     * at 14. Needs aMap to be set, so call it between onCreateView and onDestroy.
     */
    public void moveCameraByLatLng(LatLng latLng) {
        //获取当前地图的 zoom 大小
        float zoom = DEFAULT_ZOOM;
        CameraPosition cameraPosition = aMap.getCameraPosition();
        if (cameraPosition != null) {
            zoom = cameraPosition.zoom;
        }
        moveCamera(latLng, zoom);
    }


    /**
     * Replaces the built-in zoom controls that setUpMap hides; each tap animates the camera one
     * zoom level in or out.
     */
    private void initZoomBtn(View baseView) {
        ImageButton zoomIn = (ImageButton) baseView.findViewById(R.id.btn_zoom_in);
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        ImageButton zoomOut = (ImageButton) baseView.findViewById(R.id.btn_zoom_out);
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView must receive each of the fragment's lifecycle calls to manage its rendering
        // state.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending fix when the screen is left; only the locate button starts the
        // client again.
        mlocationClient.stopLocation();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    //释放地图、定位和音乐资源
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay is destroyed first because it draws on aMap. After that the location client
        // and the MapView go. Nulling the fields lets late callbacks, such as the delayed
        // clustering runnable, see that the map is gone.
        if (clusterOverlay != null) {
            clusterOverlay.destroy();
            clusterOverlay = null;
        }
        mlocationClient.onDestroy();
        mapView.onDestroy();
        mapView = null;
        aMap = null;
        mlocationClient = null;
        context = null;

        // The player is stopped only while it is playing, and is released either way.
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
        }
    }


    /**
     * 获取列表信息
     */
    public void getHttpData(String url) {
        // Stored before the request so the callback logs and caches under this URL.
        this.requestUrl = url;
        // The dialog is dismissed at the start of both the failure and response callbacks.
        showProgressDialog("");
        Request request = new Request.Builder()
                .url(this.requestUrl)
                .addHeader("platform", "android")
                .addHeader("version", Utils.getVersion(getActivity()))
                .build();

        // enqueue returns immediately, and the result arrives later on one of the two callbacks
        // below.
        HttpUtil.getOkHttpClientInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // On a transport failure nothing is cached or drawn, so any markers already on the
                // map stay.
                FYLog.d(TAG, "onFailure");
                dismissProgressDialog();
                Utils.NetErrorToastShow(context);

            }

            @Override
            public void onResponse(Response response) throws IOException {
                //解析响应
                dismissProgressDialog();
                // A non-successful status or a missing body is reported with the same
                // network-error toast as a failure.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    Utils.NetErrorToastShow(context);
                    return;
                }
                // The whole body is read into a string before the stream is closed, because the
                // text is needed for parsing, caching and MainFragment.
                InputStream inputStream = response.body().byteStream();
                String result = Utils.inputStream2String(inputStream);
                inputStream.close();

                FYLog.d(TAG, "requestUrl:" + requestUrl + " result:" + result);
                list = JsonUtil.getPoiList(result);

                // A null or empty parsed list counts as an error, and then the cache keeps its
                // earlier entry.
                if (list == null || list.isEmpty()) {
                    Utils.NetErrorToastShow(context);
                    return;
                }
                //缓存成功数据
                Utils.removeCache(context, requestUrl);
                Utils.putStringToCache(context, requestUrl, result);

                //将数据设置给MainFragment
                setHttpResult(result);

                //展示给界面
                showData(list);
            }
        });

    }

    /**
     * 渲染界面
     *
     * @param list
     */
    private void showData(final List<Poi> list) {
        // Repeats the empty check for callers other than the response callback; here the toast
        // gets the activity instead of the application context.
        if (list == null || list.isEmpty()) {
            Utils.NetErrorToastShow(getActivity());
            return;
        }
        // Skips drawing when the fragment is detached or its activity is finishing, since the
        // response may arrive after the user has left.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    addMarkersToMap(list);//将得到的list数据设置到地图上
                }
            });

        }
    }

    /**
     * 按照距离从小到大排序
     */
    private void sortList() {

        // The distance origin is the location client's last known fix, or the default starting
        // point when there is none.
        AMapLocation aMapLocation = mlocationClient.getLastKnownLocation();
        FYLog.d(TAG, "lasKnownLocation-" + aMapLocation);
        LatLng sourceLatLng;

        if (aMapLocation != null) {//按照当前定位来计算距离，进行排序
            sourceLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());//起点
        } else {//没有定位时按照默认位置来算距离，进行排序
            sourceLatLng = new LatLng(30.058108076091056, 115.93522176146507);
        }
        for (Poi poi : list) {
            double lat = poi.getLat();
            double lng = poi.getLng();
            // A zero latitude or longitude is treated as a missing coordinate, and such a Poi
            // keeps whatever distance it already had.
            if (lat == 0 || lng == 0) {
                continue;
            }
            LatLng poiLatLng = new LatLng(lat, lng);
            poi.setDistance(AMapUtils.calculateLineDistance(sourceLatLng, poiLatLng));
        }

        // Sorts in place by ascending distance: distances 1200 and 300 end up ordered 300, 1200.
        Collections.sort(list, new Comparator<Poi>() {
            @Override
            public int compare(Poi lhs, Poi rhs) {
                return lhs.getDistance() - rhs.getDistance() > 0 ? 1 : -1;
            }
        });
    }


    /**
     * 初始化AMap对象
     */
    private void init() {
        // setUpMap needs this map object, and it also creates the location client.
        aMap = mapView.getMap();
        setUpMap();

        try {
            // The track is an asset inside the APK, so it is opened as a descriptor with a start
            // offset and length instead of a file path.
            AssetFileDescriptor fileDescriptor = getActivity().getAssets().openFd("bg.mp3");
            mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // The descriptor can be closed once setDataSource returns; the player keeps its own
            // access to the data.
            fileDescriptor.close();
            // Looping keeps the track playing until it is paused or released.
            mp.setLooping(true);


        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // prepare is synchronous, so the player can be started as soon as it returns.
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                isPlaying = true;
            }
        });

        // Toggles between play and pause. isPlaying records the user's choice, so onStart resumes
        // music only if it was on.
        btnMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    if (mp.isPlaying()) {
                        mp.pause();
                        isPlaying = false;
                    } else {
                        mp.start();
                        isPlaying = true;
                    }
                }

            }
        });

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // The camera listener is installed only after the map has loaded. From then on, each
        // finished pan or zoom re-clusters the markers for the new view, once the overlay exists.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {//地图加载完成时回调的接口。
            @Override
            public void onMapLoaded() {
                aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {//监听拖动地图的情况

                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {

                    }

                    @Override
                    public void onCameraChangeFinish(CameraPosition cameraPosition) {
                        if (clusterOverlay != null) {
                            clusterOverlay.onCameraChangeFinish(cameraPosition);
                        }
                        Log.w(TAG, "onCameraChangeFinish: " + cameraPosition.toString());
                    }
                });
            }
        });//地图加载完成回掉接口
        //自己mlocation位置设置

        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                mapLocationChangedListener = onLocationChangedListener;//设置AMAP的当前位置监听
                FYLog.d(TAG, "激活AMAP定位小圆点");
            }

            @Override
            public void deactivate() {
                FYLog.d(TAG, "停止AMAP定位小圆点");
            }
        });
        aMap.getUiSettings().setCompassEnabled(false);// 设置是否显示指南针
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 隐藏默认的定位按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏默认的缩放控件
        aMap.getUiSettings().setRotateGesturesEnabled(false);//取消手势旋转
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);//将logo移动到底部和右侧

        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(0x66ccff);
        myLocationStyle.radiusFillColor(Color.argb(33, 0, 146, 255));
        myLocationStyle.strokeWidth(1.7f);
        myLocationStyle.myLocationType(0);
        myLocationStyle.interval(2000);
        aMap.setMyLocationStyle(myLocationStyle);

        // Only logs changes; camera moves come from the locate button, not from here.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                FYLog.d(TAG, "位置改变 -- " + location);

            }
        });
        // The map activates the location source above; its fixes come only from mlocationClient.
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false
        // This fragment's onMarkerClick decides where a tapped marker leads.
        aMap.setOnMarkerClickListener(this);//设置点击Marker的监听
        // The client is created here but never started here; only the locate button calls
        // startLocation.
        initLocationClient();

    }

    private void initLocationClient() {

        mlocationClient = new AMapLocationClient(getActivity());
        //设置定位回调
        mlocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {

                // Fixes that arrive while the activity is finishing are dropped.
                if (getActivity().isFinishing()) {
                    return;
                }
                if (amapLocation != null) {
                    // Code 0 is success: the fix goes to the map's listener to draw the position
                    // marker, and the client is stopped.
                    if (amapLocation.getErrorCode() == 0) {
                        if (mapLocationChangedListener != null) {
                            mapLocationChangedListener.onLocationChanged(amapLocation);
                        }
                        if (mlocationClient != null) {
                            hasLoc = true;
                            mlocationClient.stopLocation();
                        }
                    } else if (amapLocation.getErrorCode() == 4) {
                        // 网络问题无法获取定位数据
                        if (mlocationClient != null) {
                            mlocationClient.stopLocation();
                        }
                        // Codes 4, 12 and 13 each stop the client and show a toast, and the user
                        // can retry with the locate button.
                        Utils.showToast(context, "网络异常，请重新尝试定位", Toast.LENGTH_SHORT);

                    } else if (amapLocation.getErrorCode() == 12) {//没有定位权限的错误码
                        if (mlocationClient != null) {
                            mlocationClient.stopLocation();
                        }
                        Utils.showToast(context, "没有定位权限，无法获取您的位置", Toast.LENGTH_LONG);

                    } else if (amapLocation.getErrorCode() == 13) {

                        if (mlocationClient != null) {
                            mlocationClient.stopLocation();
                        }
                        Utils.showToast(context, "无法获取您的位置", Toast.LENGTH_LONG);
                    } else {


                        // Any other error code is only logged and does not stop the client.
                        FYLog.e(TAG, "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }


            }
        });
        // Asks for one fix in high-accuracy mode, waits up to 20 seconds on the network, and
        // allows a cached fix to be returned.
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);//设置为单次定位
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setHttpTimeOut(20000);//设置超时时间20s
        mLocationOption.setLocationCacheEnable(true);//设置是否使用缓存定位
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);

    }

    //在map中添加list集合中的Markers
    private void addMarkersToMap(List<Poi> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Each Poi with a non-zero latitude and longitude becomes a Cluster carrying its icon and
        // the Poi itself; a Poi at (0, 116) is left off the map.
        List<Cluster> mClusterItems = new ArrayList<Cluster>();
        for (Poi poi : list) {
            double lat = poi.getLat();
            double lng = poi.getLng();
            if (lat == 0 || lng == 0) {
                continue;
            }
            LatLng latLng = new LatLng(lat, lng);
            mClusterItems.add(new Cluster(latLng, new IconRes(poi.getIcon()), poi));
        }
        // 70 dp is converted to pixels for this screen before it is passed to the overlay with the
        // items and the render callback.
        clusterOverlay = new ClusterOverlay(context, aMap,
                Utils.dip2px(context, 70),
                mClusterItems,
                new ClusterOverlay.ClusterRender() {
                    @Override
                    public View getClusterView(int childCount, Drawable clusterIcon, Poi poi) {
                        // Builds each marker's view. The title comes from the Poi and is hidden
                        // when there is none, a badge shows the child count, and the icon is the
                        // cluster's drawable or a placeholder when that is null.
                        View view = View.inflate(getActivity(), R.layout.custom_info_window, null);
                        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
                        final TextView title = (TextView) view.findViewById(R.id.title);
                        if (poi != null) {
                            title.setText(poi.getPoiName());
                        } else {
                            title.setVisibility(View.GONE);
                        }
                        TextView tvChildrenCount = (TextView) view.findViewById(R.id.tv_children_count);    //子Marker个数
                        // childCount is shown on the badge. A value of 0 or 1 hides the badge.
                        if (childCount <= 1) {
                            tvChildrenCount.setVisibility(View.GONE);
                        } else {
                            tvChildrenCount.setText(String.valueOf(childCount));
                        }


                        if (clusterIcon == null) {
                            icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_load_image));
                        } else {
                            icon.setImageDrawable(clusterIcon);
                        }

                        return view;
                    }
                });

        // Clusters once for the starting camera after a 300 ms delay, since the camera listener
        // fires only after the camera moves.
        clusterOverlay.init();
        //初始化时也调用一次聚合
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been destroyed in the meantime, which clears the map.
                if (aMap != null) {
                    clusterOverlay.onCameraChangeFinish(aMap.getCameraPosition());
                }
            }
        }, 300);
    }

    /**
     * 方法必须重写
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker's object is its Poi. A positive getPoiCount opens ScopeMapActivity and
        // anything else opens DetailActivity, both with the Poi under "poi_extra". Markers without
        // a Poi do nothing.
        if (marker != null && marker.getObject() != null && marker.getObject() instanceof Poi) {//有数据

            Poi poi = (Poi) marker.getObject();
            if (poi.getPoiCount() > 0) {//如果包含聚合点，就跳到下一层地图列表
                Intent intent = new Intent(context, ScopeMapActivity.class);
                intent.putExtra("poi_extra", poi);
                startActivity(intent);

            } else {//点击后跳到详情
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("poi_extra", poi);
                startActivity(intent);
            }


        }
        // Returning true consumes the tap, so the map skips its default marker click handling.
        return true;
    }


    /**
     * Launches through the host activity rather than the fragment.
     */
    @Override
    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    /**
     * 将结果设置给MainFragment
     *
     * @param result
     */
    private void setHttpResult(String result) {
        // Looks up the fragment by the tag "MainFragment"; if none exists, the result is not
        // passed on. This runs on the HTTP callback thread.
        MainFragment mainFragment = (MainFragment) getActivity().getSupportFragmentManager().
                findFragmentByTag("MainFragment");
        if (mainFragment != null) {
            mainFragment.setHttpResult(result);
        }
    }

    /**
     * The looping background player created in init and released in onDestroy.
     */
    private MediaPlayer mp;
    private ImageButton btnMusic;
    /**
     * The user's last play choice; onStart reads it to decide whether to resume.
     */
    private boolean isPlaying = false;

    @Override
    public void onStart() {
        super.onStart();
        if (mp != null) {
            // Resumes only when music was playing, so a track paused by the user stays paused.
            if (isPlaying) {
                mp.start();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mp != null) {
            // Always pauses and leaves isPlaying unchanged, so onStart can resume the track.
            mp.pause();
        }
    }

}
