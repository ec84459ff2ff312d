/*
 * Developer screen for checking location. A button tap starts an AMap high-accuracy location
 * request. On success, a dialog shows the latitude, longitude and accuracy. If the user confirms
 * and has typed a place name, that name and the reading are added to a running text log kept in
 * the cache under TAG, and the whole log is shared. On failure, a toast shows the error code and
 * text.
 */
package cn.dralalio.tujing.devtool;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.util.Utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tourjing.huangmei.R;

public class DevToolActivity extends BaseActivity {
    /**
     * Used both as the log tag and as the cache key for the collected readings, so changing it
     * starts a new, empty log.
     */
    private static final String TAG = "DevToolActivity";
    private Button locBtn;
    private EditText editText;
    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_layout);
        locBtn = (Button) findViewById(R.id.bt_loc);
        editText = (EditText) findViewById(R.id.ed_loc);

        locBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("正在定位中", Toast.LENGTH_LONG);
                // A new client and listener are created on every tap; the previous one is ended
                // first.
                if (mlocationClient != null) mlocationClient.onDestroy();
                mlocationClient = new AMapLocationClient( DevToolActivity.this);
//初始化定位参数
                mLocationOption = new AMapLocationClientOption();
//设置定位监听
                mlocationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation amapLocation) {
                        // Error code 0 means the fix succeeded; any other code goes to the toast
                        // branch below.
                        if (amapLocation != null) {
                            if (amapLocation.getErrorCode() == 0) {
                                //可在其中解析amapLocation获取相应内容。
                                final String msg = "getLatitude:" + amapLocation.getLatitude() + " getLongitude" + amapLocation.getLongitude() + " getAccuracy: " + amapLocation.getAccuracy();
                                DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A blank place name only shows a toast; nothing is cached
                                        // or shared.
                                        if (TextUtils.isEmpty(editText.getText())) {
                                            toast("请输入保存地点名称", Toast.LENGTH_LONG);
                                        } else {
                                            String temp = Utils.getStringFromCache(context, TAG);
                                            if (TextUtils.isEmpty(temp)) temp = "";
                                            // Each save appends a record that starts with "*****".
                                            // For example, an empty log and the name "Gate" give
                                            // "*****Gate getLatitude:...", and the next save adds
                                            // another "*****" record after it.
                                            temp = temp + "*****" + editText.getText().toString() +
                                                    " " + msg;
                                            Utils.putStringToCache(context, TAG, temp);
                                            // Shares the full log so far, not only the newest
                                            // record.
                                            Utils.share(context, "测试数据", temp);
                                        }
                                    }
                                };
                                // Cancelling does nothing beyond closing the dialog, so the
                                // reading is not kept.
                                DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                };
                                // The dialog is shown before stopLocation; after a success, the
                                // client stops sending updates.
                                alert("定位结果", msg, "保存结果并分享", yes, "取消报错", no);
                                //停止定位
                                mlocationClient.stopLocation();
                            } else {
                                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                                toast("location Error, ErrCode:"
                                        + amapLocation.getErrorCode() + ", errInfo:"
                                        + amapLocation.getErrorInfo(), Toast.LENGTH_LONG);
                            }
                        }
                    }
                });
//设置为高精度定位模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//设置定位参数
                mlocationClient.setLocationOption(mLocationOption);


                // The fix arrives later through the listener set above, not as a return value
                // here.
                mlocationClient.startLocation();

            }
        });


    }

    @Override
    protected void onDestroy() {
        // A fix still pending when the screen goes is not wanted any more.
        if (mlocationClient != null) mlocationClient.onDestroy();
        super.onDestroy();
    }
}
