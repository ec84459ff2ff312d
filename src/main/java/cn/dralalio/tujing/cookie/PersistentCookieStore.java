/*
 * Mirrors a JDK in-memory cookie store into SharedPreferences. The constructor rebuilds the memory
 * store from saved JSON, dropping expired or unreadable entries. add, remove and removeAll change
 * both the memory store and the preferences, while reads go to the memory store only. Each cookie
 * is saved under a key built from its name, domain and path, so a later cookie with the same three
 * overwrites the saved entry.
 */
package cn.dralalio.tujing.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore that keeps its cookies in SharedPreferences, so they survive a restart. Matching
 * is done by the JDK's in-memory store; this class loads it at start and writes every change
 * back.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "cookie_store";

    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                JSONObject json = JSONObject.parseObject((String) entry.getValue());
                long expires = json.getLongValue("expires");
                // expires of -1 marks a session cookie, which is kept. Any other value at or
                // before now means expired, and the entry is deleted instead of loaded.
                if (expires >= 0 && expires <= now) {
                    prefs.edit().remove(entry.getKey()).apply();
                    continue;
                }
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
                cookie.setDomain(json.getString("domain"));
                cookie.setPath(json.getString("path"));
                cookie.setSecure(json.getBooleanValue("secure"));
                cookie.setHttpOnly(json.getBooleanValue("httpOnly"));
                cookie.setVersion(json.getIntValue("version"));
                // The remaining lifetime is recomputed from the stored absolute time. For example,
                // expires = now + 30,500 gives max-age 30, because integer division drops the
                // partial second.
                cookie.setMaxAge(expires < 0 ? -1 : (expires - now) / 1000);
                store.add(new URI(json.getString("uri")), cookie);
            } catch (Exception e) {
                prefs.edit().remove(entry.getKey()).apply();
            }
        }
    }

    /**
     * Uses the request host when the cookie has no domain. For example, cookie "sid" with path "/"
     * from host h gives "sid@h/". A null path becomes the text "null" in the key.
     */
    private static String key(URI uri, HttpCookie cookie) {
        String domain = cookie.getDomain() != null ? cookie.getDomain() : (uri == null ? "" : uri.getHost());
        return cookie.getName() + "@" + domain + cookie.getPath();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // The memory store receives every cookie first, expired ones included; only the saved copy
        // is handled below.
        store.add(uri, cookie);
        // An already expired cookie only deletes any saved entry under the same key and is never
        // written.
        if (cookie.hasExpired()) {
            prefs.edit().remove(key(uri, cookie)).apply();
            return;
        }
        JSONObject json = new JSONObject();
        json.put("uri", uri == null ? "" : uri.toString());
        json.put("name", cookie.getName());
        json.put("value", cookie.getValue());
        json.put("domain", cookie.getDomain());
        json.put("path", cookie.getPath());
        json.put("secure", cookie.getSecure());
        json.put("httpOnly", cookie.isHttpOnly());
        json.put("version", cookie.getVersion());
        // Stores an absolute time: max-age 3600 saved at time T gives T + 3,600,000 ms, while
        // max-age -1 stays -1.
        json.put("expires", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
        prefs.edit().putString(key(uri, cookie), json.toJSONString()).apply();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // The saved entry is removed even when the memory store had no such cookie. The return
        // value reflects only the memory store.
        prefs.edit().remove(key(uri, cookie)).apply();
        return store.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        prefs.edit().clear().apply();
        return store.removeAll();
    }
}
