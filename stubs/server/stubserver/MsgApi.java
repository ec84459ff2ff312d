/*
 * Stub routes for messages, feedback, the app's version and interface values, and the promotion
 * page, built from JSON data files by load(). list.do gives all messages newest first, split into
 * three category lists without their content, and detail.do gives only the content. Feedback is
 * held in memory for feedback() to read.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.err;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.num;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

/**
 * Messages (data/msgs.json), feedback (kept in memory), the app's newest version and its named interface values
 * (data/app.json), and the promotion page.
 */
public class MsgApi {

    static List<Map<String, Object>> msgs;
    static Map<String, Object> app;
    static final List<Map<String, Object>> FEEDBACK = new ArrayList<>();

    @SuppressWarnings("unchecked")
    static void load(Map<String, StubServer.Route> routes) throws IOException {
        msgs = StubServer.loadList("msgs.json");
        msgs.sort(Comparator.comparingLong((Map<String, Object> m) -> num(m, "sendTime")).reversed());
        app = (Map<String, Object>) StubServer.loadJson("app.json");
        FEEDBACK.clear();
        routes.put("/portal/api/msg/list.do", r -> {
            Long offset = r.num("offset"), limit = r.num("limit");
            long from = offset == null ? 0 : Math.max(0, offset), to = limit == null ? Long.MAX_VALUE : from + Math.max(0, limit);
            String[] tabs = {null, "gov", "activity", "sys"}; // msgCategory 1, 2, 3
            Map<String, Object> result = new LinkedHashMap<>();
            for (int i = 1; i < tabs.length; i++) result.put(tabs[i], new ArrayList<>());
            for (int i = 0; i < msgs.size(); i++) {
                Map<String, Object> m = msgs.get(i);
                int cat = (int) num(m, "msgCategory");
                if (i < from || i >= to || cat < 1 || cat > 3) continue;
                Map<String, Object> row = new LinkedHashMap<>(m);
                row.remove("content");
                ((List<Object>) result.get(tabs[cat])).add(row);
            }
            return ok(result);
        });
        routes.put("/portal/api/msg/detail.do", r -> {
            Long id = r.num("msgId");
            for (Map<String, Object> m : msgs) {
                if (id != null && num(m, "msgId") == id) {
                    Map<String, Object> detail = new LinkedHashMap<>();
                    detail.put("msgId", id);
                    detail.put("content", m.get("content"));
                    return ok(Map.of("detail", detail));
                }
            }
            return err("NO_SUCH_MSG", "消息不存在");
        });
        routes.put("/portal/api/feedback/submit.do", r -> {
            Long userId = r.num("userId");
            if (userId == null || UserApi.user(userId) == null) return err("NOT_LOGIN", "请先登录");
            String content = r.p("content");
            if (content == null || content.isBlank()) return err("PARAM_ERR", "反馈内容不能为空");
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("userId", userId);
            f.put("phoneNum", r.p("phoneNum"));
            f.put("content", content);
            f.put("time", System.currentTimeMillis());
            FEEDBACK.add(f);
            System.out.println("[stub feedback] " + StubServer.write(f));
            return ok(null);
        });
        routes.put("/portal/api/app/newest.do", r -> {
            if (!str(app, "packageName").equals(r.p("packageName"))) return err("NO_SUCH_APP", "没有这个应用");
            Map<String, Object> v = new LinkedHashMap<>((Map<String, Object>) app.get("newest"));
            v.put("appId", app.get("appId"));
            v.put("downloadUrl", r.abs(str(v, "downloadUrl")));
            return ok(v);
        });
        routes.put("/portal/api/app/inter.do", r -> {
            if (!str(app, "packageName").equals(r.p("packageName"))) return err("NO_SUCH_APP", "没有这个应用");
            Object content = ((Map<String, Object>) app.get("inter")).get(r.p("interName"));
            if (content == null) return err("NO_SUCH_INTER", "没有这个接口");
            Map<String, Object> inter = new LinkedHashMap<>();
            inter.put("interName", r.p("interName"));
            inter.put("interContent", r.abs(String.valueOf(content)));
            return ok(inter);
        });
        routes.put("/promotion/*", r -> { // /promotion/index.html, optionally ?userId= of the one who shared it
            StringBuilder body = new StringBuilder();
            Long by = r.num("userId");
            Map<String, Object> u = by == null ? null : UserApi.user(by);
            if (u != null) body.append("<p>").append(esc(str(u, "nickname"))).append(" 邀请您使用语音导览</p>");
            body.append("<ul>");
            for (Map<String, Object> p : ScenicApi.pois) {
                if (num(p, "depth") == 0) {
                    body.append("<li>").append(esc(str(p, "poiName"))).append(" 语音导览 ￥")
                            .append(esc(ScenicApi.price(p))).append("</li>");
                }
            }
            return StubServer.html("推广活动", body.append("</ul>").toString());
        });
    }

    /** The feedback received so far (copies). */
    public static List<Map<String, Object>> feedback() {
        synchronized (StubServer.LOCK) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : FEEDBACK) out.add(new LinkedHashMap<>(f));
            return out;
        }
    }
}
