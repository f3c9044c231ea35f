/*
 * Answers the app list, feed, photo album and YouTube requests from data files read through the
 * shared StubServer, replying with Res values in the status/data shape or in YouTube's error
 * shape.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.nio.file.Path;
import javax.xml.parsers.DocumentBuilderFactory;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

/** App list, RSS proxy, photo albums and the YouTube Data API v3 calls, all read from data files. */
final class MediaApi {
    private final StubServer s;

    MediaApi(StubServer s) { this.s = s; }

    Res appList() throws Exception {
        return Res.ok(new JSONObject().put("status", 1).put("data", new JSONArray(s.text("apps.json"))));
    }

    /** The feed is found by the file name of the requested URL under static/feeds/ (".xml" may be left off). */
    Res rss(String url) throws Exception {
        if (url == null || url.trim().isEmpty()) return Res.fail(400, "Missing url");
        String name = url.trim().replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        Path f = name.isEmpty() ? null : s.file("static/feeds/" + name);
        if (!s.exists(f) && f != null) f = s.file("static/feeds/" + name + ".xml");
        if (!s.exists(f)) return Res.fail(404, "Unknown feed: " + url);
        // newDefaultInstance: the JDK's own parser, whatever else is on the class path.
        NodeList items = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(s.text(f)))).getElementsByTagName("item");
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.getLength(); i++) {
            Element it = (Element) items.item(i);
            String link = child(it, "link");
            out.put(new JSONObject().put("title", child(it, "title"))
                    .put("description", child(it, "description").replaceAll("<[^>]*>", "").trim())
                    .put("permalink", link.isEmpty() ? child(it, "guid") : link));
        }
        return Res.ok(new JSONObject().put("status", 1).put("items", out));
    }

    private static String child(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    Res photos(JSONObject p) throws Exception {
        String id = p.optString("album_id", "");
        JSONObject a = new JSONObject(s.text("photos.json")).getJSONObject("albums").optJSONObject(id);
        if (a == null) return Res.fail(200, "Album not found: " + id);
        return Res.ok(new JSONObject().put("status", 1).put("album_title", a.optString("title"))
                .put("data", a.getJSONArray("photos")));
    }

    // ---- YouTube Data API v3

    Res youtube(Req r, String what) throws Exception {
        JSONObject db = new JSONObject(s.text("youtube.json")), videos = db.getJSONObject("videos");
        // Any non-empty part is accepted and each item carries only a snippet, while YouTube
        // rejects unknown parts and returns just the parts named.
        String part = r.q.get("part");
        if (part == null || part.isEmpty())
            return ytError(400, "required", "part", "Required parameter: part");
        if (what.equals("videos")) {
            JSONArray items = new JSONArray();
            for (String id : r.q.getOrDefault("id", "").split(",")) {
                JSONObject v = videos.optJSONObject(id.trim());
                if (v != null) items.put(new JSONObject().put("kind", "youtube#video").put("id", id.trim())
                        .put("snippet", snippet(db, v)));
            }
            return Res.ok(new JSONObject().put("kind", "youtube#videoListResponse").put("items", items)
                    .put("pageInfo", new JSONObject().put("totalResults", items.length()).put("resultsPerPage", items.length())));
        }
        if (!what.equals("playlistItems")) return ytError(404, "notFound", null, "Not Found");
        String pid = r.q.getOrDefault("playlistId", "");
        JSONObject pl = db.getJSONObject("playlists").optJSONObject(pid);
        if (pl == null) return ytError(404, "playlistNotFound", "playlistId",
                "The playlist identified with the request's playlistId parameter cannot be found.");
        JSONArray ids = pl.getJSONArray("videos");
        int max, off = 0, n = ids.length();
        try { max = Integer.parseInt(r.q.getOrDefault("maxResults", "5")); } catch (NumberFormatException e) { max = -1; }
        if (max < 0 || max > 50) return ytError(400, "invalidParameter", "maxResults", "Invalid value for maxResults (0 to 50).");
        String tok = r.q.get("pageToken");
        // Page tokens here are readable: "p" plus the start offset, so p5 starts at index 5, where
        // YouTube's tokens are opaque strings.
        if (tok != null && !tok.isEmpty()) {
            if (!tok.matches("p\\d{1,6}") || (off = Integer.parseInt(tok.substring(1))) > n)
                return ytError(400, "invalidPageToken", "pageToken", "The request specifies an invalid page token.");
        }
        JSONArray items = new JSONArray();
        for (int i = off; i < Math.min(n, off + max); i++) {
            String vid = ids.getString(i);
            JSONObject sn = snippet(db, videos.getJSONObject(vid)).put("playlistId", pid).put("position", i)
                    .put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", vid));
            items.put(new JSONObject().put("kind", "youtube#playlistItem").put("id", pid + "." + i).put("snippet", sn));
        }
        JSONObject res = new JSONObject().put("kind", "youtube#playlistItemListResponse").put("items", items)
                .put("pageInfo", new JSONObject().put("totalResults", n).put("resultsPerPage", max));
        if (off + max < n && max > 0) res.put("nextPageToken", "p" + (off + max));
        if (off > 0) res.put("prevPageToken", "p" + Math.max(0, off - Math.max(max, 1)));
        return Res.ok(res);
    }

    private static JSONObject snippet(JSONObject db, JSONObject v) throws JSONException {
        JSONObject ch = db.getJSONObject("channel"), thumbs = new JSONObject();
        // Only the default and medium thumbnail sizes are given, both with the same URL, while
        // YouTube also lists larger sizes.
        thumbs.put("default", new JSONObject().put("url", v.getString("thumb")).put("width", 120).put("height", 90));
        thumbs.put("medium", new JSONObject().put("url", v.getString("thumb")).put("width", 320).put("height", 180));
        return new JSONObject().put("publishedAt", v.getString("published")).put("channelId", ch.getString("id"))
                .put("title", v.getString("title")).put("description", v.optString("description"))
                .put("thumbnails", thumbs).put("channelTitle", ch.getString("title"));
    }

    private static Res ytError(int code, String reason, String param, String msg) throws JSONException {
        JSONObject e = new JSONObject().put("message", msg).put("domain", "youtube.api").put("reason", reason);
        if (param != null) e.put("location", param).put("locationType", "parameter");
        return Res.json(code, new JSONObject().put("error", new JSONObject().put("code", code).put("message", msg)
                .put("errors", new JSONArray().put(e)).put("status", code == 404 ? "NOT_FOUND" : "INVALID_ARGUMENT")));
    }
}
