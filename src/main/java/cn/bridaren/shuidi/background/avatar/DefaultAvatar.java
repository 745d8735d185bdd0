/*
 * An Avatar backed by a built-in drawable chosen by Type instead of a downloaded file. It passes
 * ID 0 to its superclass and overrides getBitmap to load the resource through BitmapCache, round
 * it once, and keep the rounded copy in the inherited _bitmap field.
 */
package cn.bridaren.shuidi.background.avatar;

import cn.cydevex.ui.bitmap.BitmapCache;
import cn.cydevex.ui.bitmap.SDBitmap;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;

public class DefaultAvatar extends Avatar {

    private Type type;

    public DefaultAvatar(Type type) {
        super(0);
        this.type = type;
    }

    /**
     * kCommon, and any type without a case, keeps default_avatar_common.
     */
    private int resourceId() {
        int resId = R.drawable.default_avatar_common;
        switch (type) {
            case kBoy:
                resId = R.drawable.default_avatar_boy;
                break;
            case kGirl:
                resId = R.drawable.default_avatar_girl;
                break;
            case kFather:
                resId = R.drawable.default_avatar_father;
                break;
            case kMother:
                resId = R.drawable.default_avatar_mother;
                break;
            case kGrandPa:
                resId = R.drawable.default_avatar_grandpa;
                break;
            case kGrandMa:
                resId = R.drawable.default_avatar_grandma;
                break;
            case kMaternalGrandPa:
                resId = R.drawable.default_avatar_maternal_grandpa;
                break;
            case kMaternalGrandMa:
                resId = R.drawable.default_avatar_maternal_grandma;
                break;
        }
        return resId;
    }

    @SuppressWarnings("deprecation")
    @Override
    public SDBitmap getBitmap() {
        if (_bitmap == null) {
            SDBitmap bmp = BitmapCache.instance().loadRes(
                    ShuiDi.instance().getResources(), resourceId());
            // Only the rounded copy is kept, so the cached source bitmap is released right after
            // conversion.
            this._bitmap = bmp.toRound();

            bmp.release();
        }
        // Each call adds a retain on the same rounded bitmap, matching Avatar.getBitmap.
        return this._bitmap.retain();
    }

    public enum Type {
        kCommon,
        kBoy,
        kGirl,
        kFather,
        kMother,
        kGrandPa,
        kGrandMa,
        kMaternalGrandPa,
        kMaternalGrandMa
    }
}
