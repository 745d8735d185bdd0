// Stand-in for the app's server: one parsed request (JSON body, multipart parts, query, headers)
// with the signed-in user once the token has been checked.
package cn.bridaren.shuidi.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {
    /** Endpoint name, e.g. "phone_login.php". */
    public final String name;
    public final Map<String, String> query;
    public final Map<String, String> headers;
    /** The JSON body (plain body, or the multipart part "json"); never null. */
    public final Map<String, Object> body;
    /** Multipart parts other than "json", by form name. */
    public final Map<String, byte[]> parts;
    /** The request body as sent. */
    public byte[] raw = new byte[0];
    /** True for the V2 client (it sends a Token header). */
    public final boolean v2;
    public final String host;
    /** Set by the server once the token is known to be valid. */
    public Store.User user;
    /** The token the request came with. */
    public String token;

    Req(String name, Map<String, String> query, Map<String, String> headers, Map<String, Object> body,
            Map<String, byte[]> parts, boolean v2, String host) {
        this.name = name;
        this.query = query;
        this.headers = headers;
        this.body = body == null ? new LinkedHashMap<String, Object>() : body;
        this.parts = parts == null ? Collections.<String, byte[]>emptyMap() : parts;
        this.v2 = v2;
        this.host = host;
    }

    public boolean has(String k) {
        return body.containsKey(k) && body.get(k) != null;
    }

    public String str(String k) {
        Object v = body.get(k);
        return v == null ? null : v.toString();
    }

    public String str(String k, String def) {
        String v = str(k);
        return v == null ? def : v;
    }

    public long lng(String k) {
        return toLong(body.get(k));
    }

    public int num(String k) {
        return (int) lng(k);
    }

    public double dbl(String k) {
        Object v = body.get(k);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> map(String k) {
        Object v = body.get(k);
        return v instanceof Map ? (Map<String, Object>) v : null;
    }

    @SuppressWarnings("unchecked")
    public List<Object> list(String k) {
        Object v = body.get(k);
        return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
    }

    /** The values of a JSON array of numbers (or a single number). */
    public List<Long> ids(String k) {
        List<Long> out = new ArrayList<>();
        Object v = body.get(k);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                if (o instanceof Map) o = ((Map<?, ?>) o).get("id");
                out.add(toLong(o));
            }
        } else if (v != null) {
            out.add(toLong(v));
        }
        return out;
    }

    public String text(String part) {
        byte[] b = parts.get(part);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    public static long toLong(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
        if (v == null) return 0;
        try {
            return Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(v.toString().trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public long uid() {
        return user == null ? 0 : user.mid;
    }
}
