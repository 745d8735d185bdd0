// Stand-in for the app's server: media files (resumable upload, add/copy/modify/delete, update
// sync, favourites, download) and media groups.
package cn.bridaren.shuidi.stubserver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static cn.bridaren.shuidi.stubserver.StubServer.open;
import static cn.bridaren.shuidi.stubserver.StubServer.route;
import static cn.bridaren.shuidi.stubserver.StubServer.store;

final class MediaApi {
    private MediaApi() {
    }

    static final int kBlockSize = 64 * 1024;
    /** errno of a detail query for something deleted or out of reach: the client shows its alert for -1. */
    static final int kGone = -1;
    static final int kUploadExpireSeconds = 24 * 3600;

    static void register() {
        // a resumable upload id for a file of "filesize" bytes
        route("create_resume_file.php", r -> {
            int size = r.num("filesize");
            if (size <= 0) throw new StubServer.Fail(2, "文件大小不对");
            // numeric, so that the V2 client can take the upload id for the media's id
            long id = store().nextId();
            store().uploads.put(String.valueOf(id), new Store.Upload(String.valueOf(id), size, Store.now() + kUploadExpireSeconds));
            return Json.obj("id", id, "expire", kUploadExpireSeconds, "blocksize", kBlockSize);
        });
        // one block: multipart "block" + "json" {id, offset, filesize}; errno 2 + "offset" when the offset is not the one expected
        open("upload", r -> {
            Store.Upload up = store().uploads.get(r.str("id", ""));
            if (up == null || up.expire < Store.now()) throw new StubServer.Fail(3, "上传已过期");
            byte[] block = r.parts.get("block");
            if (block == null) throw new StubServer.Fail(4, "没有数据");
            int offset = r.num("offset");
            if (offset != up.data.size()) {
                throw new StubServer.Fail(2, "断点不符").with("offset", up.data.size());
            }
            if (offset + block.length > up.size) throw new StubServer.Fail(4, "超出文件大小");
            up.data.write(block, 0, block.length);
            return Json.obj("offset", up.data.size());
        });

        // the V2 client's file storage (UFile): the bytes of upload "key" as the request body;
        // a key no upload holds (a video's cover "<key>_c") is kept beside it
        open("ufile", r -> {
            String key = r.query.get("key");
            Store.Upload up = store().uploads.get(key);
            if (up != null) {
                up.data.reset();
                up.data.write(r.raw, 0, r.raw.length);
            } else if (key != null && key.endsWith("_c") && store().uploads.containsKey(key.substring(0, key.length() - 2))) {
                store().covers.put(key.substring(0, key.length() - 2), r.raw);
            } else {
                throw new StubServer.Fail(404, 404, "no such upload");
            }
            return null;
        });
        route("add_media.php", r -> {
            Store.Upload up = store().uploads.get(r.str("upload_id", ""));
            if (up == null) throw new StubServer.Fail(3, "上传不存在");
            if (up.data.size() != up.size) throw new StubServer.Fail(4, "文件未传完");
            long fid = r.lng("fid");
            if (!store().canEdit(r.user, fid)) throw new StubServer.Fail(5, "没有权限");
            store().uploads.remove(up.id);
            // the media takes the upload's id (the V2 client checks that the reply's id is its upload key)
            Map<String, Object> m = newMedia(r, fid, store().storeFile(up.data.toByteArray()), Long.parseLong(up.id));
            byte[] cover = r.parts.containsKey("cover") ? r.parts.get("cover") : store().covers.remove(up.id);
            if (cover != null) m.put("cover", store().storeFile(cover));
            ContentApi.pushUpdate(r, "media", m);
            return Json.obj("id", m.get("id"));
        });
        route("copy_media.php", r -> {
            Map<String, Object> src = store().get("media", r.lng("copy_server_id"));
            if (src == null || !store().canSee(r.user, Req.toLong(src.get("fid")))) throw new StubServer.Fail(3, "原文件不存在");
            long fid = r.lng("fid");
            if (!store().canEdit(r.user, fid)) throw new StubServer.Fail(5, "没有权限");
            Map<String, Object> m = newMedia(r, fid, Req.toLong(src.get("file")), store().nextId());
            if (src.get("cover") != null) m.put("cover", src.get("cover"));
            return Json.obj("id", m.get("id"));
        });
        // changes since "update_t" in family "fid", a page at a time
        route("update_medias.php", r -> {
            // V2 sends its changes to medias here
            if (r.has("familys")) return modifyMedias(r);
            long fid = r.lng("fid");
            if (!store().canSee(r.user, fid)) throw new StubServer.Fail(2, "没有权限");
            FamilyApi.visit(r.user, fid);
            long since = r.lng("update_t");
            List<Object> out = new ArrayList<>();
            long last = since;
            boolean more = false;
            List<Map<String, Object>> changed = new ArrayList<>();
            for (Map<String, Object> m : store().table("media").values()) {
                if (Req.toLong(m.get("fid")) == fid && Req.toLong(m.get("mt")) > since) changed.add(m);
            }
            changed.sort((a, b) -> Long.compare(Req.toLong(a.get("mt")), Req.toLong(b.get("mt"))));
            for (Map<String, Object> m : changed) {
                if (out.size() >= 200) {
                    more = true;
                    break;
                }
                out.add(mediaJson(m));
                last = Req.toLong(m.get("mt"));
            }
            if (!more) last = Math.max(last, store().nextId());
            return Json.obj("medias", out, "update_t", last, "has_more", more ? 1 : 0);
        });
        route("delete_medias.php", r -> {
            for (Map<String, Object> fam : maps(r.list("familys"))) {
                long fid = Req.toLong(fam.get("fid"));
                for (Object id : list(fam.get("del"))) {
                    Map<String, Object> m = store().get("media", Req.toLong(id));
                    if (m == null || Req.toLong(m.get("fid")) != fid) continue;
                    if (!store().canEdit(r.user, fid)) throw new StubServer.Fail(5, "没有权限");
                    m.put("d", 1);
                    touch(m);
                }
            }
            return null;
        });
        // new taken times (and, from V2, children "m"): {familys: [{fid, medias: [{i, ct, m}]}]}
        route("modify_medias.php", MediaApi::modifyMedias);
        route("query_media_info.php", r -> {
            Map<String, Object> m = visibleMedia(r, r.lng("id"));
            return mediaJson(m);
        });
        route("get_friend_lastest_medias.php", r -> {
            Store.User o = store().users.get(r.lng("id"));
            if (o == null) throw new StubServer.Fail(2, "用户不存在");
            List<Map<String, Object>> ms = new ArrayList<>();
            for (Map<String, Object> m : store().table("media").values()) {
                if (Req.toLong(m.get("fid")) == o.familyId && Req.toLong(m.get("d")) == 0 && store().canSee(r.user, o.familyId)) ms.add(m);
            }
            ms.sort((a, b) -> Double.compare(((Number) b.get("ct")).doubleValue(), ((Number) a.get("ct")).doubleValue()));
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < ms.size() && i < 4; i++) out.add(mediaJson(ms.get(i)));
            return Json.obj("medias", out);
        });
        // favourites: {familys: [{fid, add: [ids], del: [ids]}]} -> {favor: [all my favourite ids]}
        route("sync_favors.php", r -> {
            for (Map<String, Object> fam : maps(r.list("familys"))) {
                for (Object id : list(fam.get("add"))) {
                    if (store().get("media", Req.toLong(id)) != null) favour(r.uid(), Req.toLong(id), true);
                }
                for (Object id : list(fam.get("del"))) favour(r.uid(), Req.toLong(id), false);
            }
            List<Object> favor = new ArrayList<>();
            for (Map<String, Object> f : store().table("favor").values()) {
                if (Req.toLong(f.get("uid")) == r.uid()) favor.add(f.get("mid"));
            }
            return Json.obj("favor", favor);
        });

        // files: ?id=&type=&token= (type 0 thumbnail, 1 large, 2 video, 3 voice, 4 music, 5 middle)
        open("download_file_v2.php", r -> {
            long id = r.lng("id");
            int type = r.num("type");
            Map<String, Object> m = store().get("media", id);
            if (m != null && r.user != null && !store().canSee(r.user, Req.toLong(m.get("fid")))) {
                throw new StubServer.Fail(403, 403, "没有权限");
            }
            byte[] data = fileFor(id, type);
            if (data == null) throw new StubServer.Fail(404, 404, "文件不存在");
            if (type == 0 || type == 5) data = scaled(id, type, data);
            return new StubServer.Raw(data, type == 2 ? "video/mp4" : type == 3 || type == 4 ? "audio/mpeg" : "image/jpeg");
        });
        route("get_media_share_url.php", r -> {
            Map<String, Object> m = visibleMedia(r, r.lng("id"));
            return Json.obj("url", "http://" + r.host + "/share.php?m=" + m.get("id") + "&k=" + shareKey(m));
        });
        open("share.php", r -> {
            Map<String, Object> m = store().get("media", r.lng("m"));
            if (m == null || Req.toLong(m.get("d")) == 1 || !shareKey(m).equals(r.str("k"))) throw new StubServer.Fail(404, 404, "分享不存在");
            boolean video = Req.toLong(m.get("ty")) == 1;
            return new StubServer.Raw(fileFor(Req.toLong(m.get("id")), video ? 2 : 1), video ? "video/mp4" : "image/jpeg");
        });

        // media groups of a child: {fid, cid, title, when, where, info{xT, iT}}
        route("request_new_pics_gno.php", r -> {
            long fid = r.lng("fid");
            if (!store().canEdit(r.user, fid)) throw new StubServer.Fail(5, "没有权限");
            Map<String, Object> g = new LinkedHashMap<>();
            fillGroup(g, r);
            g.put("uid", r.uid());
            store().insert("group", g);
            touch(g);
            return Json.obj("gno", g.get("id"));
        });
        route("modify_pics_gno_info.php", r -> {
            Map<String, Object> g = editableGroup(r, r.lng("gno"));
            fillGroup(g, r);
            touch(g);
            return Json.obj("gno", g.get("id"));
        });
        route("add_pics_to_gno.php", r -> groupMedias(r, true));
        route("remove_pics_from_gno.php", r -> groupMedias(r, false));
        route("request_pics_group_update.php", r -> {
            long fid = r.lng("fid");
            if (!store().canSee(r.user, fid)) throw new StubServer.Fail(2, "没有权限");
            if (r.has("cid") && r.has("when")) {
                // V2 asks for the group of child "cid" on the day of "when": the one there is, else a new one
                if (!store().canEdit(r.user, fid)) throw new StubServer.Fail(5, "没有权限");
                long day = (r.lng("when") + 8 * 3600) / 86400;
                for (Map<String, Object> g : store().table("group").values()) {
                    if (Req.toLong(g.get("fid")) == fid && Req.toLong(g.get("cid")) == r.lng("cid")
                            && (Req.toLong(g.get("when")) + 8 * 3600) / 86400 == day) {
                        return Json.obj("gno", g.get("id"));
                    }
                }
                Map<String, Object> g = new LinkedHashMap<>();
                fillGroup(g, r);
                g.put("uid", r.uid());
                store().insert("group", g);
                touch(g);
                return Json.obj("gno", g.get("id"));
            }
            long since = r.lng("update_t");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : store().table("group").values()) {
                if (Req.toLong(g.get("fid")) == fid && Req.toLong(g.get("mt")) > since) out.add(groupJson(g, false));
            }
            return Json.obj("pic_groups", out, "update_t", store().nextId());
        });
        route("query_gno_info_medias.php", r -> {
            Map<String, Object> g = store().get("group", r.lng("gno"));
            if (g == null || !store().canSee(r.user, Req.toLong(g.get("fid")))) throw new StubServer.Fail(2, "分组不存在");
            return groupJson(g, true);
        });
        // a followed child's groups with their medias, newest first, from "offset"
        route("query_friend_pics_and_gno.php", r -> {
            long fid = r.lng("fid");
            long cid = r.lng("cid");
            if (!store().canSee(r.user, fid)) throw new StubServer.Fail(2, "没有权限");
            FamilyApi.visit(r.user, fid);
            List<Map<String, Object>> gs = new ArrayList<>();
            for (Map<String, Object> g : store().table("group").values()) {
                if (Req.toLong(g.get("fid")) == fid && Req.toLong(g.get("cid")) == cid) gs.add(groupJson(g, true));
            }
            // medias of the child in no group come as one group with gno 0
            List<Object> loose = new ArrayList<>();
            for (Map<String, Object> m : store().table("media").values()) {
                if (Req.toLong(m.get("fid")) == fid && Req.toLong(m.get("d")) == 0 && childIds(m).contains(cid) && gnoFor(m, cid) == 0) {
                    loose.add(mediaJson(m));
                }
            }
            if (!loose.isEmpty()) gs.add(Json.obj("gno", 0, "cid", cid, "fid", fid, "when", 0, "medias", loose, "favor", 0, "comment", 0));
            gs.sort((a, b) -> Long.compare(Req.toLong(b.get("when")), Req.toLong(a.get("when"))));
            int offset = r.num("offset");
            List<Object> page = new ArrayList<>();
            for (int i = offset; i < gs.size() && page.size() < 20; i++) page.add(gs.get(i));
            return Json.obj("total", gs.size(), "pic_groups", page);
        });
        // shared pages: the pictures of a group, album or theme album, for anyone with the link
        open("share_group.php", r -> sharePage(r, "group", r.lng("g")));
        open("share_album_page.php", r -> sharePage(r, "album", r.lng("a")));
        open("share_theme_page.php", r -> sharePage(r, "theme", r.lng("t")));
        route("get_media_group_share_url.php", r -> {
            Map<String, Object> g = store().get("group", r.lng("gno"));
            if (g == null || !store().canSee(r.user, Req.toLong(g.get("fid")))) throw new StubServer.Fail(2, "分组不存在");
            return Json.obj("url", "http://" + r.host + "/share_group.php?g=" + g.get("id") + "&k=" + shareKey(g));
        });
    }

    /** The bytes behind an id: a media (its cover for a video's pictures), an album music, a sticker, or a file id. */
    static byte[] fileFor(long id, int type) {
        Map<String, Object> m = store().get("media", id);
        Object f = null;
        if (m != null) {
            f = (Req.toLong(m.get("ty")) == 1 && type != 2 && m.get("cover") != null) ? m.get("cover") : m.get("file");
        } else if (store().get("music", id) != null) {
            f = store().get("music", id).get("file");
        } else if (store().get("sticker", id) != null) {
            f = store().get("sticker", id).get("file");
        } else if (store().get("sticker_tpl", id) != null) {
            f = store().get("sticker_tpl", id).get("file");
        } else {
            f = id;
        }
        return f == null ? null : store().files.get(Req.toLong(f));
    }

    /** A thumbnail (240 px) or middle image (800 px) of a picture; the bytes as they are when they are no picture. */
    static byte[] scaled(long id, int type, byte[] data) {
        String key = id + "/" + type + "/" + data.length;
        Map<String, byte[]> cache = store().scaled;
        synchronized (cache) {
            if (cache.containsKey(key)) return cache.get(key);
        }
        byte[] out = data;
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
            int max = type == 0 ? 240 : 800;
            if (img != null && Math.max(img.getWidth(), img.getHeight()) > max) {
                double k = (double) max / Math.max(img.getWidth(), img.getHeight());
                int w = Math.max(1, (int) (img.getWidth() * k));
                int h = Math.max(1, (int) (img.getHeight() * k));
                java.awt.image.BufferedImage small = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = small.createGraphics();
                g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(img, 0, 0, w, h, null);
                g.dispose();
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(small, "jpg", bo);
                out = bo.toByteArray();
            }
        } catch (Exception | LinkageError e) {
            out = data;
        }
        synchronized (cache) {
            cache.put(key, out);
        }
        return out;
    }

    private static StubServer.Raw sharePage(Req r, String kind, long id) {
        Map<String, Object> x = store().get(kind, id);
        if (x == null || x.containsKey("del") || !shareKey(x).equals(r.str("k"))) throw new StubServer.Fail(404, 404, "分享不存在");
        List<Long> ids = new ArrayList<>();
        if (kind.equals("group")) {
            for (Map<String, Object> m : store().table("media").values()) {
                if (Req.toLong(m.get("d")) == 0 && gnoFor(m, Req.toLong(x.get("cid"))) == id) ids.add(Req.toLong(m.get("id")));
            }
        } else if (kind.equals("album")) {
            for (Map<String, Object> f : maps(list(x.get("frames")))) {
                for (Object o : list(f.get("ids"))) ids.add(Req.toLong(o));
            }
        } else {
            for (Map<String, Object> p : store().table("theme_page").values()) {
                if (Req.toLong(p.get("tid")) == id && !p.containsKey("del")) ids.add(Req.toLong(p.get("mid")));
            }
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        String title = String.valueOf(x.get(kind.equals("theme") ? "name" : "title"));
        html.append(title.replace("&", "&amp;").replace("<", "&lt;")).append("</title></head><body>");
        for (long mid : ids) {
            Map<String, Object> m = store().get("media", mid);
            if (m == null || Req.toLong(m.get("d")) == 1) continue;
            html.append("<p><img src=\"share.php?m=").append(mid).append("&k=").append(shareKey(m)).append("\"></p>");
        }
        html.append("</body></html>");
        return new StubServer.Raw(html.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    static String shareKey(Map<String, Object> m) {
        return Store.md5("share" + m.get("id") + m.get("fid")).substring(0, 12);
    }

    private static Map<String, Object> newMedia(Req r, long fid, long file, long id) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fid", fid);
        m.put("uid", r.uid());
        m.put("ty", r.num("type"));
        m.put("ct", r.dbl("creation"));
        m.put("li", r.str("local_id", ""));
        m.put("du", r.num("duration"));
        m.put("so", r.num("so"));
        m.put("ftype", r.str("ftype", ""));
        m.put("gn", r.str("group_no"));
        m.put("g", r.list("g"));
        m.put("file", file);
        byte[] data = store().files.get(file);
        m.put("s", data == null ? 0 : data.length);
        m.put("d", 0);
        m.put("up_t", Store.now());
        store().insert("media", id, m);
        touch(m);
        return m;
    }

    private static Map<String, Object> modifyMedias(Req r) {
        for (Map<String, Object> fam : maps(r.list("familys"))) {
            long fid = Req.toLong(fam.get("fid"));
            if (!store().canEdit(r.user, fid)) throw new StubServer.Fail(5, "没有权限");
            for (Map<String, Object> x : maps(list(fam.get("medias")))) {
                Map<String, Object> m = store().get("media", Req.toLong(x.get("i")));
                if (m == null || Req.toLong(m.get("fid")) != fid) continue;
                if (x.containsKey("ct")) m.put("ct", x.get("ct"));
                if (x.containsKey("g")) m.put("g", x.get("g"));
                if (x.containsKey("m")) {
                    // the children of the media; each keeps its group if it had one
                    List<Object> g = new ArrayList<>();
                    for (Object cid : list(x.get("m"))) g.add(Json.obj("cid", Req.toLong(cid), "gno", gnoFor(m, Req.toLong(cid))));
                    m.put("g", g);
                }
                touch(m);
            }
        }
        return null;
    }

    static void touch(Map<String, Object> m) {
        m.put("mt", store().nextId());
    }

    static Map<String, Object> visibleMedia(Req r, long id) {
        Map<String, Object> m = store().get("media", id);
        if (m == null || Req.toLong(m.get("d")) == 1) throw new StubServer.Fail(kGone, "照片已被删除");
        if (!store().canSee(r.user, Req.toLong(m.get("fid")))) throw new StubServer.Fail(kGone, "没有查看权限");
        return m;
    }

    static Map<String, Object> mediaJson(Map<String, Object> m) {
        if (Req.toLong(m.get("d")) == 1) return Json.obj("i", m.get("id"), "d", 1);
        Map<String, Object> j = Json.obj("i", m.get("id"), "ty", m.get("ty"), "ct", m.get("ct"), "u", m.get("uid"),
                "g", m.get("g"), "du", m.get("du"), "li", m.get("li"), "s", m.get("s"), "so", m.get("so"), "fid", m.get("fid"));
        j.put("favor", ContentApi.likeCount("media", Req.toLong(m.get("id"))));
        j.put("comment", ContentApi.commentCount("media", Req.toLong(m.get("id"))));
        return j;
    }

    static List<Long> childIds(Map<String, Object> m) {
        List<Long> out = new ArrayList<>();
        for (Map<String, Object> g : maps(list(m.get("g")))) out.add(Req.toLong(g.get("cid")));
        return out;
    }

    static long gnoFor(Map<String, Object> m, long cid) {
        for (Map<String, Object> g : maps(list(m.get("g")))) {
            if (Req.toLong(g.get("cid")) == cid) return Req.toLong(g.get("gno"));
        }
        return 0;
    }

    private static void fillGroup(Map<String, Object> g, Req r) {
        g.put("fid", r.lng("fid"));
        g.put("cid", r.lng("cid"));
        if (r.has("title")) g.put("title", r.str("title"));
        if (r.has("when")) g.put("when", r.lng("when"));
        if (r.has("where")) g.put("where", r.str("where"));
        if (r.map("info") != null) g.put("info", r.map("info"));
    }

    private static Map<String, Object> editableGroup(Req r, long gno) {
        Map<String, Object> g = store().get("group", gno);
        if (g == null) throw new StubServer.Fail(2, "分组不存在");
        if (!store().canEdit(r.user, Req.toLong(g.get("fid")))) throw new StubServer.Fail(5, "没有权限");
        return g;
    }

    private static Map<String, Object> groupMedias(Req r, boolean add) {
        for (Map<String, Object> x : maps(r.list("groups"))) {
            Map<String, Object> g = editableGroup(r, Req.toLong(x.get("gno")));
            long cid = Req.toLong(g.get("cid"));
            for (Object id : list(x.get("ids"))) {
                Map<String, Object> m = store().get("media", Req.toLong(id));
                if (m == null || Req.toLong(m.get("fid")) != Req.toLong(g.get("fid"))) continue;
                List<Object> gl = new ArrayList<>(list(m.get("g")));
                boolean found = false;
                for (Map<String, Object> e : maps(gl)) {
                    if (Req.toLong(e.get("cid")) == cid) {
                        found = true;
                        if (add) e.put("gno", g.get("id"));
                        else if (Req.toLong(e.get("gno")) == Req.toLong(g.get("id"))) e.put("gno", 0);
                    }
                }
                if (!found && add) gl.add(Json.obj("cid", cid, "gno", g.get("id")));
                m.put("g", gl);
                touch(m);
            }
            touch(g);
        }
        return null;
    }

    static Map<String, Object> groupJson(Map<String, Object> g, boolean withMedias) {
        long gno = Req.toLong(g.get("id"));
        Map<String, Object> j = Json.obj("gno", gno, "cid", g.get("cid"), "fid", g.get("fid"), "title", g.get("title"),
                "when", g.get("when") == null ? 0 : g.get("when"), "where", g.get("where"), "info", g.get("info"));
        j.put("favor", ContentApi.likeCount("group", gno));
        j.put("comment", ContentApi.commentCount("group", gno));
        if (withMedias) {
            List<Object> ms = new ArrayList<>();
            long cid = Req.toLong(g.get("cid"));
            for (Map<String, Object> m : store().table("media").values()) {
                if (Req.toLong(m.get("d")) == 0 && gnoFor(m, cid) == gno) ms.add(mediaJson(m));
            }
            j.put("medias", ms);
        }
        return j;
    }

    static void favour(long uid, long mediaId, boolean on) {
        Long found = null;
        for (Map<String, Object> f : store().table("favor").values()) {
            if (Req.toLong(f.get("uid")) == uid && Req.toLong(f.get("mid")) == mediaId) found = Req.toLong(f.get("id"));
        }
        if (on && found == null) store().insert("favor", Json.obj("uid", uid, "mid", mediaId));
        if (!on && found != null) store().table("favor").remove(found);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(List<?> l) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : l) {
            if (o instanceof Map) out.add((Map<String, Object>) o);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }
}
