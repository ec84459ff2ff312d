package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.StubServer.err;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.num;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

/**
 * Cities, scenic spots and their scopes, floors and points (data/pois.json: depth 0 spot, 1 scope, 2 floor, 3 point,
 * linked by parentPoiId), the search, the favourites, and the share and panorama pages of a POI.
 */
public class ScenicApi {

    static List<Map<String, Object>> cities, pois;
    private static final Map<Long, Set<Long>> FAVS = new HashMap<>();

    static void load(Map<String, StubServer.Route> routes) throws IOException {
        cities = StubServer.loadList("cities.json");
        pois = StubServer.loadList("pois.json");
        FAVS.clear();
        routes.put("/portal/api/poi/cities.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : cities) {
                Map<String, Object> m = new LinkedHashMap<>(c);
                m.put("poiCount", find(p -> num(p, "depth") == 0 && str(p, "cityId").equals(str(c, "adCode"))).size());
                out.add(m);
            }
            return ok(out);
        });
        routes.put("/portal/api/poi/scenicspots.do", r -> {
            String city = r.p("cityAdCode");
            return ok(out(r, find(p -> num(p, "depth") == 0 && (city == null || city.isEmpty() || city.equals(str(p, "cityId"))))));
        });
        routes.put("/portal/api/poi/allpois.do", r -> ok(out(r, find(p -> num(p, "depth") <= 1))));
        routes.put("/portal/api/poi/poi.do", r -> {
            Map<String, Object> p = poi(r.num("id"));
            return p == null ? err("NO_SUCH_POI", "没有这个景点") : ok(out(r, p));
        });
        routes.put("/portal/api/poi/scopes.do", r -> children(r, r.num("ssId"), 1));
        routes.put("/portal/api/poi/floors.do", r -> children(r, r.num("scopeId"), 2));
        routes.put("/portal/api/poi/points.do", r -> children(r, r.num("floorId"), 3));
        routes.put("/portal/api/poi/search.do", r -> {
            String key = r.p("keyWord") == null ? "" : r.p("keyWord").trim().toLowerCase(Locale.ROOT);
            return ok(out(r, find(p -> !key.isEmpty() && num(p, "depth") != 2
                    && (str(p, "poiName").toLowerCase(Locale.ROOT).contains(key) || str(p, "poiAddress").toLowerCase(Locale.ROOT).contains(key)))));
        });
        routes.put("/portal/api/fav/isFav.do", r -> fav(r, null));
        routes.put("/portal/api/fav/add.do", r -> fav(r, true));
        routes.put("/portal/api/fav/del.do", r -> fav(r, false));
        routes.put("/portal/api/fav/list.do", r -> {
            Long userId = r.num("userId");
            if (userId == null || UserApi.user(userId) == null) return err("NOT_LOGIN", "请先登录");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Long id : favs(userId)) list.add(poi(id));
            return ok(out(r, list));
        });
        routes.put("/share/*", r -> { // /share/<poiId>/share_6.html
            Map<String, Object> p = poi(idIn(r.path, 2));
            if (p == null) return StubServer.status(404, "no such poi");
            long id = num(p, "poiId");
            String detail = StubServer.exists("files/" + id + "/detail/detail.html")
                    ? "<p><a href=\"/files/" + id + "/detail/detail.html\">景点介绍</a></p>" : "";
            return StubServer.html(str(p, "poiName"), "<img src=\"/files/" + id + "/icon/icon_0.jpg\"><p>" + esc(str(p, "poiAddress"))
                    + "</p><p>开放时间：" + esc(str(p, "openTime")) + "</p><p>门票：" + esc(str(p, "ticketPrice")) + "</p>" + detail);
        });
        routes.put("/vr/*", r -> { // /vr/<poiId>.html, the panorama pages the data's vrUrl and vr.json name
            Map<String, Object> p = poi(idIn(r.path.replace(".html", ""), 2));
            return p == null ? StubServer.status(404, "no such poi")
                    : StubServer.html(str(p, "poiName") + " 全景", "<div style=\"background:#4a7;height:200px\"></div><p>" + esc(str(p, "smallTitle")) + "</p>");
        });
    }

    /** The favourites of a user (poiIds, in the order added). */
    public static Set<Long> favs(long userId) {
        synchronized (StubServer.LOCK) {
            return FAVS.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        }
    }

    /** The audio price: the POI's own, else its scenic spot's, else 3 (the app's own default). */
    static String price(Map<String, Object> poi) {
        for (Map<String, Object> p = poi; p != null; p = poi(num(p, "parentPoiId"))) {
            if (!str(p, "appPrice").isEmpty()) return str(p, "appPrice");
        }
        return "3.00";
    }

    static Map<String, Object> poi(Long id) {
        if (id == null) return null;
        for (Map<String, Object> p : pois) if (num(p, "poiId") == id) return p;
        return null;
    }

    private static Long idIn(String path, int segment) {
        String[] parts = path.split("/");
        try {
            return parts.length > segment ? Long.valueOf(parts[segment]) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<Map<String, Object>> find(Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : pois) if (test.test(p)) out.add(p);
        return out;
    }

    private static Object children(StubServer.Req r, Long parentId, int depth) {
        if (poi(parentId) == null) return err("NO_SUCH_POI", "没有这个景点");
        return ok(out(r, find(p -> num(p, "parentPoiId") == parentId && num(p, "depth") == depth)));
    }

    private static Object fav(StubServer.Req r, Boolean add) {
        Long userId = r.num("userId");
        if (userId == null || UserApi.user(userId) == null) return err("NOT_LOGIN", "请先登录");
        Long poiId = r.num("poiId");
        if (poi(poiId) == null) return err("NO_SUCH_POI", "没有这个景点");
        Set<Long> set = favs(userId);
        if (add == null) return ok(set.contains(poiId));
        if (add) set.add(poiId);
        else set.remove(poiId);
        return ok(null);
    }

    /** A POI as the app reads it: its data plus poiCount (its children), appPrice and absolute vrUrl, icon and mapUrl. */
    static Object out(StubServer.Req r, Object poiOrList) {
        if (poiOrList instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object p : (List<?>) poiOrList) out.add(out(r, p));
            return out;
        }
        @SuppressWarnings("unchecked") Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) poiOrList);
        long id = num(m, "poiId");
        m.put("poiCount", find(p -> num(p, "parentPoiId") == id).size());
        m.put("appPrice", price(m));
        m.put("icon", r.abs("/files/" + id + "/icon/icon_0.jpg")); // read by the bean-bound lists (fav/list.do)
        m.put("mapUrl", r.abs("/files/" + id + "/map/map.jpg"));
        if (m.get("vrUrl") instanceof String) m.put("vrUrl", r.abs((String) m.get("vrUrl")));
        return m;
    }
}
