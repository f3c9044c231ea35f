package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

/*
 * Rewards API under /api/rewards/ (paths as the app writes them; "&&" in queries is fine). State is
 * seeded from rewards.json: "settings" (keys common to all apps) deep-merged with apps.<id>.settings,
 * each app's cashier "passcode" and "bonuses", and "members" (name, email, password, social_ids,
 * points per app id, redeems). Failures answer {"status":0,"message"}.
 *  GET  settings?app_id=ID                      {"status":1,"settings":{...reward settings...}}
 *  POST members/login?app_id=ID                 {"email","password","type":1} or type 2 (Facebook) / 3 (Google)
 *       without password: the e-mail or social id must belong to a member -> {"status":1,"token","name"}
 *  POST members/register?app_id=ID              {"name"?,"email","password"(6+ chars)} -> {"status":1,"token"};
 *       a taken e-mail -> status 0
 *  POST members/forgot?app_id=ID                {"email"} -> one-time code kept in memory and printed;
 *       {"status","message"}
 *  POST members/otp                             {"email","otp"} -> {"status":1,"message","token":<reset token>}
 *  POST members/reset?token=RT                  {"new_password"} -> {"status","message"}; the token is one-time
 *  GET  points?token=T&app_id=ID                {"status":1,"point":n}
 *  GET  bonuses?token=T&&app_id=ID              {"status":1,"data":[{"id","name","description","cost","image"}]}
 *  POST checkin?token=T&&app_id=ID              {"passcode","points":"n"} -> {"status":1,"message","point":total};
 *       wrong passcode or n outside 1..Points_Per_Check_In.Maximum -> status 0
 *  POST redeems?token=T&app_id=ID               {"passcode","bonus_id"} -> {"status":1,"message","point":left};
 *       wrong passcode, unknown bonus or too few points -> status 0
 *  GET  redeems?token=T&app_id=ID               {"status":1,"redeems":[{"id","name","description","cost","image",
 *       "redemption_date":"yyyy-MM-dd HH:mm"}]} newest first
 * A missing or unknown token (login/register tokens) gives status 0 on points, bonuses, checkin and redeems.
 * An app_id without data in rewards.json falls back to the sample app code when one is set.
 */
final class RewardsApi {
    private static final int MIN_PASSWORD = 6;
    private final StubServer s;
    private final SecureRandom random = new SecureRandom();
    private JSONObject db;
    private final Map<String, JSONObject> members = new HashMap<>();   // lower-case e-mail -> member
    private final Map<String, String> tokens = new HashMap<>(), resetTokens = new HashMap<>(), otps = new HashMap<>();

    RewardsApi(StubServer s) { this.s = s; reset(); }

    synchronized void reset() {
        try {
            db = new JSONObject(s.text("rewards.json"));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + s.data.resolve("rewards.json"), e);
        }
        members.clear(); tokens.clear(); resetTokens.clear(); otps.clear();
        JSONArray list = db.optJSONArray("members");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject m = list.optJSONObject(i);
            members.put(m.optString("email").toLowerCase(Locale.ROOT), m);
        }
    }

    synchronized String lastOtp(String email) { return email == null ? null : otps.get(email.trim().toLowerCase(Locale.ROOT)); }

    synchronized Res handle(Req r, String op) throws Exception {
        JSONObject b = r.json();
        String appId = r.q.get("app_id");
        switch (r.method + " " + op) {
            case "GET settings": {
                JSONObject app = app(appId);
                return app == null ? unknownApp(appId) : Res.ok(one("settings", settings(app)));
            }
            case "POST members/login": return login(b);
            case "POST members/register": return register(b);
            case "POST members/forgot": return forgot(b.optString("email"));
            case "POST members/otp": return otp(b.optString("email"), b.optString("otp"));
            case "POST members/reset": return resetPassword(r.q.get("token"), b.optString("new_password"));
            default: break;
        }
        JSONObject m = members.get(tokens.get(r.q.get("token")));
        if (m == null) return Res.fail(200, "Please log in again.");
        JSONObject app = app(appId);
        if (app == null) return unknownApp(appId);
        String id = app.getString("id");
        JSONObject points = m.optJSONObject("points");
        if (points == null) m.put("points", points = new JSONObject());
        int total = points.optInt(id, 0);
        switch (r.method + " " + op) {
            case "GET points": return Res.ok(one("point", total));
            case "GET bonuses": return Res.ok(one("data", app.getJSONArray("bonuses")));
            case "POST checkin": {
                if (!app.getString("passcode").equals(b.optString("passcode"))) return Res.fail(200, "Wrong cashier passcode.");
                int max = settings(app).getJSONObject("Points_Per_Check_In").getInt("Maximum"), n;
                try { n = Integer.parseInt(b.optString("points").trim()); } catch (NumberFormatException e) { n = 0; }
                if (n < 1 || n > Math.max(1, max)) return Res.fail(200, "Points must be between 1 and " + Math.max(1, max) + ".");
                points.put(id, total + n);
                return Res.ok(one("point", total + n).put("message", n + " added."));
            }
            case "POST redeems": {
                if (!app.getString("passcode").equals(b.optString("passcode"))) return Res.fail(200, "Wrong cashier passcode.");
                JSONObject bonus = null;
                JSONArray all = app.getJSONArray("bonuses");
                for (int i = 0; i < all.length(); i++)
                    if (all.getJSONObject(i).getString("id").equals(b.optString("bonus_id"))) bonus = all.getJSONObject(i);
                if (bonus == null) return Res.fail(200, "Unknown reward.");
                int cost = bonus.getInt("cost");
                if (total < cost) return Res.fail(200, "Not enough points: " + total + " of " + cost + ".");
                points.put(id, total - cost);
                JSONObject rec = new JSONObject(bonus.toString()).put("app_id", id)
                        .put("redemption_date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                if (m.optJSONArray("redeems") == null) m.put("redeems", new JSONArray());
                m.getJSONArray("redeems").put(rec);
                return Res.ok(one("point", total - cost).put("message", bonus.getString("name") + " redeemed."));
            }
            case "GET redeems": {
                JSONArray all = m.optJSONArray("redeems"), out = new JSONArray();
                for (int i = all == null ? -1 : all.length() - 1; i >= 0; i--)
                    if (id.equals(all.getJSONObject(i).optString("app_id"))) out.put(all.getJSONObject(i));
                return Res.ok(one("redeems", out));
            }
            default: return Res.fail(404, "No such endpoint: " + r.method + " /api/rewards/" + op);
        }
    }

    private Res login(JSONObject b) throws JSONException {
        int type = b.optInt("type", 1);
        String email = b.optString("email").trim();
        JSONObject m = members.get(email.toLowerCase(Locale.ROOT));
        if (type == 1) {
            if (m == null || !m.optString("password").equals(b.optString("password"))) return Res.fail(200, "Wrong e-mail or password.");
        } else if (type == 2 || type == 3) {
            for (JSONObject c : members.values()) {
                JSONArray ids = c.optJSONArray("social_ids");
                for (int i = 0; m == null && ids != null && i < ids.length(); i++) if (ids.optString(i).equals(email)) m = c;
            }
            if (m == null) return Res.fail(200, "No member account is linked to this " + (type == 2 ? "Facebook" : "Google") + " account.");
        } else {
            return Res.fail(200, "Unknown login type " + type + ".");
        }
        return Res.ok(one("token", newToken(m)).put("name", m.optString("name")));
    }

    private Res register(JSONObject b) throws JSONException {
        String email = b.optString("email").trim(), pw = b.optString("password"), key = email.toLowerCase(Locale.ROOT);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Res.fail(200, "Please enter a valid e-mail.");
        if (pw.length() < MIN_PASSWORD) return Res.fail(200, "The password needs at least " + MIN_PASSWORD + " characters.");
        if (members.containsKey(key)) return Res.fail(200, "This e-mail is already registered.");
        String name = b.optString("name").trim();
        JSONObject m = new JSONObject().put("name", name.isEmpty() ? email.substring(0, email.indexOf('@')) : name)
                .put("email", email).put("password", pw).put("points", new JSONObject()).put("redeems", new JSONArray());
        members.put(key, m);
        return Res.ok(one("token", newToken(m)).put("message", "Welcome, " + m.getString("name") + "."));
    }

    private Res forgot(String email) throws JSONException {
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (!members.containsKey(key)) return Res.fail(200, "No member account uses " + email + ".");
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(key, code);
        System.out.println("[stubserver] one-time code for " + key + ": " + code);
        return Res.ok(one("message", "A code was sent to " + email + "."));
    }

    private Res otp(String email, String code) throws JSONException {
        String key = email.trim().toLowerCase(Locale.ROOT), want = otps.get(key);
        if (want == null || !want.equals(code.trim())) return Res.fail(200, "Wrong or expired code.");
        otps.remove(key);
        String rt = hex();
        resetTokens.put(rt, key);
        return Res.ok(one("token", rt).put("message", "Code accepted. Choose a new password."));
    }

    private Res resetPassword(String rt, String pw) throws JSONException {
        String key = rt == null ? null : resetTokens.get(rt);
        if (key == null) return Res.fail(200, "This reset link has expired. Ask for a new code.");
        if (pw.length() < MIN_PASSWORD) return Res.fail(200, "The password needs at least " + MIN_PASSWORD + " characters.");
        resetTokens.remove(rt);
        members.get(key).put("password", pw);
        return Res.ok(one("message", "Your password was changed. Please log in."));
    }

    private JSONObject app(String appId) throws JSONException {
        JSONObject apps = db.getJSONObject("apps"), a = appId == null ? null : apps.optJSONObject(appId);
        if (a == null && s.sample() != null) { appId = s.sample(); a = apps.optJSONObject(appId); }
        return a == null ? null : a.put("id", appId);
    }

    private JSONObject settings(JSONObject app) throws JSONException {
        return merge(db.getJSONObject("settings"), app.getJSONObject("settings"));
    }

    private static JSONObject merge(JSONObject base, JSONObject over) throws JSONException {
        JSONObject out = new JSONObject(base.toString());
        for (Iterator<String> it = over.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = over.get(k);
            out.put(k, v instanceof JSONObject && out.opt(k) instanceof JSONObject ? merge(out.getJSONObject(k), (JSONObject) v) : v);
        }
        return out;
    }

    private String newToken(JSONObject m) {
        String t = hex();
        tokens.put(t, m.optString("email").toLowerCase(Locale.ROOT));
        return t;
    }

    private String hex() { return String.format("%016x%016x", random.nextLong(), random.nextLong()); }

    private static JSONObject one(String k, Object v) throws JSONException { return new JSONObject().put("status", 1).put(k, v); }

    private static Res unknownApp(String appId) { return Res.fail(200, "No rewards program for app " + appId + "."); }
}
