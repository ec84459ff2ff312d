/*
 * Static helpers shared across the app: a main-thread dispatcher and a thread pool, toasts,
 * version and unit conversion, and two SharedPreferences stores (a string cache and a record of
 * paid POIs). Also here are the pinyin-based POI search and image loading, conversion and saving.
 * Several helpers fall back to the context stored by setContext, so clearPayInfo, and toasts given
 * a null context, depend on setContext having run.
 */
package cn.dralalio.tujing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dralalio.tujing.bean.Poi;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class Utils {
    private static final String CACHE_PREFS = "string_cache";
    private static final String PAY_PREFS = "pay_info";

    /**
     * App-wide fallback context; until setContext runs, showToast with a null context does nothing
     * and clearPayInfo has no context to use.
     */
    private static Context context;
    /**
     * Cached pool: idle threads are reused and new ones are created without a fixed limit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Executor getExecutor() {
        return executor;
    }

    public static void runOnMain(Runnable r) {
        // Runs inline when already on the main thread, so the runnable finishes before this
        // returns; otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public static void runOnMain(Runnable r, long delayMillis) {
        // Always posts, even from the main thread, because a delay is needed.
        mainHandler.postDelayed(r, delayMillis);
    }

    public static void showToast(final Context ctx, final String msg, final int duration) {
        // Falls back to the stored app context; with neither context the toast is dropped.
        final Context c = ctx != null ? ctx : context;
        if (c == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(c, msg, duration).show();
            }
        });
    }

    public static void NetErrorToastShow(Context ctx) {
        showToast(ctx, "网络连接失败，请检查网络", Toast.LENGTH_SHORT);
    }

    public static String inputStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // The whole stream is decoded as UTF-8 at once, so multi-byte characters split across 4 KB
        // reads stay intact. The stream is read to its end but not closed here.
        return out.toString("UTF-8");
    }

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getVersion(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            FYLog.e(e);
            // Returns an empty string when the package info cannot be read.
            return "";
        }
    }

    /**
     * Compares dotted version numbers part by part: 1 when a is newer, -1 when b is newer, else 0.
     */
    public static int compareVersion(String a, String b) {
        // split takes a regex, hence the escaped dot.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Missing parts count as 0, so '1.2' equals '1.2.0'. '1.10' against '1.9' compares 10 with
        // 9 and returns 1.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parseIntSafe(pa[i]) : 0;
            int vb = i < pb.length ? parseIntSafe(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }

    private static int parseIntSafe(String s) {
        try {
            // A non-numeric part such as '3-beta' becomes 0 instead of throwing.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isDebuggable(Context ctx) {
        return FYLog.isDebuggable(ctx);
    }

    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- string cache, keyed by request URL ----

    public static String getStringFromCache(Context ctx, String key) {
        // Returns null when the key has never been stored.
        return ctx.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putStringToCache(Context ctx, String key, String value) {
        // apply writes to disk asynchronously, but a read right after still sees the new value.
        ctx.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void removeCache(Context ctx, String key) {
        ctx.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    // ---- paid-POI record ----

    /**
     * True when the POI's audio must be paid for: it is not free and no paid order is recorded.
     */
    public static boolean isNeedPay(Context ctx, String poiId, boolean forFree) {
        // A free POI never needs payment, whatever is recorded.
        if (forFree) {
            return false;
        }
        // Without an id nothing can be looked up, so payment is required.
        if (TextUtils.isEmpty(poiId)) {
            return true;
        }
        return !ctx.getSharedPreferences(PAY_PREFS, Context.MODE_PRIVATE).getBoolean(poiId, false);
    }

    public static void setPay(Context ctx, String poiId) {
        // commit writes synchronously, so the record is stored before this returns, unlike the
        // cache's apply.
        ctx.getSharedPreferences(PAY_PREFS, Context.MODE_PRIVATE).edit().putBoolean(poiId, true).commit();
    }

    public static void clearPayInfo() {
        // Clears every paid record at once, using the stored app context rather than a parameter.
        context.getSharedPreferences(PAY_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    // ---- search ----

    /**
     * Filters POIs by a pinyin query: name first, then address; short queries also match as
     * initials ("a-b" becomes "A[*+a-z]*B").
     */
    public static List<Poi> pinyinSearch(String pinyin, List<Poi> pois) {
        List<Poi> result = new ArrayList<Poi>();
        if (TextUtils.isEmpty(pinyin) || pois == null) {
            return result;
        }
        // Builds a dash-separated form, so 'hm' becomes 'h-m', for the initials pattern in
        // pinyinContains.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pinyin.length(); i++) {
            sb.append(pinyin.charAt(i));
            if (i != pinyin.length() - 1) {
                sb.append("-");
            }
        }
        String dashed = sb.toString();
        for (Poi poi : pois) {
            // Names and addresses are converted for every POI on every call; a POI is added once
            // even if both match.
            if (pinyinContains(dashed, StringHelper.getPingYin(poi.getPoiName()), pinyin)
                    || pinyinContains(dashed, StringHelper.getPingYin(poi.getPoiAddress()), pinyin)) {
                result.add(poi);
            }
        }
        return result;
    }

    private static boolean pinyinContains(String dashed, String text, String query) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Initials matching applies only to queries under six letters; longer queries use only the
        // substring test.
        if (query.length() < 6) {
            StringBuilder sb = new StringBuilder();
            // Upper-cased because getPingYin capitalises each syllable: 'hm' gives H[*+a-z]*M,
            // which finds 'HuangMei'. The gap allows only lowercase letters, '*' and '+', so it
            // cannot skip past another capital.
            for (String part : dashed.toUpperCase(Locale.CHINA).split("-", -1)) {
                if (sb.length() > 0) {
                    sb.append("[*+a-z]*");
                }
                // Pattern.quote keeps query characters such as '.' or '(' literal.
                sb.append(Pattern.quote(part));
            }
            if (Pattern.compile(sb.toString()).matcher(text).find()) {
                return true;
            }
        }
        // Fallback: with the dashes removed this is the original query, matched case-insensitively
        // anywhere, so 'huang' finds 'HuangMei'.
        return Pattern.compile(Pattern.quote(dashed.replace("-", "")), Pattern.CASE_INSENSITIVE)
                .matcher(text).find();
    }

    /**
     * City names longer than four characters are cut to three and an ellipsis.
     */
    public static CharSequence handleLongCityName(String name) {
        if (name != null && name.length() > 4) {
            // 'ABCDE' becomes 'ABC…'; null and names of four characters or fewer are returned
            // unchanged.
            return name.substring(0, 3) + "…";
        }
        return name;
    }

    // ---- images ----

    public static void loadImage(ImageView view, String url) {
        ImageLoader.getInstance().displayImage(url, view);
    }

    public static void loadImage(ImageAware view, String url) {
        ImageLoader.getInstance().displayImage(url, view);
    }

    public static void loadImage(String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, listener);
    }

    public static void loadImageAsCircle(ImageView view, int resId) {
        // decodeResource returns null for non-bitmap resources such as XML drawables; those are
        // set as they are, without rounding.
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resId);
        if (bitmap == null) {
            view.setImageResource(resId);
            return;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
        drawable.setCircular(true);
        view.setImageDrawable(drawable);
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable yields its bitmap directly; anything else is drawn into a new
            // ARGB_8888 bitmap.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1, and clamping to at least 1 keeps
        // createBitmap from getting a zero or negative size.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static InputStream Bitmap2IS(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static boolean isImage(String url) {
        if (url == null) {
            return false;
        }
        // Only the path's extension counts: the query string is cut off and case is ignored, so
        // 'A.JPG?w=100' is an image, while a '#fragment' after the extension is not.
        String path = url.toLowerCase(Locale.US);
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")
                || path.endsWith(".gif") || path.endsWith(".webp") || path.endsWith(".bmp");
    }

    /**
     * Saves the bitmap as a JPEG in the public pictures folder and tells the media scanner.
     */
    public static void saveImageToSDCard(Context ctx, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A timestamped name keeps repeated saves from overwriting each other.
        File file = new File(dir, "tujing_" + System.currentTimeMillis() + ".jpg");
        try {
            // The result of mkdirs is ignored; a missing folder surfaces as an IOException when
            // the stream below is opened.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // finally closes the stream even if compression throws.
                out.close();
            }
            // The broadcast lets the media scanner index the new file right away.
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            showToast(ctx, "图片已保存到" + file.getAbsolutePath(), Toast.LENGTH_SHORT);
        } catch (IOException e) {
            FYLog.e(e);
            showToast(ctx, "图片保存失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Saves once the image loader delivers the bitmap; a failed load only shows a toast.
     */
    public static void saveImg(String url, final Activity activity) {
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                saveImageToSDCard(activity, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showToast(activity, "图片保存失败", Toast.LENGTH_SHORT);
            }
        });
    }

    public static void share(Context ctx, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, subject);
        // A non-activity context needs NEW_TASK to start the chooser.
        if (!(ctx instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(chooser);
    }
}
