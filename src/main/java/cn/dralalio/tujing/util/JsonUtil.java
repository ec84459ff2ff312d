/*
 * Turns server response text and Android bundles into fastjson objects, then maps them onto the
 * app's bean classes. Response strings go through getResult or getResultArray, which take the
 * top-level "result" member. The bean builders read fields with fastjson's primitive getters,
 * which give 0 for absent keys, and with getString, which gives an empty string for absent or
 * mismatched values. Each single-bean builder returns null for a null or empty object, so callers
 * must check for null.
 */
package cn.dralalio.tujing.util;

import android.os.Bundle;
import android.text.TextUtils;

import cn.dralalio.tujing.bean.AppVersionDetail;
import cn.dralalio.tujing.bean.MapDescriptor;
import cn.dralalio.tujing.bean.Order;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.bean.User;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class JsonUtil {
    public static final String TAG = "JsonUtil";

    /**
     * Gives null for null or empty text and for text fastjson cannot parse; the error is only
     * logged, so null is the only failure signal.
     */
    public static JSONObject parseObject(String jsonStr) {
        JSONObject object = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                object = JSON.parseObject(jsonStr);
            } catch (Exception e) {
                FYLog.e(TAG, e.toString());
            }
        }
        return object;
    }

    /**
     * Same contract as parseObject, but for a top-level array.
     */
    public static JSONArray parseArray(String jsonStr) {
        JSONArray array = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                array = JSON.parseArray(jsonStr);
            } catch (Exception e) {
                FYLog.e(TAG, e.toString());
            }
        }
        return array;
    }

    /**
     * Copies each bundle entry under its own key with the value as is; a null bundle gives an
     * empty object, so the result is never null.
     */
    public static JSONObject toJSONObject(Bundle bundle) {
        JSONObject joBundle = new JSONObject();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                joBundle.put(key, value);
            }
        }
        return joBundle;
    }

    /**
     * This overload never returns null: the default is "", and a stored value is returned only
     * when it is non-null.
     */
    public static String getString(JSONObject params, String key) {
        return getString(params, key, "");
    }

    public static String getString(JSONObject params, String key, String df) {
        // A null default becomes "" because getValue returns a null default unchanged and needs
        // the default's class for its type check.
        if (df == null) df = "";
        return getValue(params, key, df);
    }

    public static JSONObject getJSONObject(JSONObject params, String key, JSONObject df) {
        // Same null-default substitution as getString, so a missing or mismatched key gives an
        // empty object, never null.
        if (df == null) df = new JSONObject();
        return getValue(params, key, df);
    }

    public static JSONArray getJSONArray(JSONObject params, String key, JSONArray df) {
        if (df == null) df = new JSONArray();
        return getValue(params, key, df);
    }

    /**
     * False for a null or empty object; otherwise a key counts as present even when its value is
     * JSON null.
     */
    public static boolean contains(JSONObject params, String key) {
        if (params == null || params.isEmpty()) return false;
        return params.containsKey(key);
    }

    /**
     * Returns the stored value only when it is non-null and an instance of the default's runtime
     * class; no conversion is tried. Example: df "" with a stored Integer 5 fails the
     * assignability check, so a warning is logged and "" is returned. Absent keys return df
     * without a warning. A null or empty object, or a null df, returns df at once.
     */
    public static <T> T getValue(JSONObject params, String key, T df) {
        T value;
        if (params == null || params.isEmpty() || df == null) {
            return df;
        }
        value = df;
        if (params.containsKey(key)) {
            Object obj = params.get(key);
            if (obj != null && value.getClass().isAssignableFrom(obj.getClass())) {
                value = (T) obj;
            } else
                FYLog.w(TAG, "[key] " + key + " [value] " + obj);
        }
        return value;
    }

    /**
     * Parses the response, takes its "result" object and maps it to a version record; null when
     * there is no non-empty result.
     */
    public static AppVersionDetail getAppVersionDetail(String appVersionStr) {

        JSONObject jsonObject = getResult(appVersionStr);
        if (jsonObject == null || jsonObject.isEmpty()) {
            return null;
        }
        AppVersionDetail appVersionDetail = new AppVersionDetail();

        appVersionDetail.setVersionId(jsonObject.getIntValue("versionId"));
        appVersionDetail.setAppId(jsonObject.getIntValue("appId"));
        appVersionDetail.setVersionNo(JsonUtil.getString(jsonObject, "versionNo"));
        appVersionDetail.setVersionDesc(JsonUtil.getString(jsonObject, "versionDesc"));
        appVersionDetail.setDownloadUrl(JsonUtil.getString(jsonObject, "downloadUrl"));
        appVersionDetail.setFileSize(jsonObject.getIntValue("fileSize"));
        // Only the exact string "Y" marks the update as forced; "y", "N" or a missing key all give
        // false.
        String isForceStr = JsonUtil.getString(jsonObject, "isForce");
        if ("Y".equals(isForceStr)) {
            appVersionDetail.setForce(true);
        } else {
            appVersionDetail.setForce(false);
        }
        appVersionDetail.setVersionTime(jsonObject.getLongValue("versionTime"));
        return appVersionDetail;
    }

    /**
     * Image URLs are never read from the JSON; they are derived from poiId, so poiId must be set
     * before they are built.
     */
    public static Poi jsonToPoi(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.isEmpty()) {
            return null;
        }
        Poi poi = new Poi();
        poi.setPoiId(jsonObject.getLongValue("poiId"));
        poi.setParentPoiId(jsonObject.getLongValue("parentPoiId"));
        poi.setDepth(jsonObject.getIntValue("depth"));
        poi.setPoiName(JsonUtil.getString(jsonObject, "poiName"));
        poi.setNumber(JsonUtil.getString(jsonObject, "number"));
        poi.setPoiAddress(JsonUtil.getString(jsonObject, "poiAddress"));
        poi.setPoiState(JsonUtil.getString(jsonObject, "poiState"));
        poi.setPoiType(JsonUtil.getString(jsonObject, "poiType"));
        poi.setLng(jsonObject.getDoubleValue("lng"));
        poi.setLat(jsonObject.getDoubleValue("lat"));
        poi.setAlt(jsonObject.getDoubleValue("alt"));
        poi.setX(jsonObject.getFloatValue("x"));
        poi.setY(jsonObject.getFloatValue("y"));
        poi.setZ(jsonObject.getFloatValue("z"));
        poi.setPoiRange(jsonObject.getFloatValue("poiRange"));
        poi.setMajor(jsonObject.getIntValue("major"));
        poi.setMinor(jsonObject.getIntValue("minor"));
        poi.setOrderBy(JsonUtil.getString(jsonObject, "orderBy"));
        poi.setClickCount(jsonObject.getIntValue("clickCount"));
        poi.setSsLevel(JsonUtil.getString(jsonObject, "ssLevel"));
        poi.setOpenTime(JsonUtil.getString(jsonObject, "openTime"));
        poi.setTicketPrice(JsonUtil.getString(jsonObject, "ticketPrice"));
        // Read with fastjson's getString, so a numeric 2.5 becomes "2.5". Empty or missing gives
        // BigDecimal 3, and a non-numeric string makes the BigDecimal constructor throw
        // NumberFormatException, which is not caught here.
        String appPriceStr = jsonObject.getString("appPrice");
        if (TextUtils.isEmpty(appPriceStr)) {
            appPriceStr = "3";
        }
        poi.setAppPrice(new BigDecimal(appPriceStr));
        poi.setPoiCount(jsonObject.getLongValue("poiCount"));
        poi.setSmallTitle(JsonUtil.getString(jsonObject, "smallTitle"));
        poi.setVrUrl(JsonUtil.getString(jsonObject, "vrUrl"));
        // Example: poiId 12 gives IMG_IP + "/files/12/icon/icon_0.jpg" and IMG_IP +
        // "/files/12/map/map.jpg", the same paths PoiUtils.dealWithPoi builds.
        poi.setIcon(HttpUtil.IMG_IP + "/files/" + poi.getPoiId() + "/icon/icon_0.jpg");
        poi.setMapUrl(HttpUtil.IMG_IP + "/files/" + poi.getPoiId() + "/map/map.jpg");
        // When the name contains this text, the parsed longitude is lowered by 0.06, so 114.30
        // becomes 114.24; StringUtils.contains gives false for a null name.
        if(StringUtils.contains(poi.getPoiName(),"挪步园")){
            poi.setLng(poi.getLng()-0.06);
        }
        return poi;
    }


    /**
     * Always returns a list, empty when the response has no "result" array; elements that are not
     * JSON objects are skipped, and the rest keep their order.
     */
    public static ArrayList<Poi> getPoiList(String commonBeanStr) {
        ArrayList<Poi> poiList = new ArrayList<Poi>();
        JSONArray jsonArray = getResultArray(commonBeanStr);
        if (jsonArray == null || jsonArray.isEmpty()) {
            return poiList;
        }
        for (int index = 0; index < jsonArray.size(); index++) {
            if (!(jsonArray.get(index) instanceof JSONObject)) {
                continue;
            }
            JSONObject jsonObject = (JSONObject) jsonArray.get(index);
            Poi poi = jsonToPoi(jsonObject);
            if (poi != null) {
                poiList.add(poi);
            }
        }
        return poiList;
    }

    /**
     * Absent numeric fields become 0 and absent strings become empty, so zoomMax 0 can simply mean
     * the key was missing.
     */
    public static MapDescriptor getMapDescriptor(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.isEmpty()) {
            return null;
        }
        MapDescriptor mapDescriptor = new MapDescriptor();
        mapDescriptor.setPoiId(jsonObject.getLongValue("poiId"));
        mapDescriptor.setZoomMax(jsonObject.getIntValue("zoomMax"));
        mapDescriptor.setZoomMin(jsonObject.getIntValue("zoomMin"));
        mapDescriptor.setEast(jsonObject.getDoubleValue("east"));
        mapDescriptor.setWest(jsonObject.getDoubleValue("west"));
        mapDescriptor.setSouth(jsonObject.getDoubleValue("south"));
        mapDescriptor.setNorth(jsonObject.getDoubleValue("north"));
        mapDescriptor.setOpacity(jsonObject.getFloatValue("opacity"));
        mapDescriptor.setMapUrl(JsonUtil.getString(jsonObject, "mapUrl"));
        mapDescriptor.setThumbUrl(JsonUtil.getString(jsonObject, "thumbUrl"));
        mapDescriptor.setZoomDefault(jsonObject.getIntValue("zoomDefault"));
        mapDescriptor.setZoomVisible(jsonObject.getIntValue("zoomVisible"));
        mapDescriptor.setOriFilename(JsonUtil.getString(jsonObject, "oriFilename"));
        mapDescriptor.setContentType(JsonUtil.getString(jsonObject, "contentType"));
        mapDescriptor.setFileSize(jsonObject.getIntValue("fileSize"));
        return mapDescriptor;
    }

    /**
     * Copies user fields one to one; absent or null keys give 0 or an empty string, and no field
     * is checked.
     */
    public static User getUser(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.isEmpty()) {
            return null;
        }
        User user = new User();
        user.setUserId(jsonObject.getIntValue("userId"));
        user.setAppId(jsonObject.getIntValue("appId"));
        user.setProvId(jsonObject.getIntValue("provId"));
        user.setCityId(jsonObject.getIntValue("cityId"));
        user.setDistrictId(jsonObject.getIntValue("districtId"));
        user.setRoleId(jsonObject.getLongValue("roleId"));
        user.setUsername(JsonUtil.getString(jsonObject, "username"));
        user.setGender(JsonUtil.getString(jsonObject, "gender"));
        user.setUserState(JsonUtil.getString(jsonObject, "userState"));
        user.setNickname(JsonUtil.getString(jsonObject, "nickname"));
        user.setRealName(JsonUtil.getString(jsonObject, "realName"));
        user.setTel(JsonUtil.getString(jsonObject, "tel"));
        user.setUserAddress(JsonUtil.getString(jsonObject, "userAddress"));
        user.setZipCode(JsonUtil.getString(jsonObject, "zipCode"));
        user.setLoginTime(jsonObject.getLongValue("loginTime"));
        user.setEmail(JsonUtil.getString(jsonObject, "email"));
        user.setGroupId(jsonObject.getIntValue("groupId"));
        user.setBirthday(jsonObject.getLongValue("birthday"));
        user.setQq(JsonUtil.getString(jsonObject, "qq"));
        user.setMsn(JsonUtil.getString(jsonObject, "msn"));
        user.setPhoneNum(JsonUtil.getString(jsonObject, "phoneNum"));
        user.setPerIntroduct(JsonUtil.getString(jsonObject, "perIntroduct"));
        user.setLoginCount(jsonObject.getIntValue("loginCount"));
        user.setRegisterTime(jsonObject.getLongValue("registerTime"));
        user.setHeadImgUrl(JsonUtil.getString(jsonObject, "headImgUrl"));
        user.setParentId(jsonObject.getIntValue("parentId"));
        user.setReceiptsAccount(JsonUtil.getString(jsonObject, "receiptsAccount"));
        user.setReceiptsChannel(JsonUtil.getString(jsonObject, "receiptsChannel"));
        user.setToken(JsonUtil.getString(jsonObject, "token"));
        return user;
    }

    /**
     * Empty or missing totalAmount becomes BigDecimal 0; as with appPrice, a non-numeric string
     * throws.
     */
    public static Order getOrder(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.isEmpty()) {
            return null;
        }
        Order order = new Order();
        order.setOrderId(jsonObject.getIntValue("orderId"));
        order.setUserId(jsonObject.getIntValue("userId"));
        order.setPoiId(jsonObject.getLongValue("poiId"));
        order.setAppId(jsonObject.getIntValue("appId"));
        order.setOutTradeNo(JsonUtil.getString(jsonObject, "outTradeNo"));
        order.setOrderNo(JsonUtil.getString(jsonObject, "orderNo"));
        order.setBody(JsonUtil.getString(jsonObject, "body"));
        String totalAmountStr = jsonObject.getString("totalAmount");
        if (TextUtils.isEmpty(totalAmountStr)) {
            totalAmountStr = "0";
        }
        order.setTotalAmount(new BigDecimal(totalAmountStr));
        order.setSellerAccount(JsonUtil.getString(jsonObject, "sellerAccount"));
        order.setPayChannel(JsonUtil.getString(jsonObject, "payChannel"));
        order.setCreateTime(jsonObject.getLongValue("createTime"));
        order.setPayTime(jsonObject.getLongValue("payTime"));
        order.setOrderState(JsonUtil.getString(jsonObject, "orderState"));
        return order;
    }

    /**
     * Logs the full response, then returns its "result" member as an object, or null when the text
     * yields no object or the member is absent. This calls fastjson directly, not the guarded
     * parseObject above, so malformed text throws to the caller.
     */
    public static JSONObject getResult(String jsonStr) {
        FYLog.d(TAG, "parse response result to JSONObject:" + jsonStr);
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        if (jsonObject != null) {
            return jsonObject.getJSONObject("result");
        }
        return null;
    }

    /**
     * Array counterpart of getResult, with the same logging and the same exception behavior.
     */
    public static JSONArray getResultArray(String jsonStr) {
        FYLog.d(TAG, "parse response result to JSONObject:" + jsonStr);
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        if (jsonObject != null) {
            return jsonObject.getJSONArray("result");
        }
        return null;
    }
}
