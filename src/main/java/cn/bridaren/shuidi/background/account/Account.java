/*
 * Declares the app's account operations: registration and login by phone or third-party ids,
 * verification codes, password recovery, account lookup, phone binding and profile edits, plus
 * queries on the signed-in user. Action methods such as login, registration and profile edits
 * return void and report through a dedicated single-method listener, usually with a success flag
 * and error text. LoginType maps the login kinds to integer codes.
 */
package cn.bridaren.shuidi.background.account;

import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.relationship.family.Family;

public interface Account {
    /**
     * Integer codes for the login kinds; kUnknown holds -1 and stands for any code not listed.
     */
    enum LoginType {
        kUnknown(-1), kQQ(1), kSina(2), kPhone(3);
        private int value;

        LoginType(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        /**
         * Overloads the compiler-generated valueOf(String) for integer codes with a linear scan of
         * values(); valueOf(3) gives kPhone, while 0 or any other unmatched code gives kUnknown
         * instead of throwing.
         */
        public static LoginType valueOf(int value) {
            for (LoginType ret : LoginType.values()) {
                if (ret.toInt() == value) {
                    return ret;
                }
            }
            return LoginType.kUnknown;
        }
    }

    ;

    // 获取验证码回调
    interface OnGotVerificationCodeListener {
        /**
         * Reports one code request; besides the success flag and error text, phoneHasRegister and
         * verifiCode carry extra result data.
         */
        void onGotVerifiCode(boolean success, String errorMsg, boolean phoneHasRegister,
                             String verifiCode);
    }

    interface UserInfoUpdateListener {
        /**
         * Carries no arguments, so a listener must read the account fields again to see the new
         * values.
         */
        void onUserInfoUpdate();
    }

    // 新的邀请的回调listener
    interface UnrespondedInvitesUpdateListener {
        void onUnrespondedInvitesUpdate();
    }

    // 注册回掉
    interface OnRegisterFinishedListener {
        void onRegisterFinished(boolean success, String errorMsg);
    }

    interface OnLoginFinishedListener {
        /**
         * family_cnt arrives alongside the success flag and error text of the login.
         */
        void onLoginFinished(boolean success, int family_cnt, String errorMsg);
    }

    interface OnResetPasswordListener {
        void onResetPassword(boolean success, String errorMsg);
    }

    interface OnSetAvatarFinishListener {
        void onSetAvatarFinish(boolean success, String errorMsg);
    }

    interface OnModifyNicknameFinishedListener {
        void onModifyNicknameFinished(boolean success, String errorMsg);
    }

    interface OnBindPhoneFinishedListener {
        void onBindPhoneFinished(boolean success, String errorMsg);
    }

    interface OnAppealForPhoneFinishedListener {
        void onAppealForPhoneFinished(boolean success, String errorMsg);
    }

    // bounded_to_phone 表示手机号是否可用，为true，则phone参数表示绑定的手机号，否则phone参数为空
    interface OnForgetPasswordRequireVerifycationCodeFinishedListener {
        void onForgetPasswordRequireVerifycationCodeFinished(boolean success,
                                                             boolean bounded_to_phone, String phone, String errorMsg);
    }

    interface OnForgetPasswordReportVerificationCodeFinishedListener {
        void onForgetPasswordReportVerificationCodeFinished(boolean success, String errorMsg);
    }

    // 查找账号
    interface OnLookForAccountFinishedListener {
        /**
         * Unlike most listeners here, this one has no error text; it returns whether the found
         * account is already a friend, plus its gender and nickname.
         */
        void onLookForAccountFinished(boolean success, boolean isYourFriend, int gender,
                                      String nickname);
    }

    interface OnLookForAccountReporetMoreInfoFinishedListener {
        void onLookForAccountReporetMoreInfoFinished(boolean success, String errorMsg);
    }

    /////////////////////////////////////////Account interface/////////////////////////////////////////////////////////////
    // 用手机号码注册用户
    void register(String phoneNumber, String varificationCode, String nickname, String password,
                  final OnRegisterFinishedListener listener);

    // 得到用户注册的验证码
    void getRegisterVerificationCode(String phoneNumber, String quhao, OnGotVerificationCodeListener listener);

    // 得到验证码
    void getVerificationCode(String phoneNumber, String quhao, OnGotVerificationCodeListener listener);


    // 手机号登录
    void phoneLogin(String phoneNumber, String password, OnLoginFinishedListener listener);

    // 微博、QQ登录
    void sinaLogin(String username, String password, OnLoginFinishedListener listener);

    /**
     * Takes an app id and open id pair where sinaLogin takes a user name.
     */
    void tencentLogin(String appId, String openId, String password, OnLoginFinishedListener listener);

    // 微博、QQ 注册
    void sinaRegister(String username, String phone, OnRegisterFinishedListener listener);

    /**
     * Takes the same app id and open id pair as tencentLogin, plus a phone number.
     */
    void tencentRegister(String appId, String openId, String phone,
                         OnRegisterFinishedListener listener);

    // 是否已经登录
    boolean isLogined();

    /**
     * Takes the phone number, the code the user entered and a long rarity value; its listener
     * returns only success and error text.
     */
    void forgetPasswordReportVerificationCode(String phoneNumber, String varificationCode,
                                              long rarity, final OnForgetPasswordReportVerificationCodeFinishedListener listener);

    /**
     * Note the argument order: the nation code comes before the phone number, as in
     * getBindPhoneVerificationCode, while getRegisterVerificationCode and getVerificationCode take
     * the phone number first.
     */
    void forgetPasswordRequireVerificationCode(String nationCode, String phoneNumber,
                                               final OnForgetPasswordRequireVerifycationCodeFinishedListener listener);

    /**
     * Search keys are nickname, phone or email; isAttention and familyId go along with the query,
     * and the result arrives through OnLookForAccountFinishedListener.
     */
    void lookForAccount(String nickName, String phone, String email, boolean isAttention, long familyId,
                        final OnLookForAccountFinishedListener listener);

    /**
     * Here the nickname parameter is a long rather than a String, and the member role is given as
     * a Family.FamilyMemberType.
     */
    void lookForAccountReportMoreInfo(int type, String familyname, long nickname, Family.FamilyMemberType memberType,
                                      final OnLookForAccountReporetMoreInfoFinishedListener listener);

    void bindPhone(String phoneNumber, String varificationCode, OnBindPhoneFinishedListener listener);

    /**
     * The quHao argument comes first here, unlike getRegisterVerificationCode.
     */
    void getBindPhoneVerificationCode(String quHao, String phoneNumber, OnGotVerificationCodeListener listener);

    void appealForPhone(String oldPhone, String newPhone, OnAppealForPhoneFinishedListener listener);

    // 当前登录用户是否有手机绑定
    boolean hasPhoneNumber();

    // 当前登录用户的手机号
    String getPhoneNumber();

    LoginType loginType();

    String loginID();

    String getNickname();

    long getShuidiNum();

    IThumbnail avatar();

    Avatar memberAvatar();

    /**
     * Takes the absolute path of a PNG file to use as the new avatar.
     */
    void setAvatar(String absPngPath, OnSetAvatarFinishListener listener);

    void modifyNickname(String nickname, OnModifyNicknameFinishedListener listener);

    void resetPassword(String password, OnResetPasswordListener listener);

    /**
     * 当前登录用户是否绑定微博
     */
    boolean hasWeiboVerify();

    /**
     * 当前登录用户是否绑定qq
     */
    boolean hasQQVerify();

    /**
     * 当前登录用户是否绑定了手机号
     */
    boolean hasPhoneVerify();

    void logout();

    /*
     * 本地校验密码
     */
    boolean localVerify(String phone, String password);


    /**
     * Returns its answer directly as a boolean, unlike the other code methods, which answer
     * through listeners.
     */
    boolean verificationCodeCompare(String phone, String nationCode, String yanzhengma);

    /**
     * Paired with unregisterUserInfoUpdateListener below.
     */
    void registerUserInfoUpdateListener(UserInfoUpdateListener listener);

    void unregisterUserInfoUpdateListener(UserInfoUpdateListener listener);

    /**
     * Unlike the pair above, this listener has only a setter and no removal method.
     */
    void setUnrespondedInvitesUpdateListener(UnrespondedInvitesUpdateListener listener);

    /**
     * Query counterpart to the invite listener, so callers can read the current state without
     * waiting for a callback.
     */
    boolean hasUnrespondedInvites();
}
