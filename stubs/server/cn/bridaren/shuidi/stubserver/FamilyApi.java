// Stand-in for the app's server: families (children, parents, family friends and their
// permissions), friends, invitations and visits.
package cn.bridaren.shuidi.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static cn.bridaren.shuidi.stubserver.StubServer.route;
import static cn.bridaren.shuidi.stubserver.StubServer.store;

final class FamilyApi {
    private FamilyApi() {
    }

    // invite types (query_invites "type"): the client needs no permission answer for 1 and 7
    static final int kInviteFriend = 1;
    static final int kInviteFamilyFriend = 3;
    static final int kInviteWantToJoinFamily = 4;
    static final int kInviteWantToBeFamilyFriend = 5;
    static final int kInviteFamilyMember = 7;

    // push type and ops of invitations
    static final int kPushRelation = 2;
    static final int kOpFamilyInvite = 2;
    static final int kOpFamilyInviteRes = 3;
    static final int kOpFriendInvite = 4;
    static final int kOpFriendInviteRes = 5;

    static final int kChild = 0;
    static final int kFather = 1;
    static final int kMother = 2;

    static void register() {
        route("add_child.php", r -> {
            Store.User u = r.user;
            Map<String, Object> c = r.map("child");
            if (c == null || c.get("n") == null) throw new StubServer.Fail(2, "宝宝信息不全");
            Store.Family f = store().ensureFamily(u, r.num("mt"));
            Store.Child child = new Store.Child();
            child.id = store().nextId();
            child.familyId = f.id;
            child.name = String.valueOf(c.get("n"));
            child.sex = (int) Req.toLong(c.get("s"));
            child.birth = Req.toLong(c.get("b"));
            store().children.put(child.id, child);
            f.children.add(child.id);
            Map<String, Object> m = relationInfo(u);
            m.put("child", childJson(child));
            return m;
        });
        route("delete_child.php", r -> {
            Store.Child c = myChild(r, r.lng("id"));
            store().families.get(c.familyId).children.remove(c.id);
            store().children.remove(c.id);
            return relationInfo(r.user);
        });
        // a child's name "n", birth "b", sex "s" or background "bgimg"; "mid" is the child id
        route("set_family_member_info.php", r -> {
            Store.Child c = myChild(r, r.has("mid") ? r.lng("mid") : r.lng("cid"));
            if (r.has("n")) c.name = r.str("n");
            if (r.has("b")) c.birth = r.lng("b");
            if (r.has("s")) c.sex = r.num("s");
            if (r.has("bgimg")) c.bgimg = r.num("bgimg");
            return relationInfo(r.user);
        });
        route("set_child_avatar.php", r -> {
            byte[] img = r.parts.get("avatar");
            if (img == null || img.length == 0) throw new StubServer.Fail(2, "没有头像文件");
            Store.Child c = store().children.get(r.lng("cid"));
            if (c == null || !store().canEdit(r.user, c.familyId)) throw new StubServer.Fail(3, "没有权限");
            c.avatar = store().storeFile(img);
            Map<String, Object> m = relationInfo(r.user);
            m.put("avatar", c.avatar);
            return m;
        });
        route("delete_family_member.php", r -> {
            Store.Family f = myFamily(r);
            long id = r.lng("id");
            if (id == r.uid() || f.members.remove(id) == null) throw new StubServer.Fail(2, "不是家庭成员");
            Store.User m = store().users.get(id);
            if (m != null) m.familyId = 0;
            return relationInfo(r.user);
        });
        route("change_family_member_type.php", r -> {
            Store.Family f = myFamily(r);
            long id = r.lng("id");
            int mt = r.num("mt");
            if (mt != kFather && mt != kMother) throw new StubServer.Fail(2, "成员身份不对");
            if (f.members.containsKey(id)) {
                f.members.put(id, mt);
            } else if (f.friends.containsKey(id)) {
                // a family friend becomes a parent
                Store.User m = store().users.get(id);
                if (m == null || (m.familyId != 0 && m.familyId != f.id)) throw new StubServer.Fail(3, "对方已有家庭");
                f.friends.remove(id);
                f.members.put(id, mt);
                m.familyId = f.id;
            } else {
                throw new StubServer.Fail(2, "不是家庭成员");
            }
            return relationInfo(r.user);
        });
        route("delete_family_friend.php", r -> {
            Store.Family f = myFamily(r);
            if (f.friends.remove(r.lng("id")) == null) throw new StubServer.Fail(2, "不是家庭亲友");
            return relationInfo(r.user);
        });
        route("set_family_friend_info.php", r -> {
            Store.Family f = myFamily(r);
            Map<String, Object> ff = f.friends.get(r.lng("id"));
            if (ff == null) throw new StubServer.Fail(2, "不是家庭亲友");
            if (r.has("perm_given")) ff.put("perm", r.num("perm_given"));
            if (r.has("mt")) ff.put("mt", r.num("mt"));
            return relationInfo(r.user);
        });

        route("invite_family_member.php", r -> invite(r, target(r), kInviteFamilyMember));
        route("invite_family_member_by_phone.php", r -> invite(r, target(r), kInviteFamilyMember));
        route("promote_friend_to_family_member.php", r -> invite(r, target(r), kInviteFamilyMember));
        route("invite_family_friend.php", r -> invite(r, target(r), kInviteFamilyFriend));
        route("invite_family_friend_by_phone.php", r -> invite(r, target(r), kInviteFamilyFriend));
        route("promote_friend_to_family_friend.php", r -> invite(r, target(r), kInviteFamilyFriend));
        route("invite_want_to_add_to_family.php", r -> invite(r, target(r), kInviteWantToJoinFamily));
        route("invite_want_to_be_family_friend.php", r -> invite(r, target(r), kInviteWantToBeFamilyFriend));
        route("invite_friend.php", r -> invite(r, target(r), kInviteFriend));
        route("invite_friend_by_phone.php", r -> {
            List<Object> sent = new ArrayList<>();
            for (Object p : r.list("phones")) {
                Map<String, Object> inv = invite(r, "phone:" + p, kInviteFriend);
                sent.add(inv.get("id"));
            }
            return Json.obj("ids", sent);
        });
        route("query_invites.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> inv : store().table("invite").values()) {
                if (isFor(inv, r.user) && Req.toLong(inv.get("state")) == 0) {
                    out.add(Json.obj("id", inv.get("id"), "type", inv.get("type"), "msg", inv.get("msg"),
                            "perm_wanted", inv.get("perm_wanted"), "from", inv.get("from")));
                }
            }
            return Json.obj("invites", out);
        });
        route("respond_invite_agent.php", r -> {
            Map<String, Object> inv = store().get("invite", r.lng("id"));
            if (inv == null || !isFor(inv, r.user) || Req.toLong(inv.get("state")) != 0) {
                throw new StubServer.Fail(2, "邀请不存在或已处理");
            }
            boolean accept = r.num("accept") == 1;
            inv.put("state", accept ? 1 : 2);
            // the role the invitee took, and the identity the inviter will know a friend by
            if (r.has("invitee")) inv.put("invitee", r.num("invitee"));
            if (r.has("r")) inv.put("r", r.str("r"));
            if (accept) accept(inv, r.user, r.has("perm_given_to_inviter") ? r.num("perm_given_to_inviter") : -1);
            int type = (int) Req.toLong(inv.get("type"));
            StubServer.push(Req.toLong(inv.get("from")), PushServer.notify(kPushRelation,
                    type == kInviteFriend ? kOpFriendInviteRes : kOpFamilyInviteRes,
                    r.user.name + (accept ? "接受了你的邀请" : "拒绝了你的邀请"), Req.toLong(inv.get("fid")), Req.toLong(inv.get("id"))));
            Map<String, Object> m = relationInfo(r.user);
            m.put("user_info", AccountApi.userInfo(r.user));
            return m;
        });
        route("gen_invite_msg.php", r -> {
            String who = r.user.name == null || r.user.name.isEmpty() ? ("水滴号" + r.uid()) : r.user.name;
            String what = r.num("invite_family_member") == 1 ? "成为家庭成员" : r.num("invite_family_friend") == 1 ? "成为家庭亲友" : "成为好友";
            return Json.obj("msg", who + "邀请你" + what + "，一起看宝宝的照片。我的水滴号：" + r.uid());
        });

        route("update_friends.php", r -> Json.obj("friends", friends(r.user)));
        route("delete_friend.php", r -> {
            long id = r.lng("id");
            if (r.user.friends.remove(id) == null) throw new StubServer.Fail(2, "不是好友");
            Store.User o = store().users.get(id);
            if (o != null) o.friends.remove(r.uid());
            Map<String, Object> m = relationInfo(r.user);
            return m;
        });
        route("set_friend_info.php", r -> {
            Map<String, Object> fr = r.user.friends.get(r.lng("id"));
            if (fr == null) throw new StubServer.Fail(2, "不是好友");
            if (r.has("r")) fr.put("r", r.str("r"));
            if (r.has("perm_given")) fr.put("perm", r.num("perm_given"));
            return Json.obj("friends", friends(r.user));
        });
        route("get_family_info_of_other.php", r -> {
            Store.User o = r.has("phone") ? store().userByPhone(r.str("phone")) : store().users.get(r.lng("id"));
            if (o == null) throw new StubServer.Fail(2, "用户不存在");
            Map<String, Object> m = Json.obj("id", o.mid, "name", o.name, "avatar", o.avatar);
            Store.Family f = store().familyOf(o);
            if (f != null) m.put("family_info", familyJson(f));
            return m;
        });
        route("get_family_visit_list.php", r -> {
            long fid = r.lng("fid");
            if (!store().canSee(r.user, fid)) throw new StubServer.Fail(2, "没有权限");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : store().table("visit").values()) {
                if (Req.toLong(v.get("fid")) != fid) continue;
                Store.User o = store().users.get(Req.toLong(v.get("uid")));
                Map<String, Object> ff = store().families.get(fid).friends.get(Req.toLong(v.get("uid")));
                out.add(Json.obj("uid", v.get("uid"), "name", o == null ? "" : o.name, "num", v.get("num"),
                        "latest", v.get("latest"), "avatar", o == null ? 0 : o.avatar,
                        "mt", ff == null ? -1 : ff.get("mt")));
            }
            return Json.obj("items", out);
        });
        route("get_member_visit_media_num.php", r -> counts(r, r.lng("fid"), r.lng("uid"), 0));
        route("get_child_visit_media_num.php", r -> {
            Store.Child c = store().children.get(r.lng("cid"));
            if (c == null) throw new StubServer.Fail(2, "宝宝不存在");
            return counts(r, c.familyId, 0, c.id);
        });
    }

    /** pic/record/visit counts of a family, narrowed to what one member uploaded or to one child. */
    private static Map<String, Object> counts(Req r, long fid, long uid, long cid) {
        if (!store().canSee(r.user, fid)) throw new StubServer.Fail(2, "没有权限");
        int pic = 0;
        int rec = 0;
        int visit = 0;
        for (Map<String, Object> m : store().table("media").values()) {
            if (Req.toLong(m.get("fid")) == fid && (uid == 0 || Req.toLong(m.get("uid")) == uid)
                    && (cid == 0 || MediaApi.childIds(m).contains(cid))) pic++;
        }
        for (Map<String, Object> m : store().table("record").values()) {
            if (Req.toLong(m.get("fid")) == fid && (uid == 0 || Req.toLong(m.get("uid")) == uid)
                    && (cid == 0 || Req.toLong(m.get("cid")) == cid)) rec++;
        }
        for (Map<String, Object> v : store().table("visit").values()) {
            if (Req.toLong(v.get("fid")) == fid && (uid == 0 || Req.toLong(v.get("uid")) == uid)) visit += (int) Req.toLong(v.get("num"));
        }
        return Json.obj("pic", pic, "record", rec, "visit", visit);
    }

    /** Counts a look at a family's data by someone outside it. */
    static void visit(Store.User u, long fid) {
        Store.Family f = store().families.get(fid);
        if (u == null || f == null || f.members.containsKey(u.mid)) return;
        for (Map<String, Object> v : store().table("visit").values()) {
            if (Req.toLong(v.get("fid")) == fid && Req.toLong(v.get("uid")) == u.mid) {
                v.put("num", Req.toLong(v.get("num")) + 1);
                v.put("latest", Store.now());
                return;
            }
        }
        store().insert("visit", Json.obj("fid", fid, "uid", u.mid, "num", 1, "latest", Store.now()));
    }

    private static Store.Family myFamily(Req r) {
        Store.Family f = store().familyOf(r.user);
        if (f == null) throw new StubServer.Fail(2, "还没有创建家庭");
        return f;
    }

    private static Store.Child myChild(Req r, long id) {
        Store.Child c = store().children.get(id);
        if (c == null) throw new StubServer.Fail(2, "宝宝不存在");
        if (!store().canEdit(r.user, c.familyId)) throw new StubServer.Fail(3, "没有权限");
        return c;
    }

    /** The invitee: "id" (a user id) or "phone"; a phone nobody holds yet keeps the invite for it. */
    private static String target(Req r) {
        if (r.has("phone")) {
            Store.User o = store().userByPhone(r.str("phone"));
            return o != null ? String.valueOf(o.mid) : "phone:" + r.str("phone");
        }
        Store.User o = store().users.get(r.lng("id"));
        if (o == null) throw new StubServer.Fail(2, "用户不存在");
        return String.valueOf(o.mid);
    }

    private static Map<String, Object> invite(Req r, String to, int type) {
        if (to.equals(String.valueOf(r.uid()))) throw new StubServer.Fail(2, "不能邀请自己");
        if (type == kInviteFamilyMember || type == kInviteFamilyFriend) store().ensureFamily(r.user, 0);
        Map<String, Object> inv = new LinkedHashMap<>();
        inv.put("from", r.uid());
        inv.put("to", to);
        inv.put("type", type);
        inv.put("invitee", r.num("invitee"));
        inv.put("msg", r.str("msg", ""));
        inv.put("perm_given", r.has("perm_given") ? r.num("perm_given") : 1);
        inv.put("perm_wanted", r.has("perm_wanted") ? r.num("perm_wanted") : 1);
        inv.put("fid", r.user.familyId);
        inv.put("state", 0);
        inv.put("t", Store.now());
        store().insert("invite", inv);
        if (!to.startsWith("phone:")) {
            String who = r.user.name == null || r.user.name.isEmpty() ? ("水滴号" + r.uid()) : r.user.name;
            StubServer.push(Long.parseLong(to), PushServer.notify(kPushRelation, type == kInviteFriend ? kOpFriendInvite : kOpFamilyInvite,
                    who + "邀请了你", r.user.familyId, Req.toLong(inv.get("id"))));
        }
        return Json.obj("id", inv.get("id"));
    }

    private static boolean isFor(Map<String, Object> inv, Store.User u) {
        String to = String.valueOf(inv.get("to"));
        return to.equals(String.valueOf(u.mid)) || (u.phone != null && to.equals("phone:" + u.phone));
    }

    private static void accept(Map<String, Object> inv, Store.User me, int permToInviter) {
        Store.User from = store().users.get(Req.toLong(inv.get("from")));
        if (from == null) throw new StubServer.Fail(2, "邀请人不存在");
        int type = (int) Req.toLong(inv.get("type"));
        int invitee = (int) Req.toLong(inv.get("invitee"));
        switch (type) {
            case kInviteFriend:
                me.friends.put(from.mid, Json.obj("r", "", "perm", permToInviter >= 0 ? permToInviter : Req.toLong(inv.get("perm_wanted"))));
                from.friends.put(me.mid, Json.obj("r", inv.containsKey("r") ? inv.get("r") : "", "perm", Req.toLong(inv.get("perm_given"))));
                break;
            case kInviteFamilyMember: {
                // I join the inviter's family as father or mother
                Store.Family f = store().ensureFamily(from, 0);
                if (me.familyId != 0 && me.familyId != f.id) throw new StubServer.Fail(3, "你已有家庭");
                f.friends.remove(me.mid);
                f.members.put(me.mid, invitee == kMother ? kMother : kFather);
                me.familyId = f.id;
                break;
            }
            case kInviteFamilyFriend: {
                Store.Family f = store().ensureFamily(from, 0);
                f.friends.put(me.mid, Json.obj("mt", invitee, "perm", Req.toLong(inv.get("perm_given"))));
                break;
            }
            case kInviteWantToJoinFamily: {
                // the inviter joins my family
                Store.Family f = store().ensureFamily(me, 0);
                if (from.familyId != 0 && from.familyId != f.id) throw new StubServer.Fail(3, "对方已有家庭");
                f.friends.remove(from.mid);
                f.members.put(from.mid, invitee == kMother ? kMother : kFather);
                from.familyId = f.id;
                break;
            }
            case kInviteWantToBeFamilyFriend: {
                Store.Family f = store().ensureFamily(me, 0);
                f.friends.put(from.mid, Json.obj("mt", invitee, "perm",
                        permToInviter >= 0 ? permToInviter : Req.toLong(inv.get("perm_wanted"))));
                break;
            }
            default:
                throw new StubServer.Fail(2, "未知邀请");
        }
    }

    static Map<String, Object> childJson(Store.Child c) {
        return Json.obj("i", c.id, "n", c.name, "b", c.birth, "s", c.sex, "avatar", c.avatar, "bgimg", c.bgimg, "mt", kChild);
    }

    static Map<String, Object> familyJson(Store.Family f) {
        List<Object> m = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : f.members.entrySet()) {
            Store.User u = store().users.get(e.getKey());
            if (u != null) m.add(Json.obj("i", u.mid, "n", u.name, "avatar", u.avatar, "mt", e.getValue()));
        }
        for (long cid : f.children) {
            Store.Child c = store().children.get(cid);
            if (c != null) m.add(childJson(c));
        }
        List<Object> ff = new ArrayList<>();
        for (Map.Entry<Long, Map<String, Object>> e : f.friends.entrySet()) {
            Store.User u = store().users.get(e.getKey());
            if (u != null) ff.add(Json.obj("i", u.mid, "n", u.name, "avatar", u.avatar, "mt", e.getValue().get("mt"),
                    "perm", e.getValue().get("perm")));
        }
        return Json.obj("i", f.id, "m", m, "ff", ff);
    }

    static List<Object> friends(Store.User u) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Long, Map<String, Object>> e : u.friends.entrySet()) {
            Store.User o = store().users.get(e.getKey());
            if (o != null) out.add(Json.obj("id", o.mid, "n", o.name, "r", e.getValue().get("r"), "perm", e.getValue().get("perm"),
                    "avatar", o.avatar));
        }
        return out;
    }

    /** Families other than one's own that one may look at, with the permission held on each. */
    static Map<Long, Integer> followed(Store.User u) {
        Map<Long, Integer> out = new LinkedHashMap<>();
        for (Store.Family f : store().families.values()) {
            if (f.id == u.familyId) continue;
            Map<String, Object> ff = f.friends.get(u.mid);
            if (ff != null) out.put(f.id, (int) Req.toLong(ff.get("perm")) | 1);
        }
        // a friend who gave me a permission lets me follow his family's children
        for (Long fid : u.friends.keySet()) {
            Store.User o = store().users.get(fid);
            if (o == null || o.familyId == 0 || o.familyId == u.familyId) continue;
            Map<String, Object> back = o.friends.get(u.mid);
            int perm = back == null ? 0 : (int) Req.toLong(back.get("perm"));
            if (perm != 0) out.merge(o.familyId, perm, (a, b) -> a | b);
        }
        return out;
    }

    /** family_info, follow_familys, attention_childs, friends and unresponded_invites of a user. */
    static Map<String, Object> relationInfo(Store.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        Store.Family mine = store().familyOf(u);
        // no family yet: no family_info (the client keeps family id 0)
        if (mine != null) m.put("family_info", familyJson(mine));
        List<Object> follow = new ArrayList<>();
        List<Object> attention = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : followed(u).entrySet()) {
            Store.Family f = store().families.get(e.getKey());
            if (f == null) continue;
            if (f.friends.containsKey(u.mid)) follow.add(familyJson(f));
            for (long cid : f.children) {
                Store.Child c = store().children.get(cid);
                if (c == null) continue;
                Map<String, Object> cj = childJson(c);
                cj.put("fid", f.id);
                cj.put("perm", e.getValue());
                attention.add(cj);
            }
        }
        m.put("follow_familys", follow);
        m.put("attention_childs", attention);
        m.put("friends", friends(u));
        int pending = 0;
        for (Map<String, Object> inv : store().table("invite").values()) {
            if (isFor(inv, u) && Req.toLong(inv.get("state")) == 0) pending++;
        }
        m.put("unresponded_invites", pending);
        return m;
    }
}
