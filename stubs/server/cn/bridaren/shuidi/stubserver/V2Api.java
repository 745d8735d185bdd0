// Stand-in for the app's server: endpoints only the V2 client (HttpUtils: Token header, JSON body,
// replies {code, message, data}) calls; the names both clients call are served by the other files.
package cn.bridaren.shuidi.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static cn.bridaren.shuidi.stubserver.StubServer.open;
import static cn.bridaren.shuidi.stubserver.StubServer.route;
import static cn.bridaren.shuidi.stubserver.StubServer.routes;
import static cn.bridaren.shuidi.stubserver.StubServer.store;

final class V2Api {
    private V2Api() {
    }

    static final int kBindWechat = 0x08;

    static void register() {
        route("get_user_info.php", r -> AccountApi.loginReply(r.user));
        open("wechat_login.php", r -> {
            String id = r.str("wechat_openid");
            if (id == null || id.isEmpty()) throw new StubServer.Fail(2, "帐号为空");
            Store.User u = null;
            for (Store.User x : store().users.values()) {
                if (id.equals(x.wechatOpenid)) u = x;
            }
            if (u == null) {
                // first sign-in with WeChat makes the account
                u = store().newUser();
                u.wechatOpenid = id;
                u.bindStatus |= kBindWechat;
                u.pw = store().randomHex(16);
            }
            store().issueToken(u);
            return AccountApi.loginReply(u);
        });

        // the family's medias as V2 notes: {fid, update_t} -> {items, update_t, has_more}
        route("get_medias.php", r -> {
            long fid = r.lng("fid");
            if (!store().canSee(r.user, fid)) throw new StubServer.Fail(3, "没有权限");
            long since = r.lng("update_t");
            List<Map<String, Object>> changed = new ArrayList<>();
            for (Map<String, Object> m : store().table("media").values()) {
                if (Req.toLong(m.get("fid")) == fid && Req.toLong(m.get("mt")) > since) changed.add(m);
            }
            changed.sort((a, b) -> Long.compare(Req.toLong(a.get("mt")), Req.toLong(b.get("mt"))));
            List<Object> out = new ArrayList<>();
            long last = since;
            boolean more = false;
            for (Map<String, Object> m : changed) {
                if (out.size() >= 200) {
                    more = true;
                    break;
                }
                out.add(note(m));
                last = Req.toLong(m.get("mt"));
            }
            if (!more) last = Math.max(last, store().nextId());
            return Json.obj("items", out, "update_t", last, "has_more", more ? 1 : 0);
        });
        route("get_pics_group_list.php", r -> {
            long fid = r.lng("fid");
            if (!store().canSee(r.user, fid)) throw new StubServer.Fail(3, "没有权限");
            long since = r.lng("update_t");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : store().table("group").values()) {
                if (Req.toLong(g.get("fid")) != fid || Req.toLong(g.get("mt")) <= since) continue;
                Map<String, Object> j = MediaApi.groupJson(g, false);
                j.put("cter_id", g.get("uid"));
                j.put("info", g.get("info") == null ? null : Json.write(g.get("info")));
                j.put("del", 0);
                out.add(j);
            }
            return Json.obj("pic_groups", out, "update_t", store().nextId(), "has_more", 0);
        });
        route("get_albums_by_fid.php", r -> {
            long fid = r.lng("fid");
            if (!store().canSee(r.user, fid)) throw new StubServer.Fail(3, "没有权限");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : store().table("album").values()) {
                if (Req.toLong(a.get("fid")) != fid) continue;
                Map<String, Object> j = AlbumApi.albumJson(a);
                if (j.get("frames") != null) j.put("frames", Json.write(j.get("frames")));
                out.add(j);
            }
            return Json.obj("albums", out, "update_t", store().nextId());
        });
        // same requests as V1's modify_* under the V2 names ("weight/update_weight.php" ...)
        routes.put("update_weight.php", routes.get("modify_weight.php"));
        routes.put("update_height.php", routes.get("modify_height.php"));
        routes.put("update_pics_gno_info.php", routes.get("modify_pics_gno_info.php"));
        // a sound record from a file in storage: {mid, interval, text, audio_id (upload key), audio_du, cids}
        route("add_voice.php", r -> {
            String key = r.str("audio_id", "");
            Store.Upload up = store().uploads.get(key);
            if (up == null || up.data.size() == 0) throw new StubServer.Fail(1, "上传不存在");
            Store.Child c = store().children.get(r.lng("mid"));
            if (c == null || !store().canEdit(r.user, c.familyId)) throw new StubServer.Fail(5, "没有权限");
            store().uploads.remove(key);
            long file = store().storeFile(up.data.toByteArray());
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("fid", c.familyId);
            v.put("mid", c.id);
            v.put("text", r.str("text", ""));
            v.put("audio_id", file);
            v.put("audio_du", r.num("audio_du"));
            v.put("cids", r.list("cids"));
            v.put("ct", Store.now() - Math.max(0, r.lng("interval")));
            v.put("creator", r.uid());
            store().insert("voice", Long.parseLong(key), v);
            MediaApi.touch(v);
            return Json.obj("id", v.get("id"), "ct", v.get("ct"));
        });
        // photo print orders: the pictures chosen for an order
        route("update_pay_pics.php", r -> {
            String order = r.str("order", "");
            Map<String, Object> found = payPics(order, r.uid());
            if (found == null) found = store().insert("pay_pics", Json.obj("order", order, "uid", r.uid()));
            found.put("pics", r.list("pics"));
            return Json.obj("data", Json.obj("order", order, "pics", found.get("pics")));
        });
        route("get_pay_pics.php", r -> {
            String order = r.str("order", "");
            Map<String, Object> o = payPics(order, r.uid());
            return Json.obj("data", Json.obj("order", order, "pics", o != null ? o.get("pics") : new ArrayList<Object>()));
        });
        // the shop's billing for such an order: the payments it takes, and what the pay SDK is handed
        // for one ({pid, oid}); nothing is paid here
        route("get_available_payments.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : store().table("payment").values()) {
                out.add(Json.obj("pay_id", p.get("id"), "pay_code", p.get("pay_code")));
            }
            return Json.obj("data", out);
        });
        route("get_pay_info.php", r -> {
            Map<String, Object> pay = store().get("payment", r.lng("pid"));
            if (pay == null) throw new StubServer.Fail(2, "不支持该支付方式");
            String order = String.valueOf(r.lng("oid"));
            Map<String, Object> found = payPics(order, r.uid());
            if (found == null) throw new StubServer.Fail(3, "订单不存在");
            int n = ((List<?>) found.get("pics")).size();
            return Json.obj("goods_number", n, "describe", Json.obj("describe",
                    "out_trade_no=" + order + "&pay_code=" + pay.get("pay_code") + "&goods_number=" + n));
        });
        // an open token the partner shop takes for this user
        route("partner_open_api.php", r -> {
            String t = store().randomHex(16);
            store().insert("open_token", Json.obj("token", t, "uid", r.uid(), "t", Store.now()));
            return Json.obj("token", t, "mid", r.uid());
        });
        // the shop signs the user in with an open token of his: {token} -> the shop's session
        route("partner_login.php", r -> {
            Map<String, Object> found = null;
            for (Map<String, Object> o : store().table("open_token").values()) {
                if (r.str("token", "").equals(o.get("token")) && Req.toLong(o.get("uid")) == r.uid()) found = o;
            }
            if (found == null) throw new StubServer.Fail(2, "令牌无效");
            store().table("open_token").remove(Req.toLong(found.get("id")));
            Map<String, Object> s = store().insert("shop_login", Json.obj("uid", r.uid(), "t", Store.now()));
            return Json.obj("session", s.get("id"), "mid", r.uid(), "name", r.user.name);
        });
        // the shop's announcement {img, url} kept in the config; none: a failure the app shows nothing for
        route("get_announcement.php", r -> {
            Object a = store().config.get("announcement");
            if (!(a instanceof Map)) throw new StubServer.Fail(1, "暂无公告");
            return Json.obj("data", a);
        });
        // banners: a list of {image, url} kept in the config
        open("get_banner", r -> {
            Object b = store().config.get("banners");
            return Json.obj("data", b instanceof List ? b : new ArrayList<Object>());
        });
    }

    /** The user's photo print order, or null. */
    static Map<String, Object> payPics(String order, long uid) {
        for (Map<String, Object> o : store().table("pay_pics").values()) {
            if (order.equals(o.get("order")) && Req.toLong(o.get("uid")) == uid) return o;
        }
        return null;
    }

    /** A media as a V2 note. */
    static Map<String, Object> note(Map<String, Object> m) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", m.get("id"));
        if (Req.toLong(m.get("d")) == 1) {
            j.put("del", 1);
            return j;
        }
        j.put("type", m.get("ty"));
        j.put("create_time", (long) Double.parseDouble(String.valueOf(m.get("ct"))));
        j.put("update_time", m.get("up_t"));
        j.put("user_id", m.get("uid"));
        j.put("size", m.get("s"));
        j.put("group", Json.write(m.get("g")));
        j.put("local_id", m.get("li"));
        j.put("orientation", m.get("so"));
        j.put("group_no", m.get("gn"));
        j.put("fid", m.get("fid"));
        j.put("comment", ContentApi.commentCount("media", Req.toLong(m.get("id"))));
        j.put("favor", ContentApi.likeCount("media", Req.toLong(m.get("id"))));
        j.put("del", 0);
        return j;
    }
}
