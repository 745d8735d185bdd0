// Stand-in for the app's server: records, height/weight, sound records and stickers (all kept as
// family time-line items with update stamps), comments and likes on every kind of item, the
// message list, credit, and resource lists (templates, music).
package cn.bridaren.shuidi.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static cn.bridaren.shuidi.stubserver.StubServer.open;
import static cn.bridaren.shuidi.stubserver.StubServer.route;
import static cn.bridaren.shuidi.stubserver.StubServer.store;

final class ContentApi {
    private ContentApi() {
    }

    /** Message type (get_messages "type") of each kind of item; the message's owner_id is the item's id. */
    static final Map<String, Integer> kMsgTypes = new LinkedHashMap<>();

    static {
        kMsgTypes.put("media", 3);
        kMsgTypes.put("group", 4);
        kMsgTypes.put("album", 5);
        kMsgTypes.put("theme", 6);
        kMsgTypes.put("record", 7);
        kMsgTypes.put("show_album", 9);
        kMsgTypes.put("show_theme", 10);
        kMsgTypes.put("voice", 12);
        kMsgTypes.put("height", 13);
        kMsgTypes.put("weight", 14);
        kMsgTypes.put("sticker", 15);
    }

    static void register() {
        // ---- family time-line items ----
        series("height", "mid", "add_height.php", "modify_height.php", "delete_height.php",
                new String[]{"get_height_list.php", "get_friend_height_list.php"}, "height", "age");
        series("weight", "mid", "add_weight.php", "modify_weight.php", "delete_weight.php",
                new String[]{"get_weight_list.php", "get_friend_weight_list.php"}, "weight", "age");
        series("voice", "mid", "upload_voice_res.php", "modify_voice.php", "delete_voices.php",
                new String[]{"get_voice_list.php", "get_friend_voice_list.php"}, "text", "cover_id", "audio_id", "audio_du", "cids");
        series("record", "mid", "upload_record.php", "modify_record.php", "delete_records.php",
                new String[]{"update_records.php"}, "text", "cids", "pics");
        series("sticker", "cid", "add_stickers.php", null, "delete_stickers.php",
                new String[]{"get_my_stickers_list.php"}, "title");
        // files of those items, from a finished resumable upload: {upload_id} -> {id}
        StubServer.Handler addFile = r -> {
            Store.Upload up = store().uploads.get(r.str("upload_id", ""));
            if (up == null) throw new StubServer.Fail(1, "上传不存在");
            if (up.data.size() != up.size) throw new StubServer.Fail(4, "文件未传完");
            store().uploads.remove(up.id);
            return Json.obj("id", store().storeFile(up.data.toByteArray()));
        };
        route("add_record_file.php", addFile);
        route("add_voice_file.php", addFile);
        route("get_record_detail.php", r -> {
            Map<String, Object> x = store().get("record", r.lng("id"));
            if (x == null) throw new StubServer.Fail(MediaApi.kGone, "记录已被删除");
            if (!store().canSee(r.user, Req.toLong(x.get("fid")))) throw new StubServer.Fail(MediaApi.kGone, "没有查看权限");
            Map<String, Object> j = itemJson(x);
            j.put("comments", comments("record", Req.toLong(x.get("id"))));
            return j;
        });
        route("get_one_stickers.php", r -> {
            Map<String, Object> x = store().get("sticker", r.lng("id"));
            if (x == null || x.containsKey("del")) throw new StubServer.Fail(MediaApi.kGone, "大头贴已被删除");
            if (!store().canSee(r.user, Req.toLong(x.get("fid")))) throw new StubServer.Fail(MediaApi.kGone, "没有查看权限");
            return itemJson(x);
        });
        open("download_stickers.php", r -> {
            byte[] data = MediaApi.fileFor(r.lng("id"), r.num("type"));
            if (data == null) throw new StubServer.Fail(404, 404, "文件不存在");
            return new StubServer.Raw(data, "image/jpeg");
        });
        // a followed child's records, newest first, from "offset"
        route("query_friend_records.php", r -> {
            long cid = r.lng("mid");
            Store.Child c = store().children.get(cid);
            if (c == null || !store().canSee(r.user, c.familyId)) throw new StubServer.Fail(3, "没有权限");
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> x : store().table("record").values()) {
                if (!x.containsKey("del") && MediaApi.list(x.get("cids")).stream().anyMatch(o -> Req.toLong(o) == cid)) all.add(x);
            }
            all.sort((a, b) -> Long.compare(Req.toLong(b.get("ct")), Req.toLong(a.get("ct"))));
            List<Object> page = new ArrayList<>();
            for (int i = r.num("offset"); i < all.size() && page.size() < 20; i++) {
                Map<String, Object> j = itemJson(all.get(i));
                j.put("comments", comments("record", Req.toLong(all.get(i).get("id"))));
                page.add(j);
            }
            return Json.obj("total", all.size(), "items", page);
        });

        // ---- comments and likes ----
        social("media", "media", "comment_media.php", "delete_comments.php", "favor_media.php", "get_favor_media_details.php", "query_media_comments.php");
        social("record", "record", "comment_record_v2.php", "delete_record_comments.php", "favor_record.php", "get_favor_record_details.php", "query_record_comments.php");
        social("group", "group", "comment_pics_gno.php", "delete_pics_gno_comments.php", "favor_pics_gno.php", "get_favor_pics_gno_details.php", "query_pics_gno_comments.php");
        social("album", "album", "comment_album.php", "delete_album_comments.php", "favor_album.php", "get_favor_album_details.php", "query_album_comments.php");
        social("theme", "theme", "comment_theme.php", "delete_theme_comments.php", "favor_theme.php", "get_favor_theme_details.php", "query_theme_comments.php");
        social("show_album", "album", "comment_baby_show.php", "delete_baby_show_comments.php", "favor_baby_show_album.php", null, "query_baby_show_comment.php");
        social("show_theme", "theme", "comment_theme_baby_show.php", "delete_theme_baby_show_comments.php", "favor_theme_baby_show_album.php", null, "query_theme_baby_show_comment.php");
        social("voice", "voice", "comment_voice.php", "delete_voice_comments.php", "favor_voice.php", "get_favor_voice_details.php", "query_voice_comments.php");
        social("height", "height", "comment_height.php", "delete_height_comments.php", "favor_height.php", "get_favor_height_details.php", "query_height_comments.php");
        social("weight", "weight", "comment_weight.php", "delete_weight_comments.php", "favor_weight.php", "get_favor_weight_details.php", "query_weight_comments.php");
        social("sticker", "sticker", "comment_stickers.php", "delete_stickers_comments.php", "favor_stickers.php", "get_favor_stickers_details.php", "query_stickers_comments.php");

        // ---- messages to a user (comments and likes on what he posted) ----
        route("get_messages.php", r -> {
            List<Object> out = new ArrayList<>(r.user.messages);
            r.user.messages.clear();
            return Json.obj("msgs", out);
        });

        // ---- credit ----
        route("query_credit.php", r -> Json.obj("credit", r.user.credit));
        route("query_credit_rules.php", r -> rules());
        route("shared_success.php", r -> {
            Map<String, Object> gain = asMap(rules().get("gain_credit"));
            String type = r.str("type", "");
            Integer n = gain.containsKey(type) ? (int) Req.toLong(gain.get(type)) : null;
            if (n != null) r.user.credit += n;
            return Json.obj("credit", r.user.credit);
        });
        // buying a template ("tpl_id") costs the credit its list names, the 150M video upload (a right,
        // logged with tpl_id 0) the rules' price; one bought before costs nothing
        route("consume_credit.php", r -> {
            String type = r.str("type", "");
            boolean right = "upload_to_150".equals(type);
            if (!right && !kPricedTables.containsKey(type)) throw new StubServer.Fail(2, "未知的消费类型");
            long tplId = right ? 0 : r.lng("tpl_id");
            Map<String, Object> tpl = right ? Json.obj("credit", asMap(rules().get("consume_credit")).get(type))
                    : store().get((String) kPricedTables.get(type), tplId);
            if (tpl == null) throw new StubServer.Fail(3, "模板不存在");
            if (bought(r.uid(), type, tplId)) return Json.obj("credit", r.user.credit);
            int n = (int) Req.toLong(tpl.get("credit"));
            // the V2 client takes code 200 for too little credit
            if (r.user.credit < n) throw new StubServer.Fail(200, "积分不足");
            r.user.credit -= n;
            store().insert("credit_log", Json.obj("uid", r.uid(), "type", type, "tpl_id", tplId, "n", -n));
            return Json.obj("credit", r.user.credit);
        });

        // ---- resource lists kept by the server (templates: empty until someone adds them; skins: Store's catalogue) ----
        resources("get_stickers_template_list.php", "sticker_tpl", "items");
        resources("get_album_tpl_list.php", "album_tpl", "items");
        // the one template the automatic album plays (both clients read one template object): the newest
        route("get_auto_album_tpl.php", r -> {
            if (store().table("auto_album_tpl").isEmpty()) throw new StubServer.Fail(2, "没有自动相册模板");
            Map<String, Object> j = new LinkedHashMap<>(store().table("auto_album_tpl").lastEntry().getValue());
            j.remove("file");
            j.put("auto", 1);
            j.put("update_t", store().nextId());
            return j;
        });
        // the skin catalogue as the user may use it: credit -1 for a free or bought skin, else minus its price
        route("get_skin_tpl_list.php", r -> {
            List<Object> skins = new ArrayList<>();
            for (Map<String, Object> x : store().table("skin_tpl").values()) {
                long id = Req.toLong(x.get("id"));
                long price = Req.toLong(x.get("credit"));
                skins.add(Json.obj("id", id, "credit", price == 0 || bought(r.uid(), "skin_change", id) ? -1 : -price));
            }
            return Json.obj("skin", skins);
        });
        open("download_album_tpl_resource.php", r -> {
            byte[] data = store().files.get(r.lng("id"));
            if (data == null) throw new StubServer.Fail(404, 404, "文件不存在");
            return new StubServer.Raw(data, "application/octet-stream");
        });
        // growth reference band: for the children of sex "s" the server knows, the highest and lowest
        // height and weight measured at each month of age -> {items: [{age, h_max, h_min, w_max, w_min}]}
        route("get_avg_height_weight_list.php", r -> {
            int sex = r.num("s");
            final long month = 30L * 86400;
            java.util.TreeMap<Long, double[]> buckets = new java.util.TreeMap<>();
            for (String kind : new String[]{"height", "weight"}) {
                boolean h = kind.equals("height");
                for (Map<String, Object> x : store().table(kind).values()) {
                    if (x.containsKey("del")) continue;
                    Store.Child c = store().children.get(Req.toLong(x.get("mid")));
                    if (c == null || c.sex != sex) continue;
                    long age = Req.toLong(x.get("age")) - c.birth;
                    if (age < 0 || !(x.get(kind) instanceof Number)) continue;
                    double v = ((Number) x.get(kind)).doubleValue();
                    double[] b = buckets.computeIfAbsent(age / month * month, k -> new double[]{Double.NaN, Double.NaN, Double.NaN, Double.NaN});
                    int i = h ? 0 : 2;
                    b[i] = Double.isNaN(b[i]) ? v : Math.max(b[i], v);
                    b[i + 1] = Double.isNaN(b[i + 1]) ? v : Math.min(b[i + 1], v);
                }
            }
            List<Object> items = new ArrayList<>();
            for (Map.Entry<Long, double[]> e : buckets.entrySet()) {
                Map<String, Object> it = Json.obj("age", e.getKey());
                double[] b = e.getValue();
                if (!Double.isNaN(b[0])) { it.put("h_max", b[0]); it.put("h_min", b[1]); }
                if (!Double.isNaN(b[2])) { it.put("w_max", b[2]); it.put("w_min", b[3]); }
                items.add(it);
            }
            return Json.obj("items", items);
        });
    }

    // ---- time-line items ----

    private static void series(String kind, String childKey, String add, String modify, String delete, String[] lists, String... fields) {
        route(add, r -> {
            long fid = familyFor(r, childKey);
            if (!store().canEdit(r.user, fid)) throw new StubServer.Fail(5, "没有权限");
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("fid", fid);
            copy(r, x, childKey, fields);
            x.put("ct", Store.now() - Math.max(0, r.lng("interval")));
            if (r.has("upload_id")) {
                Store.Upload up = store().uploads.remove(r.str("upload_id"));
                if (up == null || up.data.size() != up.size) throw new StubServer.Fail(1, "上传不存在");
                x.put("file", store().storeFile(up.data.toByteArray()));
            }
            x.put("creator", r.uid());
            store().insert(kind, x);
            MediaApi.touch(x);
            pushUpdate(r, kind, x);
            return Json.obj("id", x.get("id"), "ct", x.get("ct"));
        });
        if (modify != null) route(modify, r -> {
            Map<String, Object> x = store().get(kind, r.lng("id"));
            if (x == null || x.containsKey("del")) throw new StubServer.Fail(2, "不存在");
            if (!store().canEdit(r.user, Req.toLong(x.get("fid")))) throw new StubServer.Fail(5, "没有权限");
            copy(r, x, childKey, fields);
            if (r.has("ct")) x.put("ct", r.lng("ct"));
            MediaApi.touch(x);
            return Json.obj("id", x.get("id"), "ct", x.get("ct"));
        });
        route(delete, r -> {
            for (long id : r.ids("items")) {
                Map<String, Object> x = store().get(kind, id);
                if (x == null) continue;
                if (!store().canEdit(r.user, Req.toLong(x.get("fid")))) throw new StubServer.Fail(5, "没有权限");
                x.put("del", 1);
                MediaApi.touch(x);
            }
            return null;
        });
        for (String list : lists) route(list, r -> {
            long fid = r.lng("fid");
            if (!store().canSee(r.user, fid)) throw new StubServer.Fail(3, "没有权限");
            long since = r.lng("update_t");
            List<Map<String, Object>> changed = new ArrayList<>();
            for (Map<String, Object> x : store().table(kind).values()) {
                if (Req.toLong(x.get("fid")) == fid && Req.toLong(x.get("mt")) > since) changed.add(x);
            }
            changed.sort((a, b) -> Long.compare(Req.toLong(a.get("mt")), Req.toLong(b.get("mt"))));
            List<Object> out = new ArrayList<>();
            long last = since;
            boolean more = false;
            for (Map<String, Object> x : changed) {
                if (out.size() >= 100) {
                    more = true;
                    break;
                }
                out.add(itemJson(x));
                last = Req.toLong(x.get("mt"));
            }
            if (!more) last = Math.max(last, store().nextId());
            return Json.obj("items", out, "update_t", last, "has_more", more ? 1 : 0);
        });
    }

    private static void copy(Req r, Map<String, Object> x, String childKey, String[] fields) {
        if (r.has(childKey)) x.put(childKey, r.lng(childKey));
        for (String f : fields) {
            if (r.has(f)) x.put(f, r.body.get(f));
        }
    }

    /** The family of an item: "fid", else the family of its child (childKey) or of its first "cids". */
    private static long familyFor(Req r, String childKey) {
        if (r.has("fid")) return r.lng("fid");
        long cid = r.lng(childKey);
        if (cid == 0 && !r.list("cids").isEmpty()) cid = Req.toLong(r.list("cids").get(0));
        Store.Child c = store().children.get(cid);
        if (c == null) throw new StubServer.Fail(2, "宝宝不存在");
        return c.familyId;
    }

    /** An item as the lists send it: creator as "cid"/"cn" (stickers carry the child as "cid"). */
    static Map<String, Object> itemJson(Map<String, Object> x) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", x.get("id"));
        if (x.containsKey("del")) {
            j.put("del", 1);
            return j;
        }
        Store.User creator = store().users.get(Req.toLong(x.get("creator")));
        for (Map.Entry<String, Object> e : x.entrySet()) {
            if (!Arrays.asList("creator", "file", "mt").contains(e.getKey())) j.put(e.getKey(), e.getValue());
        }
        if (!j.containsKey("cid")) j.put("cid", x.get("creator"));
        j.put("cn", creator == null ? "" : creator.name);
        // the V2 notes read these
        j.put("create_time", x.get("ct"));
        j.put("update_time", x.get("ct"));
        return j;
    }

    // ---- comments and likes ----

    private static void social(String kind, String table, String comment, String delete, String favor, String favorDetails, String query) {
        route(comment, r -> {
            Map<String, Object> target = target(r, table);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("kind", kind);
            c.put("target", r.lng("id"));
            c.put("mid", r.uid());
            c.put("c", r.str("text", ""));
            c.put("ct", Store.now());
            if (r.has("reply_mid")) c.put("reply_mid", r.lng("reply_mid"));
            if (r.has("replied_comment_id")) c.put("replied", r.lng("replied_comment_id"));
            if (r.parts.get("voice") != null) c.put("voice", store().storeFile(r.parts.get("voice")));
            store().insert("comment", c);
            notifyOwner(r, kind, target, r.user.name + "评论了：" + c.get("c"));
            return commentJson(c);
        });
        route(delete, r -> {
            List<Long> ids = r.ids("dels");
            if (ids.isEmpty()) ids = r.ids("ids");
            for (long id : ids) {
                Map<String, Object> c = store().get("comment", id);
                if (c == null || !kind.equals(c.get("kind"))) continue;
                Map<String, Object> t = store().get(table, Req.toLong(c.get("target")));
                boolean mine = Req.toLong(c.get("mid")) == r.uid();
                if (!mine && (t == null || !store().canEdit(r.user, Req.toLong(t.get("fid"))))) throw new StubServer.Fail(5, "没有权限");
                store().table("comment").remove(id);
            }
            return null;
        });
        route(favor, r -> {
            Map<String, Object> target = target(r, table);
            long id = r.lng("id");
            for (Map<String, Object> l : store().table("like").values()) {
                if (kind.equals(l.get("kind")) && Req.toLong(l.get("target")) == id && Req.toLong(l.get("mid")) == r.uid()) {
                    throw new StubServer.Fail(1, "已经赞过了");
                }
            }
            store().insert("like", Json.obj("kind", kind, "target", id, "mid", r.uid(), "ct", Store.now()));
            notifyOwner(r, kind, target, r.user.name + "赞了");
            return Json.obj("total", likeCount(kind, id));
        });
        if (favorDetails != null) route(favorDetails, r -> {
            target(r, table);
            long id = r.lng("id");
            List<Object> members = new ArrayList<>();
            for (Map<String, Object> l : store().table("like").values()) {
                if (kind.equals(l.get("kind")) && Req.toLong(l.get("target")) == id) {
                    Store.User u = store().users.get(Req.toLong(l.get("mid")));
                    members.add(0, Json.obj("id", l.get("mid"), "name", u == null ? "" : u.name));
                }
            }
            return Json.obj("total", members.size(), "members", members);
        });
        route(query, r -> {
            target(r, table);
            List<Object> all = comments(kind, r.lng("id"));
            List<Object> page = new ArrayList<>();
            for (int i = r.num("offset"); i < all.size() && page.size() < 50; i++) page.add(all.get(i));
            return Json.obj("total", all.size(), "comments", page);
        });
    }

    private static Map<String, Object> target(Req r, String table) {
        Map<String, Object> t = store().get(table, r.lng("id"));
        if (t == null || t.containsKey("del") || Req.toLong(t.get("d")) == 1) throw new StubServer.Fail(2, "内容不存在");
        boolean shown = Req.toLong(t.get("show")) == 1;
        if (!shown && !store().canSee(r.user, Req.toLong(t.get("fid")))) throw new StubServer.Fail(3, "没有权限");
        return t;
    }

    private static void notifyOwner(Req r, String kind, Map<String, Object> target, String content) {
        long owner = Req.toLong(target.containsKey("creator") ? target.get("creator") : target.get("uid"));
        Store.User u = store().users.get(owner);
        if (u == null || owner == r.uid()) return;
        boolean media = kind.equals("media");
        u.messages.add(Json.obj("type", kMsgTypes.get(kind), "t", Store.now(), "owner_id", target.get("id"),
                "thumbnail", media ? target.get("id") : target.containsKey("cover") ? target.get("cover") : 0, "content", content));
        StubServer.push(owner, PushServer.notify(kMsgTypes.get(kind), content.contains("评论") ? kOpComment : kOpLike, content,
                Req.toLong(target.get("fid")), Req.toLong(target.get("id"))));
    }

    // push "op" values
    static final int kOpResUpdate = 6;
    static final int kOpComment = 7;
    static final int kOpLike = 9;

    /** Tells the others of a family that something new is in it. */
    static void pushUpdate(Req r, String kind, Map<String, Object> x) {
        long fid = Req.toLong(x.get("fid"));
        for (long uid : PushServer.audience(fid, r.uid())) {
            StubServer.push(uid, PushServer.notify(kMsgTypes.get(kind), kOpResUpdate, r.user.name + "更新了宝宝的内容", fid, Req.toLong(x.get("id"))));
        }
    }

    static List<Object> comments(String kind, long target) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : store().table("comment").values()) {
            if (kind.equals(c.get("kind")) && Req.toLong(c.get("target")) == target) out.add(commentJson(c));
        }
        return out;
    }

    static Map<String, Object> commentJson(Map<String, Object> c) {
        Store.User u = store().users.get(Req.toLong(c.get("mid")));
        Map<String, Object> j = Json.obj("cid", c.get("id"), "ct", c.get("ct"), "mid", c.get("mid"), "n", u == null ? "" : u.name,
                "c", c.get("c"));
        if (c.containsKey("voice")) j.put("voice", c.get("voice"));
        if (c.containsKey("reply_mid")) {
            Store.User to = store().users.get(Req.toLong(c.get("reply_mid")));
            j.put("reply_mid", c.get("reply_mid"));
            j.put("reply_n", to == null ? "" : to.name);
        }
        return j;
    }

    static int likeCount(String kind, long target) {
        int n = 0;
        for (Map<String, Object> l : store().table("like").values()) {
            if (kind.equals(l.get("kind")) && Req.toLong(l.get("target")) == target) n++;
        }
        return n;
    }

    static int commentCount(String kind, long target) {
        int n = 0;
        for (Map<String, Object> c : store().table("comment").values()) {
            if (kind.equals(c.get("kind")) && Req.toLong(c.get("target")) == target) n++;
        }
        return n;
    }

    // ---- credit and resources ----

    /** What consume_credit's "type" buys: the table of the template its "tpl_id" names. */
    static final Map<String, Object> kPricedTables = Json.obj("dl_album_tpl", "album_tpl", "dl_sticker_tpl", "sticker_tpl",
            "skin_change", "skin_tpl");

    static boolean bought(long uid, String type, long tplId) {
        for (Map<String, Object> l : store().table("credit_log").values()) {
            if (Req.toLong(l.get("uid")) == uid && type.equals(l.get("type")) && Req.toLong(l.get("tpl_id")) == tplId) return true;
        }
        return false;
    }

    static Map<String, Object> rules() {
        Object r = store().config.get("credit_rules");
        if (r instanceof Map) return asMap(r);
        Map<String, Object> rules = Json.obj(
                "gain_credit", Json.obj("invite_family", 50, "invite_friend", 20, "bind_phone", 20, "share_daily_mediagroup", 5,
                        "share_album", 10, "share_sticker", 5, "invite_by_sms", 10, "share_pic", 5, "upload_above_100", 10),
                "consume_credit", Json.obj("dl_album_tpl", 30, "dl_sticker_tpl", 10, "skin_change", 20, "upload_to_150", 100));
        store().config.put("credit_rules", rules);
        return rules;
    }

    private static void resources(String endpoint, String table, String key) {
        route(endpoint, r -> {
            long since = r.lng("update_t");
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> x : store().table(table).values()) {
                // an item stamped with MediaApi.touch comes once; one without a stamp comes on a full fetch
                if (Req.toLong(x.get("mt")) > since || (since == 0 && !x.containsKey("mt"))) {
                    // "file" is where the server keeps the bytes, not part of the item
                    Map<String, Object> j = new LinkedHashMap<>(x);
                    j.remove("file");
                    items.add(j);
                }
            }
            return Json.obj(key, items, "update_t", store().nextId(), "has_more", 0);
        });
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }
}
