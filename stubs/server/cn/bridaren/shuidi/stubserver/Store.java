// Stand-in for the app's server: its in-memory state (accounts, tokens, codes, families,
// children, friends, invites, files and the tables of media, records and the rest, with the
// skin catalogue its own).
package cn.bridaren.shuidi.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Store {
    public static final class User {
        public long mid;
        public String phone;
        public String countryCode = "86";
        public String pw;
        public String name = "";
        public long avatar;
        public int bindStatus;
        public int phoneVerify;
        public String sinaUid;
        public String txOpenid;
        public String wechatOpenid;
        public String token;
        public long familyId;
        public long lastLogin;
        /** Other users this one is friends with: friend id -> {r: remark, perm}. */
        public final Map<Long, Map<String, Object>> friends = new LinkedHashMap<>();
        public final List<Map<String, Object>> messages = new ArrayList<>();
        public int credit;
    }

    public static final class Family {
        public long id;
        /** Parents: user id -> member type (1 father, 2 mother). */
        public final Map<Long, Integer> members = new LinkedHashMap<>();
        /** Family friends: user id -> {mt, perm}. */
        public final Map<Long, Map<String, Object>> friends = new LinkedHashMap<>();
        public final List<Long> children = new ArrayList<>();
    }

    public static final class Child {
        public long id;
        public long familyId;
        public String name;
        public long birth;
        public int sex;
        public long avatar;
        public int bgimg;
    }

    private final SecureRandom random = new SecureRandom();
    private long seq = 10000;

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, User> tokens = new HashMap<>();
    /** nonce -> mid it was issued for. */
    public final Map<String, Long> nonces = new HashMap<>();
    /** phone -> last code sent. */
    public final Map<String, String> codes = new HashMap<>();
    public final Map<Long, Family> families = new LinkedHashMap<>();
    public final Map<Long, Child> children = new LinkedHashMap<>();
    /** Stored files: id -> bytes. */
    public final Map<Long, byte[]> files = new HashMap<>();
    /** Resumable uploads in progress: upload id -> bytes received so far (size fixed at creation). */
    public final Map<String, Upload> uploads = new HashMap<>();
    /** Video covers sent to file storage beside their upload (V2), by upload id. */
    public final Map<String, byte[]> covers = new HashMap<>();
    /** Thumbnails and middle images made from stored pictures. */
    public final Map<String, byte[]> scaled = new HashMap<>();
    /** Generic tables by kind ("media", "record", "voice", ...): id -> item. */
    public final Map<String, TreeMap<Long, Map<String, Object>>> tables = new HashMap<>();
    public final Map<String, Object> config = new LinkedHashMap<>();

    public static final class Upload {
        public final String id;
        public final int size;
        public final java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        public final long expire;

        Upload(String id, int size, long expire) {
            this.id = id;
            this.size = size;
            this.expire = expire;
        }
    }

    /**
     * The server's own data: the skin catalogue (timeline backgrounds 1-8, the client places each by
     * its id), with the credit each costs: the last four are bought with credit; and the shop's
     * payments (pay_id 1 Alipay, 2 WeChat).
     */
    public Store() {
        for (long id = 1; id <= 8; id++) insert("skin_tpl", id, Json.obj("credit", id > 4 ? 20 : 0));
        insert("payment", 1, Json.obj("pay_code", "alipay"));
        insert("payment", 2, Json.obj("pay_code", "wxpay"));
    }

    public synchronized long nextId() {
        return ++seq;
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    public String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        // the stand-in's "SMS": the code goes to the server's log
        System.out.println("sms to " + phone + ": " + code);
        return code;
    }

    public String lastCode(String phone) {
        return codes.get(phone);
    }

    public boolean checkCode(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    public User userByToken(String token) {
        return token == null || token.isEmpty() ? null : tokens.get(token);
    }

    public User userByPhone(String phone) {
        if (phone == null) return null;
        for (User u : users.values()) {
            if (phone.equals(u.phone)) return u;
        }
        return null;
    }

    public User newUser() {
        User u = new User();
        u.mid = nextId();
        users.put(u.mid, u);
        return u;
    }

    /**
     * Issues a fresh token. Earlier ones keep working (other devices, and requests of the same
     * client that were under way while it signed in again).
     */
    public String issueToken(User u) {
        u.token = randomHex(16);
        tokens.put(u.token, u);
        u.lastLogin = now();
        return u.token;
    }

    public Family familyOf(User u) {
        return u == null ? null : families.get(u.familyId);
    }

    public Family ensureFamily(User u, int memberType) {
        Family f = families.get(u.familyId);
        if (f == null) {
            f = new Family();
            f.id = nextId();
            families.put(f.id, f);
            u.familyId = f.id;
            f.members.put(u.mid, memberType > 0 ? memberType : 1);
        }
        return f;
    }

    /**
     * Permission a user holds on a family (1 follow, 2 edit): 3 for its parents; for a family friend
     * the perm given to him (at least follow); and what a parent gave him as a friend.
     */
    public int permOn(User u, Family f) {
        if (u == null || f == null) return 0;
        if (f.members.containsKey(u.mid)) return 3;
        int perm = 0;
        Map<String, Object> fr = f.friends.get(u.mid);
        if (fr != null) perm |= (int) Req.toLong(fr.get("perm")) | 1;
        for (long parent : f.members.keySet()) {
            User p = users.get(parent);
            Map<String, Object> given = p == null ? null : p.friends.get(u.mid);
            if (given != null) perm |= (int) Req.toLong(given.get("perm"));
        }
        return perm;
    }

    public boolean canSee(User u, long familyId) {
        return permOn(u, families.get(familyId)) != 0;
    }

    public boolean canEdit(User u, long familyId) {
        return (permOn(u, families.get(familyId)) & 2) != 0;
    }

    public TreeMap<Long, Map<String, Object>> table(String kind) {
        TreeMap<Long, Map<String, Object>> t = tables.get(kind);
        if (t == null) {
            t = new TreeMap<>();
            tables.put(kind, t);
        }
        return t;
    }

    public Map<String, Object> insert(String kind, Map<String, Object> item) {
        long id = nextId();
        item.put("id", id);
        table(kind).put(id, item);
        return item;
    }

    /** Inserts under a given id (an upload id that becomes the item's id). */
    public Map<String, Object> insert(String kind, long id, Map<String, Object> item) {
        item.put("id", id);
        table(kind).put(id, item);
        return item;
    }

    public Map<String, Object> get(String kind, long id) {
        return table(kind).get(id);
    }

    public long storeFile(byte[] data) {
        long id = nextId();
        files.put(id, data);
        return id;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
