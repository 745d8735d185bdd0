/*
 * Stores and reads app settings and session data in one private SharedPreferences file named by
 * SP_FILE_NAME, through static getter and setter pairs that each open that file from the given
 * Context and use one key constant. Scalar settings are kept as ints, booleans, longs or strings,
 * while the login user, family info, followed families and attention list are serialized to JSON
 * strings with fastjson and parsed back on each read. The typed setters write with commit(), which
 * blocks until the write finishes, while put, remove and clear go through the nested
 * SharedPreferencesCompat helper, which calls apply() found by reflection or falls back to
 * commit(). All methods share the one file, so clear() also wipes the values behind every typed
 * accessor, and keys passed to the generic methods share one namespace with these constants.
 */
package cn.bridaren.shuidi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.SkinBo;
import cn.bridaren.shuidi.entity.UserInfoBo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * 基本数值数据存储工具类Prefrences 用户登录保存用户信息
 */
public class SPUtils {

    /**
     * Keys inside the shared file; a getter and its setter must use the same constant, and the
     * public ones can also be passed to the generic put, get, remove and contains methods to reach
     * the same entries.
     */
    private static final String CONFIGURATION_CURRENTVERSIONCODE = "configuration_currentversioncode";
    private static final String CONFIGURATION_APPLICATIONFIRSTRUN = "configuration_applicationfirstrun";
    private static final String CONFIGURATION_FIRSTCREATESTICKER = "configuration_firstcreatesticker";
    public static final String CONFIGURATION_CREDIT = "configuration_credit";
    private static final String CONFIGURATION_LOGINUSERNAME = "configuration_loginusername";
    private static final String CONFIGURATION_LOGINUSER = "configuration_loginuser";
    private static final String CONFIGURATION_FAMILYINFO = "configuration_family_info";
    private static final String CONFIGURATION_FOLLOWFAMILYS = "configuration_follow_familys";
    private static final String CONFIGURATION_LASTLOGINUSER = "configuration_lastloginuser";
    public static final String CONFIGURATION_LASTLOGINTIME = "configuration_lastlogintime";
    private static final String CONFIGURATION_UNRESPONDED = "unresponded_invites";
    private static final String CONFIGURATION_ATTENTIONCHILDS = "configuration_attention_childs";
    public static final String CONFIGURATION_WEIGHT = "configuration_weight_unit";
    public static final String CONFIGURATION_HEIGHT = "configuration_height_unit";
    public static final String CONFIGURATION_SKINNAME = "configuration_skin_name";
    public static final String CONFIGURATION_SKINRESID = "configuration_skin_resId";
    public static final String CONFIGURATION_SKINCOLORID = "configuration_colorId";
    public static final String CONFIGURATION_SHORTCUT = "configuration_shortcut";
    public static final String MEDIA_SCAN_T = "media_scantime";
    /**
     * Every method opens the file by this name, so renaming it leaves values saved earlier in the
     * old file where no method here reads them.
     */
    public static final String SP_FILE_NAME = "shuidi_sp_data";
    private static final String SAVEGNO = "UploadGroupInfoKey";
    /**
     * 获得当前版本号
     *
     * @param context
     * @return
     */
    public static int getCurrentVersionCode(Context context) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);

        // 0 is returned until setCurrentVersionCode has stored a value once, so 0 also means that
        // nothing has been saved yet.
        return cate.getInt(CONFIGURATION_CURRENTVERSIONCODE, 0);
    }

    /**
     * 设置当前版本号
     *
     * @param context
     * @param versioncode
     */
    public static void setCurrentVersionCode(Context context, int versioncode) {
        SharedPreferences UpdateVersion = context.getSharedPreferences(
                SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = UpdateVersion.edit();
        editor.putInt(CONFIGURATION_CURRENTVERSIONCODE, versioncode);
        // commit() writes synchronously on the calling thread, so the new value is persisted when
        // this method returns.
        editor.commit();
    }

    /**
     * 程序是否被首次执行
     *
     * @param context
     * @return
     */
    public static boolean isApplicationFirstRun(Context context) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        // Defaults to true, so a fresh data file reports a first run until
        // setApplicationFirstRun(context, false) has been stored.
        return cate.getBoolean(CONFIGURATION_APPLICATIONFIRSTRUN, true);
    }

    public static void setApplicationFirstRun(Context context, boolean val) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cate.edit();
        editor.putBoolean(CONFIGURATION_APPLICATIONFIRSTRUN, val);
        editor.commit();
    }

    /**
     * 是否第一次做贴纸
     */
    public static boolean isFirstCreateSticker(Context context) {
        // Same default-true scheme as isApplicationFirstRun: true until setFirstCreateSticker
        // stores false.
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getBoolean(CONFIGURATION_FIRSTCREATESTICKER, true);
    }

    public static void setFirstCreateSticker(Context context, boolean val) {
        context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(CONFIGURATION_FIRSTCREATESTICKER, val).commit();
    }

    /**
     * 获得积分
     *
     * @param context
     * @return
     */
    public static int getCredit(Context context) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        return cate.getInt(CONFIGURATION_CREDIT, 0);
    }

    public static void setCredit(Context context, int credit) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cate.edit();
        editor.putInt(CONFIGURATION_CREDIT, credit);
        editor.commit();
    }

    public static String getLoginUserName(Context context) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        // This key is written only by setLoginUser, from user.getName(), so it is null before any
        // user is set and after setLoginUser(null).
        return cate.getString(CONFIGURATION_LOGINUSERNAME, null);
    }

    /**
     * 最后一次登陆的用户
     *
     * @param context
     * @return
     */
    public static String getLastLoginUser(Context context) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        return cate.getString(CONFIGURATION_LASTLOGINUSER, null);
    }

    public static void setLastLoginUser(Context context, String LoginUser) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = cate.edit();
        // TextUtils.isEmpty treats both null and "" as empty, so either one removes the key and
        // getLastLoginUser then returns null rather than an empty string.
        if (TextUtils.isEmpty(LoginUser))
            editor.remove(CONFIGURATION_LASTLOGINUSER);
        else
            editor.putString(CONFIGURATION_LASTLOGINUSER, LoginUser);
        editor.commit();
    }

    /**
     * 最后一次登陆的时间
     *
     * @param context
     * @return
     */
    public static long getLastLoginTime(Context context) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        return cate.getLong(CONFIGURATION_LASTLOGINTIME, 0);
    }

    public static void setLastLoginTime(Context context, long time) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = cate.edit();
        // 0 is treated as no time and removes the key; since getLastLoginTime returns 0 for a
        // missing key, storing 0 and never storing read back the same.
        if (time == 0)
            editor.remove(CONFIGURATION_LASTLOGINTIME);
        else
            editor.putLong(CONFIGURATION_LASTLOGINTIME, time);
        editor.commit();
    }

    /**
     * 获得登录用户信息
     *
     * @param context
     * @return
     */
    public static UserInfoBo getLoginUser(Context context) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);

        // The user is kept as a fastjson string, and each call parses a new UserInfoBo, so changes
        // to the returned object are kept only once it is passed back to setLoginUser.
        String str = cate.getString(CONFIGURATION_LOGINUSER, null);
        if (str != null) {
            return JSON.parseObject(str, UserInfoBo.class);
        }
        return null;
    }

    public static void setLoginUser(Context context, UserInfoBo user) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = cate.edit();
        // A null user removes the name key and the JSON key together, so getLoginUserName and
        // getLoginUser both return null afterwards.
        if (user == null) {
            editor.remove(CONFIGURATION_LOGINUSERNAME);
            editor.remove(CONFIGURATION_LOGINUSER);
        } else {
            editor.putString(CONFIGURATION_LOGINUSERNAME, user.getName());
            String str = JSON.toJSONString(user);
            // When serialization yields null, the method returns before commit(), so neither the
            // name put nor this removal reaches the file.
            if (str == null) {
                editor.remove(CONFIGURATION_LOGINUSER);
                return;
            }
            editor.putString(CONFIGURATION_LOGINUSER, str);
        }
        editor.commit();
    }

    /**
     * 获得FamilyInfo
     *
     * @param context
     * @return
     */
    public static FamilyInfoBo getFamilyInfo(Context context) {
        // Opens the file through the BaseApplication instance instead of the context argument;
        // getSharedPreferences with the same name gives the same app-wide file, so this reads what
        // setFamilyInfo wrote.
        SharedPreferences cate = BaseApplication.getInstances().getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);

        String str = cate.getString(CONFIGURATION_FAMILYINFO, null);
        if (str != null) {
            return JSON.parseObject(str, FamilyInfoBo.class);
        }
        return null;
    }

    public static void setFamilyInfo(Context context, FamilyInfoBo user) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = cate.edit();
        // Null clears the stored family info, and getFamilyInfo then returns null.
        if (user == null) {
            editor.remove(CONFIGURATION_FAMILYINFO);
        } else {
            String str = JSON.toJSONString(user);
            if (str == null) {
                editor.remove(CONFIGURATION_FAMILYINFO);
                return;
            }
            editor.putString(CONFIGURATION_FAMILYINFO, str);
        }
        editor.commit();
    }

    public static List<FamilyInfoBo> getFollowFamilys(Context context) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);

        String str = cate.getString(CONFIGURATION_FOLLOWFAMILYS, null);
        if (str != null) {
            // parseArray rebuilds the list from the stored JSON array; null means nothing was
            // saved, which differs from an empty list saved as "[]".
            return JSON.parseArray(str, FamilyInfoBo.class);
        }
        return null;
    }

    public static void setFollowFamilys(Context context,
                                        List<FamilyInfoBo> user) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = cate.edit();
        if (user == null) {
            // A null list removes the key, and getFollowFamilys then returns null instead of an
            // empty list.
            editor.remove(CONFIGURATION_FOLLOWFAMILYS);
        } else {
            String str = JSON.toJSONString(user);
            if (str == null) {
                editor.remove(CONFIGURATION_FOLLOWFAMILYS);
                return;
            }
            editor.putString(CONFIGURATION_FOLLOWFAMILYS, str);
        }
        editor.commit();
    }

    public static List<MBo> getAttentionChilds(Context context) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);

        String str = cate.getString(CONFIGURATION_ATTENTIONCHILDS, null);
        if (str != null) {
            // Same storage scheme as the followed families, with the JSON array elements parsed as
            // MBo.
            return JSON.parseArray(str, MBo.class);
        }
        return null;
    }

    public static void setAttentionChilds(Context context,
                                          List<MBo> attentionChilds) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = cate.edit();
        // A null list removes the key, so getAttentionChilds returns null afterwards.
        if (attentionChilds == null) {
            editor.remove(CONFIGURATION_ATTENTIONCHILDS);
        } else {
            String str = JSON.toJSONString(attentionChilds);
            if (str == null) {
                editor.remove(CONFIGURATION_ATTENTIONCHILDS);
                return;
            }
            editor.putString(CONFIGURATION_ATTENTIONCHILDS, str);
        }
        editor.commit();
    }

    /**
     * 没有回应的邀请数
     *
     * @param context
     * @return
     */
    public static int getUnrespondedInvites(Context context) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        // 0 is returned when no count has been stored.
        int count = cate.getInt(CONFIGURATION_UNRESPONDED, 0);
        return count;
    }

    public static void setUnrespondedInvites(Context context, int num) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cate.edit();
        editor.putInt(CONFIGURATION_UNRESPONDED, num);
        editor.commit();
    }

    public static boolean isKgWeightUnit(Context context) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        // Defaults to true when setKgWeightUnit has never been called.
        return cate.getBoolean(CONFIGURATION_WEIGHT, true);
    }

    public static void setKgWeightUnit(Context context, boolean num) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cate.edit();
        editor.putBoolean(CONFIGURATION_WEIGHT, num);
        editor.commit();
    }

    public static boolean isCmHeightUnit(Context context) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);

        // Defaults to true when setCmHeightUnit has never been called.
        return cate.getBoolean(CONFIGURATION_HEIGHT, true);
    }

    public static void setCmHeightUnit(Context context, boolean num) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cate.edit();
        editor.putBoolean(CONFIGURATION_HEIGHT, num);
        editor.commit();
    }

    public static SkinBo getSkinBo(Context context) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // The three fields are read from separate keys; with nothing saved the name is null and
        // both ids are 0.
        String name = cate.getString(CONFIGURATION_SKINNAME, null);
        int resId = cate.getInt(CONFIGURATION_SKINRESID, 0);
        int colorId = cate.getInt(CONFIGURATION_SKINCOLORID, 0);
        // A new SkinBo is built on every call, with 0 passed as its first constructor argument, so
        // that value is never read from storage.
        return new SkinBo(0, name, resId, colorId);

    }

    public static void setSkinBo(Context context, SkinBo skinBo) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cate.edit();
        // skinBo must not be null, since getName() is called on it first. An empty name or a zero
        // id removes its key, which getSkinBo reads back as null or 0, so those values survive a
        // round trip unchanged.
        if (TextUtils.isEmpty(skinBo.getName()))
            editor.remove(CONFIGURATION_SKINNAME);
        else
            editor.putString(CONFIGURATION_SKINNAME, skinBo.getName());
        if (skinBo.getResId() == 0)
            editor.remove(CONFIGURATION_SKINRESID);
        else
            editor.putInt(CONFIGURATION_SKINRESID, skinBo.getResId());
        if (skinBo.getColorId() == 0)
            editor.remove(CONFIGURATION_SKINCOLORID);
        else
            editor.putInt(CONFIGURATION_SKINCOLORID, skinBo.getColorId());
        editor.commit();
    }

    public static long getMediaScanT(Context context) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        // 0 is returned when no scan time has been stored.
        long mediatime = cate.getLong(MEDIA_SCAN_T, 0);
        return mediatime;
    }

    public static void setMediaScanT(Context context, long time) {
        SharedPreferences cate = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cate.edit();
        editor.putLong(MEDIA_SCAN_T, time);
        editor.commit();
    }

    public static void setSavedGno(Context ctx, String gno) {
        SharedPreferences cate = ctx.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cate.edit();
        // SharedPreferences handles putString with a null value as a removal, so setSavedGno(ctx,
        // null) makes getSavedGno return null.
        editor.putString(SAVEGNO, gno);
        editor.commit();
    }

    public static String getSavedGno(Context ctx) {
        SharedPreferences cate = ctx.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        // null is returned when no value has been saved under this key.
        return cate.getString(SAVEGNO, null);
    }

    /**
     * 保存List集合数据
     *
     * @param context 上下文
     * @param key     保存的键
     * @param list    要保存的List集合
     * @param <T>     保存的类对象
     * @return
     */
    public static <T> boolean putListData(Context context, String key, List<T> list) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // A null list throws NullPointerException here, before the editor is opened, so nothing is
        // written and no false is returned. An empty list is stored as "[]".
        if (!list.isEmpty()) list.get(0).getClass().getSimpleName();
        SharedPreferences.Editor editor = sp.edit();
        // Elements go into a fastjson JSONArray and are written as its toString() text, the form
        // that getListData later parses with parseArray.
        JSONArray array = new JSONArray();
        boolean result = false;
        try {
            for (int i = 0; i < list.size(); i++) {
                array.add(list.get(i));
            }
            editor.putString(key, array.toString());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply() queues the write asynchronously, so result only reports whether the JSON string
        // was built, not whether the disk write succeeded; if building throws, apply() still runs
        // with nothing put and the key keeps its old value.
        editor.apply();
        return result;

    }

    /**
     * 获取list集合数据
     *
     * @param context    上下文
     * @param key        键
     * @param cls        元素的类
     * @param <T>        类对象
     * @return
     */
    public static <T> List<T> getListData(Context context, String key, Class<T> cls) {
        List<T> list;
        String json = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
        // A missing key returns the empty default and the method returns null, while a stored "[]"
        // parses to an empty list, so callers must handle both cases.
        if (!json.equals("") && json.length() > 0) {
            list = JSON.parseArray(json, cls);
        }else{
            return null;
        }
        return list;
    }

    /**
     * 基本类型数据保存
     *
     * @param context
     * @param key
     * @param object
     */
    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The stored type follows the runtime type of object; anything else, such as a Double 1.5,
        // falls to toString() and is saved as the string "1.5", so it must be read back with a
        // String default. A null object reaches object.toString() and throws.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        // Unlike the typed setters, which call commit(), this goes through the reflective helper,
        // which prefers the asynchronous apply().
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 基本类型数据获取
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);

        // The type of the default picks the getter, so it must match the stored type; for example,
        // Integer 5 saved through put and read with default 0L goes to getLong, and
        // SharedPreferences throws ClassCastException. A null or unsupported default returns null
        // without reading anything.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * 清除保存的数据
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removing a key that is not present leaves the file unchanged.
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     *
     * @param context
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in the shared file, including the login user, settings and lists
        // behind all the typed accessors above.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        // True for any stored type, including the JSON strings written by the object setters.
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     * @param context
     * @return
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        // The map mixes value types: JSON strings from the object setters and raw ints, longs,
        // booleans and strings from the rest; SharedPreferences requires callers not to modify it.
        return sp.getAll();
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     *
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when the nested class is first used; null when Editor exposes no public
         * apply() method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> clz = SharedPreferences.Editor.class;
                // getMethod finds only public methods, including those declared on the interface,
                // with no parameters.
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // On success apply() has queued the write and the method returns early; when
                    // the method was not found or the reflective call fails, control falls through
                    // to the synchronous commit().
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException
                    | InvocationTargetException e) {
            }
            editor.commit();
        }
    }
}
