/*
 * Read-only view of one message: its type, owner id, optional thumbnail, text and time in
 * milliseconds.
 */
package cn.bridaren.shuidi.background.messageCenter;

import cn.bridaren.shuidi.background.base.file.IThumbnail;

public interface IMessageItem {

    enum Type {
        kOther(-1),
        kMedia(3),
        kShowDynamicAlbum(9),
        kRecord(7),
        kSoundRecord(12),
        kHeight(13),
        kWeight(14),
        kSticker(15),
        kShowThemeAlbum(10),
        kZhufuCard(8),
        kMediaGroup(4),
        kDynamicAlbum(5),
        kThemeAlbum(6);

        /**
         * Finds the constant by a linear search on the stored code rather than the ordinal, since
         * the constants are declared out of numeric order. An unlisted code such as 1 or 11 yields
         * kOther instead of throwing.
         */
        public static Type valueOf(int value) {
            for (Type t : Type.values()) {
                if (t.toInt() == value) {
                    return t;
                }
            }
            return kOther;
        }

        private int value;

        private Type(int v) {
            value = v;
        }
        public int toInt() {
            return value;
        }
    }

    Type type();
    long ownerID();
    IThumbnail thumbnail();
    String text();
    long timeMillis();
}
