/*
 * Sets up process-wide services once, in Application.onCreate, which Android runs before any
 * activity. onCreate installs the crash handler, stores the application context in Utils, and
 * configures the shared ImageLoader. It then initialises TimeKey, share registration, the cache
 * directories and the speech SDK, and finally clears the cache on a background thread.
 * initImageLoader takes its disk cache folder from CacheFile.IMAGE_LOADER_CACHE, so image files
 * live under the same cache root that CacheFile manages. onTerminate drops the stored context
 * again.
 */
package cn.dralalio.tujing.app;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.multidex.MultiDexApplication;

import cn.dralalio.tujing.cache.CacheFile;
import cn.dralalio.tujing.share.ShareUtil;
import cn.dralalio.tujing.util.MyCrashHandler;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.utils.TimeKey;

import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tourjing.huangmei.R;

import java.io.File;

public class MyApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Set up before the other startup steps, so it is already in place while they run.
        MyCrashHandler crashHandler = MyCrashHandler.instance();
        crashHandler.init();
        // Static helpers read this context later; onTerminate sets it back to null.
        Utils.setContext(getApplicationContext());
        initImageLoader();
        TimeKey.install(getResources().getString(R.string.app_name), "user");
        ShareUtil.registerWXApp(getApplicationContext());
        CacheFile.initCacheDir();
        SpeechUtility.createUtility(MyApplication.this, "appid=" + AppConfig.XUNFEI_APPID);//科大讯飞
        // Clearing runs on its own thread so onCreate returns without waiting for it; it starts
        // only after initCacheDir has run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheFile.clearCache();
            }
        }).start();
    }

    private void initImageLoader() {
        // Loading, empty-URI and failed images all show the same light-gray fill; RGB_565 stores 2
        // bytes per pixel instead of 4, halving bitmap memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(getResources().getColor(R.color.light_gray)))
                .showImageForEmptyUri(new ColorDrawable(getResources().getColor(R.color.light_gray)))
                .showImageOnFail(new ColorDrawable(getResources().getColor(R.color.light_gray)))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .delayBeforeLoading(0).resetViewBeforeLoading(true)
                .build();
        //creates configuration for ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).memoryCacheExtraOptions(480, 800) // max width, max height
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))//5MB
                .diskCacheSize(50 * 1024 * 1024)//50Mb
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)  // 缓存的文件数量
                .diskCache(new UnlimitedDiskCache(new File(CacheFile.IMAGE_LOADER_CACHE)))
                .defaultDisplayImageOptions(options).imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connect and read timeout for image downloader
                .build();
        // The LRU memory cache holds 5 × 1024 × 1024 = 5,242,880 bytes, LIFO loads the most
        // recently requested images first, and downloads give up after 5 s connecting or 30 s
        // reading. ImageLoader is a process-wide singleton, so this init must come before any
        // image is displayed.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, not on real devices.
        Utils.setContext(null);
    }
}
