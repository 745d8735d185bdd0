/*
 * Keeps the logged-in user in a static in-memory cache backed by SPUtils storage. setLoginUser
 * fills both. The getters read the cache first and fall back to storage, and getLoginedUser also
 * refills the cache from storage. Every method is synchronized on the class, so a read cannot
 * interleave with a login or logout.
 */
package cn.bridaren.shuidi.ui.account;

import android.content.Context;

import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.utils.SPUtils;

import java.util.concurrent.atomic.AtomicReference;

public class UserInfoManager{
    /**
     * Null means no user is cached, not necessarily that nobody is logged in; storage is checked
     * next.
     */
    private static AtomicReference<UserInfoBo> userReference = new AtomicReference<>();

    public static synchronized void setLoginUser(Context context, UserInfoBo userInfoBo) {
        userReference.set(userInfoBo);
        // userInfoBo must be non-null, since getName is called on it.
        SPUtils.setLastLoginUser(context, userInfoBo.getName());
        SPUtils.setLastLoginTime(context, System.currentTimeMillis());
        SPUtils.setLoginUser(context, userInfoBo);
    }

    public static synchronized UserInfoBo getLoginedUser(Context context) {
        UserInfoBo userInfoBo = userReference.get();
        if (userInfoBo == null) {
            // The stored name serves as the login marker; the full user is loaded only when it
            // exists.
            if (SPUtils.getLoginUserName(context) != null) {
                userInfoBo = SPUtils.getLoginUser(context);
                if (userInfoBo != null) {
                    userReference.set(userInfoBo);
                }
            }
            if (userInfoBo == null) {
                // With nothing cached or stored, a new empty UserInfoBo is returned without being
                // cached. Callers therefore get a non-null object, and the next call tries storage
                // again.
                userInfoBo = new UserInfoBo();
            }
        }
        return userInfoBo;
    }

    public static synchronized String getLoginedUserName(Context context){
        UserInfoBo userInfoBo = userReference.get();

        if (userInfoBo != null) {
          return userInfoBo.getName();
        }
        // A null context is allowed here and yields null when nothing is cached.
        if (context == null) {
            return null;
        }
        return SPUtils.getLoginUserName(context);
    }

    public static synchronized String getLoginedUserPhone(Context context){
        UserInfoBo userInfoBo = getLoginedUser(context);
        return userInfoBo == null ? null : userInfoBo.getPhone();
    }

    public static synchronized long getLoginedUserId(Context context){
        UserInfoBo userInfoBo = getLoginedUser(context);
        return userInfoBo == null ? 0 : userInfoBo.getMid();
    }

    public static synchronized String getLoginedUserToken(Context context){
        UserInfoBo userInfoBo = getLoginedUser(context);
        return userInfoBo == null ? null : userInfoBo.getToken();
    }

    public static synchronized boolean isLogined(Context context) {
        if (userReference.get() != null) {
            return true;
        }

        if (context == null) {
            return false;
        }

        // Logged in means either a cached user or a stored login name.
        return (SPUtils.getLoginUserName(context) != null);
    }

    public static synchronized void logout(Context context) {
        userReference.set(null);
        SPUtils.setLoginUser(context, null);
    }
}
