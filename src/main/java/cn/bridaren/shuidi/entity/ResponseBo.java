/*
 * Parses a reply body once, in the constructor, and afterwards only exposes code, message and the
 * data part as text.
 */
package cn.bridaren.shuidi.entity;

import org.json.JSONObject;

/**
 * 服务器回复 {code, message, data}：code 为 0 表示成功，401 表示令牌失效 (未授权)；data 以字符串交给调用者
 */
public class ResponseBo {

    public static final int CODE_UNAUTHORIZED = 401;

    private int code;
    private String message;
    private String data;

    public ResponseBo(String body) {
        try {
            JSONObject json = new JSONObject(body);
            code = json.optInt("code");
            message = json.optString("message");
            Object d = json.opt("data");
            // An object or array under data becomes its JSON text and a number becomes its string
            // form; a missing value or JSON null leaves data null.
            data = d == null || d == JSONObject.NULL ? null : d.toString();
        } catch (Exception e) {
            // Any parse failure, such as a body that is not a JSON object, gives code -1 with the
            // exception message and null data.
            code = -1;
            message = e.getMessage();
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    /**
     * True for every code except 401, including -1 from a failed parse.
     */
    public boolean isAuthored() {
        return code != CODE_UNAUTHORIZED;
    }
}
