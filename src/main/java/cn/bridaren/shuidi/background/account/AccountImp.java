/*
 * Keeps the signed-in account's state in memory and mirrors it as one JSON string in shared
 * preferences. That state covers the user id, stored password, token, nickname, phone, bind flags,
 * avatar id, login type and id, and the count of unresponded invites. Each public operation builds
 * a small inner request object, which fills a JSON body, adds ServerConfig header info, and posts
 * through the app-wide HttpEngine; its onTaskFinish callback then reports to the caller's
 * listener. Login, registration and account recovery responses pass through parseBasicAccountInfo
 * and then parseUserAndExtraInfo. That pair updates the fields, feeds family, child and invite
 * data, re-arms the engine's auth info, saves, starts the push service and refreshes invites and
 * media. Many operations keep their latest request object in a field, so a repeat call cancels the
 * earlier task before starting a new one.
 */
package cn.bridaren.shuidi.background.account;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.LoginTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.netlib.UploadTask;
import cn.cydevex.netlib.Util;
import cn.cydevex.util.StrUtil;
import cn.cydevex.util.file.FileEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.avatar.AvatarManager;
import cn.bridaren.shuidi.background.avatar.DefaultAvatar;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.relationship.family.Family;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountImp implements Account {
    /**
     * Bit flags tested against _bindStatus; for example a stored bind status of 6 (binary 110)
     * makes both hasQQVerify and hasWeiboVerify return true.
     */
    private static final int kBindmaskPhone = 0x01;
    private static final int kBindmaskTencent = 0x02;
    private static final int kBindmaskWeibo = 0x04;
    /**
     * Short keys used inside the single JSON object that saveToPreference writes and
     * loadFromPreference reads back under kSaveKey.
     */
    private static final String kKeyPhoneNum = "ph";
    private static final String kKeyQuHao = "quhao";
    private static final String kKeyUserName = "un";
    private static final String kKeyUserID = "uid";
    private static final String kKeyPassword = "pw";
    private static final String kKeyToken = "tk";
    private static final String kKeybindStatus = "bs";
    private static final String kKeyVerifyPhone = "vph";
    private static final String kKeyAvatarID = "aid";
    private static final String kSaveKey = "UserCenter";
    /**
     * Placeholder stored in _phone when no phone is known; hasPhoneNumber compares against it, but
     * getPhoneNumber returns null only for a null or empty value, so it can hand back this
     * placeholder text.
     */
    private static final String kHasNotPhoneNumber = "未绑定";
    private static final String KeyLoginID = "logid";
    private static final String KeyLoginType = "logty";
    private static final String kKeyUnrespondedInvites = "UnrespondedInvites";
    /**
     * Listeners called by notifyUserInfoUpdate; ArrayList allows the same listener to be added
     * twice, and it would then be called twice.
     */
    private final ArrayList<UserInfoUpdateListener> _userInfoUpdateListener = new ArrayList<UserInfoUpdateListener>();
    /**
     * Latest in-flight request object for each operation; several public methods cancel the task
     * held here before replacing it.
     */
    private GetRegisterVerifiCodeImp getRegisterVerifiCodeImp;
    private GetVerificationCodeImp getVerificationCodeImp;
    private QQRegisterImp qqRegisterImp;
    private RegisterImp registerImp;
    private LoginImp loginImp;
    private ForgetPasswordRequireVerificationCodeImp forgetPasswordRequireVerificationCodeImp;
    private ResetPasswordImp resetPasswordImp;
    private BindPhoneImp bindPhoneImp;
    private AppealPhoneImp appealPhoneImp;
    private SetUserInfoImp setUserInfoImp;
    private RefreshTokenAndInfoImp refreshTokenAndInfoImp;
    private SinaRegisterImp sinaRegisterImp;
    private GetBindPhoneVerificationCodeImp getBindPhoneVerificationCodeImp;
    private ForgetPasswordReportVerificationCodeImp forgetPasswordReportVerificationCodeImp;
    private LookForAccountImp lookForAccountImp;
    private LookForAccountReportMoreInfoImp lookForAccountReportMoreInfoImp;

    /**
     * Zero means logged out: isLogined, trySetAuthInfo, tryStartPushService and
     * refreshTokenAndInfo all test it against 0.
     */
    private long _userID;
    /**
     * Holds the password in the form the server and StrUtil.encodePassword produce, never the
     * plain text the user typed; localVerify compares against this form.
     */
    private String _password;
    private String _nickName;
    private String _phone;
    private String _token;
    /**
     * Bit set read with the kBindmask constants.
     */
    private int _bindStatus;
    private int _verifyPhone;
    /**
     * Avatar id used by memberAvatar to look up the avatar through AvatarManager.
     */
    private long _memberAvatarID;

    /**
     * Set by the login calls before the request is sent: the phone number, the Sina uid or the QQ
     * open id, depending on _loginType.
     */
    private String _loginID;
    private LoginType _loginType;
    /**
     * Count mirrored to preferences; hasUnrespondedInvites reports whether it is above zero.
     */
    private int _unrespondedInvites;
    /**
     * A single listener slot, so setting a new one replaces the previous one.
     */
    private UnrespondedInvitesUpdateListener _unrespondedInvitesUpdateListener;

    /**
     * Restores the last saved state at construction, which requires ShuiDi.instance() and its
     * common preferences to be available already.
     */
    public AccountImp() {
        loadFromPreference();
    }

    /**
     * Pushes saved credentials into the HTTP engine only when a user id and a password are both
     * present, e.g. after the constructor restored a logged-in state.
     */
    public void trySetAuthInfo() {
        if (0 != _userID && null != _password) {
            setAuthInfo();
        }
    }

    /**
     * With checkNetwork false the connectivity check is skipped; ResetPasswordImp uses that after
     * restarting push with the new password.
     */
    public void tryStartPushService(boolean checkNetwork) {
        if (0 != _userID && null != _password) {
            if (!checkNetwork || Util.isNetWorkConnected(ShuiDi.instance())) {
                PushServiceObserver.startPushService(_userID, _password);
            }
        }
    }

    /**
     * Called at the end of parseUserAndExtraInfo so the invite list and media refresh right after
     * the account data changes; the invite query passes no listener.
     */
    private void updateUserData() {
        ShuiDi.instance().getInviteManager().queryInvite(null);
        ShuiDi.instance().getMediaManager().update();
    }

    /**
     * Runs only while logged in and only when no refresh is already in flight;
     * RefreshTokenAndInfoImp clears the field in its callback, which allows the next refresh.
     */
    public void refreshTokenAndInfo() {
        if (0 != _userID) {
            if (null == refreshTokenAndInfoImp) {
                refreshTokenAndInfoImp = new RefreshTokenAndInfoImp();
                refreshTokenAndInfoImp.execute();
            }
        }
    }

    private void loadFromPreference() {
        SharedPreferences sharedPreferences = ShuiDi.instance().getCommonPreference();
        // A null result means nothing was ever saved, and every field then keeps its Java default
        // (0, null, or a null _loginType).
        String content = sharedPreferences.getString(kSaveKey, null);
        if (null != content) {
            try {
                // Only the JSONObject constructor can throw here, because the opt calls return
                // defaults; a malformed saved string therefore leaves all fields unset.
                JSONObject jsonObject = new JSONObject(content);
                _userID = jsonObject.optLong(kKeyUserID);
                // optString returns an empty string rather than null for a missing key, so after
                // any successful load _password is non-null.
                _password = jsonObject.optString(kKeyPassword);
                _nickName = jsonObject.optString(kKeyUserName);
                _token = jsonObject.optString(kKeyToken);
                _bindStatus = jsonObject.optInt(kKeybindStatus, 0);
                // A missing phone key loads as the placeholder text, matching what
                // parseUserAndExtraInfo does for a missing server value.
                _phone = jsonObject.optString(kKeyPhoneNum, kHasNotPhoneNumber);
                _verifyPhone = jsonObject.optInt(kKeyVerifyPhone, 0);
                _memberAvatarID = jsonObject.optLong(kKeyAvatarID);
                // Falls back to kUnknown's integer when no login type was saved, because
                // saveToPreference omits the type and id for unknown types.
                _loginType = LoginType.valueOf(jsonObject.optInt(KeyLoginType, LoginType.kUnknown.toInt()));
                _loginID = jsonObject.optString(KeyLoginID, null);

                // A missing key reads as 0, which matches saveToPreference omitting the count when
                // it is zero.
                _unrespondedInvites = jsonObject.optInt(kKeyUnrespondedInvites);
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Rewrites the whole snapshot from the current fields on every call, so any field change must
     * be made before calling this to be persisted.
     */
    private void saveToPreference() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(kKeyUserID, _userID);
            jsonObject.put(kKeyPassword, _password);
            jsonObject.put(kKeyUserName, _nickName);
            jsonObject.put(kKeyToken, _token);
            jsonObject.put(kKeybindStatus, _bindStatus);
            // Only non-null values are written; an unset phone leaves no key, and the next load
            // then sees the placeholder.
            if (_phone != null) {
                jsonObject.put(kKeyPhoneNum, _phone);
            }
            jsonObject.put(kKeyVerifyPhone, _verifyPhone);
            jsonObject.put(kKeyAvatarID, _memberAvatarID);
            // Login type and id are stored together and only for a known type; a null or kUnknown
            // type drops both keys.
            if (null != _loginType && _loginType != LoginType.kUnknown) {
                jsonObject.put(KeyLoginType, _loginType.toInt());
                jsonObject.put(KeyLoginID, _loginID);
            }
            // Zero is not written; loadFromPreference restores an absent count as 0.
            if (_unrespondedInvites > 0) {
                jsonObject.put(kKeyUnrespondedInvites, _unrespondedInvites);
            }
        } catch (JSONException e) {
        }

        SharedPreferences sharedPreferences = ShuiDi.instance().getCommonPreference();
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(kSaveKey, jsonObject.toString());
        // commit writes synchronously, so the saved state is on disk when this method returns.
        editor.commit();
    }

    /**
     * Gives the shared engine the nonce and auth endpoints together with the current user id,
     * password, token and header JSON; it must run again whenever any of those change, as
     * parseUserAndExtraInfo and ResetPasswordImp do.
     */
    private void setAuthInfo() {
        HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
        String url = ServerConfig.urlWithSuffix("nonce.php");
        String authUrl = ServerConfig.urlWithSuffix("auth.php");
        JSONObject jsonObject = new JSONObject();
        ServerConfig.fillHeaderInfo(jsonObject);
        httpEngine.setInfo(url, authUrl, _userID, _password, _token, jsonObject);
    }

    /**
     * Common success path after login, registration, binding, recovery and refresh. It assumes
     * _userID, _token and _password have already been set, normally by parseBasicAccountInfo.
     */
    private void parseUserAndExtraInfo(JSONObject jsonObject) {
        // A response without a user_info object leaves name, phone, bind status, verify flag and
        // avatar unchanged; the steps after this block still run.
        JSONObject userInfo = jsonObject.optJSONObject("user_info");
        if (null != userInfo) {
            // A present user_info without a name sets the nickname to an empty string, because
            // optString defaults to "".
            _nickName = userInfo.optString("name");
            _phone = userInfo.optString("phone", kHasNotPhoneNumber);
            _bindStatus = userInfo.optInt("bind_status", 0);
            _verifyPhone = userInfo.optInt("phone_verify", 0);
            // Read with optInt here, while parseUserInfo reads the same key with optLong.
            _memberAvatarID = userInfo.optInt("avatar");
        }
        // The order matters: extra info is parsed first, then the engine gets the new credentials
        // and the snapshot is saved, and only then do push start and updateUserData's invite and
        // media requests run.
        parseExtraInfo(jsonObject);
        setAuthInfo();
        saveToPreference();
        PushServiceObserver.startPushService(_userID, _password);
        updateUserData();
    }

    /**
     * Accepts a response only when its mid is positive; for example, mid 12345 sets the id and
     * then reads token and pw, while a missing mid gives 0 and the method returns false.
     */
    private boolean parseBasicAccountInfo(JSONObject jsonObject) {
        // The id is assigned before the check, so a rejected response still overwrites _userID in
        // memory, although nothing is saved at this point.
        _userID = jsonObject.optLong("mid");
        if (_userID > 0) {
            _token = jsonObject.optString("token");
            _password = jsonObject.optString("pw");
            return true;
        }
        return false;
    }

    /**
     * Family and child managers read the same response object, and then the invite count is taken
     * from its unresponded_invites key.
     */
    private void parseExtraInfo(JSONObject jsonObject) {
        ShuiDi.instance().getFamilyManagerImpl().updateInfo(jsonObject);
        ShuiDi.instance().getChildManagerImp().updateInfo(jsonObject);
        parseUnrespondedInvites(jsonObject);
    }

    /**
     * A missing key counts as 0. For example, a stored 2 and a response without the key set the
     * count to 0, save it (the key is then omitted) and notify the listener.
     */
    private void parseUnrespondedInvites(JSONObject jsonObject) {
        int count = jsonObject.optInt("unresponded_invites");
        // Saving and notifying happen only when the count changes, so a repeated equal value
        // causes no write.
        if (_unrespondedInvites != count) {
            _unrespondedInvites = count;
            saveToPreference();
            notifyUnrespondedInvitesUpdate();
        }
    }

    @Override
    public void resetPassword(String newPassword, OnResetPasswordListener l) {
        // Cancels the previous reset so that only the newest request reports to its listener.
        if (resetPasswordImp != null) {
            resetPasswordImp.task.cancel();
        }
        resetPasswordImp = new ResetPasswordImp(l, newPassword);
        resetPasswordImp.execute();
    }

    /**
     * Phone logins record the phone as _loginID, and localVerify later checks against it; the type
     * and id are set before the request, whatever its result.
     */
    @Override
    public void phoneLogin(String phone, String password, OnLoginFinishedListener l) {
        _loginType = LoginType.kPhone;
        _loginID = phone;
        // One loginImp slot is shared by the phone, Sina and QQ logins, so starting a login of any
        // kind cancels a pending login of any other kind.
        if (loginImp != null) {
            loginImp.task.cancel();
        }
        loginImp = new LoginImp(l);
        // LoginImp picks its body from which credential fields are set, so only the fields for
        // this login kind are filled in.
        loginImp.url = ServerConfig.urlWithSuffix("phone_login.php");
        loginImp.phone = phone;
        loginImp.password = password;
        loginImp.execute();
    }

    @Override
    public void sinaRegister(String uid, String token, OnRegisterFinishedListener l) {
        // Cancels a previous Sina registration still held in the field; SinaRegisterImp.execute
        // clears the field when it starts.
        if (sinaRegisterImp != null) {
            sinaRegisterImp.task.cancel();
        }
        sinaRegisterImp = new SinaRegisterImp(uid, token, l);
        sinaRegisterImp.execute();
    }

    @Override
    public void sinaLogin(String uid, String token, OnLoginFinishedListener l) {
        _loginType = LoginType.kSina;
        _loginID = uid;
        if (loginImp != null) {
            loginImp.task.cancel();
        }
        loginImp = new LoginImp(l);
        loginImp.url = ServerConfig.urlWithSuffix("sina_login.php");
        loginImp.uid = uid;
        loginImp.token = token;
        loginImp.execute();
    }

    @Override
    public void tencentRegister(String appKey, String openId, String token, OnRegisterFinishedListener l) {
        if (qqRegisterImp != null) {
            qqRegisterImp.task.cancel();
        }
        // The constructor takes key, token and open id in that order, which differs from this
        // method's parameter order.
        qqRegisterImp = new QQRegisterImp(appKey, token, openId, l);
        qqRegisterImp.execute();
    }

    @Override
    public void tencentLogin(String appKey, String openId, String token, OnLoginFinishedListener l) {
        _loginType = LoginType.kQQ;
        _loginID = openId;
        if (loginImp != null) {
            loginImp.task.cancel();
        }
        loginImp = new LoginImp(l);
        loginImp.url = ServerConfig.urlWithSuffix("tx_login.php");
        loginImp.appKey = appKey;
        loginImp.openId = openId;
        loginImp.token = token;
        loginImp.execute();
    }

    @Override
    public void register(String phone, String password, String verifycationCode, String nickname,
                         OnRegisterFinishedListener l) {
        if (registerImp != null) {
            registerImp.task.cancel();
        }
        // The password goes to RegisterImp in plain form; RegisterImp encodes it when it builds
        // the request body.
        registerImp = new RegisterImp(phone, password, verifycationCode, nickname, l);
        registerImp.execute();
    }

    @Override
    public boolean isLogined() {
        return 0 != _userID;
    }

    @Override
    public boolean hasPhoneVerify() {
        // Only the exact value 1 counts as verified; the flag comes from phone_verify in user_info
        // or from the saved snapshot.
        return _verifyPhone == 1;
    }

    @Override
    public boolean hasQQVerify() {
        return (_bindStatus & kBindmaskTencent) != 0;
    }

    @Override
    public boolean hasWeiboVerify() {
        return (_bindStatus & kBindmaskWeibo) != 0;
    }

    @Override
    public String getPhoneNumber() {
        // Maps both null and an empty string to null; any other value, including the placeholder,
        // is returned unchanged.
        return TextUtils.isEmpty(_phone) ? null : _phone;
    }

    @Override
    public boolean hasPhoneNumber() {
        // Unlike getPhoneNumber, this also rejects the placeholder, so callers that need a real
        // number should test this first.
        return _phone != null && !_phone.equals(kHasNotPhoneNumber);
    }

    @Override
    public long getShuidiNum() {
        return _userID;
    }

    @Override
    public String getNickname() {
        return _nickName;
    }

    @Override
    public void getRegisterVerificationCode(String quHao, String phone,
                                            OnGotVerificationCodeListener l) {
        // No earlier request is cancelled here; the field is simply replaced, and the callback
        // clears it.
        getRegisterVerifiCodeImp = new GetRegisterVerifiCodeImp(quHao, phone, l);
        getRegisterVerifiCodeImp.execute();
    }

    /**
     * Only the user id is cleared. Password, token and the other fields stay in memory and in the
     * saved snapshot, but isLogined, trySetAuthInfo and refreshTokenAndInfo all treat the account
     * as signed out.
     */
    @Override
    public void logout() {
        _userID = 0;
        // The save comes first so the zero id is persisted before push is stopped and the
        // app-level logout runs.
        saveToPreference();
        PushServiceObserver.stopPushService();
        ShuiDi.instance().logout();
    }

    @Override
    public IThumbnail avatar() {
        return null;
    }

    @Override
    public LoginType loginType() {
        return _loginType;
    }

    @Override
    public String loginID() {
        return _loginID;
    }

    /**
     * Requests a verification code and returns the server's hash_code; callers can check a typed
     * code offline with verificationCodeCompare.
     */
    private class GetVerificationCodeImp implements HttpTask.Listener {
        String quHao;
        String phone;
        OnGotVerificationCodeListener l;
        HttpTask task;

        public GetVerificationCodeImp(String quHao, String phone,
                                      OnGotVerificationCodeListener l) {
            this.quHao = quHao;
            this.phone = phone;
            this.l = l;
        }

        public void execute() {
            JSONObject jsonObject = new JSONObject();
            try {
                // The country code and phone go in the same body for every verification-code
                // request in this class.
                jsonObject.put("country_code", quHao);
                jsonObject.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ServerConfig.fillHeaderInfo(jsonObject);
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("get_verification_code.php");
            // The third PostTask argument is true here; the requests that change the logged-in
            // user's data (reset password, set_user_info, bind code) pass false.
            task = new PostTask(url, httpEngine, true, jsonObject, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            // Clearing the slot lets the next getVerificationCode call skip cancelling a finished
            // task.
            getVerificationCodeImp = null;
            if (task.m_result._succ) {
                JSONObject object = task.m_result._obj;
                String verificationCodeHash = object.optString("hash_code");
                // The third listener argument is always false for this request; only the register
                // and bind variants set it, from specific error codes.
                l.onGotVerifiCode(true, verificationCodeHash, false, null);
            } else {
                l.onGotVerifiCode(false, null, false, task.m_result.errMsg());
            }
        }
    }

    /**
     * Same request shape as GetVerificationCodeImp but aimed at the registration endpoint, and it
     * reports one specific error code through the third listener argument.
     */
    private class GetRegisterVerifiCodeImp implements HttpTask.Listener {
        String quHao;
        String phone;
        OnGotVerificationCodeListener l;
        HttpTask task;

        public GetRegisterVerifiCodeImp(String quHao, String phone,
                                        OnGotVerificationCodeListener l) {
            this.quHao = quHao;
            this.phone = phone;
            this.l = l;
        }

        public void execute() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("country_code", quHao);
                jsonObject.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ServerConfig.fillHeaderInfo(jsonObject);
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("get_register_verification_code.php");
            task = new PostTask(url, httpEngine, true, jsonObject, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            getRegisterVerifiCodeImp = null;
            if (task.m_result._succ) {
                JSONObject object = task.m_result._obj;
                String hashCode = object.optString("hash_code");
                l.onGotVerifiCode(true, hashCode, false, null);
            } else if (task.m_result._errorCode == 1) {
                l.onGotVerifiCode(false, null, true, task.m_result.errMsg());
            } else {
                l.onGotVerifiCode(false, null, false, task.m_result.errMsg());
            }
        }
    }

    /**
     * Registers a phone account with the code and nickname and, on success, logs the new account
     * in through the common parse path.
     */
    private class RegisterImp implements HttpTask.Listener {
        String phone;
        String password;
        String verifycationCode;
        String nickname;
        OnRegisterFinishedListener l;
        HttpTask task;

        public RegisterImp(String phone, String password,
                           String verifycationCode, String nickname, OnRegisterFinishedListener l) {
            this.phone = phone;
            this.password = password;
            this.verifycationCode = verifycationCode;
            this.nickname = nickname;
            this.l = l;
        }

        public void execute() {
            registerImp = null;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
                jsonObject.put("name", nickname);
                jsonObject.put("code", verifycationCode);
                // The password is encoded with the same StrUtil.encodePassword used by phone
                // login, reset and localVerify.
                jsonObject.put("pw", StrUtil.encodePassword(password));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(jsonObject);
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("phone_verify_register.php");
            task = new PostTask(url, httpEngine, true, jsonObject, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            if (task.m_result._succ) {
                JSONObject object = task.m_result._obj;
                // parseBasicAccountInfo must succeed before user info is parsed, because
                // parseUserAndExtraInfo depends on the id, token and password it sets.
                if(parseBasicAccountInfo(object)){
                    // Only the login type is set to phone here; _loginID is not updated by
                    // registration.
                    _loginType = LoginType.kPhone;
                    parseUserAndExtraInfo(object);
                    l.onRegisterFinished(true, null);
                }
                else{
                    // The listener receives a fixed local message when the server reports success
                    // but sends no positive mid.
                    l.onRegisterFinished(false,"解析数据失败");
                }
            } else {
                l.onRegisterFinished(false, task.m_result.errMsg());
            }
        }
    }

    /**
     * Registers through a Sina uid and token, then follows the same parse-and-notify path as phone
     * registration, without setting a login type.
     */
    private class SinaRegisterImp implements HttpTask.Listener {
        String sina_uid;
        String sina_token;
        HttpTask task;
        OnRegisterFinishedListener l;

        public SinaRegisterImp(String sina_uid, String sina_token, OnRegisterFinishedListener l) {
            this.sina_uid = sina_uid;
            this.sina_token = sina_token;
            this.l = l;
        }

        public void execute() {
            sinaRegisterImp = null;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sina_uid", sina_uid);
                jsonObject.put("sina_token", sina_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(jsonObject);
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("sina_register.php");
            task = new PostTask(url, httpEngine, true, jsonObject, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            if (task.m_result._succ) {
                JSONObject object = task.m_result._obj;
                if (parseBasicAccountInfo(object)) {
                    parseUserAndExtraInfo(object);
                    l.onRegisterFinished(true, null);
                } else {
                    l.onRegisterFinished(false, "解析数据失败");
                }
            } else {
                l.onRegisterFinished(false, task.m_result.errMsg());
            }
        }
    }

    /**
     * Registers through a QQ key, token and open id, with the same success handling as the Sina
     * registration.
     */
    private class QQRegisterImp implements HttpTask.Listener {
        String tx_key;
        String tx_token;
        String tx_openid;
        HttpTask task;
        OnRegisterFinishedListener l;

        public QQRegisterImp(String tx_key, String tx_token, String tx_openid, OnRegisterFinishedListener l) {
            this.tx_key = tx_key;
            this.tx_token = tx_token;
            this.tx_openid = tx_openid;
            this.l = l;
        }

        public void execute() {
            sinaRegisterImp = null;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tx_key", tx_key);
                jsonObject.put("tx_token", tx_token);
                jsonObject.put("tx_openid", tx_openid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(jsonObject);
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("tx_open_register.php");
            task = new PostTask(url, httpEngine, true, jsonObject, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            if (task.m_result._succ) {
                JSONObject object = task.m_result._obj;
                if (parseBasicAccountInfo(object)) {
                    parseUserAndExtraInfo(object);
                    l.onRegisterFinished(true, null);
                } else {
                    l.onRegisterFinished(false, "解析数据失败");
                }
            } else {
                l.onRegisterFinished(false, task.m_result.errMsg());
            }
        }
    }

    /**
     * One request object serves all three login kinds; the caller fills url and the credential
     * fields before execute.
     */
    private class LoginImp implements HttpTask.Listener {
        String phone;
        String password;

        //qq
        String appKey;
        String openId;
        //sina
        String uid;
        String token;

        String url;
        OnLoginFinishedListener l;
        HttpTask task;

        LoginImp(OnLoginFinishedListener l) {
            this.l = l;
        }

        /**
         * Fields are tested in a fixed order: phone first, then openId, then uid. A LoginImp with
         * none of them set posts only the header info.
         */
        public void execute() {
            JSONObject jsonObject = new JSONObject();
            try {
                if (phone != null) {
                    jsonObject.put("phone", phone);
                    jsonObject.put("pw", StrUtil.encodePassword(password));
                } else if (openId != null) {
                    jsonObject.put("tx_key", appKey);
                    jsonObject.put("tx_openid", openId);
                    jsonObject.put("tx_token", token);
                } else if (uid != null) {
                    jsonObject.put("sina_uid", uid);
                    jsonObject.put("sina_token", token);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(jsonObject);
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            task = new PostTask(url, httpEngine, true, jsonObject, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            // Clearing the shared slot means a later login does not try to cancel this finished
            // task.
            loginImp = null;
            if (task.m_result._succ) {
                JSONObject json = task.m_result._obj;
                if (parseBasicAccountInfo(json)) {
                    parseUserAndExtraInfo(json);
                    // Success reports error code 0; a server failure passes the server's own error
                    // code through to the listener.
                    l.onLoginFinished(true, 0, null);
                } else {
                    l.onLoginFinished(false, 0, "解析数据失败");
                }
            } else {
                l.onLoginFinished(false, task.m_result._errorCode, task.m_result.errMsg());
            }
        }
    }

    /**
     * First step of password recovery: asks for a code and returns whether the account has a child
     * along with the code hash.
     */
    private class ForgetPasswordRequireVerificationCodeImp implements HttpTask.Listener {
        String quHao;
        String phone;
        OnForgetPasswordRequireVerifycationCodeFinishedListener l;
        HttpTask task;

        public ForgetPasswordRequireVerificationCodeImp(String quHao, String phone,
                                                        OnForgetPasswordRequireVerifycationCodeFinishedListener l) {
            this.quHao = quHao;
            this.phone = phone;
            this.l = l;
        }

        public void execute() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("country_code", quHao);
                jsonObject.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(jsonObject);
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("get_reset_password_verification_code.php");
            task = new PostTask(url, httpEngine, true, jsonObject, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            if (task.m_result._succ) {
                JSONObject object = task.m_result._obj;
                // has_child counts as true only when it equals 1; a missing key reads as 0, which
                // is false.
                boolean hasChild = object.optInt("has_child") == 1;
                // Unlike the other code requests, a missing hash gives null here rather than an
                // empty string.
                String codeHash = object.optString("hash_code", null);
                l.onForgetPasswordRequireVerifycationCodeFinished(true, hasChild, codeHash, null);
            } else {
                l.onForgetPasswordRequireVerifycationCodeFinished(false, false, null,
                        task.m_result.errMsg());
            }
        }
    }

    /**
     * Changes the password of the logged-in account.
     */
    private class ResetPasswordImp implements HttpTask.Listener {
        OnResetPasswordListener l;
        String _newPassword;
        HttpTask task;

        public ResetPasswordImp(OnResetPasswordListener l, String newPassword) {
            this.l = l;
            // Encodes once at construction, so _newPassword already holds the stored form that is
            // sent and later copied into _password.
            _newPassword = StrUtil.encodePassword(newPassword);
        }

        public void execute() {
            JSONObject object = new JSONObject();
            try {
                // The body key here is "pwd", while login and registration send the password under
                // "pw".
                object.put("pwd", _newPassword);
            } catch (JSONException e) {
            }

            ServerConfig.fillHeaderInfo(object);

            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("reset_password.php");
            task = new PostTask(url, engine, false, object, this);
            task.execute();
        }


        @Override
        public void onTaskFinish(HttpTask task) {
            HttpEngine.Result r = task.m_result;
            if (r._succ) {
                // The account state changes only after the server accepts the new password: it is
                // saved, the engine gets it, and push is restarted with it.
                _password = _newPassword;
                saveToPreference();
                setAuthInfo();
                PushServiceObserver.stopPushService();
                // Passes false so the push service restarts without a connectivity check right
                // after the successful request.
                tryStartPushService(false);
                l.onResetPassword(true, null);
            } else {
                l.onResetPassword(false, task.m_result.errMsg());
            }
        }
    }

    /**
     * Binds a phone by posting the phone and code to the same set_user_info endpoint used for the
     * nickname, then applies the returned user info.
     */
    private class BindPhoneImp implements HttpTask.Listener {

        String phone;
        String verificationCode;
        HttpTask task;
        OnBindPhoneFinishedListener l;

        public BindPhoneImp(String phone, String verificationCode,
                            OnBindPhoneFinishedListener l) {
            this.phone = phone;
            this.verificationCode = verificationCode;
            this.l = l;
        }

        public void execute() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
                jsonObject.put("code", verificationCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(jsonObject);
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("set_user_info.php");
            task = new PostTask(url, httpEngine, false, jsonObject, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            getRegisterVerifiCodeImp = null;
            if (task.m_result._succ) {
                JSONObject object = task.m_result._obj;
                // No parseBasicAccountInfo call is made, so the current id, token and password
                // stay as they were, and only user_info and the extra sections change.
                parseUserAndExtraInfo(object);
                l.onBindPhoneFinished(true, null);
            } else {
                l.onBindPhoneFinished(false, task.m_result.errMsg());
            }
        }
    }

    /**
     * Posts an appeal for a phone with its code; on success the listener gets the server's tips
     * text, or an empty string if none is sent.
     */
    private class AppealPhoneImp implements HttpTask.Listener {
        String phone;
        String verificationCode;
        HttpTask task;
        OnAppealForPhoneFinishedListener l;

        public AppealPhoneImp(String phone, String verificationCode,
                              OnAppealForPhoneFinishedListener l) {
            this.phone = phone;
            this.verificationCode = verificationCode;
            this.l = l;
        }

        public void execute() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
                jsonObject.put("code", verificationCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(jsonObject);
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("appeal_bind_phone.php");
            task = new PostTask(url, httpEngine, true, jsonObject, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            getRegisterVerifiCodeImp = null;
            if (task.m_result._succ) {
                JSONObject object = task.m_result._obj;
                l.onAppealForPhoneFinished(true, object.optString("tips"));
            } else {
                l.onAppealForPhoneFinished(false, task.m_result.errMsg());
            }
        }
    }

    @Override
    public void getVerificationCode(String quHao, String phone,
                                    OnGotVerificationCodeListener l) {
        // Cancels the previous code request so that only the newest one reports back.
        if (getVerificationCodeImp != null) {
            getVerificationCodeImp.task.cancel();
        }
        getVerificationCodeImp = new GetVerificationCodeImp(quHao, phone, l);
        getVerificationCodeImp.execute();
    }

    /**
     * Second step of password recovery: sends the phone and code, plus the child's birth time when
     * one is given, and logs the account in if the server returns it.
     */
    private class ForgetPasswordReportVerificationCodeImp implements HttpTask.Listener {
        String phone;
        String verificationCode;
        long childBirthTime;
        HttpTask task;
        OnForgetPasswordReportVerificationCodeFinishedListener l;

        public ForgetPasswordReportVerificationCodeImp(String phone, String verificationCode,
                                                       long childBirthTime,
                                                       OnForgetPasswordReportVerificationCodeFinishedListener l) {
            this.phone = phone;
            this.verificationCode = verificationCode;
            // Divides by 1000 and truncates, e.g. 1500000000000 becomes 1500000000; any value
            // below 1000 becomes 0.
            this.childBirthTime = childBirthTime / 1000;
            this.l = l;
        }

        public void execute() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
                jsonObject.put("code", verificationCode);
                // The child object is sent only for a nonzero converted time, so passing 0 sends
                // just the phone and code.
                if (0 != childBirthTime) {
                    JSONObject child = new JSONObject();
                    child.put("b", childBirthTime);
                    jsonObject.put("child", child);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(jsonObject);

            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("get_account_info.php");
            task = new PostTask(url, httpEngine, true, jsonObject, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            if (task.m_result._succ) {
                JSONObject object = task.m_result._obj;
                // The account data sits under an account object, which is handled like a login
                // response.
                if (object.has("account")) {
                    JSONObject account = object.optJSONObject("account");
                    if (parseBasicAccountInfo(account)) {
                        parseUserAndExtraInfo(account);
                        l.onForgetPasswordReportVerificationCodeFinished(true, null);
                    } else {
                        l.onForgetPasswordReportVerificationCodeFinished(false, "数据解析失败");
                    }
                }
            } else {
                l.onForgetPasswordReportVerificationCodeFinished(false, task.m_result.errMsg());
            }
        }
    }

    @Override
    public boolean localVerify(String phone, String password) {
        // Checks credentials offline against the last login: the phone must equal _loginID and the
        // encoded password must equal _password. After a Sina or QQ login _loginID is not a phone
        // number.
        return phone != null && password != null && phone.equals(_loginID) &&
                StrUtil.encodePassword(password).equals(_password);
    }

    @Override
    public boolean verificationCodeCompare(String codeHash, String phone, String verificationCode) {
        // Hashes the code followed by the phone, e.g. code "1234" and phone "555" hash the string
        // "1234555". codeHash must be non-null, and the comparison is case-sensitive.
        return codeHash.compareTo(StrUtil.toMD5Hex(verificationCode + phone)) == 0;
    }

    /**
     * Follow-up to lookForAccount's need_more answer: uploads a photo under the get_back_id
     * returned there, with an optional member id and family type.
     */
    private class LookForAccountReportMoreInfoImp implements HttpTask.Listener {
        int moreInfoId;
        String picPath;
        long someoneShuidiNum;
        Family.FamilyMemberType type;

        HttpTask task;
        OnLookForAccountReporetMoreInfoFinishedListener l;

        public LookForAccountReportMoreInfoImp(int moreInfoId, String picPath, long someoneShuidiNum,
                                               Family.FamilyMemberType type, OnLookForAccountReporetMoreInfoFinishedListener l) {
            this.moreInfoId = moreInfoId;
            this.picPath = picPath;
            this.someoneShuidiNum = someoneShuidiNum;
            this.type = type;
            this.l = l;
        }

        public void execute() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("get_back_id", moreInfoId);
                // Zero means no member id was given, and a null type likewise omits family_type.
                if (someoneShuidiNum != 0) {
                    jsonObject.put("shuidi_id", someoneShuidiNum);
                }
                if (null != type) {
                    jsonObject.put("family_type", type.toInt());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(jsonObject);

            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("submit_get_back_account_info.php");

            ArrayList<HttpEngine.UploadFile> fileList = new ArrayList<HttpEngine.UploadFile>();

            // picPath must be non-null, because the File constructor throws for a null path.
            HttpEngine.UploadFile uploadPic = new HttpEngine.UploadFile(new File(picPath), "photo");
            fileList.add(uploadPic);

            // Sent as a multipart upload with the photo under the field name "photo" and the JSON
            // as the accompanying data.
            task = new UploadTask(url, httpEngine, true, fileList, jsonObject, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            if (task.m_result._succ) {
                l.onLookForAccountReporetMoreInfoFinished(true, null);
            } else {
                l.onLookForAccountReporetMoreInfoFinished(false, task.m_result.errMsg());
            }
        }
    }

    @Override
    public void modifyNickname(String newName, OnModifyNicknameFinishedListener l) {
        // Cancelling also drops the old listener, so a superseded rename never calls back.
        if (null != setUserInfoImp) {
            setUserInfoImp.cancel();
        }
        setUserInfoImp = new SetUserInfoImp(newName, l);
        setUserInfoImp.execute();
    }

    @Override
    public void registerUserInfoUpdateListener(UserInfoUpdateListener listener) {
        _userInfoUpdateListener.add(listener);
    }

    @Override
    public void unregisterUserInfoUpdateListener(UserInfoUpdateListener listener) {
        // ArrayList.remove removes only the first match, so a listener added twice needs two
        // calls.
        _userInfoUpdateListener.remove(listener);
    }

    /**
     * Iterates the list directly, so listeners must not register or unregister from inside
     * onUserInfoUpdate.
     */
    public void notifyUserInfoUpdate() {
        for (UserInfoUpdateListener listener : _userInfoUpdateListener) {
            listener.onUserInfoUpdate();
        }
    }

    @Override
    public void bindPhone(String phone, String verification, OnBindPhoneFinishedListener l) {
        // No previous bind request is cancelled; the field is simply replaced.
        bindPhoneImp = new BindPhoneImp(phone, verification, l);
        bindPhoneImp.execute();
    }

    @Override
    public void getBindPhoneVerificationCode(String quHao, String phone, OnGotVerificationCodeListener l) {
        getBindPhoneVerificationCodeImp = new GetBindPhoneVerificationCodeImp(quHao, phone, l);
        getBindPhoneVerificationCodeImp.execute();
    }

    @Override
    public void appealForPhone(String phone, String code, OnAppealForPhoneFinishedListener l) {
        appealPhoneImp = new AppealPhoneImp(phone, code, l);
        appealPhoneImp.execute();
    }

    @Override
    public void forgetPasswordRequireVerificationCode(String quHao, String phone,
                                                      OnForgetPasswordRequireVerifycationCodeFinishedListener l) {
        // Cancels any previous recovery-code request before starting a new one.
        if (forgetPasswordRequireVerificationCodeImp != null) {
            forgetPasswordRequireVerificationCodeImp.task.cancel();
        }
        forgetPasswordRequireVerificationCodeImp = new ForgetPasswordRequireVerificationCodeImp(quHao,
                phone, l);
        forgetPasswordRequireVerificationCodeImp.execute();
    }

    @Override
    public void forgetPasswordReportVerificationCode(String phone, String verificationCode, long childBirthTime,
                                                     OnForgetPasswordReportVerificationCodeFinishedListener l) {
        if (forgetPasswordReportVerificationCodeImp != null) {
            forgetPasswordReportVerificationCodeImp.task.cancel();
        }
        forgetPasswordReportVerificationCodeImp = new ForgetPasswordReportVerificationCodeImp(phone, verificationCode,
                childBirthTime, l);
        forgetPasswordReportVerificationCodeImp.execute();
    }

    @Override
    public void lookForAccountReportMoreInfo(int moreInfoId, String picPath, long someoneShuidiNum,
                                             Family.FamilyMemberType type,
                                             OnLookForAccountReporetMoreInfoFinishedListener l) {
        if (lookForAccountReportMoreInfoImp != null) {
            lookForAccountReportMoreInfoImp.task.cancel();
        }
        lookForAccountReportMoreInfoImp = new LookForAccountReportMoreInfoImp(moreInfoId, picPath,
                someoneShuidiNum, type, l);
        lookForAccountReportMoreInfoImp.execute();
    }

    /**
     * Requests a code for binding a phone to the logged-in account, using the same body as the
     * other code requests.
     */
    private class GetBindPhoneVerificationCodeImp implements HttpTask.Listener {
        String quHao;
        String phone;
        OnGotVerificationCodeListener l;
        HttpTask task;

        public GetBindPhoneVerificationCodeImp(String quHao, String phone,
                                               OnGotVerificationCodeListener l) {
            this.quHao = quHao;
            this.phone = phone;
            this.l = l;
        }

        public void execute() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("country_code", quHao);
                jsonObject.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(jsonObject);
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("get_bind_verification_code.php");
            task = new PostTask(url, httpEngine, false, jsonObject, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            getVerificationCodeImp = null;
            if (task.m_result._succ) {
                JSONObject object = task.m_result._obj;
                String verificationCodeHash = object.optString("hash_code");
                l.onGotVerifiCode(true, verificationCodeHash, false, null);
            } else {
                // Here error code 2, not 1 as in the register variant, sets the third flag.
                if (task.m_result._errorCode == 2) {
                    l.onGotVerifiCode(false, null, true, task.m_result.errMsg());
                } else {
                    l.onGotVerifiCode(false, null, false, task.m_result.errMsg());
                }
            }
        }
    }

    /**
     * Recovers an account from the phone, the code and the child's name, sex and birth time. There
     * are three outcomes: a full login, a need_more request with a get_back_id, or failure.
     */
    private class LookForAccountImp implements HttpTask.Listener {
        String phone;
        String verificationCode;
        String childName;
        boolean childIsGirl;
        long birthTime;

        HttpTask task;
        OnLookForAccountFinishedListener l;

        public LookForAccountImp(String phone, String verificationCode, String childName,
                                 boolean childIsGirl, long birthTime, OnLookForAccountFinishedListener l) {
            this.phone = phone;
            this.verificationCode = verificationCode;
            this.childName = childName;
            this.childIsGirl = childIsGirl;
            // Same conversion as in the report step, e.g. 1500000000000 becomes 1500000000.
            this.birthTime = birthTime / 1000;
            this.l = l;
        }

        public void execute() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
                jsonObject.put("code", verificationCode);
                JSONObject child = new JSONObject();
                child.put("n", childName);
                child.put("b", birthTime);
                // Sex is sent as 1 for a girl and 0 otherwise.
                child.put("s", childIsGirl ? 1 : 0);
                jsonObject.put("child", child);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(jsonObject);

            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("get_back_account.php");
            task = new PostTask(url, httpEngine, true, jsonObject, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            if (task.m_result._succ) {
                JSONObject object = task.m_result._obj;
                if (object.has("account")) {
                    JSONObject account = object.optJSONObject("account");
                    if (parseBasicAccountInfo(account)) {
                        parseUserAndExtraInfo(account);
                        l.onLookForAccountFinished(true, false, 0, null);
                    } else {
                        l.onLookForAccountFinished(false, false, 0, "解析数据失败");
                    }
                } else if (object.has("need_more")) {
                    int id = object.optJSONObject("need_more").optInt("get_back_id");
                    l.onLookForAccountFinished(true, true, id, null);
                } else {
                    l.onLookForAccountFinished(false, false, 0, "返回数据解析失败");
                }
            } else {
                l.onLookForAccountFinished(false, false, 0, task.m_result.errMsg());
            }
        }
    }

    @Override
    public void lookForAccount(String phone, String verificationCode, String childName,
                               boolean childIsGirl, long birthTime, OnLookForAccountFinishedListener l) {
        // Cancels a pending recovery so that only the newest attempt reports.
        if (lookForAccountImp != null) {
            lookForAccountImp.task.cancel();
        }
        lookForAccountImp = new LookForAccountImp(phone, verificationCode, childName,
                childIsGirl, birthTime, l);
        lookForAccountImp.execute();
    }

    /**
     * Renames the user. Unlike the other request objects it implements no listener itself; it
     * keeps its own task and listener so that cancel can silence a superseded call.
     */
    private class SetUserInfoImp {
        private HttpTask _task;
        private String _newNickName;
        private OnModifyNicknameFinishedListener _listener;

        public SetUserInfoImp(String newNickName,
                              OnModifyNicknameFinishedListener listener) {
            _newNickName = newNickName;
            _listener = listener;
        }

        public void cancel() {
            if (null != _task) {
                _task.cancel();
            }
            _listener = null;
        }

        public void execute() {
            JSONObject object = new JSONObject();
            try {
                object.put("n", _newNickName);
            } catch (JSONException e) {
            }

            ServerConfig.fillHeaderInfo(object);

            String url = ServerConfig.urlWithSuffix("set_user_info.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            // The anonymous callback reads _listener when the task finishes, so a cancel made
            // after execute still stops the callback.
            _task = new PostTask(url, httpEngine, false, object, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    if (task.m_result._succ) {
                        // A null new name leaves the nickname unchanged, but the snapshot is still
                        // saved and listeners are still notified.
                        if (null != _newNickName) {
                            _nickName = _newNickName;
                        }
                        saveToPreference();
                        notifyUserInfoUpdate();
                        // A full refresh follows, so the nickname can be overwritten again by
                        // whatever the server returns in user_info.
                        refreshTokenAndInfo();
                    }

                    if (null != _listener) {
                        // The error message is passed on success too, so listeners should rely on
                        // the boolean.
                        _listener.onModifyNicknameFinished(task.m_result._succ, task.m_result.errMsg());
                    }
                }
            });
            _task.execute();
        }
    }

    @Override
    public boolean hasUnrespondedInvites() {
        return _unrespondedInvites > 0;
    }

    @Override
    public void setUnrespondedInvitesUpdateListener(UnrespondedInvitesUpdateListener listener) {
        _unrespondedInvitesUpdateListener = listener;
    }

    /**
     * Local increment, e.g. from 2 to 3, saved and announced at once; the next server response
     * with unresponded_invites replaces it through parseUnrespondedInvites.
     */
    public void incUnrespondedInvites() {
        _unrespondedInvites++;
        saveToPreference();
        notifyUnrespondedInvitesUpdate();
    }

    private void notifyUnrespondedInvitesUpdate() {
        if (null != _unrespondedInvitesUpdateListener) {
            _unrespondedInvitesUpdateListener.onUnrespondedInvitesUpdate();
        }
    }

    @Override
    public void setAvatar(String avatarPath, OnSetAvatarFinishListener listener) {
        // No field holds this request, so overlapping avatar uploads run side by side and none
        // cancels another.
        new SetAvatarImpl(avatarPath, listener).execute();
    }

    /**
     * Reads only the name and avatar from user_info; unlike parseUserAndExtraInfo it does not
     * save, touch auth or start push.
     */
    private void parseUserInfo(JSONObject json) {
        JSONObject userInfo = json.optJSONObject("user_info");
        if (userInfo != null) {
            _nickName = userInfo.optString("name");
            _memberAvatarID = userInfo.optLong("avatar");
        }
    }

    @Override
    public Avatar memberAvatar() {
        // The kCommon default type is passed along with the stored id when fetching the avatar.
        return AvatarManager.getAvatar(_memberAvatarID, DefaultAvatar.Type.kCommon);
    }

    /**
     * Uploads a new avatar image and, on success, applies the returned user info and family data.
     */
    private class SetAvatarImpl {
        private String _avatarPath;
        private OnSetAvatarFinishListener _listener;

        public SetAvatarImpl(String avatarPath, OnSetAvatarFinishListener listener) {
            _avatarPath = avatarPath;
            _listener = listener;
        }

        public void execute() {
            JSONObject json = new JSONObject();
            ServerConfig.fillHeaderInfo(json);

            String url = ServerConfig.urlWithSuffix("set_user_avatar.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            ArrayList<HttpEngine.UploadFile> uploadFiles = new ArrayList<HttpEngine.UploadFile>();
            // The file goes in the multipart field "avatar"; the JSON body carries only the header
            // info.
            uploadFiles.add(new HttpEngine.UploadFile(new File(_avatarPath), "avatar"));

            new UploadTask(url, httpEngine, uploadFiles, json, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    if (task.m_result._succ) {
                        parseUserInfo(task.m_result._obj);
                        ShuiDi.instance().getFamilyManagerImpl().updateInfo(task.m_result._obj);
                        // Copying happens only when the response gives a positive avatar id; an id
                        // of 0 skips the local copy.
                        if (_memberAvatarID > 0) {
                            // Cache the uploaded image as the local copy of the new avatar
                            Avatar avatar = AvatarManager.getAvatar(_memberAvatarID, DefaultAvatar.Type.kCommon);
                            FileEx.CopyFile(new File(_avatarPath), new File(avatar.path()));
                        }
                    }
                    // The refresh runs on both success and failure; after success it is also what
                    // saves the new avatar id, since this callback never calls saveToPreference.
                    refreshTokenAndInfo();
                    notifyResult(task.m_result._succ, task.m_result.errMsg());
                }
            }).execute();
        }

        private void notifyResult(boolean res, String tips) {
            if (null != _listener) {
                _listener.onSetAvatarFinish(res, tips);
            }
        }
    }

    /**
     * Re-authenticates with the stored id and password through LoginTask to get a fresh token and
     * the current account data.
     */
    private class RefreshTokenAndInfoImp implements HttpTask.Listener {
        HttpTask task;

        void execute() {
            JSONObject jsonObject = new JSONObject();
            ServerConfig.fillHeaderInfo(jsonObject);
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("nonce.php");
            String urlForAuth = ServerConfig.urlWithSuffix("auth.php");
            // Uses the same nonce and auth endpoints that setAuthInfo gives the engine.
            task = new LoginTask(url, urlForAuth, engine, _userID, _password, jsonObject, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            // The slot is cleared first so refreshTokenAndInfo can start a new refresh after this
            // one, whatever the result.
            refreshTokenAndInfoImp = null;
            if (task.m_result._succ) {
                // The token is taken before the full parse, so setAuthInfo inside
                // parseUserAndExtraInfo hands the new token to the engine; id and password are not
                // re-read here.
                _token = task.m_result._obj.optString("token");
                parseUserAndExtraInfo(task.m_result._obj);
            } else if (401 == task.m_result._status) {
                // Credentials rejected: drop the login
                _userID = 0;
                // Unlike logout, this path does not call the app-level ShuiDi logout. Other
                // failure statuses leave every field unchanged.
                saveToPreference();
                PushServiceObserver.stopPushService();
            }
        }
    }
}
