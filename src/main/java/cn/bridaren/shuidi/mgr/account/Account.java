/*
 * Groups the callback interfaces that account operations report through, plus LoginType, which
 * maps numeric login codes to constants. Each callback has one method taking a flag plus a message
 * or payload. Callers such as login screens pass themselves as the callback.
 */
package cn.bridaren.shuidi.mgr.account;

/**
 * 内含多个callback接口，有注册callback，登录callback，验证验证码callback
 */
public interface Account {

    //登录类型
    public static enum LoginType {
        kUnknown(-1),
        kQQ(1),//qq登录
        kSina(2),//新浪登录
        kPhone(3),//手机登录
        kWeixin(11);//微信登录

        private int value;//当前登录类型的值

        LoginType(int id) {
            value = id;
        }

        //根据传入属性值返回登录类型
        public static LoginType valueOf(int id) {
            LoginType val = kUnknown;
            LoginType[] types = LoginType.values();
            for (LoginType type : types) {
                if (type.toInt() == id) {
                    val = type;
                    break;
                }
            }
            return val;
        }

        public int toInt() {
            return value;
        }

    }


    //登录回调接口
    public static interface LoginCallback {
        /**
         * @param success 是否登录成功
         * @param result  如果成功，表示用户中心json字符串；如果失败，表示错误信息
         */
        public void onLoginResult(boolean success, String result);
    }

    //第三方登录回调接口
    public static interface ThirdPartyCallback {
        public void onUpdateResult(boolean success, String result);
    }

    //手机注册回调接口
    public static interface RegisterCallback {
        void onRegisterResult(boolean success, String msg);
    }

    //验证注册码回调接口
    public static interface VerifyCallback {
        /**
         * Unlike the other callbacks, the first flag is named for an SMS send, and an integer
         * error code comes with the message.
         */
        void onVerifyResult(boolean sendSms, int errorCode, String msg);
    }

    //绑定手机号回调接口
    public static interface BindCallback {
        void onBindResult(boolean success, String msg);
    }
}
