/*
 * Hosts a three-tab home screen whose bottom buttons switch between a main, a shop and a settings
 * fragment in one container, hiding the inactive ones instead of removing them. A media service is
 * started in onCreate and stopped in onDestroy, an update check runs once at creation, and
 * location permissions are checked on resume when the inherited flag asks for it. Key presses go
 * first to the visible shop fragment, and back presses then fall to a two-press exit. Results
 * carrying the city-select request code are forwarded to the registered city-selection provider.
 */
package cn.dralalio.tujing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.dralalio.tujing.base.ActivityManager;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.cityselect.api.CitySelectListen;
import cn.dralalio.tujing.fragment.ListFragment;
import cn.dralalio.tujing.fragment.MainFragment;
import cn.dralalio.tujing.fragment.SettingFragment;
import cn.dralalio.tujing.fragment.ShopFragment;
import cn.dralalio.tujing.manager.ProviderManage;
import cn.dralalio.tujing.service.MediaService;
import cn.dralalio.tujing.update.SearchUpdate;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.PermissionsChecker;

import com.tourjing.huangmei.R;

import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    protected static final String TAG = "HomeActivity";

    /**
     * Root view used only for its window token when hiding the soft keyboard.
     */
    private RelativeLayout relativeLayout;

    private ImageButton mTujing;
    private ImageButton mShop;
    private ImageButton mSetting;

    /**
     * Each tab's fragment is created on its first selection and kept afterwards; null means it has
     * not been created yet or has not yet been found by tag.
     */
    private MainFragment mainFragment;
    private ShopFragment shopFragment;
    private SettingFragment settingFragment;

    /**
     * Kept so that onDestroy stops the same service intent that onCreate started.
     */
    private Intent mediaService;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findView();
        init();

        mediaService = new Intent(this, MediaService.class);
        startService(mediaService);
    }

    @Override
    protected void onDestroy() {
        stopService(mediaService);
        super.onDestroy();
    }

    private void findView() {
        mTujing = (ImageButton) findViewById(R.id.buttom_tujing);
        mShop = (ImageButton) findViewById(R.id.buttom_shop);
        mSetting = (ImageButton) findViewById(R.id.buttom_setting);
        relativeLayout = (RelativeLayout) findViewById(R.id.root_leadimage);
    }

    private void init() {
        // Tab 0 is selected before the listeners are attached, so the main fragment exists before
        // any click.
        setTabSelection(0);
        mTujing.setOnClickListener(this);
        mShop.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        // 更新检查
        update();
    }

    /**
     * Index 0 is main and 1 is shop; any other value falls through to settings, which is why
     * onClick passes 2 for that tab.
     */
    private void setTabSelection(int index) {
        FragmentManager manager = getSupportFragmentManager();
        // Tabs restored with the activity are found again by their tags.
        if (mainFragment == null) {
            mainFragment = (MainFragment) manager.findFragmentByTag("MainFragment");
        }
        if (shopFragment == null) {
            shopFragment = (ShopFragment) manager.findFragmentByTag("ShopFragment");
        }
        if (settingFragment == null) {
            settingFragment = (SettingFragment) manager.findFragmentByTag("SettingFragment");
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // Every existing tab is hidden first and then one is added or shown, which leaves exactly
        // one tab visible after the commit.
        hideFragments(transaction);

        switch (index) {
        case 0:
            if (mainFragment == null) {
                mainFragment = new MainFragment();
                // This tag must match the findFragmentByTag string above, or a recreated activity
                // would add a second copy.
                transaction.add(R.id.content, mainFragment, "MainFragment");
            } else {
                transaction.show(mainFragment);
            }
            hideKeyboard();
            break;
        case 1:
            if (shopFragment == null) {
                shopFragment = new ShopFragment();
                transaction.add(R.id.content, shopFragment, "ShopFragment");
            } else {
                transaction.show(shopFragment);
            }
            hideKeyboard();
            break;
        default:
            if (settingFragment == null) {
                settingFragment = new SettingFragment();
                transaction.add(R.id.content, settingFragment,
                        "SettingFragment");
            } else {
                transaction.show(settingFragment);
            }
            hideKeyboard();
            break;
        }
        // commit is asynchronous: the add or show takes effect when the manager runs the pending
        // transaction, not when this call returns.
        transaction.commit();
    }

    private void hideKeyboard() {
        try {
            // A failure here, such as a missing window token, is logged so the tab switch still
            // goes ahead.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(relativeLayout.getWindowToken(), 0);
        } catch (Exception e) {
            FYLog.e(TAG, e);
        }
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments that already exist are hidden; a null one has not been added yet.
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (shopFragment != null) {
            transaction.hide(shopFragment);
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNeedCheck) {
            checkPermissions(PermissionsChecker.LOC_PERMISSION);
        }
    }

    // 检查更新
    private void update() {
        SearchUpdate su = new SearchUpdate(this, false);
        su.update();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // The shop fragment, while it is the tab shown, gets the first chance at every key. The
        // double-press exit below applies only if it declines.
        if (shopFragment != null && shopFragment.isVisible()) {
            if (shopFragment.onKeyDown(keyCode)) {
                isHandled = true;
            }
        }
        // Back is consumed here whenever the shop fragment declined it, so super never receives a
        // back press.
        if (!isHandled && keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(); // 调用双击退出函数
            isHandled = true;
        }
        if (!isHandled) {
            // Keys other than back that the shop fragment declined fall through to the default
            // handling.
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    /**
     * Static, so every instance of this activity shares the pending-exit flag; it is true only
     * during the window after a first back press.
     */
    private static Boolean isExit = false;

    private void exitBy2Click() {
        // A first press sets the flag, shows the hint and schedules a reset in 2500 ms; a second
        // press inside that window finds the flag still true and exits. For example, presses at 0
        // and 1800 ms exit, while presses at 0 and 3000 ms each just show the hint.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            final Timer tExit = new Timer();
            // The timer runs on its own thread, clears the flag and then ends that thread. It cannot
            // cancel an exit that already happened.
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    tExit.cancel();
                }
            }, 2500); // 如果2.5秒内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // Exit is delegated to the ActivityManager singleton from the base package, not to
            // finish().
            ActivityManager activityManager = ActivityManager.getInstance();
            activityManager.AppExit();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case sets all three backgrounds so only the tapped button shows its selected icon,
        // then selects the matching tab index.
        int id = v.getId();
        switch (id) {
        case R.id.buttom_tujing:
            mTujing.setBackgroundResource(R.drawable.tab_icon_scenic_spot_selected);
            mShop.setBackgroundResource(R.drawable.tab_icon_souvenir_normal);
            mSetting.setBackgroundResource(R.drawable.tab_icon_mine_normal);
            setTabSelection(0);
            break;

        case R.id.buttom_shop:
            mTujing.setBackgroundResource(R.drawable.tab_icon_scenic_spot_normal);
            mShop.setBackgroundResource(R.drawable.tab_icon_souvenir_selected);
            mSetting.setBackgroundResource(R.drawable.tab_icon_mine_normal);
            setTabSelection(1);
            break;

        case R.id.buttom_setting:
            mTujing.setBackgroundResource(R.drawable.tab_icon_scenic_spot_normal);
            mShop.setBackgroundResource(R.drawable.tab_icon_souvenir_normal);
            mSetting.setBackgroundResource(R.drawable.tab_icon_mine_selected);
            setTabSelection(2);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // 城市选择返回码
        if (requestCode == ListFragment.REQUEST_CITY_SELECT && intent != null) {
            // Missing lat or lon extras read as 0.0, because getDouble defaults to that.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String cityId = bundle.getString("cityId");
                String cityName = bundle.getString("cityName");
                double cityLat = bundle.getDouble("lat");
                double cityLon = bundle.getDouble("lon");
                FYLog.d("MainFragment", "onActivityResult" + cityId);
                // An empty or missing cityId discards the whole result, even when the name and
                // coordinates are present.
                if (!TextUtils.isEmpty(cityId)) {
                    // The listener is looked up in the ProviderManage registry by the
                    // CitySelectListen class name; if nothing is registered under it, the pick is
                    // ignored.
                    CitySelectListen provider = ProviderManage
                            .getInstance().getProvider(
                                    CitySelectListen.class.getName());
                    if (provider != null) {
                        provider.getCityData(cityId, cityName, cityLat, cityLon);
                    }
                }
            }
        }
    }
}
