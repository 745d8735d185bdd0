// Stand-in for the app's server: the news feed (what was posted in the families a user may see),
// paged by time.
package cn.bridaren.shuidi.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static cn.bridaren.shuidi.stubserver.StubServer.route;
import static cn.bridaren.shuidi.stubserver.StubServer.store;

final class NewsApi {
    private NewsApi() {
    }

    // event types: 0 photo, 1 video, 2 album, 4 record, 5 sound record, 6 height, 7 weight, 8 sticker
    static final int kPageSize = 30;

    static void register() {
        // {max_t, min_t, direction}: -1 asks for events older than max_t (all when 0; both clients page
        // with the last reply's min_t sent as max_t), 1 for newer than max_t
        route("get_friends_newsfeed.php", r -> {
            Set<Long> fids = new LinkedHashSet<>(FamilyApi.followed(r.user).keySet());
            if (r.user.familyId != 0) fids.add(r.user.familyId);
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> m : store().table("media").values()) {
                if (Req.toLong(m.get("d")) == 1 || !fids.contains(Req.toLong(m.get("fid")))) continue;
                Map<String, Object> detail = MediaApi.mediaJson(m);
                if (m.get("gn") != null) detail.put("group_no", m.get("gn"));
                List<Long> cids = MediaApi.childIds(m);
                all.add(event(Req.toLong(m.get("ty")) == 1 ? 1 : 0, "media", m, Req.toLong(m.get("uid")),
                        Req.toLong(m.get("up_t")), cids.isEmpty() ? 0 : cids.get(0), detail));
            }
            add(all, fids, "album", 2, "mid");
            add(all, fids, "record", 4, null);
            add(all, fids, "voice", 5, "mid");
            add(all, fids, "height", 6, "mid");
            add(all, fids, "weight", 7, "mid");
            add(all, fids, "sticker", 8, "cid");
            long maxT = r.lng("max_t");
            boolean up = r.num("direction") == 1;
            List<Map<String, Object>> sel = new ArrayList<>();
            for (Map<String, Object> e : all) {
                long t = Req.toLong(e.get("t"));
                if (up ? t > maxT : (maxT <= 0 || t < maxT)) sel.add(e);
            }
            sel.sort((a, b) -> Long.compare(Req.toLong(b.get("t")), Req.toLong(a.get("t"))));
            if (sel.size() > kPageSize) sel = up ? sel.subList(sel.size() - kPageSize, sel.size()) : sel.subList(0, kPageSize);
            long lo = 0;
            long hi = 0;
            Set<Long> gnos = new LinkedHashSet<>();
            for (Map<String, Object> e : sel) {
                long t = Req.toLong(e.get("t"));
                lo = lo == 0 ? t : Math.min(lo, t);
                hi = Math.max(hi, t);
                Object g = ContentApi.asMap(e.get("detail")).get("g");
                for (Map<String, Object> x : MediaApi.maps(MediaApi.list(g))) {
                    if (Req.toLong(x.get("gno")) != 0) gnos.add(Req.toLong(x.get("gno")));
                }
            }
            List<Object> groups = new ArrayList<>();
            for (long gno : gnos) {
                Map<String, Object> g = store().get("group", gno);
                if (g == null) continue;
                Map<String, Object> j = MediaApi.groupJson(g, false);
                j.put("comments", ContentApi.comments("group", gno));
                j.put("comment_num", ContentApi.commentCount("group", gno));
                j.put("favors", favors("group", gno));
                j.put("favor_num", ContentApi.likeCount("group", gno));
                groups.add(j);
            }
            return Json.obj("events", new ArrayList<Object>(sel), "min_t", lo, "max_t", hi, "gno", groups);
        });
    }

    private static void add(List<Map<String, Object>> all, Set<Long> fids, String kind, int type, String childKey) {
        for (Map<String, Object> x : store().table(kind).values()) {
            if (x.containsKey("del") || !fids.contains(Req.toLong(x.get("fid")))) continue;
            long cid = childKey != null ? Req.toLong(x.get(childKey)) : MediaApi.list(x.get("cids")).isEmpty() ? 0
                    : Req.toLong(MediaApi.list(x.get("cids")).get(0));
            Map<String, Object> detail = kind.equals("album") ? AlbumApi.albumJson(x) : ContentApi.itemJson(x);
            if (kind.equals("album")) detail.put("cover_id", x.get("cover"));
            all.add(event(type, kind, x, Req.toLong(x.get("creator")), Req.toLong(x.get("ct")), cid, detail));
        }
    }

    private static Map<String, Object> event(int type, String kind, Map<String, Object> x, long uid, long t, long cid,
            Map<String, Object> detail) {
        long id = Req.toLong(x.get("id"));
        Store.User u = store().users.get(uid);
        Store.Child c = store().children.get(cid);
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("eid", id);
        e.put("type", type);
        e.put("u", uid);
        e.put("u_nick", u == null ? "" : u.name);
        e.put("t", t);
        e.put("fid", x.get("fid"));
        e.put("cid", cid);
        e.put("cn", c == null ? "" : c.name);
        e.put("detail", detail);
        e.put("comments", ContentApi.comments(kind, id));
        e.put("comment_num", ContentApi.commentCount(kind, id));
        e.put("favors", favors(kind, id));
        e.put("favor_num", ContentApi.likeCount(kind, id));
        return e;
    }

    static List<Object> favors(String kind, long target) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : store().table("like").values()) {
            if (kind.equals(l.get("kind")) && Req.toLong(l.get("target")) == target) {
                Store.User u = store().users.get(Req.toLong(l.get("mid")));
                out.add(0, Json.obj("id", l.get("mid"), "name", u == null ? "" : u.name));
            }
        }
        return out;
    }
}
