/*
 * Drives a map screen for points of interest (POIs): it downloads and unpacks a map archive, draws
 * the POI list on it, and keeps a detail bar, audio player, favorite button and search popup in
 * step with whichever POI is shown. Three bound services feed it: MediaService plays the POI
 * audio, BeaconDetectService reports the nearest beacon POI, and TuringService handles speech
 * recognition, spoken answers and text-to-speech. onCreate reads the POIs from the intent and
 * builds the views and service connections. onResume binds the services and onPause unbinds them.
 * Most paths end in showPoiPopupAndPlayMedia, which moves shownPoi, refreshes the detail bar and
 * favorite state, and restarts audio. currentPoi is the POI the screen was opened for; shownPoi is
 * the one currently displayed.
 */
package cn.dralalio.tujing.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dralalio.tujing.adapter.PoiSearchListAdapter;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.beacondetect.ble.BluetoothUtils;
import cn.dralalio.tujing.beacondetect.service.BeaconDetectService;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.map.MapViewLoaderImpl;
import cn.dralalio.tujing.map.api.DealWithMapFileListen;
import cn.dralalio.tujing.map.api.MapViewLoader;
import cn.dralalio.tujing.map.loc.PoiScan;
import cn.dralalio.tujing.map.loc.PoiScanListen;
import cn.dralalio.tujing.model.common.CommonResult;
import cn.dralalio.tujing.service.MediaService;
import cn.dralalio.tujing.service.TuringService;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.FileUtil;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.PermissionsChecker;
import cn.dralalio.tujing.util.StringHelper;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.GifView;
import cn.dralalio.tujing.view.TitleBarView;

import com.alibaba.fastjson.JSON;
import com.iflytek.cloud.ErrorCode;
import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图抽象基类
 *
 */
public abstract class AbstractMapActivity extends BaseActivity {
    /**
     * Log tag; the media-button receiver declares its own TAG that shadows this one inside its
     * body.
     */
    private static final String TAG = "AbstractMapActivity";

    /**
     * A POI whose number starts with "sw" turns on GPS auto-scan, and one starting with "sn" turns
     * on beacon auto-scan; onCreate checks each prefix separately, so both flags can be set.
     */
    private static final String SCAN_BY_GPS = "sw";
    private static final String SCAN_BY_IBEACON = "sn";

    /**
     * Request code matched in onActivityResult before the returned bitmap extra is saved.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 99;
    /**
     * POI passed in under "poi_extra"; it changes only through subclasses, and
     * showCurrentDetailAndInitMedia returns the display to it.
     */
    protected Poi currentPoi;
    /**
     * POI whose name, icon, audio and favorite state are on screen. It starts equal to currentPoi
     * and is replaced by search, voice, beacon and GPS hits.
     */
    private Poi shownPoi;
    private PoiScan poiScan;
    /**
     * Set in onCreate from the "sw" prefix; initAutoMonitor reads it, so it must be set before
     * that call.
     */
    private boolean useGPS = false;
    /**
     * Set in onCreate from the "sn" prefix; the beacon service is used only when this holds and
     * isUseBeacon's API check passes.
     */
    private boolean readyToUseBeacon = false;
    private LinearLayout progressLayout;
    protected Context context;
    private List<Poi> poiList;
    /**
     * Map engine used for archive handling, view creation, POI markers, camera moves and popups.
     */
    private MapViewLoader map = new MapViewLoaderImpl();
    private LinearLayout detailView;
    private ImageView detail_image;
    private TextView detail_text;
    private SeekBar seekBar;
    private ImageButton mPlayBtn;
    private TitleBarView mTitleBarView;
    private RelativeLayout rootLayout;
    private SwitchButton autoMonitorBtn;
    private ImageButton btnFavorite;

    /**
     * Last state of the auto-monitor switch. It is pushed to the beacon binder on connect and on
     * every toggle, and onResume restores the switch from it.
     */
    private boolean isAutoScan = false;

    private Intent mediaService;
    private ServiceConnection mediaServiceConn;

    private Intent beaconDetectService;
    private ServiceConnection beaconDetectServiceConn;

    private Intent turingService;
    private ServiceConnection turingServiceConn;
    /**
     * Non-null only while TuringService is connected; every touch and key handler checks it before
     * starting recognition.
     */
    private TuringService.TuringServiceBinder turingServiceBinder;

    private MediaService.MediaServiceBinder mediaServiceBinder;
    private BeaconDetectService.BeaconDetectServiceBinder beaconDetectServiceBinder;

    /**
     * Search dropdown built once in onCreate and shown below the title bar by the right title
     * button.
     */
    private PopupWindow searchPopupWindow;
    private PoiSearchListAdapter poiSearchListAdapter;

    public List<Poi> getPoiList() {
        return poiList;
    }

    /**
     * A null or empty list is replaced by a new empty list and never reaches the adapter or beacon
     * binder. A non-empty list is stored and then handed to both on the UI thread, if they exist
     * yet.
     */
    public void setPoiList(final List<Poi> poiList) {
        if (poiList == null || poiList.isEmpty()) {
            this.poiList = new ArrayList<>();
            FYLog.e("poi列表为空，请检查程序");
        } else {
            this.poiList = poiList;
            // Posted to the UI thread because the adapter refreshes views; the binder push rides
            // along so both see the same list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (poiSearchListAdapter != null) {
                        poiSearchListAdapter.setData(poiList);
                    }
                    if (beaconDetectServiceBinder != null) {
                        beaconDetectServiceBinder.setPois(poiList);
                    }
                }
            });
        }
    }

    public Poi getCurrentMapPoi() {
        return currentPoi;
    }

    /**
     * Only the reference is copied; callers still have to refresh the detail bar and favorite
     * state, as showCurrentDetailAndInitMedia does.
     */
    public void setShownPoiToCurrentPoi() {
        this.shownPoi = this.currentPoi;
    }

    public Poi getShownPoi() {
        return shownPoi;
    }

    /**
     * Order matters here. The intent extras and scan flags must be read before the init calls that
     * use them. setContentView must come before any findViewById. initMusicView must assign
     * mPlayBtn before media callbacks can touch it. initTitle fills the detail views that
     * showDetail writes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so anonymous callbacks can pass this activity as a Context.
        this.context = this;
        Intent intent = getIntent();
        if (intent != null) {
            // Both fields start as the same POI object, so the detail bar, title and first audio
            // id all come from the launching POI.
            currentPoi = getIntent().getParcelableExtra("poi_extra");
            shownPoi = currentPoi;
            // A missing list becomes an empty one so the search adapter, map marker loop and
            // pinyin search always get a list.
            poiList = getIntent().getParcelableArrayListExtra("poi_list_extra");
            if (poiList == null) {
                poiList = new ArrayList<>();
            }
            FYLog.d(TAG, "id:" + shownPoi.getPoiId() + " mapUrl:" + currentPoi.getMapUrl());
            // The POI number's prefix selects the auto-scan mode; an empty number leaves both GPS
            // and beacon scanning off.
            String number = currentPoi.getNumber();
            if (!TextUtils.isEmpty(number)) {
                if (number.startsWith(SCAN_BY_GPS)) {
                    useGPS = true;
                }
                if (number.startsWith(SCAN_BY_IBEACON)) {
                    readyToUseBeacon = true;
                }
            }
        }
        setContentView(R.layout.activity_map_poi);
        // Returning true consumes every touch on the bottom bar, so it does not reach views below
        // it; performClick keeps click semantics for accessibility.
        findViewById(R.id.bottomLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                return true;
            }
        });
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.main_layout);

        // Sets up the map engine before the views and listeners that depend on it; the map content
        // itself arrives later through loadMap and initMap.
        map.initMap(this);
        initTitle();
        initMusicView();
        initMedia();
        initAutoMonitor();
        initSearchPopupWindow();
        initTuring();
        // Assigned here and first used by initFav from onResume, which runs after onCreate.
        btnFavorite = (ImageButton) findViewById(R.id.btn_favorite);
        checkPermissions(PermissionsChecker.SPEECH_RECOGNIZER_PERMISSION);
    }

    /**
     * Only prepares the TuringService intent, connection and push-to-talk gesture; binding happens
     * in onResume.
     */
    private void initTuring() {
        turingService = new Intent(this, TuringService.class);
        turingServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The result listener is attached on every connection, because onResume rebinds
                // after each pause.
                turingServiceBinder = (TuringService.TuringServiceBinder) service;
                turingServiceBinder.setTuringListener(new TuringService.TuringListener() {
                    @Override
                    public void onRecognizeResult(String result) {
                        dismissProgressDialog();
                        if (mediaServiceBinder != null) {
                            mediaServiceBinder.pause();
                        }
                        // Spoken text is turned into pinyin and matched against the POI list. For
                        // example, saying a POI's name finds it and jumps there without a round
                        // trip to the chat service.
                        List<Poi> resultList = Utils.pinyinSearch(StringHelper.getPingYin(result), poiList);
                        // When several POIs match, only the first one in list order is shown, and
                        // the camera moves to it.
                        if (resultList != null && !resultList.isEmpty())
                            showPoiPopupAndPlayMedia(resultList.get(0), true);
                        else {
                            // With no POI match, the raw text goes to requestTuring, and the
                            // thinking dialog stays up until onTuringSuccess or onTuringFail
                            // dismisses it.
                            turingServiceBinder.requestTuring(result);
                            showProgressDialog("小蜂正在思考");
                        }
                    }

                    @Override
                    public void onRecognizeError(int error) {
                        // Recognition error codes 1 to 9 and MSP_ERROR_NO_DATA each map to a
                        // spoken sentence, and any other code gets a generic one. Only codes 1 and
                        // 2 also show a toast asking the user to check the network.
                        dismissProgressDialog();
                        String errMsg;
                        switch (error) {
                            case 1:
                                Utils.showToast(AbstractMapActivity.this, "网络状况差，请检查网络连接", Toast.LENGTH_LONG);
                                errMsg = "这会儿网不大好";
                                break;
                            case 2:
                                Utils.showToast(AbstractMapActivity.this, "请检查网络连接", Toast.LENGTH_LONG);
                                errMsg = "网络不通啊";
                                break;
                            case 3:
                                errMsg = "听不到你说的话，可能录音设备出了问题";
                                break;
                            case 4:
                                errMsg = "我这会儿脑回路不通，想破头都没有理解你的意思";
                                break;
                            case 5:
                                errMsg = "出了点小错误，请再试试";
                                break;
                            case 6:
                                errMsg = "哎呀，没听明白你说了什么";
                                break;
                            case 7:
                                errMsg = "没有识别结果";
                                break;
                            case 8:
                                errMsg = "抱歉，没听懂你的意思";
                                break;
                            case 9:
                                errMsg = "哼，你都不给我录音的权限，我还怎么倾听你的心声";
                                break;
                            case ErrorCode.MSP_ERROR_NO_DATA:
                                errMsg = "抱歉，我没有听清楚。";
                                break;
                            default:
                                errMsg = "出了点小错误。";
                                break;
                        }
                        // Every error ends in speech, so the user hears feedback even when no
                        // toast was shown.
                        turingServiceBinder.startTTS(errMsg);
                    }

                    @Override
                    public void onTourjingSuccess(String keyWord, List<Poi> pois) {

                    }

                    @Override
                    public void onTourjingError(String keyWord) {

                    }

                    @Override
                    public void onTuringSuccess(String result) {
                        // The answer text is spoken aloud as received; nothing is shown on screen
                        // apart from dismissing the dialog.
                        dismissProgressDialog();
                        turingServiceBinder.startTTS(result);
                    }

                    @Override
                    public void onTuringFail(String error) {
                        dismissProgressDialog();
                        turingServiceBinder.startTTS("脑回路不通，无法思考");
                    }

                    @Override
                    public void onRecognizeStart() {
                        // The progress dialog text follows the recognition stages: preparing on
                        // touch, listening at start, thinking after end of speech and while
                        // waiting for an answer.
                        showProgressDialog("正在聆听");
                    }

                    @Override
                    public void onEndOfSpeech() {
                        showProgressDialog("小蜂正在思考");
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // Push-to-talk: pressing the robot GIF starts recognition and lifting the finger stops it.
        GifView gifTuringRobot = (GifView) findViewById(R.id.gif_turing_robot);
        // Returns false when the service is not connected and for every action other than down and
        // up, so those events are not consumed.
        gifTuringRobot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                if (turingServiceBinder != null) {
                    // On down, audio is paused and cancleAll runs before startRecognize so a new
                    // session starts from a cleared state. On up, stopRecognize is called only if
                    // the binder still reports listening.
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (mediaServiceBinder != null) {
                            mediaServiceBinder.pause();
                        }
                        showProgressDialog("正在准备，请稍后");
                        turingServiceBinder.cancleAll();
                        turingServiceBinder.startRecognize();
                        consumed = true;
                    } else if (action == MotionEvent.ACTION_UP) {
                        if (turingServiceBinder.isListening()) {
                            turingServiceBinder.stopRecognize();
                        }
                        consumed = true;
                    }
                }
                return consumed;
            }
        });
    }

    /**
     * Returns the RelativeLayout main_layout; this is a different view from the FrameLayout
     * rootLayout that initMap puts the map into.
     */
    @Override
    public View getRootLayout() {
        return rootLayout;
    }

    /**
     * Prepares the MediaService intent and connection; binding happens in onResume and unbinding
     * in onPause.
     */
    private void initMedia() {
        seekBar = (SeekBar) findViewById(R.id.mp3_play_seek);
        mediaService = new Intent(this, MediaService.class);
        mediaServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder receives the seek bar and a state listener. handleBeforeExit detaches
                // both again.
                mediaServiceBinder = (MediaService.MediaServiceBinder) service;
                mediaServiceBinder.setSeekBar(seekBar);
                mediaServiceBinder.setOnMediaPlayerStateChangedListener(new MediaService.OnMediaPlayerStateChangedListener() {
                    @Override
                    public void onPause() {
                        mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_normal));
                    }

                    @Override
                    public void onStart() {
                        // On start, resume and init, any Turing activity is cancelled with
                        // cancleAll so it does not overlap POI audio.
                        if (turingServiceBinder != null) {
                            turingServiceBinder.cancleAll();
                        }
                        mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause_normal));

                    }

                    @Override
                    public void onRelease() {
                        // A released player disables the play button until onInit enables it
                        // again.
                        mPlayBtn.setEnabled(false);
                    }

                    @Override
                    public void onResume() {
                        if (turingServiceBinder != null) {
                            turingServiceBinder.cancleAll();
                        }
                        mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause_normal));

                    }

                    @Override
                    public void onStop() {
                        mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_normal));
                    }

                    @Override
                    public void onInit() {
                        mPlayBtn.setEnabled(true);
                        if (turingServiceBinder != null) {
                            turingServiceBinder.cancleAll();
                        }
                    }
                });
                // The service gets the shown POI's id as a string; after it reconnects the button
                // icon is synced to isPlaying, since the service may already be playing from
                // before the pause.
                mediaServiceBinder.setId(shownPoi.getPoiId() + "");
                if (mediaServiceBinder.isPlaying()) {
                    mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause_normal));
                } else {
                    mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_normal));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Losing the service runs the same cleanup as leaving the screen: stop audio and
                // detach the seek bar and listener.
                handleBeforeExit();
            }
        };

    }

    /**
     * The switch is hidden unless GPS or beacon scanning applies. The beacon service intent and
     * connection are created only when isUseBeacon holds, so they stay null otherwise.
     */
    private void initAutoMonitor() {
        autoMonitorBtn = (SwitchButton) findViewById(R.id.toggle_btn_auto_monitor);
        autoMonitorBtn.setVisibility(View.GONE);

        if (useGPS) {
            autoMonitorBtn.setVisibility(View.VISIBLE);
        }
        if (isUseBeacon()) {
            autoMonitorBtn.setVisibility(View.VISIBLE);
            beaconDetectService = new Intent(this, BeaconDetectService.class);
            // When the connection is made, the beacon binder is given the current POI list and
            // switch state, because the user may toggle the switch before the service is bound.
            beaconDetectServiceConn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    beaconDetectServiceBinder = (BeaconDetectService.BeaconDetectServiceBinder) service;
                    beaconDetectServiceBinder.setScanResultListener(new BeaconDetectService.ScanResultListener() {
                        @Override
                        public void onScanResult(List<Poi> currentPois) {
                        }

                        @Override
                        public void onScanShortestDistancePoi(Poi poi) {
                            // The nearest-beacon POI is shown with a camera move;
                            // showPoiPopupAndPlayMedia ignores repeats of the POI already shown.
                            showPoiPopupAndPlayMedia(poi, true);
                        }
                    });
                    beaconDetectServiceBinder.setPois(poiList);
                    beaconDetectServiceBinder.setAutoScanPoi(isAutoScan);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Auto-scan is switched off on the binder before the reference is dropped.
                    beaconDetectServiceBinder.setAutoScanPoi(false);
                    beaconDetectServiceBinder = null;
                }
            };
        }
        // Every toggle records isAutoScan and applies it to whichever modes are active. Beacon
        // mode sends it to the binder and enables Bluetooth when turned on. GPS mode starts or
        // stops location scanning.
        autoMonitorBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAutoScan = isChecked;
                if (isUseBeacon() && beaconDetectServiceBinder != null) {
                    beaconDetectServiceBinder.setAutoScanPoi(isAutoScan);
                    if (isAutoScan) {
                        BluetoothUtils.enableBluetooth();
                    }
                }
                if (useGPS) {
                    // PoiScan is created lazily on the first GPS toggle and reused for later start
                    // and stop calls; onDestroy releases it.
                    if (poiScan == null) {
                        poiScan = new PoiScan();
                    }
                    if (isChecked) {
                        poiScan.startPoiScanByGps(AbstractMapActivity.this, poiList, new PoiScanListen() {
                            @Override
                            public void getPoiScanResult(Poi poi, double length) {
                                FYLog.d(TAG, "startPoiScanByGps:" + poi.getPoiName());
                                // A POI triggers only when the reported distance is below its
                                // range, and a range of 0 falls back to 10. For example, with
                                // range 0 a length of 7.5 triggers (7.5 < 10) and a length of 12
                                // does not; with range 20 a length of 12 triggers.
                                double range = poi.getPoiRange();
                                if (range == 0) {
                                    // 设置一个兜底值
                                    range = 10;
                                }
                                if (length < range) {
                                    showPoiPopupAndPlayMedia(poi, true);
                                }
                            }
                        });
                    } else {
                        // Switching off stops location updates but keeps the PoiScan instance for
                        // the next toggle.
                        poiScan.stopLoc();
                    }
                }
            }
        });

    }

    /**
     * Builds the search dropdown: an input box whose text filters the POI list by pinyin, and a
     * list whose item tap closes the popup and shows that POI.
     */
    public void initSearchPopupWindow() {

        View searchPopupView = getLayoutInflater().inflate(R.layout.popup_search_window, null);
        // The adapter starts with the list read in onCreate; setPoiList and the text watcher
        // replace its data later.
        poiSearchListAdapter = new PoiSearchListAdapter(this, poiList);
        ListView listView = (ListView) searchPopupView
                .findViewById(R.id.xListView);
        listView.setAdapter(poiSearchListAdapter);
        poiSearchListAdapter.setOnPoiListItemClickListener(new PoiSearchListAdapter.OnPoiListItemClickListener() {
            @Override
            public void onPoiListItemClick(Poi poi) {
                if (searchPopupWindow != null) {
                    searchPopupWindow.dismiss();
                }
                showPoiPopupAndPlayMedia(poi, true);
            }
        });
        // The clear button empties the box, which runs onTextChanged with empty text and restores
        // the full list.
        final EditText mSearchInputEt = (EditText) searchPopupView.findViewById(R.id.search_input);

        View clearInputBtn = searchPopupView
                .findViewById(R.id.ib_clear_input);
        clearInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchInputEt.setText("");
            }
        });
        mSearchInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input shows the whole POI list, or an empty list when there are no POIs.
                if (TextUtils.isEmpty(s)) {
                    if (poiList != null && poiList.size() > 0) {
                        poiSearchListAdapter.setData(poiList);
                    } else {
                        poiSearchListAdapter.setData(new ArrayList<Poi>());
                    }
                } else {
                    // The input is converted to pinyin before matching, so Chinese characters and
                    // pinyin typing go through the same pinyin search.
                    List<Poi> showList = Utils.pinyinSearch(StringHelper.getPingYin(s.toString()), poiList);
                    poiSearchListAdapter.setData(showList);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的宽度
        // 参数3：height 指定PopupWindow的高度
        searchPopupWindow = new PopupWindow(searchPopupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow出来的这里面的控件能够响应用户的点击反馈事件
        searchPopupWindow.setTouchable(true);
        // The popup is focusable (fourth constructor argument), so the input can take the
        // keyboard. The background drawable matters as well as the outside-touchable flag, because
        // on older platform versions a PopupWindow without a background does not dismiss on
        // outside touches.
        searchPopupWindow.setOutsideTouchable(true);
        searchPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }

    /**
     * JELLY_BEAN_MR2 is API 18, so beacons are used only on API 19 or later, and only when the POI
     * number has the "sn" prefix.
     */
    private boolean isUseBeacon() {
        return readyToUseBeacon && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Central switch to another POI, used by search, voice, beacon and GPS hits. A null POI, or
     * one with the same id as shownPoi, is ignored, which stops repeated scan results from
     * restarting the audio.
     */
    public void showPoiPopupAndPlayMedia(Poi poi, boolean moveCameraToPoi) {

        if (poi != null && poi.getPoiId() != shownPoi.getPoiId()) {
            if (moveCameraToPoi) {
                // Coordinates are truncated to int before scrolling, so for example x 120.9
                // scrolls to 120.
                map.scrollMapTo((int) poi.getX(), (int) poi.getY());
            }
            // shownPoi must change before showDetail and initFav, because both read it rather than
            // taking the POI as an argument.
            shownPoi = poi;
            showDetail();
            initFav();
            // The old track is stopped before init loads the new POI's id; init gets true here,
            // while showCurrentDetailAndInitMedia passes false.
            if (mediaServiceBinder != null) {
                mediaServiceBinder.stop();
                mediaServiceBinder.init(shownPoi.getPoiId() + "", true, AbstractMapActivity.this);
            }
            // The map popup opens last, after the detail bar and audio already reflect the new
            // POI.
            map.showCurrentPopup(poi);
        }
    }

    /**
     * The play button toggles between pause and play, depending on isPlaying; it does nothing
     * until MediaService is connected.
     */
    private void initMusicView() {
        mPlayBtn = (ImageButton) findViewById(R.id.btn_play2);
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaServiceBinder != null) {
                    if (mediaServiceBinder.isPlaying()) {
                        mediaServiceBinder.pause();
                    } else {
                        mediaServiceBinder.play(AbstractMapActivity.this);
                    }
                }
            }
        });

    }

    /**
     * Shows the map, either from an already unpacked archive or by downloading the zip from
     * mapUrl. The zip is saved under a path keyed by shownPoi's id, handed to
     * map.dealWithMapBitmap, and deleted once the map engine reports an install path. Every
     * failure path hides the progress layout and shows a toast.
     */
    protected void loadMap(final String mapUrl) {
        // 在主线程中调用加载地图的方法
        Utils.runOnMain(new Runnable() {
            public void run() {
                // When the archive is already unpacked, nothing is downloaded and the map is built
                // at once.
                if (map.mapFileIsReady()) {
                    FYLog.d(TAG, "map zip already unzip not to download");
                    initMap();
                    return;
                }
                // Without a URL there is nothing to fetch, so a network error toast is shown and
                // the progress layout stays hidden.
                if (TextUtils.isEmpty(mapUrl)) {
                    Utils.NetErrorToastShow(context);
                    return;
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                // The request carries platform and app-version headers alongside the URL.
                final Request requestMap = new Request.Builder()
                        .url(mapUrl)
                        .addHeader("platform", 
                                "android")
                        .addHeader("version", Utils.getVersion(AbstractMapActivity.this))
                        .build();
                // The call is enqueued from an executor thread, and OkHttp runs the callbacks on
                // its own threads, so UI work below goes through disMiss or Utils helpers.
                Utils.getExecutor().execute(new Runnable() {
                              @Override
                              public void run() {
                                  HttpUtil.getOkHttpClientInstance().newCall(requestMap)
                                          .enqueue(new Callback() {
                                              @Override
                                              public void onFailure(Request request, IOException e) {
                                                  FYLog.d(TAG, "onFailure");
                                                  if (!AbstractMapActivity.this.isFinishing()) {
                                                      disMiss();
                                                      Utils.NetErrorToastShow(context);
                                                  }
                                              }

                                              @Override
                                              public void onResponse(Response response) throws IOException {
                                                  // A response that arrives after the activity started
                                                  // finishing is dropped without writing any file.
                                                  if (AbstractMapActivity.this.isFinishing()) {
                                                      return;
                                                  }
                                                  // Only a successful response with a body is saved;
                                                  // every other case falls through to the 404 or
                                                  // network-error branch.
                                                  if (response != null && response.isSuccessful() && response.body() != null) {
                                                      FYLog.d(TAG, "download zip success,requestUrl: " + mapUrl);
                                                      InputStream inputStream = response.body().byteStream();
                                                      // The zip path is keyed by the shown POI's id and
                                                      // "mapzip", and the same path is deleted after
                                                      // install or on failure.
                                                      final String localPath = FileUtil.getDownloadPath(context, shownPoi.getPoiId() + "", "mapzip");
                                                      if (FileUtil.create(localPath)) {
                                                          // write the inputStream to a FileOutputStream
                                                          FileOutputStream fileOut = null;
                                                          try {
                                                              fileOut = new FileOutputStream(localPath);
                                                              int read = 0;
                                                              // The body is copied in 1024-byte chunks until read
                                                              // returns -1 at end of stream, then flushed before
                                                              // the streams are closed.
                                                              byte[] bytes = new byte[1024];
                                                              while ((read = inputStream.read(bytes)) != -1) {
                                                                  fileOut.write(bytes, 0, read);
                                                              }
                                                              fileOut.flush();
                                                          } catch (Throwable e) {
                                                              // A failed copy deletes the partial file so a broken
                                                              // zip is not left behind, then hides the progress
                                                              // layout; the finally block still closes both
                                                              // streams.
                                                              Utils.NetErrorToastShow(context);
                                                              FileUtil.delete(localPath);
                                                              FYLog.e(TAG, "input error" + e);
                                                              disMiss();
                                                              return;
                                                          } finally {
                                                              // Runs on success and on the early return alike, so
                                                              // the response stream and file are always closed
                                                              // before unpacking starts.
                                                              inputStream.close();
                                                              if (fileOut != null) {
                                                                  fileOut.close();
                                                              }
                                                          }
                                                          try {
                                                              // Unpacking reports through getInstallPath. initMap
                                                              // then runs on the main thread and reads the path
                                                              // from map.getInstallPath() rather than from the
                                                              // callback argument.
                                                              map.dealWithMapBitmap(localPath, new DealWithMapFileListen() {
                                                                  @Override
                                                                  public void getInstallPath(String installPath) {
                                                                      Utils.runOnMain(new Runnable() {
                                                                          @Override
                                                                          public void run() {
                                                                              // The downloaded zip is removed once installed;
                                                                              // later calls to loadMap take the mapFileIsReady
                                                                              // shortcut.
                                                                              FileUtil.delete(localPath);
                                                                              initMap();
                                                                          }
                                                                      });
                                                                  }
                                                              });
                                                          } catch (Exception e) {
                                                              FYLog.e(TAG, e);
                                                              Utils.NetErrorToastShow(context);
                                                              FileUtil.delete(localPath);
                                                              disMiss();
                                                          }
                                                          // Returning here skips the error branch below, which
                                                          // is reached only when saving never started.
                                                          return;
                                                      }
                                                  }
                                                  // A 404 gets its own message saying this scenic area
                                                  // has no map yet; any other failure gets the generic
                                                  // network toast.
                                                  if (response != null && response.code() == 404) {
                                                      Utils.showToast(context, "抱歉，本景区暂时还没有地图哦", Toast.LENGTH_SHORT);
                                                  } else {
                                                      Utils.NetErrorToastShow(context);
                                                  }
                                                  disMiss();
                                              }
                                          });
                              }
                          }
                );


            }
        });

    }

    /**
     * Hides the download progress layout on the main thread and skips that when the activity is
     * finishing; it is safe to call from network callbacks.
     */
    public void disMiss() {
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!AbstractMapActivity.this.isFinishing())
                    progressLayout.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results for request code 99 that carry a "data" Bitmap extra are handled; the
        // bitmap is saved to the SD card and then recycled to free its memory.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Bitmap photo = (Bitmap) bundle.get("data"); // get bitmap
                if (photo != null) {
                    Utils.saveImageToSDCard(context, photo);
                    if (!photo.isRecycled()) {
                        photo.recycle();
                    }
                }
            }
        }
    }

    /**
     * Sets up the title bar and detail bar: back, search and detail-page actions, then fills the
     * detail bar for shownPoi.
     */
    private void initTitle() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        // 景区名称
        if (TextUtils.isEmpty(shownPoi.getPoiName())) {
            // A POI without a name gets the generic scenic-area-details title.
            mTitleBarView.setTitleText("景区详情");
        } else {
            mTitleBarView.setTitleText(shownPoi.getPoiName());
        }
        mTitleBarView.setBtnLeft(R.drawable.ic_back_selector);
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button runs the same cleanup as onBackPressed before finish.
                handleBeforeExit();
                finish();
            }
        });
        mTitleBarView.setBtnRight(R.drawable.search);
        mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchPopupWindow != null) {
                    searchPopupWindow
                            .showAsDropDown(mTitleBarView);
                }
            }
        });

        // The detail views are assigned here, so showDetail, called at the end of this method, can
        // use them; later POI changes rely on this too.
        detailView = (LinearLayout) findViewById(R.id.iv_detail);
        detail_image = (ImageView) findViewById(R.id.iv_image);
        detail_text = (TextView) findViewById(R.id.tv_text);
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,
                        DetailActivity.class);
                intent.putExtra("poi_extra",
                        shownPoi);
                // The continue-playback flag is passed as the string "true", not as a boolean
                // extra.
                intent.putExtra("continuePlayMp3", "true");
                startActivity(intent);
            }
        });
        showDetail();
    }

    /**
     * Resets the favorite button for shownPoi, then rewires it. A guest gets a button that opens
     * the login screen. A logged-in user gets a toggle that posts to the add or remove URL, and
     * the button stays disabled until the IS_FAV query succeeds. Runs on every resume and POI
     * change, replacing the earlier click listener each time.
     */
    private void initFav() {
        btnFavorite.setSelected(false);
        btnFavorite.setEnabled(false);
        // Guests get an enabled button even though no favorite state is loaded; tapping it only
        // opens login.
        if(!LoggingService.isLogging()) {
            btnFavorite.setEnabled(true);
            btnFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(LoginActivity2.class);
                }
            });
        } else {
            // The user id is captured once per initFav call and used in both the toggle request
            // and the IS_FAV query.
            final String userId = LoggingService.getUserId();
            btnFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current selected state decides the action: selected means remove,
                    // unselected means add. On success the state is flipped.
                    final boolean isFav = btnFavorite.isSelected();
                    String url;
                    if(isFav) {
                        url = HttpUtil.DEL_FAV;
                    } else {
                        url = HttpUtil.ADD_FAV;
                    }
                    // Both endpoints take a form-encoded body with userId and poiId.
                    Request request = new Request.Builder()
                            .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                                    "userId=" + userId + "&poiId=" + shownPoi.getPoiId()))
                            .url(url)
                            .build();
                    // The POI is captured so a late response can check whether the user has moved
                    // on to another POI.
                    final Poi reqPoi = shownPoi;
                    HttpUtil.getOkHttpClientInstance()
                            .newCall(request)
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showShortToast("请求失败");
                                        }
                                    });
                                    FYLog.e("出错了", e);
                                }

                                @Override
                                public void onResponse(Response response) throws IOException {
                                    // The body is read on the OkHttp callback thread; only the
                                    // parsing and view updates are posted to the UI thread.
                                    final String string = response.body().string();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (TextUtils.isEmpty(string)) {
                                                showShortToast("没有请求到内容");
                                            } else {
                                                FYLog.d(string);
                                                CommonResult<String> resp = JSON.parseObject(string,
                                                        new com.alibaba.fastjson.TypeReference<CommonResult<String>>() {
                                                        });
                                                String errCode = resp.getErrCode();
                                                if ("SUCCESS".equalsIgnoreCase(errCode)) {
                                                    // The flip is applied only if shownPoi is still the
                                                    // same object that was sent. For example, if the
                                                    // user opens POI B while the add request for POI A
                                                    // is pending, B's button is left unchanged.
                                                    if(reqPoi == shownPoi)
                                                        btnFavorite.setSelected(!isFav);
                                                } else {
                                                    showShortToast("请求出错:" + resp.getErrMsg());
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                }
            });
            // 请求是否有收藏
            Request request = new Request.Builder()
                    .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                            "userId=" + userId + "&poiId=" + shownPoi.getPoiId()))
                    .url(HttpUtil.IS_FAV)
                    .build();
            // Queries whether shownPoi is already a favorite; the button stays disabled unless
            // this returns SUCCESS.
            HttpUtil.getOkHttpClientInstance()
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, final IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showShortToast("请求失败");
                                    FYLog.e("出错了", e);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            final String string = response.body().string();
                            // An empty body only shows a toast, so the button stays disabled.
                            if (TextUtils.isEmpty(string)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showShortToast("没有请求到内容");
                                    }
                                });
                            } else {
                                // Parsing happens on the callback thread; only errCode and the
                                // parsed result move to the UI thread.
                                final CommonResult<Boolean> resp = JSON.parseObject(string,
                                        new com.alibaba.fastjson.TypeReference<CommonResult<Boolean>>() {
                                        });
                                final String errCode = resp.getErrCode();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("SUCCESS".equalsIgnoreCase(errCode)) {
                                            btnFavorite.setEnabled(true);
                                            Boolean result = resp.getResult();
                                            // A null result is treated as not favorited.
                                            if (result != null && result) {
                                                btnFavorite.setSelected(true);
                                            } else {
                                                btnFavorite.setSelected(false);
                                            }
                                        } else {
                                            showShortToast("请求出错:" + resp.getErrMsg());
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Writes shownPoi's name and icon into the detail bar; callers must update shownPoi first.
     */
    public void showDetail() {
        detail_text.setText(shownPoi.getPoiName());
        Utils.loadImage(detail_image, shownPoi.getIcon());

    }

    /**
     * 显示正在播放的Poi信息
     */
    public void showCurrentDetailAndInitMedia() {
        // This does nothing when the shown POI already has currentPoi's id. Otherwise audio is
        // re-initialised with false (not the true used by showPoiPopupAndPlayMedia), shownPoi
        // moves back before initFav, and the detail bar is refilled. The camera and map popup are
        // left as they are.
        if (shownPoi.getPoiId() != currentPoi.getPoiId()) {
            if (mediaServiceBinder != null) {
                mediaServiceBinder.stop();
                mediaServiceBinder.init(currentPoi.getPoiId() + "", false, AbstractMapActivity.this);
            }
            setShownPoiToCurrentPoi();
            initFav();
            detail_text.setText(currentPoi.getPoiName());
            detail_text.requestFocus();
            Utils.loadImage(detail_image, currentPoi.getIcon());
        }
    }

    /**
     * Builds the visible map once the archive is installed: load, attach the view, add markers,
     * then start listening. Markers are added after loadMap and before iniMapListen.
     */
    private void initMap() {
        map.loadMap(map.getInstallPath());
        FrameLayout rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        // Removing first stops a second initMap call from adding the same view twice. Index 0
        // places the map beneath every other child of the FrameLayout.
        rootLayout.removeView(map.getMapView());
        rootLayout.addView(map.getMapView(), 0);
        rootLayout.setBackgroundColor(0xffffffff);
        initMapPois();
        map.iniMapListen();

    }

    /**
     * Clearing first means repeated calls leave exactly one marker per POI in poiList.
     */
    private void initMapPois() {
        map.clearPoi();
        for (Poi poi : poiList) {
            map.addPoi(poi);
        }
    }

    /**
     * The hardware back key stops audio and detaches listeners before the default back handling
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        handleBeforeExit();
        super.onBackPressed();
    }

    /**
     * Stops audio and clears the listeners and seek bar given to the beacon and media binders, so
     * the services stop calling back into this screen's views. The bound connections themselves
     * are released in onPause.
     */
    private void handleBeforeExit() {
        if (beaconDetectServiceBinder != null) {
            beaconDetectServiceBinder.setScanResultListener(null);
        }
        if (mediaServiceBinder != null) {
            mediaServiceBinder.stop();
            mediaServiceBinder.setSeekBar(null);
            mediaServiceBinder.setOnMediaPlayerStateChangedListener(null);
        }
    }

    /**
     * Null until MediaService connects and again after onDestroy; subclasses must check before
     * use.
     */
    public MediaService.MediaServiceBinder getMedia() {
        return mediaServiceBinder;
    }

    /**
     * Binds media and Turing, and binds beacon only when initAutoMonitor created its intent. It
     * also registers the media-button receiver, which onPause must unregister, and refreshes the
     * favorite state, for example after returning from login.
     */
    @Override
    public void onResume() {
        super.onResume();
        bindService(mediaService, mediaServiceConn, Context.BIND_AUTO_CREATE);
        if (beaconDetectService != null) {
            bindService(beaconDetectService, beaconDetectServiceConn, Context.BIND_AUTO_CREATE);
        }
        // Bluetooth is re-enabled only when auto-scan was on and the POI has the beacon prefix.
        if (isAutoScan && readyToUseBeacon) {
            BluetoothUtils.enableBluetooth();
        }
        // The switch is restored from isAutoScan after returning to the screen.
        autoMonitorBtn.setChecked(isAutoScan);

        bindService(turingService, turingServiceConn, Context.BIND_AUTO_CREATE);
        IntentFilter mediaButtonFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // On API 33 and later the flag form is used, and RECEIVER_EXPORTED lets media-button
        // broadcasts from outside the app reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mediaButtonBroadcastReceiver, mediaButtonFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mediaButtonBroadcastReceiver, mediaButtonFilter);
        }
        initFav();
    }

    /**
     * Unregisters the receiver registered in onResume and unbinds all three services. An exception
     * from any unbind is logged, not thrown, and unbinds after the one that throws in this block
     * are not attempted.
     */
    @Override
    public void onPause() {
        unregisterReceiver(mediaButtonBroadcastReceiver);
        try {
            unbindService(mediaServiceConn);
            if (beaconDetectServiceConn != null) {
                unbindService(beaconDetectServiceConn);
            }
            unbindService(turingServiceConn);
        } catch (Exception e) {
            FYLog.e(TAG, e);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The GPS scanner is released and dropped so location updates end with the activity.
        if (poiScan != null) {
            poiScan.onRelease();
            poiScan = null;
        }
        // Clearing the intents, connections and binders drops this screen's references to the
        // services once it is destroyed.
        mediaService = null;
        mediaServiceConn = null;
        mediaServiceBinder = null;
        beaconDetectService = null;
        beaconDetectServiceConn = null;
        beaconDetectServiceBinder = null;
        turingService = null;
        turingServiceConn = null;
        turingServiceBinder = null;
    }

    public void setTitleText(String title) {
        mTitleBarView.setTitleText(title);
    }

    /**
     * Subclasses define what a tap on a POI does.
     */
    public abstract void poiClick(Poi poi);

    /**
     * Turns ACTION_MEDIA_BUTTON broadcasts, for example from a Bluetooth remote, into a
     * recognition toggle. Only key-down events for next, previous, play and pause are handled;
     * other keys and key-up are ignored.
     */
    private BroadcastReceiver mediaButtonBroadcastReceiver = new BroadcastReceiver() {
        private static final String TAG = "AbstractMapActivity.mediaButtonBroadcastReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            FYLog.d(TAG, "-----------------------------------");
            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                // A broadcast without a KeyEvent extra is logged and ignored.
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event == null) {
                    FYLog.d(TAG, "KeyEvent为null");
                    return;
                } else {
                    FYLog.d(TAG, event.toString());
                    final int keyCode;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // 按下
                        keyCode = event.getKeyCode();
                        switch (keyCode) {
                            // 支持蓝牙遥控的部分按键
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                // The first press starts recognition after pausing audio and
                                // clearing old sessions; a press while listening stops it, and the
                                // result then arrives through onRecognizeResult.
                                if (turingServiceBinder == null) {
                                    break; // 语音服务尚未连接
                                }
                                if (turingServiceBinder.isListening()) {
                                    FYLog.d(TAG, "停止识别");
                                    showProgressDialog("正在识别");
                                    turingServiceBinder.stopRecognize();
                                } else {
                                    FYLog.d(TAG, "开始识别");
                                    if (mediaServiceBinder != null) {
                                        mediaServiceBinder.pause();
                                    }
                                    showProgressDialog("正在准备，请稍后");
                                    turingServiceBinder.cancleAll();
                                    turingServiceBinder.startRecognize();
                                }
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the same four media keys when they arrive as key events on this activity, using the
     * same start and stop toggle as the broadcast receiver.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FYLog.w(TAG, "按键按下--------" + event);
        boolean handleByService;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // If Turing is not connected yet, the key goes to the default handling instead of
                // being consumed.
                if (turingServiceBinder == null) { // 语音服务尚未连接
                    handleByService = super.onKeyDown(keyCode, event);
                    break;
                }
                if (turingServiceBinder.isListening()) {
                    showProgressDialog("正在识别");
                    turingServiceBinder.stopRecognize();
                } else {
                    if (mediaServiceBinder != null) {
                        mediaServiceBinder.pause();
                    }
                    showProgressDialog("正在准备，请稍后");
                    turingServiceBinder.cancleAll();
                    turingServiceBinder.startRecognize();
                }
                // Returning true marks the key as handled, so it is not passed to the default key
                // handling.
                handleByService = true;
                break;
            default:
                handleByService = super.onKeyDown(keyCode, event);
                break;
        }
        return handleByService;
    }
}
