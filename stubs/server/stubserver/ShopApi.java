package stubserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.StubServer.esc;
import static stubserver.StubServer.num;
import static stubserver.StubServer.str;

/**
 * The shop the app's shop tab shows (goods from data/shop.json). A browser session (cookie shop_sid) is bound to an app
 * user by touch.jhtml (user id + login token); the cart and member pages need that, else they send the browser to
 * wap/login.jhtml, which the app intercepts. Goods are bought through getOrder.jhtml, which builds an unpaid order.
 */
public class ShopApi {

    static final String SID = "shop_sid";
    static List<Map<String, Object>> goods;
    private static final Map<String, Long> SESSIONS = new HashMap<>(); // shop_sid -> userId

    static void load(Map<String, StubServer.Route> routes) throws IOException {
        goods = StubServer.loadList("shop.json");
        SESSIONS.clear();
        routes.put("/wap.jhtml", r -> {
            StringBuilder b = new StringBuilder("<p><a href=\"/wap/cart/list.jhtml\">购物车</a> <a href=\"/wap/member.jhtml\">会员中心</a></p><ul>");
            for (Map<String, Object> g : goods) {
                String q = "/wap/payment/beginAppPay.jhtml?goodsId=" + num(g, "goodsId") + "&channel=";
                b.append("<li>").append(esc(str(g, "name"))).append(" ￥").append(esc(str(g, "price")))
                        .append(" <a href=\"").append(q).append("ali_pay\">支付宝购买</a> <a href=\"").append(q).append("wx_pay\">微信购买</a></li>");
            }
            return page(r, "特产商城", b.append("</ul>").toString());
        });
        routes.put("/wap/login.jhtml", r -> page(r, "登录", "<p>请在App中登录后继续</p>"));
        routes.put("/wap/login/touch.jhtml", r -> {
            Map<String, Object> u = UserApi.byToken(r.num("id"), r.p("token"));
            StubServer.Reply reply = StubServer.json(u == null ? Map.of("status", "0", "msg", "验证身份失败") : Map.of("status", "1"));
            if (u != null) SESSIONS.put(sid(r, reply), num(u, "userId"));
            return reply;
        });
        routes.put("/wap/member.jhtml", r -> {
            Map<String, Object> u = user(r);
            if (u == null) return toLogin(r);
            long paid = OrderApi.ORDERS.stream().filter(o -> num(o, "userId") == num(u, "userId") && o.containsKey("goodsId")
                    && "1".equals(o.get("orderState"))).count();
            return page(r, "会员中心", "<p>" + esc(str(u, "nickname")) + "</p><p>已付款订单：" + paid + "</p>");
        });
        routes.put("/wap/cart/list.jhtml", r -> {
            Map<String, Object> u = user(r);
            if (u == null) return toLogin(r);
            StringBuilder b = new StringBuilder("<ul>");
            int n = 0;
            for (Map<String, Object> o : OrderApi.ORDERS) {
                if (num(o, "userId") == num(u, "userId") && o.containsKey("goodsId") && "0".equals(o.get("orderState"))) {
                    b.append("<li>").append(esc(str(o, "body"))).append(" ￥").append(esc(str(o, "totalAmount"))).append(" 待付款</li>");
                    n++;
                }
            }
            return page(r, "购物车", n == 0 ? "<p>购物车是空的</p>" : b.append("</ul>").toString());
        });
        routes.put("/wap/payment/getOrder.jhtml", r -> {
            Map<String, Object> g = goods(r.num("goodsId"));
            if (g == null) return StubServer.err("NO_SUCH_GOODS", "商品不存在");
            return OrderApi.order(r, num(g, "goodsId"), 0, str(g, "name"), str(g, "price"));
        });
        routes.put("/wap/payment/success.jhtml", r -> { // ?goodsId=&channel=&success=0|1; the order's own state decides
            Map<String, Object> u = user(r), last = null;
            for (Map<String, Object> o : OrderApi.ORDERS) {
                if (u != null && num(o, "userId") == num(u, "userId") && String.valueOf(r.num("goodsId")).equals(str(o, "goodsId"))) last = o;
            }
            boolean paid = last != null && "1".equals(last.get("orderState"));
            return page(r, paid ? "支付成功" : "支付未完成", last == null ? "<p>没有找到订单</p>"
                    : "<p>订单 " + esc(str(last, "outTradeNo")) + "：" + esc(str(last, "body")) + " ￥" + esc(str(last, "totalAmount"))
                    + (paid ? " 已付款" : " 未付款") + "</p><p><a href=\"/wap.jhtml\">继续购物</a></p>");
        });
    }

    private static Map<String, Object> goods(Long id) {
        for (Map<String, Object> g : goods) if (id != null && num(g, "goodsId") == id) return g;
        return null;
    }

    private static Map<String, Object> user(StubServer.Req r) {
        Long id = SESSIONS.get(r.cookies.get(SID));
        return id == null ? null : UserApi.user(id);
    }

    /** The browser's session id, given a new one (cookie) when it has none. */
    private static String sid(StubServer.Req r, StubServer.Reply reply) {
        String sid = r.cookies.get(SID);
        if (sid == null) {
            sid = UUID.randomUUID().toString().replace("-", "");
            reply.headers.put("Set-Cookie", SID + "=" + sid + "; Path=/");
        }
        return sid;
    }

    private static StubServer.Reply page(StubServer.Req r, String title, String body) {
        StubServer.Reply reply = StubServer.html(title, body);
        sid(r, reply);
        return reply;
    }

    private static StubServer.Reply toLogin(StubServer.Req r) {
        StubServer.Reply reply = page(r, "登录", "");
        reply.status = 302;
        reply.headers.put("Location", "/wap/login.jhtml?url_forward=" + URLEncoder.encode(r.path, StandardCharsets.UTF_8));
        return reply;
    }
}
