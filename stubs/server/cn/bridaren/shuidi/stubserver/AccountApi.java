// Stand-in for the app's server: accounts (nonce + key login, phone/QQ/Weibo login and register,
// verification codes, password, bound phone, nickname, avatar, account recovery) and the online
// config.
package cn.bridaren.shuidi.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static cn.bridaren.shuidi.stubserver.StubServer.open;
import static cn.bridaren.shuidi.stubserver.StubServer.route;
import static cn.bridaren.shuidi.stubserver.StubServer.store;

final class AccountApi {
    private AccountApi() {
    }

    static final int kBindPhone = 0x01;
    static final int kBindTencent = 0x02;
    static final int kBindWeibo = 0x04;

    static void register() {
        // nonce for the key login: {mid} -> {nonce}; the push service asks "/nonce" the same way
        StubServer.Handler nonce = r -> {
            String n = store().randomHex(8);
            store().nonces.put(n, r.lng("mid"));
            return Json.obj("nonce", n);
        };
        open("nonce.php", nonce);
        open("nonce", nonce);

        // key = md5(pw + nonce + mid), the pw being what the client registered with
        open("auth.php", r -> {
            Long mid = store().nonces.remove(r.str("nonce", ""));
            Store.User u = mid == null ? null : store().users.get(mid);
            if (u == null || u.pw == null || !Store.md5(u.pw + r.str("nonce") + u.mid).equalsIgnoreCase(r.str("key", ""))) {
                throw new StubServer.Fail(401, 401, "认证失败");
            }
            store().issueToken(u);
            return loginReply(u);
        });

        open("phone_login.php", r -> {
            Store.User u = store().userByPhone(r.str("phone"));
            if (u == null) throw new StubServer.Fail(5, "该手机号未注册");
            if (u.pw == null || !u.pw.equals(r.str("pw"))) throw new StubServer.Fail(6, "密码错误");
            store().issueToken(u);
            return loginReply(u);
        });
        open("tx_login.php", r -> {
            Store.User u = byOpenId(r.str("tx_openid"), false);
            if (u == null) throw new StubServer.Fail(3, "QQ帐号未注册");
            store().issueToken(u);
            return loginReply(u);
        });
        open("sina_login.php", r -> {
            Store.User u = byOpenId(r.str("sina_uid"), true);
            if (u == null) throw new StubServer.Fail(4, "微博帐号未注册");
            store().issueToken(u);
            return loginReply(u);
        });
        open("tx_open_register.php", r -> openRegister(r.str("tx_openid"), false));
        open("sina_register.php", r -> openRegister(r.str("sina_uid"), true));

        open("get_verification_code.php", r -> sendCode(r));
        open("get_register_verification_code.php", r -> {
            if (store().userByPhone(r.str("phone")) != null) throw new StubServer.Fail(1, "该手机号已注册");
            return sendCode(r);
        });
        open("phone_verify_register.php", r -> {
            String phone = r.str("phone");
            if (phone == null || phone.isEmpty()) throw new StubServer.Fail(2, "手机号为空");
            if (store().userByPhone(phone) != null) throw new StubServer.Fail(1, "该手机号已注册");
            if (!store().checkCode(phone, r.str("code"))) throw new StubServer.Fail(3, "验证码错误");
            store().codes.remove(phone);
            Store.User u = store().newUser();
            u.phone = phone;
            u.pw = r.str("pw");
            u.name = r.str("name", "");
            u.phoneVerify = 1;
            u.bindStatus = kBindPhone;
            store().issueToken(u);
            return loginReply(u);
        });

        open("get_reset_password_verification_code.php", r -> {
            Store.User u = store().userByPhone(r.str("phone"));
            if (u == null) throw new StubServer.Fail(5, "该手机号未注册");
            Map<String, Object> m = sendCode(r);
            Store.Family f = store().familyOf(u);
            m.put("has_child", f != null && !f.children.isEmpty() ? 1 : 0);
            return m;
        });
        // forgotten password: phone + code (+ a child's birth time when the family has children) signs in
        open("get_account_info.php", r -> {
            Store.User u = store().userByPhone(r.str("phone"));
            if (u == null) throw new StubServer.Fail(5, "该手机号未注册");
            if (!store().checkCode(u.phone, r.str("code"))) throw new StubServer.Fail(3, "验证码错误");
            Store.Family f = store().familyOf(u);
            if (f != null && !f.children.isEmpty()) {
                Map<String, Object> c = r.map("child");
                if (c == null || findChild(f, null, Req.toLong(c.get("b")), -1) == null) {
                    throw new StubServer.Fail(7, "宝宝生日不符");
                }
            }
            store().codes.remove(u.phone);
            store().issueToken(u);
            return Json.obj("account", loginReply(u));
        });
        route("reset_password.php", r -> {
            String pwd = r.str("pwd");
            if (pwd == null || pwd.isEmpty()) throw new StubServer.Fail(2, "密码为空");
            r.user.pw = pwd;
            // other sessions of the account end; this one goes on
            store().tokens.values().removeIf(u -> u == r.user);
            store().tokens.put(r.token, r.user);
            r.user.token = r.token;
            return null;
        });

        // nickname ("n"), bound phone ("phone" + "code") and/or avatar ("avatar": the id of a
        // finished upload to file storage, which becomes the stored avatar under that id)
        route("set_user_info.php", r -> {
            Store.User u = r.user;
            if (r.has("avatar")) {
                Store.Upload up = store().uploads.get(r.str("avatar"));
                if (up == null || up.data.size() != up.size) throw new StubServer.Fail(1, "上传不存在");
                store().uploads.remove(up.id);
                u.avatar = Long.parseLong(up.id);
                store().files.put(u.avatar, up.data.toByteArray());
            }
            if (r.has("phone")) {
                String phone = r.str("phone");
                Store.User other = store().userByPhone(phone);
                if (other != null && other != u) throw new StubServer.Fail(2, "该手机号已被其他帐号绑定");
                if (!store().checkCode(phone, r.str("code"))) throw new StubServer.Fail(3, "验证码错误");
                store().codes.remove(phone);
                u.phone = phone;
                u.phoneVerify = 1;
                u.bindStatus |= kBindPhone;
            }
            if (r.has("n")) u.name = r.str("n");
            if (r.has("name")) u.name = r.str("name");
            return loginReply(u);
        });
        route("get_bind_verification_code.php", r -> {
            Store.User other = store().userByPhone(r.str("phone"));
            if (other != null && other != r.user) throw new StubServer.Fail(2, "该手机号已被其他帐号绑定");
            return sendCode(r);
        });
        // the owner of a phone bound elsewhere asks for it back
        open("appeal_bind_phone.php", r -> {
            String phone = r.str("phone");
            if (!store().checkCode(phone, r.str("code"))) throw new StubServer.Fail(3, "验证码错误");
            store().codes.remove(phone);
            store().insert("appeal", Json.obj("phone", phone, "t", Store.now()));
            return Json.obj("tips", "申诉已提交，我们会尽快处理");
        });

        // account recovery from phone + code + a child's name, sex and birth
        open("get_back_account.php", r -> {
            String phone = r.str("phone");
            if (!store().checkCode(phone, r.str("code"))) throw new StubServer.Fail(3, "验证码错误");
            Map<String, Object> c = r.map("child");
            Store.User u = store().userByPhone(phone);
            if (u != null && c != null) {
                Store.Family f = store().familyOf(u);
                if (f != null && findChild(f, (String) c.get("n"), Req.toLong(c.get("b")), (int) Req.toLong(c.get("s"))) != null) {
                    store().codes.remove(phone);
                    store().issueToken(u);
                    return Json.obj("account", loginReply(u));
                }
            }
            Map<String, Object> req = store().insert("get_back", Json.obj("phone", phone, "child", c, "t", Store.now()));
            return Json.obj("need_more", Json.obj("get_back_id", req.get("id")));
        });
        open("submit_get_back_account_info.php", r -> {
            Map<String, Object> req = store().get("get_back", r.lng("get_back_id"));
            if (req == null) throw new StubServer.Fail(2, "找回申请不存在");
            req.put("shuidi_id", r.lng("shuidi_id"));
            req.put("family_type", r.num("family_type"));
            byte[] photo = r.parts.get("photo");
            if (photo != null) req.put("photo", store().storeFile(photo));
            return null;
        });
        open("ask_for_help.php", r -> Json.obj("info", store().config.getOrDefault("help_info",
                "请把你的水滴号、绑定的手机号和遇到的问题发到客服邮箱，我们会尽快回复")));
        open("get_verify_recv_number.php", r -> {
            String phone = r.str("phone");
            Map<String, Object> v = store().insert("verify_recv", Json.obj("phone", phone,
                    "active_code", store().newCode(phone)));
            return Json.obj("rphone", "10690000", "active_code", v.get("active_code"), "id", String.valueOf(v.get("id")));
        });
        open("get_country_code_list.php", r -> {
            List<Object> items = new ArrayList<>();
            items.add(Json.obj("cname", "中国", "ename", "China", "code", "86"));
            items.add(Json.obj("cname", "中国香港", "ename", "Hong Kong", "code", "852"));
            items.add(Json.obj("cname", "中国澳门", "ename", "Macao", "code", "853"));
            items.add(Json.obj("cname", "中国台湾", "ename", "Taiwan", "code", "886"));
            items.add(Json.obj("cname", "美国", "ename", "United States", "code", "1"));
            items.add(Json.obj("cname", "日本", "ename", "Japan", "code", "81"));
            return Json.obj("items", items);
        });

        route("set_user_avatar.php", r -> {
            byte[] img = r.parts.get("avatar");
            if (img == null || img.length == 0) throw new StubServer.Fail(2, "没有头像文件");
            r.user.avatar = store().storeFile(img);
            return loginReply(r.user);
        });
        open("download_avatar.php", r -> {
            byte[] data = store().files.get(r.lng("id"));
            if (data == null) throw new StubServer.Fail(404, 404, "头像不存在");
            return new StubServer.Raw(data, "image/jpeg");
        });

        // V1 sends {ver}: a newer config comes back as {ver, cfg}; V2 reads the update info
        open("update_config.php", r -> {
            Map<String, Object> cfg = store().config;
            if (r.v2) {
                return Json.obj("data", Json.obj("android_ver", cfg.getOrDefault("android_ver", 0),
                        "android_update", cfg.getOrDefault("android_update", 0),
                        "android_url", cfg.getOrDefault("android_url", ""),
                        "app_content", cfg.getOrDefault("app_content", ""),
                        "ios_ver", cfg.getOrDefault("ios_ver", "0"), "ios_update", 0, "ios_url", ""));
            }
            // V1 names its user in header_u: one who bought the 150M video upload has it
            boolean upTo150 = ContentApi.bought(r.lng("header_u"), "upload_to_150", 0);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("max_video_mb", upTo150 ? 150 : 50);
            c.put("max_music_mb", 20);
            c.put("max_friend_count", 25);
            c.put("export_max_one_time", 100);
            // the push service connects to the push server beside this one
            c.put("push_server", "127.0.0.1:" + StubServer.pushPort());
            for (Map.Entry<String, Object> e : cfg.entrySet()) {
                if (!e.getKey().startsWith("android_") && !e.getKey().startsWith("ios_")) c.put(e.getKey(), e.getValue());
            }
            // the version follows the push port, so a client that kept the config of an earlier run takes the new one;
            // a buyer's is one more, so his client takes the config with the right
            Object ver = cfg.getOrDefault("ver", StubServer.pushPort());
            return Json.obj("ver", upTo150 ? Req.toLong(ver) + 1 : ver, "cfg", c);
        });
        open("report_install.php", r -> {
            store().insert("install", new LinkedHashMap<>(r.body));
            return null;
        });
    }

    private static Map<String, Object> sendCode(Req r) {
        String phone = r.str("phone");
        if (phone == null || phone.isEmpty()) throw new StubServer.Fail(2, "手机号为空");
        String code = store().newCode(phone);
        return Json.obj("hash_code", Store.md5(code + phone));
    }

    private static Store.User byOpenId(String id, boolean sina) {
        if (id == null || id.isEmpty()) return null;
        for (Store.User u : store().users.values()) {
            if (id.equals(sina ? u.sinaUid : u.txOpenid)) return u;
        }
        return null;
    }

    private static Map<String, Object> openRegister(String id, boolean sina) {
        if (id == null || id.isEmpty()) throw new StubServer.Fail(2, "帐号为空");
        if (byOpenId(id, sina) != null) throw new StubServer.Fail(1, "该帐号已注册");
        Store.User u = store().newUser();
        if (sina) {
            u.sinaUid = id;
            u.bindStatus |= kBindWeibo;
        } else {
            u.txOpenid = id;
            u.bindStatus |= kBindTencent;
        }
        // the open login has no password of its own: a random one serves the key login
        u.pw = store().randomHex(16);
        store().issueToken(u);
        return loginReply(u);
    }

    static Store.Child findChild(Store.Family f, String name, long birth, int sex) {
        for (long cid : f.children) {
            Store.Child c = store().children.get(cid);
            if (c == null) continue;
            if (name != null && !name.equals(c.name)) continue;
            if (sex >= 0 && sex != c.sex) continue;
            // the same birthday: the times may differ within the day
            if (Math.abs(c.birth - birth) < 86400) return c;
        }
        return null;
    }

    /** What a login returns: account, user_info, family_info, follow_familys, attention_childs, friends, unresponded_invites. */
    static Map<String, Object> loginReply(Store.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("mid", u.mid);
        m.put("token", u.token);
        m.put("pw", u.pw);
        m.put("user_info", userInfo(u));
        m.putAll(FamilyApi.relationInfo(u));
        return m;
    }

    static Map<String, Object> userInfo(Store.User u) {
        Map<String, Object> m = Json.obj("name", u.name, "bind_status", u.bindStatus, "phone_verify", u.phoneVerify,
                "avatar", u.avatar, "mid", u.mid, "token", u.token);
        if (u.phone != null) m.put("phone", u.phone);
        return m;
    }
}
