package cn.bridaren.shuidi.ui.helper;

import cn.bridaren.shuidi.background.relationship.family.Family;

/**
 * The line shown under a chosen relationship: the chosen family role, else the typed identity.
 */
public class RelationTextHelper {

    public static String getHint(Family.FamilyMemberType type, String name) {
        // A chosen family role wins over the typed name; with neither, the hint is empty.
        if (type != null)
            return "他是宝宝的" + type;
        if (name != null)
            return "他是宝宝的" + name;
        return "";
    }
}
