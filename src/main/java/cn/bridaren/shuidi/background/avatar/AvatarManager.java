/*
 * Hands out shared Avatar objects. Positive IDs map to an Avatar cached through a weak reference,
 * so one instance is reused while anything still holds it. Zero or negative IDs fall back to one
 * DefaultAvatar per type, kept strongly in a second map.
 */
package cn.bridaren.shuidi.background.avatar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AvatarManager {
    private static HashMap<Long, WeakReference<Avatar>> sCache = new HashMap<Long, WeakReference<Avatar>>();
    private static HashMap<DefaultAvatar.Type, DefaultAvatar> sDefaultAvatars = new HashMap<DefaultAvatar.Type, DefaultAvatar>();

    public static Avatar getAvatar(long avatarID, DefaultAvatar.Type defaultType){
        // For example, ID 0 or -1 returns the DefaultAvatar for defaultType.
        if (avatarID > 0) {
            return getAvatarByID(avatarID);
        }else {
            return getDefaultAvatar(defaultType);
        }
    }

    private static Avatar getAvatarByID(long avatarID) {
        WeakReference<Avatar> weak_ptr = sCache.get(avatarID);
        // When the referent has been collected, a new Avatar overwrites the stale entry; entries
        // are otherwise never removed.
        Avatar avatar = null == weak_ptr ? null : weak_ptr.get();
        if (null == avatar) {
            avatar = new Avatar(avatarID);
            sCache.put(avatarID, new WeakReference<Avatar>(avatar));
        }
        return avatar;
    }

    public static DefaultAvatar getDefaultAvatar(DefaultAvatar.Type type) {
        DefaultAvatar avatar = sDefaultAvatars.get(type);
        if (avatar == null) {
            avatar = new DefaultAvatar(type);
            sDefaultAvatars.put(type, avatar);
        }
        return avatar;
    }
}
