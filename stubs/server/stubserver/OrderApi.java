/*
 * Stub order routes backed by an in-memory list. getOrder.do builds an order and signs made-up
 * payment parameters with MD5 over the sorted keys; order_add.do records an order under the
 * client's trade number; orders.do, orderState.do and the test helpers read the list. Order ids
 * are the list size plus one, and trade numbers are the creation time followed by the id in four
 * digits.
 */
package stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static stubserver.StubServer.err;
import static stubserver.StubServer.num;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

/**
 * Orders for a scenic spot's audio (and, through ShopApi, for shop goods). Every new order is unpaid (orderState "0");
 * the payment channels' stand-ins never pay, so only a test's own markPaid(orderId) turns one to "1".
 * The cdkey endpoints always refuse.
 */
public class OrderApi {

    static final List<Map<String, Object>> ORDERS = new ArrayList<>();
    static Map<String, Object> pay; // data/app.json "pay": the merchant settings the pay answers carry
    static long appId;

    @SuppressWarnings("unchecked")
    static void load(Map<String, StubServer.Route> routes) throws IOException {
        Map<String, Object> app = (Map<String, Object>) StubServer.loadJson("app.json");
        pay = (Map<String, Object>) app.get("pay");
        appId = num(app, "appId");
        ORDERS.clear();
        routes.put("/portal/api/order/getOrder.do", r -> {
            Map<String, Object> poi = ScenicApi.poi(r.num("poiId"));
            if (poi == null) return err("NO_SUCH_POI", "没有这个景点");
            return order(r, null, num(poi, "poiId"), str(poi, "poiName") + "语音导览", ScenicApi.price(poi));
        });
        routes.put("/portal/api/order/orders.do", r -> {
            Long userId = r.num("userId");
            if (userId == null || UserApi.user(userId) == null) return err("NOT_LOGIN", "请先登录");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : ORDERS) {
                if (num(o, "userId") == userId && !o.containsKey("goodsId")) out.add(o);
            }
            return ok(out);
        });
        routes.put("/portal/api/order/orderState.do", r -> {
            Map<String, Object> o = byTradeNo(r.p("outTradeNo"));
            return o == null ? err("NO_SUCH_ORDER", "订单不存在") : ok(o);
        });
        routes.put("/api/order_add.do", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            Map<String, Object> u = UserApi.byPhone(r.p("phoneNum"));
            Map<String, Object> poi = ScenicApi.poi(r.num("poiId"));
            String tradeNo = r.p("orderNum"), channel = r.p("payChannel");
            if (u == null || poi == null || tradeNo == null || tradeNo.isBlank() || channel == null) {
                out.put("errorCode", 1);
                out.put("errorMsg", u == null ? "用户不存在" : poi == null ? "没有这个景点" : "参数错误");
            } else if (byTradeNo(tradeNo) != null) {
                out.put("errorCode", 2);
                out.put("errorMsg", "订单已存在");
            } else {
                Map<String, Object> o = newOrder(num(u, "userId"), num(poi, "poiId"), channel, str(poi, "poiName") + "语音导览", ScenicApi.price(poi));
                o.put("outTradeNo", tradeNo);
                o.put("payInfo", r.p("payInfo"));
                out.put("errorCode", 0);
                out.put("errorMsg", "");
            }
            return out;
        });
        routes.put("/portal/api/cdkey/verify.do", r -> refuse(r));
        routes.put("/portal/api/cdkey/use.do", r -> refuse(r));
    }

    /** Marks an order paid, as the payment channel's notice would; true when the order exists. For tests only. */
    public static boolean markPaid(long orderId) {
        synchronized (StubServer.LOCK) {
            for (Map<String, Object> o : ORDERS) {
                if (num(o, "orderId") == orderId) {
                    o.put("orderState", "1");
                    o.put("payTime", System.currentTimeMillis());
                    o.put("orderNo", "PAY" + o.get("outTradeNo"));
                    return true;
                }
            }
            return false;
        }
    }

    /** The id of the newest order, or 0 when there is none. */
    public static long lastOrderId() {
        synchronized (StubServer.LOCK) {
            return ORDERS.isEmpty() ? 0 : num(ORDERS.get(ORDERS.size() - 1), "orderId");
        }
    }

    /** The orders (copies), newest last. */
    public static List<Map<String, Object>> orders() {
        synchronized (StubServer.LOCK) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : ORDERS) out.add(new LinkedHashMap<>(o));
            return out;
        }
    }

    /** Builds an unpaid order for the user and answers with what the chosen channel's SDK needs (getOrder.do's shape). */
    static Object order(StubServer.Req r, Long goodsId, long poiId, String body, String price) throws Exception {
        Long userId = r.num("userId");
        if (userId == null || UserApi.user(userId) == null) return err("NOT_LOGIN", "请先登录");
        String channel = r.p("channel");
        if (!"ali_pay".equals(channel) && !"wx_pay".equals(channel)) return err("PARAM_ERR", "不支持的支付方式");
        Map<String, Object> o = newOrder(userId, poiId, channel, body, price);
        if (goodsId != null) o.put("goodsId", goodsId);
        String tradeNo = str(o, "outTradeNo");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("out_trade_no", tradeNo);
        Map<String, String> p = new TreeMap<>();
        if ("ali_pay".equals(channel)) {
            p.put("app_id", str(pay, "aliAppId"));
            p.put("method", "alipay.trade.app.pay");
            p.put("out_trade_no", tradeNo);
            p.put("seller_id", str(pay, "sellerAccount"));
            p.put("subject", body);
            p.put("total_amount", str(o, "totalAmount"));
            result.put("pay_info", join(p) + "&sign=" + md5(join(p) + str(pay, "key")));
        } else {
            p.put("appid", str(pay, "wxAppId"));
            p.put("partnerid", str(pay, "wxPartnerId"));
            p.put("prepayid", "wx" + tradeNo);
            p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.put("package", "Sign=WXPay");
            Map<String, Object> info = new LinkedHashMap<>(p);
            info.put("result_code", "SUCCESS");
            info.put("sign", md5(join(p) + "&key=" + str(pay, "key")).toUpperCase());
            result.put("pay_info", info);
        }
        return ok(result);
    }

    static Map<String, Object> newOrder(long userId, long poiId, String channel, String body, String price) {
        long id = ORDERS.size() + 1;
        long now = System.currentTimeMillis();
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("orderId", id);
        o.put("userId", userId);
        o.put("poiId", poiId);
        o.put("appId", appId);
        o.put("outTradeNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%04d", id));
        o.put("orderNo", "");
        o.put("body", body);
        o.put("totalAmount", new BigDecimal(price).setScale(2).toPlainString());
        o.put("sellerAccount", str(pay, "sellerAccount"));
        o.put("payChannel", channel);
        o.put("createTime", now);
        o.put("payTime", 0L);
        o.put("orderState", "0");
        ORDERS.add(o);
        return o;
    }

    static Map<String, Object> byTradeNo(String tradeNo) {
        for (Map<String, Object> o : ORDERS) if (str(o, "outTradeNo").equals(tradeNo)) return o;
        return null;
    }

    /** Cdkeys unlock paid content, so every code is refused. */
    private static Object refuse(StubServer.Req r) {
        String key = r.p("cdkey");
        if (key == null || key.isBlank()) return err("PARAM_ERR", "兑换码不能为空");
        return err("CDKEY_INVALID", "兑换码无效或已被使用");
    }

    private static String join(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        p.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(v));
        return sb.toString();
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
