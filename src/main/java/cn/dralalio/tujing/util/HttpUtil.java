/*
 * Builds the app's endpoint URLs from system properties with built-in defaults, and performs HTTP
 * calls through one shared OkHttp client that stores cookies in a PersistentCookieStore.
 * getHttpResult and postHttpResult block the calling thread and return the raw Response, or null
 * when any exception is thrown. The other request methods enqueue a call and parse the body with
 * fastjson through parse. They then hand the outcome to a CommonResultCallback or
 * JsonResultCallback on the main thread via Utils.runOnMain. A CommonResult counts as success only
 * when its errCode equals SUCCESS, ignoring case; any other code, or a body that fails to parse,
 * goes to onFailure.
 */
package cn.dralalio.tujing.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.cookie.PersistentCookieStore;
import cn.dralalio.tujing.model.common.CommonResult;
import cn.dralalio.tujing.model.json.JsonResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static, so callers use the class directly and all requests share one client and
 * one cookie store.
 */
public class HttpUtil
{
    public static final String TAG = "HttpUtil";

    /**
     * Read once, when the class is initialised, from the system property tujing.server, falling
     * back to the default when it is unset. Every SERVER_IP-based constant below is concatenated
     * at the same moment, so setting the property later changes none of them.
     */
    public static final String SERVER_IP = System.getProperty("tujing.server", "http://203.0.113.10:8081");
    /**
     * Base for icons, detail pages and the static JSON files; it is resolved once at class
     * initialisation, like SERVER_IP.
     */
    public static final String IMG_IP = System.getProperty("tujing.img", "http://203.0.113.10");
    /**
     * Base used only by getAudioUrl in this class.
     */
    public static final String MEDIA_IP = System.getProperty("tujing.media", "http://203.0.113.10");

    /**
     * Evaluated when HttpUtil is first loaded, so Utils.getContext() must already be usable by
     * then. The value is appended as the packageName query to the city, scenic-spot and all-POI
     * URLs.
     */
    public static final String PACKAGE_NAME = Utils.getPackageName(Utils.getContext());

    public static final String GET_UPDATE_APP = SERVER_IP + "/portal/api/app/newest.do";
    // 原始图片地址
    public static String getIconUrl(long poiId)
    {
        // Builds the path from the id alone, with no request made. For example, poiId 42 gives
        // IMG_IP + "/files/42/icon/icon_0.jpg".
        return IMG_IP + "/files/" + poiId + "/icon/icon_0.jpg";
    }
    
    // 原始详情地址
    public static String getDetailUrl(long poiId)
    {
        // Same layout as the icon path. Id 42 maps to "/files/42/detail/detail.html" on the image
        // host.
        return IMG_IP + "/files/" + poiId + "/detail/detail.html";
    }

    // 分享详情地址
    public static String getShareDetailUrl(long poiId)
    {
        // Unlike the constants, this reads tujing.share on every call, so a property change takes
        // effect immediately. Id 42 gives base + "/share/42/share_6.html".
        return System.getProperty("tujing.share", "http://share.example") + "/share/" + poiId + "/share_6.html";
    }
    
    // 原始音频地址
    public static String getAudioUrl(long poiId)
    {
        // Served from MEDIA_IP, not IMG_IP, so audio can live on its own host. Id 42 gives
        // "/files/42/audio/audio_M.mp3".
        return MEDIA_IP + "/files/" + poiId + "/audio/audio_M.mp3";
    }

    // 获取城市列表
    public static final String GET_CITY = SERVER_IP + "/portal/api/poi/cities.do?packageName=" + PACKAGE_NAME;
    // 获取景区列表
    public static final String GET_SS_LIST = SERVER_IP + "/portal/api/poi/scenicspots.do?packageName=" + PACKAGE_NAME;
    /**
     * Carries no query string, unlike the list URLs above, so callers must add their own
     * parameters.
     */
    public static final String SEARCH_POI = SERVER_IP + "/portal/api/poi/search.do";
    public static final String GET_ALL_POI_LIST = SERVER_IP + "/portal/api/poi/allpois.do?packageName=" + PACKAGE_NAME;
    /**
     * Private because getPoi is its only user here; that method posts the id as a form field
     * rather than in the query.
     */
    private static final String GET_POI = SERVER_IP + "/portal/api/poi/poi.do";
    public static final String GET_FLOORS = SERVER_IP + "/portal/api/poi/floors.do";
    public static final String GET_MAP_DETAIL = SERVER_IP + "/portal/api/poi/map.do";
    public static final String GET_POINTS = SERVER_IP + "/portal/api/poi/points.do";
    public static final String GET_INTER = SERVER_IP + "/portal/api/app/inter.do";

    public static final String REGISTER = SERVER_IP + "/portal/api/user/register.do"; //注册用户
    public static final String RESET_PW = SERVER_IP + "/portal/api/user/resetPW.do"; //重置用户密码
    public static final String LOGIN = SERVER_IP + "/portal/api/user/login.do"; //用户登录
    public static final String LOGIN_REG = SERVER_IP + "/portal/api/user/loginOrReg.do";
    public static final String LOGOUT = SERVER_IP + "/portal/api/user/logout.do"; //用户退出
    public static final String USER_UPDATE = SERVER_IP + "/portal/api/user/update.do"; //设置用户信息

    public static final String IS_FAV = SERVER_IP + "/portal/api/fav/isFav.do";
    public static final String ADD_FAV = SERVER_IP + "/portal/api/fav/add.do";
    public static final String GET_FAV_LIST = SERVER_IP + "/portal/api/fav/list.do"; //获得收藏列表
    public static final String DEL_FAV = SERVER_IP + "/portal/api/fav/del.do"; //删除收藏

    public static final String VERIFY_CDKEY = SERVER_IP + "/portal/api/cdkey/verify.do"; //验证卡券
    public static final String USE_CDKEY = SERVER_IP + "/portal/api/cdkey/use.do"; //使用卡券
    public static final String GET_CODE = SERVER_IP + "/portal/api/user/code.do"; //获取验证码
    public static final String GET_SCOPE_BY_SS_ID = SERVER_IP + "/portal/api/poi/scopes.do"; //根据景区id获得子景区

    public static final String GET_POI_ORDER = SERVER_IP + "/portal/api/order/getOrder.do";
    public static final String GET_ORDERS = SERVER_IP + "/portal/api/order/orders.do";
    public static final String ORDER_STATE = SERVER_IP + "/portal/api/order/orderState.do"; // 订单评价状态

    public static final String FEEDBACK = SERVER_IP + "/portal/api/feedback/submit.do"; // 反馈
    public static final String GET_MSGS = SERVER_IP + "/portal/api/msg/list.do"; // 获取消息列表
    public static final String GET_MSG_DETAIL = SERVER_IP + "/portal/api/msg/detail.do"; // 获取消息详情

    /**
     * Sits under /api rather than /portal/api like the other server endpoints.
     */
    public static final String ORDER_ADD = SERVER_IP + "/api/order_add.do";

    /**
     * These static files are served from the image host rather than the API server.
     */
    public static final String JSON_GONGJIAO = IMG_IP + "/json/gongjiao.json"; //公共交通
    public static final String JSON_QICHEZHAN = IMG_IP + "/json/qichezhan.json"; //汽车站
    public static final String JSON_HUOCHEZHAN = IMG_IP + "/json/huochezhan.json"; //火车站
    public static final String JSON_YINHANG = IMG_IP + "/json/yinhang.json"; //银行
    public static final String JSON_YIYUAN = IMG_IP + "/json/yiyuan.json"; //医院
    public static final String JSON_WEISHENGYUAN = IMG_IP + "/json/weishengyuan.json"; //卫生院
    public static final String JSON_SHANGCHAO = IMG_IP + "/json/shangchao.json"; //商超
    public static final String JSON_NONGJIALE = IMG_IP + "/json/nongjiale.json"; //农家乐
    public static final String JSON_LVXINGSHE = IMG_IP + "/json/lvxingshe.json"; //旅行社
    public static final String JSON_JIUDIAN = IMG_IP + "/json/jiudian.json"; //酒店
    public static final String JSON_XINGZHENG = IMG_IP + "/json/xingzheng.json"; //行政机关
    public static final String JSON_VR = IMG_IP + "/json/vr.json"; //vr

    /**
     * Same per-POI folder as getIconUrl, but names the 720x300 variant. For id 7 the result is
     * "/files/7/icon/icon_720_300.jpg".
     */
    public static String getIcon_720_300(long poiId)
    {
        return IMG_IP + "/files/" + poiId + "/icon/icon_720_300.jpg";
    }

    /**
     * Resolves to exactly the same URL as GET_INTER.
     */
    public static final String PROMOTION_STATE = SERVER_IP + "/portal/api/app/inter.do";
    public static final String PROMOTION_URL = SERVER_IP + "/promotion/index.html";
    public static final String VR_SS = "http://720yun.com/t/5d9jtgwytf6";

    // 商城服务器地址
    public static final String SHOP_SERVER_HOST = System.getProperty("tujing.shop", "http://shop.mall.example");
    /**
     * The shop pages sit on a separate host taken from the tujing.shop property. Their paths are
     * appended to that host once, at class initialisation.
     */
    public static final String SHOP_HOME = SHOP_SERVER_HOST + "/wap.jhtml";
    public static final String SHOP_LOGIN_TOUCH = SHOP_SERVER_HOST + "/wap/login/touch.jhtml";
    public static final String SHOP_MEMBER = SHOP_SERVER_HOST + "/wap/member.jhtml";
    public static final String SHOP_CART = SHOP_SERVER_HOST + "/wap/cart/list.jhtml";
    public static final String SHOP_GET_ORDER = SHOP_SERVER_HOST + "/wap/payment/getOrder.jhtml";
    
    
    /**
     * Marked volatile so that a thread reading it outside the lock sees either null or the fully
     * configured client. Without volatile, the double-checked locking below could publish a client
     * before its setters take effect.
     */
    public static volatile OkHttpClient okHttpClient = null;
    // 单例方法
    public static OkHttpClient getOkHttpClientInstance()
    {
        // The unlocked check keeps the common path, where the client already exists, free of
        // synchronisation.
        if(okHttpClient == null)
        {
            synchronized (HttpUtil.class)
            {
                // The second check, made under the class lock, stops two threads that both saw
                // null from each building a client with its own cookie manager.
                if(okHttpClient == null)
                {
                    OkHttpClient client = new OkHttpClient();
                    // ACCEPT_ALL keeps every cookie that responses set. Later requests through
                    // this client then send those cookies back automatically, which is why every
                    // request method here must go through this one instance.
                    client.setCookieHandler(
                            new CookieManager(
                                    new PersistentCookieStore(Utils.getContext()),
                                    CookiePolicy.ACCEPT_ALL//自动保存cookie
                            )
                    );
                    // Each phase gets 10 seconds. A stall longer than that surfaces as an
                    // IOException: onFailure in the async methods, or a null result in the
                    // blocking ones.
                    client.setConnectTimeout(10, TimeUnit.SECONDS); //连接超时
                    client.setWriteTimeout(10, TimeUnit.SECONDS); //写入超时
                    client.setReadTimeout(10, TimeUnit.SECONDS); //读取超时
                    // The field is assigned only after configuration, so other threads never
                    // observe a client without its cookie handler or timeouts.
                    okHttpClient = client; // 配置完成后才给其他线程看到
                }
            }
        }
        return okHttpClient;
    }

    // 使用Get方式获取数据返回
    public static Response getHttpResult(final String url)
    {
        // Stays null if building or executing the request throws, so callers must check for null
        // before reading the body.
        Response res = null;

        try
        {
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Call call = getOkHttpClientInstance().newCall(request);
            // execute() blocks until the response headers arrive. On Android's main thread it
            // throws NetworkOnMainThreadException, which the catch below turns into a null result.
            res = call.execute();
        }
        catch(Exception e)
        {
            // The catch covers every exception, including the IllegalArgumentException that
            // Request.Builder.url throws for a malformed URL, and only logs it.
            FYLog.e(TAG, e);
        }

        return res;
    }

    // 使用post提交获取数据返回
    public static Response postHttpResult(Context context, String actionUrl, HashMap<String, Object> paramsMap)
    {
        // Delegates with a null cookie string, so no explicit Cookie header is added.
        return postHttpResult(context, actionUrl, paramsMap, null);
    }

    // 使用post提交获取数据返回
    public static Response postHttpResult(Context context, String actionUrl, HashMap<String, Object> paramsMap, String cookieStr)
    {
        Response res = null;

        try
        {
            // Declaring a form body lets the server read the pairs built below as ordinary form
            // fields.
            MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
            StringBuilder tempParams = new StringBuilder();
            // pos counts the pairs written so far and decides whether the next pair is preceded by
            // an ampersand.
            int pos = 0;

            if(paramsMap != null)
            {
                // HashMap iteration order is unspecified, so the order of pairs in the body can
                // differ between calls. Servers that read fields by name are unaffected.
                for(String key : paramsMap.keySet())
                {
                    if(pos > 0) tempParams.append("&");

                    // String values are URL-encoded as UTF-8. For example, "a b" becomes "a+b" and
                    // "x&y" becomes "x%26y". Keys are written as given, without encoding.
                    if(paramsMap.get(key) != null && paramsMap.get(key) instanceof String)
                    {
                        tempParams.append(String.format("%s=%s", key, URLEncoder.encode((String) paramsMap.get(key), "utf-8")));
                        pos++;
                    }
                    else if(paramsMap.get(key) != null && paramsMap.get(key) instanceof Integer)
                    {
                        tempParams.append(String.format("%s=%s", key, paramsMap.get(key)));
                        pos++;
                    }
                }
            }

            String params = tempParams.toString();
            // An empty or null map still produces a POST with an empty body.
            RequestBody body = RequestBody.create(MEDIA_TYPE_FORM, params);
            // addHeaders supplies the platform and version headers before the URL and body are
            // set.
            Request.Builder builder = addHeaders(context).url(actionUrl).post(body);
            // The header is added only for a non-empty string; both null and "" send no explicit
            // Cookie header.
            if(!TextUtils.isEmpty(cookieStr))
                builder.addHeader("Cookie", cookieStr);
            Request request = builder.build();
            Call call = getOkHttpClientInstance().newCall(request);
            res = call.execute();
        }
        catch(Exception e)
        {
            FYLog.e(TAG, e);
        }

        return res;
    }

    /**
     * Tags requests with the client platform and the app version from Utils.getVersion. Within
     * this class only postHttpResult uses it; the asynchronous methods build their requests
     * without these headers.
     */
    public static Request.Builder addHeaders(Context context)
    {
        return new Request.Builder()
                .addHeader("platform", "android")
                .addHeader("version", Utils.getVersion(context));
    }

    // 解析返回的JSON；空内容或不是JSON（如服务器的错误页）时为null
    public static <T> T parse(String string, TypeReference<T> type)
    {
        try
        {
            // The anonymous TypeReference carries the full generic type, so fastjson builds nested
            // objects such as CommonResult<List<Poi>>. Only JSONException is caught; callers treat
            // a null result as a failed parse.
            return JSON.parseObject(string, type);
        }
        catch(JSONException e)
        {
            FYLog.e(TAG, e);
            return null;
        }
    }

    /**
     * Fetches a JSON array with GET and delivers it as a list of JsonResult. The HTTP status is
     * not checked, so onSuccess receives null when the body is empty or is not valid JSON.
     */
    public static void getJson(final String url, final JsonResultCallback callback)
    {
        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = getOkHttpClientInstance().newCall(request);
        // enqueue returns at once and OkHttp runs the callback on its own dispatcher thread. Each
        // branch therefore re-posts to the main thread before touching the caller's callback,
        // which may update views.
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(final Request request, final IOException e)
            {
                FYLog.e("请求JSON出错", e);
                Utils.runOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                // The body is read here on the background thread, because string() performs
                // network IO and would be illegal on the main thread.
                String string = response.body().string();
                final ArrayList<JsonResult> results = parse(string, new TypeReference<ArrayList<JsonResult>>() { });

                Utils.runOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onSuccess(results);
                    }
                });
            }
        });
    }

    // 使用Post提交数据返回后 更新主界面信息
    public static abstract class CommonResultCallback<T>
    {
        public abstract void onSuccess(CommonResult<T> result);

        public void onFailure(Request request, IOException e)
        {
            // Shows the exception message in a short toast. Because callers reach it through
            // runOnMain, the toast is created on the main thread as Android requires.
            Utils.showToast(Utils.getContext(), "请求出错：" + e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    // JSON请求结果回调
    public static abstract class JsonResultCallback
    {
        public abstract void onSuccess(List<JsonResult> result);

        public void onFailure(Request request, IOException e)
        {
            Utils.showToast(Utils.getContext(), "请求出错：" + e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 更新用户信息
     */
    public static void updateUserInfo(
            int userId,
            String touxiang,
            String nicheng,
            String xingbie,
            String gexingqianming,
            final CommonResultCallback<String> callback)
    {
        // userId is always sent first, so every optional pair can safely begin with an ampersand.
        // Blank fields, whether null, empty or whitespace, are left out of the body entirely.
        StringBuilder sb = new StringBuilder();

        sb.append("userId=").append(userId);
        if(StringUtils.isNotBlank(touxiang))
            sb.append("&touxiang=").append(Uri.encode(touxiang));
        if(StringUtils.isNotBlank(nicheng))
            sb.append("&nicheng=").append(Uri.encode(nicheng));
        if(StringUtils.isNotBlank(xingbie))
            sb.append("&xingbie=").append(Uri.encode(xingbie));
        if(StringUtils.isNotBlank(gexingqianming))
            sb.append("&gexingqianming=").append(Uri.encode(gexingqianming));

        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                sb.toString()
        );

        // Built without addHeaders, so this request lacks the platform and version headers that
        // postHttpResult sends; only cookies from the shared client go along.
        Request request = new Request.Builder()
                .url(USER_UPDATE)
                .post(requestBody)
                .build();

        Call call = getOkHttpClientInstance().newCall(request);
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(final Request request, final IOException e)
            {
                FYLog.e("更新用户信息出错", e);
                Utils.runOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                String string = response.body().string();
                final CommonResult<String> results = parse(string, new TypeReference<CommonResult<String>>() { });

                // Success needs both a parsed body and errCode SUCCESS in any letter case, for
                // example "success". A null errCode fails the test without throwing, because the
                // constant is the receiver.
                if(results != null && "SUCCESS".equalsIgnoreCase(results.getErrCode()))
                {
                    Utils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onSuccess(results);
                        }
                    });
                }
                else
                {
                    Utils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // results is captured as final, so the same null check seen on the
                            // background thread decides the message here. A null results falls
                            // back to the fixed text instead of throwing.
                            callback.onFailure(null, new IOException(results != null ? results.getErrMsg() : "服务器返回数据有误"));
                        }
                    });
                }
            }
        });
    }

    /**
     * 提交反馈信息
     */
    public static void feedback(
            int userId,
            String phoneNum,
            String content,
            final CommonResultCallback<String> callback)
    {
        // Follows updateUserInfo's pattern. userId is always present, and a blank phone number or
        // content is omitted rather than sent empty.
        StringBuilder sb = new StringBuilder();

        sb.append("userId=").append(userId);
        if(StringUtils.isNotBlank(phoneNum))
            sb.append("&phoneNum=").append(Uri.encode(phoneNum));
        if(StringUtils.isNotBlank(content))
            sb.append("&content=").append(Uri.encode(content));

        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                sb.toString()
        );

        Request request = new Request.Builder()
                .url(FEEDBACK)
                .post(requestBody)
                .build();

        Call call = getOkHttpClientInstance().newCall(request);
        // The response handling matches updateUserInfo: parse, check errCode, then call onSuccess
        // or onFailure on the main thread.
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(final Request request, final IOException e)
            {
                FYLog.e("提交反馈出错", e);
                Utils.runOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                String string = response.body().string();
                final CommonResult<String> results = parse(string, new TypeReference<CommonResult<String>>() { });

                if(results != null && "SUCCESS".equalsIgnoreCase(results.getErrCode()))
                {
                    Utils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onSuccess(results);
                        }
                    });
                }
                else
                {
                    Utils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onFailure(null, new IOException(results != null ? results.getErrMsg() : "服务器返回数据有误"));
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取所有景区列表
     */
    public static void getSsList(final CommonResultCallback<List<Poi>> callback)
    {
        // A plain GET; the package name already sits in the GET_SS_LIST query string, so no body
        // is needed.
        Request request = new Request.Builder()
                .url(GET_SS_LIST)
                .get()
                .build();

        Call call = getOkHttpClientInstance().newCall(request);
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(final Request request, final IOException e)
            {
                FYLog.e("获取景区列表出错", e);
                Utils.runOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                String string = response.body().string();
                // The parsed list holds Poi objects that the main-thread step below post-processes
                // before delivery.
                final CommonResult<List<Poi>> results = parse(string, new TypeReference<CommonResult<List<Poi>>>() { });

                if(results != null && "SUCCESS".equalsIgnoreCase(results.getErrCode()))
                {
                    Utils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Each POI goes through PoiUtils.dealWithPoi on the main thread before
                            // onSuccess runs, so the callback sees processed entries. A null list
                            // skips that step and still reaches onSuccess.
                            List<Poi> pois = results.getResult();
                            if(pois != null)
                            {
                                for(Poi poi : pois)
                                {
                                    // 处理POI信息
                                    PoiUtils.dealWithPoi(poi);
                                }
                            }
                            callback.onSuccess(results);
                        }
                    });
                }
                else
                {
                    Utils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onFailure(null, new IOException(results != null ? results.getErrMsg() : "服务器返回数据有误"));
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取POI信息
     */
    public static void getPoi(
            final long poiId,
            final CommonResultCallback<Poi> callback)
    {
        // The only form field is the id, sent unencoded because a long has no characters needing
        // escape. For example, 42 becomes "id=42".
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                "id=" + poiId
        );

        Request request = new Request.Builder()
                .url(GET_POI)
                .post(requestBody)
                .build();

        Call call = getOkHttpClientInstance().newCall(request);
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(final Request request, final IOException e)
            {
                FYLog.e("获取信息出错", e);
                Utils.runOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                String string = response.body().string();
                final CommonResult<Poi> results = parse(string, new TypeReference<CommonResult<Poi>>() { });

                if(results != null && "SUCCESS".equalsIgnoreCase(results.getErrCode()))
                {
                    Utils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The single POI is processed by PoiUtils.dealWithPoi before the
                            // callback, matching what getSsList does for each entry of its list.
                            Poi poi = results.getResult();
                            // 处理POI信息
                            PoiUtils.dealWithPoi(poi);
                            callback.onSuccess(results);
                        }
                    });
                }
                else
                {
                    Utils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onFailure(null, new IOException(results != null ? results.getErrMsg() : "服务器返回数据有误"));
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取所有子景区列表
     */
    public static void getScopes(long ssId, final CommonResultCallback<List<Poi>> callback)
    {
        // Posts "ssId=" plus the parent scenic spot's id, for example "ssId=5", to
        // GET_SCOPE_BY_SS_ID.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                "ssId=" + ssId
        );

        Request request = new Request.Builder()
                .url(GET_SCOPE_BY_SS_ID)
                .post(requestBody)
                .build();

        Call call = getOkHttpClientInstance().newCall(request);
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(final Request request, final IOException e)
            {
                FYLog.e("获取信息出错", e);
                Utils.runOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                String string = response.body().string();
                final CommonResult<List<Poi>> results = parse(string, new TypeReference<CommonResult<List<Poi>>>() { });

                if(results != null && "SUCCESS".equalsIgnoreCase(results.getErrCode()))
                {
                    Utils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Unlike getSsList and getPoi, the sub-scenic-spot list is passed to
                            // onSuccess without going through PoiUtils.dealWithPoi.
                            callback.onSuccess(results);
                        }
                    });
                }
                else
                {
                    Utils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onFailure(null, new IOException(results != null ? results.getErrMsg() : "服务器返回数据有误"));
                        }
                    });
                }
            }
        });
    }

}
