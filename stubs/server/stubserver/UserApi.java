package stubserver;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.StubServer.err;
import static stubserver.StubServer.num;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

/**
 * Users (seeded from data/users.json, kept in memory): the SMS code gateway stand-in, which prints each code to the
 * console and keeps it for lastCode(phone); log in or register by SMS code; log in by password; log out; reset the
 * password by SMS code; profile changes.
 */
public class UserApi {

    /** How long an SMS code stays good. */
    static final long CODE_TTL_MS = 10 * 60 * 1000;

    static List<Map<String, Object>> users;
    private static final Map<String, String[]> CODES = new HashMap<>(); // phone -> {code, time sent}
    private static final SecureRandom RANDOM = new SecureRandom();

    static void load(Map<String, StubServer.Route> routes) throws IOException {
        users = StubServer.loadList("users.json");
        CODES.clear();
        routes.put("/portal/api/user/code.do", r -> {
            String phone = r.p("phoneNum");
            if (!validPhone(phone)) return err("PHONE_ERR", "手机号格式不正确");
            String code = String.format("%05d", RANDOM.nextInt(100000)); // the app reads a 5-digit code from the SMS
            CODES.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
            System.out.println("[stub sms] to " + phone + " (" + r.p("action") + "): 您的验证码是 " + code);
            return ok(null);
        });
        routes.put("/portal/api/user/loginOrReg.do", r -> {
            String phone = r.p("phone");
            if (!validPhone(phone)) return err("PHONE_ERR", "手机号格式不正确");
            if (!useCode(phone, r.p("verifyCode"))) return err("WRONG_VERIFY_CODE", "验证码错误");
            Map<String, Object> u = byPhone(phone);
            if (u == null) {
                u = new LinkedHashMap<>();
                long id = 1000;
                for (Map<String, Object> o : users) id = Math.max(id, num(o, "userId"));
                u.put("userId", id + 1);
                u.put("appId", 1L);
                u.put("username", phone);
                u.put("phoneNum", phone);
                u.put("nickname", "游客" + phone.substring(phone.length() - 4));
                u.put("userState", "1");
                u.put("registerTime", System.currentTimeMillis());
                users.add(u);
            }
            return ok(signIn(u));
        });
        routes.put("/portal/api/user/login.do", r -> {
            Map<String, Object> u = byPhone(r.p("phoneNum"));
            for (Map<String, Object> o : users) if (u == null && str(o, "email").equalsIgnoreCase(r.p("phoneNum"))) u = o; // account: phone or email
            if (u == null) return err("NO_SUCH_USER", "用户不存在");
            if (str(u, "password").isEmpty() || !str(u, "password").equals(r.p("password"))) return err("PW_ERR", "密码错误");
            return ok(signIn(u));
        });
        routes.put("/portal/api/user/logout.do", r -> {
            Map<String, Object> u = byToken(r.num("id"), r.p("token"));
            if (u == null) return err("TOKEN_ERR", "登录已失效");
            u.remove("token");
            return ok(null);
        });
        routes.put("/portal/api/user/resetPW.do", r -> {
            String phone = r.p("phoneNum"), pw = r.p("password");
            Map<String, Object> u = byPhone(phone);
            if (u == null) return err("NO_SUCH_USER", "用户不存在");
            if (pw == null || pw.length() < 4 || pw.length() > 16) return err("PW_FORMAT_ERR", "密码长度应为4到16位");
            if (!useCode(phone, r.p("verifyCode"))) return err("WRONG_VERIFY_CODE", "验证码错误");
            u.put("password", pw);
            return ok(null);
        });
        routes.put("/portal/api/user/update.do", r -> {
            Long id = r.num("userId");
            Map<String, Object> u = id == null ? null : user(id);
            if (u == null) return err("NO_SUCH_USER", "用户不存在");
            String[][] fields = {{"touxiang", "headImgUrl"}, {"nicheng", "nickname"}, {"xingbie", "gender"}, {"gexingqianming", "perIntroduct"}};
            int changed = 0;
            for (String[] f : fields) {
                if (r.p(f[0]) != null && !r.p(f[0]).isBlank()) {
                    u.put(f[1], r.p(f[0]));
                    changed++;
                }
            }
            return changed == 0 ? err("PARAM_ERR", "没有要修改的内容") : ok(null);
        });
    }

    /** The last SMS code the gateway sent to the phone, or null. */
    public static String lastCode(String phone) {
        synchronized (StubServer.LOCK) {
            String[] c = CODES.get(phone);
            return c == null ? null : c[0];
        }
    }

    /** A user's stored fields (as the app reads them, plus the password), or null. */
    public static Map<String, Object> user(long userId) {
        synchronized (StubServer.LOCK) {
            for (Map<String, Object> u : users) if (num(u, "userId") == userId) return u;
            return null;
        }
    }

    static Map<String, Object> byPhone(String phone) {
        for (Map<String, Object> u : users) if (str(u, "phoneNum").equals(phone)) return u;
        return null;
    }

    /** The user whose id and current login token match, or null. */
    static Map<String, Object> byToken(Long id, String token) {
        Map<String, Object> u = id == null ? null : user(id);
        return u != null && token != null && token.equals(u.get("token")) ? u : null;
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** True when the code is the one last sent to the phone and still good; a good code is used up. */
    private static boolean useCode(String phone, String code) {
        String[] sent = CODES.get(phone);
        if (sent == null || code == null || !sent[0].equals(code.trim())
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_TTL_MS) return false;
        CODES.remove(phone);
        return true;
    }

    private static Map<String, Object> signIn(Map<String, Object> u) {
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        u.put("loginTime", System.currentTimeMillis());
        u.put("loginCount", num(u, "loginCount") + 1);
        Map<String, Object> out = new LinkedHashMap<>(u);
        out.remove("password");
        return out;
    }
}
