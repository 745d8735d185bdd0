package cn.bridaren.shuidi.entity;

import org.json.JSONObject;

/**
 * 服务器回复：sd_errno 为 0 表示成功，sd_errmsg 为说明，回复本身即为数据；sd_errno 401 表示令牌失效 (未授权)
 */
public class ResponseBo {

    public static final int CODE_UNAUTHORIZED = 401;

    private int code;
    private String message;
    private String data;

    public ResponseBo(String body) {
        data = body;
        try {
            JSONObject json = new JSONObject(body);
            code = json.optInt("sd_errno");
            message = json.optString("sd_errmsg");
        } catch (Exception e) {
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

    public boolean isAuthored() {
        return code != CODE_UNAUTHORIZED;
    }
}
