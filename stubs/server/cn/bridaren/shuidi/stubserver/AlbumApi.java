// Stand-in for the app's server: albums (frames of medias with music), album music, theme albums
// (pages with voices), the baby show and album shares.
package cn.bridaren.shuidi.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static cn.bridaren.shuidi.stubserver.StubServer.open;
import static cn.bridaren.shuidi.stubserver.StubServer.route;
import static cn.bridaren.shuidi.stubserver.StubServer.store;

final class AlbumApi {
    private AlbumApi() {
    }

    static void register() {
        // ---- albums: {fid, mid, album: {title, tpl_id, cover, music, musicName, frames: [{ids, text}], ct}} ----
        route("get_albums.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : store().table("album").values()) {
                if (!a.containsKey("del") && store().canSee(r.user, Req.toLong(a.get("fid")))) out.add(albumJson(a));
            }
            return Json.obj("albums", out);
        });
        route("create_album.php", r -> {
            long fid = r.has("fid") ? r.lng("fid") : childFamily(r.lng("mid"));
            if (!store().canEdit(r.user, fid)) throw new StubServer.Fail(5, "没有权限");
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("fid", fid);
            a.put("mid", r.lng("mid"));
            a.put("creator", r.uid());
            setAlbum(a, r.map("album"));
            if (!a.containsKey("ct")) a.put("ct", Store.now());
            store().insert("album", a);
            return Json.obj("id", a.get("id"));
        });
        route("modify_album.php", r -> {
            Map<String, Object> a = editable(r, "album", r.lng("id"));
            setAlbum(a, r.map("album"));
            return Json.obj("id", a.get("id"));
        });
        route("delete_albums.php", r -> {
            for (long id : r.ids("ids")) {
                Map<String, Object> a = store().get("album", id);
                if (a != null && store().canEdit(r.user, Req.toLong(a.get("fid")))) a.put("del", 1);
            }
            return null;
        });
        route("enable_album_baby_show.php", r -> {
            Map<String, Object> a = editable(r, "album", r.lng("id"));
            if (r.map("album") != null) setAlbum(a, r.map("album"));
            a.put("show", 1);
            a.put("st", Store.now());
            return null;
        });
        route("disable_album_baby_show.php", r -> {
            editable(r, "album", r.lng("id")).put("show", 0);
            return null;
        });
        route("query_album_detail.php", r -> {
            Map<String, Object> a = store().get("album", r.lng("id"));
            if (a == null || a.containsKey("del")) throw new StubServer.Fail(MediaApi.kGone, "影集已被删除");
            if (Req.toLong(a.get("show")) != 1 && !store().canSee(r.user, Req.toLong(a.get("fid")))) throw new StubServer.Fail(MediaApi.kGone, "没有查看权限");
            return albumJson(a);
        });
        StubServer.Handler shareAlbum = r -> {
            Map<String, Object> a = store().get("album", r.lng("id"));
            if (a == null || !store().canSee(r.user, Req.toLong(a.get("fid")))) throw new StubServer.Fail(2, "影集不存在");
            return Json.obj("url", "http://" + r.host + "/share_album_page.php?a=" + a.get("id") + "&k=" + MediaApi.shareKey(a));
        };
        route("share_album.php", shareAlbum);
        route("share_album_tpl.php", shareAlbum);

        // ---- music: the server's list plus what the user uploaded ----
        route("get_album_music_list.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : store().table("music").values()) {
                long owner = Req.toLong(m.get("uid"));
                if (owner == 0 || owner == r.uid()) out.add(Json.obj("id", m.get("id"), "title", m.get("title")));
            }
            return Json.obj("musics", out);
        });
        route("add_music.php", r -> {
            Store.Upload up = store().uploads.get(r.str("upload_id", ""));
            if (up == null || up.data.size() != up.size) throw new StubServer.Fail(1, "上传不存在");
            store().uploads.remove(up.id);
            long file = store().storeFile(up.data.toByteArray());
            Map<String, Object> m = store().insert("music", Json.obj("uid", r.uid(), "title", r.str("title", ""),
                    "type", r.str("type", ""), "file", file));
            MediaApi.touch(m);
            return Json.obj("id", m.get("id"));
        });

        // ---- theme albums: {fid, name, type, mid, tpl_id}; pages {tid, t, mid, mtype, text, v: {id, t}} ----
        route("create_theme_album.php", r -> {
            long fid = r.has("fid") ? r.lng("fid") : childFamily(r.lng("mid"));
            if (!store().canEdit(r.user, fid)) throw new StubServer.Fail(5, "没有权限");
            Map<String, Object> t = Json.obj("fid", fid, "mid", r.lng("mid"), "creator", r.uid(), "name", r.str("name", ""),
                    "type", r.num("type"), "tpl_id", r.lng("tpl_id"), "ct", Store.now(), "show", 0, "finished", 0);
            store().insert("theme", t);
            MediaApi.touch(t);
            return Json.obj("id", t.get("id"));
        });
        route("add_theme_album_page.php", r -> {
            Map<String, Object> t = editable(r, "theme", r.lng("tid"));
            Map<String, Object> p = Json.obj("tid", t.get("id"), "t", r.lng("t"), "mid", r.lng("mid"), "mtype", r.num("mtype"));
            if (r.has("text")) p.put("text", r.str("text"));
            if (r.map("v") != null) p.put("v", r.map("v"));
            store().insert("theme_page", p);
            MediaApi.touch(t);
            return Json.obj("id", p.get("id"));
        });
        route("finish_create_theme.php", r -> {
            Map<String, Object> t = editable(r, "theme", r.lng("id"));
            t.put("finished", 1);
            MediaApi.touch(t);
            return null;
        });
        route("modify_theme_albums.php", r -> {
            for (Map<String, Object> x : MediaApi.maps(r.list("items"))) {
                Map<String, Object> t = editable(r, "theme", Req.toLong(x.get("id")));
                if (x.containsKey("name")) t.put("name", x.get("name"));
                MediaApi.touch(t);
            }
            return null;
        });
        route("modify_theme_album_pages.php", r -> {
            for (Map<String, Object> x : MediaApi.maps(r.list("items"))) {
                Map<String, Object> t = editable(r, "theme", Req.toLong(x.get("id")));
                for (Map<String, Object> pj : MediaApi.maps(MediaApi.list(x.get("pages")))) {
                    Map<String, Object> p = store().get("theme_page", Req.toLong(pj.get("id")));
                    if (p == null || Req.toLong(p.get("tid")) != Req.toLong(t.get("id"))) continue;
                    if (Req.toLong(pj.get("del")) == 1) {
                        p.put("del", 1);
                    } else {
                        if (pj.containsKey("text")) p.put("text", pj.get("text"));
                        if (pj.containsKey("v")) p.put("v", pj.get("v"));
                    }
                }
                MediaApi.touch(t);
            }
            return null;
        });
        route("delete_theme_albums.php", r -> {
            for (long id : r.ids("ids")) {
                Map<String, Object> t = store().get("theme", id);
                if (t != null && store().canEdit(r.user, Req.toLong(t.get("fid")))) {
                    t.put("del", 1);
                    MediaApi.touch(t);
                }
            }
            return null;
        });
        route("update_theme_albums.php", r -> {
            long fid = r.lng("fid");
            if (!store().canSee(r.user, fid)) throw new StubServer.Fail(3, "没有权限");
            long since = r.lng("update_t");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : store().table("theme").values()) {
                if (Req.toLong(t.get("fid")) == fid && Req.toLong(t.get("mt")) > since) out.add(themeJson(t));
            }
            return Json.obj("items", out, "update_t", store().nextId(), "has_more", 0);
        });
        route("query_theme_detail.php", r -> {
            Map<String, Object> t = store().get("theme", r.lng("id"));
            if (t == null || t.containsKey("del")) throw new StubServer.Fail(MediaApi.kGone, "专辑已被删除");
            if (Req.toLong(t.get("show")) != 1 && !store().canSee(r.user, Req.toLong(t.get("fid")))) throw new StubServer.Fail(MediaApi.kGone, "没有查看权限");
            return themeJson(t);
        });
        // a voice for a page: multipart "voice" with {type, time} -> {id}
        route("upload_voice.php", r -> {
            byte[] v = r.parts.get("voice");
            if (v == null || v.length == 0) throw new StubServer.Fail(2, "没有声音文件");
            return Json.obj("id", store().storeFile(v));
        });
        route("enable_theme_baby_show.php", r -> {
            Map<String, Object> t = editable(r, "theme", r.lng("id"));
            t.put("show", 1);
            t.put("st", Store.now());
            MediaApi.touch(t);
            return null;
        });
        route("disable_theme_baby_show.php", r -> {
            Map<String, Object> t = editable(r, "theme", r.lng("id"));
            t.put("show", 0);
            MediaApi.touch(t);
            return null;
        });
        route("prepare_share_theme_album.php", r -> {
            Map<String, Object> t = store().get("theme", r.lng("id"));
            if (t == null || !store().canSee(r.user, Req.toLong(t.get("fid")))) throw new StubServer.Fail(2, "专辑不存在");
            return Json.obj("url", "http://" + r.host + "/share_theme_page.php?t=" + t.get("id") + "&k=" + MediaApi.shareKey(t),
                    "msg", "来看看" + t.get("name"));
        });
        StubServer.Handler countShare = r -> {
            Map<String, Object> t = store().get("theme", r.lng("id"));
            if (t != null) t.put("shares", Req.toLong(t.get("shares")) + 1);
            return null;
        };
        open("report_share_theme_album.php", countShare);

        // ---- baby show: albums and theme albums shared to everyone ----
        route("theme_baby_show_album_detail.php", r -> showDetail(r, "theme", "show_theme"));
        route("play_theme_baby_show_album.php", r -> play(r, "theme"));
    }

    private static long childFamily(long cid) {
        Store.Child c = store().children.get(cid);
        if (c == null) throw new StubServer.Fail(2, "宝宝不存在");
        return c.familyId;
    }

    private static Map<String, Object> editable(Req r, String table, long id) {
        Map<String, Object> x = store().get(table, id);
        if (x == null || x.containsKey("del")) throw new StubServer.Fail(2, "不存在");
        if (!store().canEdit(r.user, Req.toLong(x.get("fid")))) throw new StubServer.Fail(5, "没有权限");
        return x;
    }

    private static void setAlbum(Map<String, Object> a, Map<String, Object> album) {
        if (album == null) return;
        for (String k : new String[]{"title", "tpl_id", "cover", "music", "musicName", "frames", "ct"}) {
            if (album.containsKey(k)) a.put(k, album.get(k));
        }
    }

    static Map<String, Object> albumJson(Map<String, Object> a) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", a.get("id"));
        if (a.containsKey("del")) {
            j.put("del", 1);
            return j;
        }
        for (String k : new String[]{"fid", "mid", "ct", "title", "tpl_id", "cover", "music", "musicName", "frames", "show"}) {
            if (a.containsKey(k)) j.put(k, a.get(k));
        }
        j.put("cid", a.get("creator"));
        Store.User u = store().users.get(Req.toLong(a.get("creator")));
        j.put("cn", u == null ? "" : u.name);
        return j;
    }

    static List<Object> pages(Map<String, Object> t) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : store().table("theme_page").values()) {
            if (Req.toLong(p.get("tid")) != Req.toLong(t.get("id"))) continue;
            if (p.containsKey("del")) {
                out.add(Json.obj("id", p.get("id"), "del", 1));
                continue;
            }
            Map<String, Object> j = new LinkedHashMap<>(p);
            j.remove("tid");
            out.add(j);
        }
        return out;
    }

    static Map<String, Object> themeJson(Map<String, Object> t) {
        if (t.containsKey("del")) return Json.obj("id", t.get("id"), "del", 1);
        Store.User u = store().users.get(Req.toLong(t.get("creator")));
        return Json.obj("id", t.get("id"), "ct", t.get("ct"), "mid", t.get("mid"), "cid", t.get("creator"),
                "cn", u == null ? "" : u.name, "type", t.get("type"), "name", t.get("name"), "show", t.get("show"),
                "tpl_id", t.get("tpl_id"), "fid", t.get("fid"), "pages", pages(t));
    }

    private static Map<String, Object> showJson(Map<String, Object> x, String kind) {
        Store.User u = store().users.get(Req.toLong(x.get("creator")));
        Store.Child c = store().children.get(Req.toLong(x.get("mid")));
        String social = kind.equals("theme") ? "show_theme" : "show_album";
        long id = Req.toLong(x.get("id"));
        Map<String, Object> j = Json.obj("id", id, "title", kind.equals("theme") ? x.get("name") : x.get("title"),
                "creator", u == null ? "" : u.name, "st", x.get("st") == null ? x.get("ct") : x.get("st"),
                "cname", c == null ? "" : c.name, "cbirth", c == null ? 0 : c.birth, "play", Req.toLong(x.get("play")),
                "favor_num", ContentApi.likeCount(social, id), "comment", ContentApi.commentCount(social, id));
        return j;
    }

    private static Map<String, Object> showDetail(Req r, String kind, String social) {
        Map<String, Object> x = store().get(kind, r.lng("id"));
        if (x == null || x.containsKey("del") || Req.toLong(x.get("show")) != 1) throw new StubServer.Fail(2, "作品不存在");
        Map<String, Object> j = showJson(x, kind);
        List<Object> favors = new ArrayList<>();
        for (Map<String, Object> l : store().table("like").values()) {
            if (social.equals(l.get("kind")) && Req.toLong(l.get("target")) == Req.toLong(x.get("id"))) {
                Store.User u = store().users.get(Req.toLong(l.get("mid")));
                favors.add(0, Json.obj("id", l.get("mid"), "name", u == null ? "" : u.name));
            }
        }
        j.put("favors", favors);
        j.put("pages", pages(x));
        return j;
    }

    private static Map<String, Object> play(Req r, String kind) {
        Map<String, Object> x = store().get(kind, r.lng("id"));
        if (x == null || Req.toLong(x.get("show")) != 1) throw new StubServer.Fail(2, "作品不存在");
        x.put("play", Req.toLong(x.get("play")) + 1);
        return Json.obj("play", x.get("play"));
    }
}
