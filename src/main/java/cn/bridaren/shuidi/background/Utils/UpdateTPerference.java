/*
 * Keeps per-family, per-data-type update timestamps in the current account's preferences, which it
 * reaches through UserPerferences. Each value is keyed by the family id, an underscore and one of
 * the type key constants, so saving, reading and clearing a type for one family all use the same
 * entry. Clearing removes every listed type for one family, or for every family the child manager
 * returns.
 */
package cn.bridaren.shuidi.background.Utils;

import android.content.SharedPreferences;

import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;

public class UpdateTPerference {
    /**
     * Type suffixes for the stored keys; clearUpdateT(long) removes exactly these nine, so a new
     * type must also be added there.
     */
    public static final String kMediaManagerKey = "media_mgr";
    public static final String kMediaGroupManagerKey = "mg_mgr";
    public static final String kThemeAlbumKey = "theme_album";
    public static final String kRecordManagerKey = "record_mgr";
    public static final String kSoundRecordKey = "sound_record_1";
    public static final String kHeightKey = "height_1";
    public static final String kWeightKey = "weight_1";
    public static final String kStickerKey = "sticker";
    public static final String kAudioAlbumKey = "album";

    /**
     * Returns 0 when nothing was saved for the key or it was cleared; family 42 with kHeightKey
     * reads the key "42_height_1".
     */
    public static long getUpdateT(long familyId, String type) {
        SharedPreferences sp = UserPerferences.perference();
        long updateT = sp.getLong(familyId + "_" + type, 0);
        return updateT;
    }

    public static void saveUpdateT(long familyId, String type, long updateT) {
        SharedPreferences sp = UserPerferences.perference();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(familyId + "_" + type, updateT);
            // commit writes synchronously before it returns; its boolean result is ignored.
            editor.commit();
        }
    }

    public static void clearAllFamilyUpdateT() {
        for (Long familyId : ShuiDi.instance().getChildManagerImp().allFamily()) {
            clearUpdateT(familyId);
        }
    }

    public static void clearUpdateT(long familyId) {
        LogEx.w("familyId: " + familyId);
        clearUpdateT(familyId, kMediaManagerKey);
        clearUpdateT(familyId, kMediaGroupManagerKey);
        clearUpdateT(familyId, kThemeAlbumKey);
        clearUpdateT(familyId, kRecordManagerKey);
        clearUpdateT(familyId, kSoundRecordKey);
        clearUpdateT(familyId, kHeightKey);
        clearUpdateT(familyId, kWeightKey);
        clearUpdateT(familyId, kStickerKey);
        clearUpdateT(familyId, kAudioAlbumKey);
    }

    /**
     * Each call opens its own editor and commits on its own, so clearing one family commits nine
     * times.
     */
    private static void clearUpdateT(long familyId, String type) {
        SharedPreferences sp = UserPerferences.perference();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(familyId + "_" + type);
            editor.commit();
        }
    }
}
