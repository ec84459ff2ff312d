package cn.dralalio.tujing.app;

import com.tourjing.huangmei.R;

public class XiaoFengApp implements App{
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    @Override
    public int getLauncherLogo() {
        return R.drawable.splash;
    }

    @Override
    public String getAboutSite() {
        // Empty string rather than null, so callers can use it without a null check.
        return "";
    }

    @Override
    public String getAboutCopyright() {
        return "Copyright © 2018 Sample Tech Inc. 保留所有权利";
    }

    @Override
    public String getQQShareID() {
        return QQ_APP_ID;
    }

    @Override
    public String getWeiXinShareId() {
        return WX_APP_ID;
    }

    @Override
    public boolean canUpdate() {
        return  true;
    }
}
