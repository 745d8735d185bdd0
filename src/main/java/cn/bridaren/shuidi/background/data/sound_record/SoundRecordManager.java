package cn.bridaren.shuidi.background.data.sound_record;

import cn.bridaren.shuidi.background.ShuiDi;

import java.util.Set;
import java.util.TreeMap;

/**
 * Keeps one FamilySoundRecordManager per family id. The map is seeded from the child manager's
 * family set at construction and filled in lazily afterwards. Synchronization adds managers for
 * newly known families and then refreshes every held manager. Managers whose family has left the
 * set stay in the map and are still refreshed.
 */
public class SoundRecordManager {
    /**
     * A TreeMap, so the values are iterated in ascending family id.
     */
    private TreeMap<Long, FamilySoundRecordManager> familySoundRecordManagers = new TreeMap<>();
    public SoundRecordManager() {
        Set<Long> allFamily = ShuiDi.instance().getChildManagerImp().allFamily();
        for (Long familyId : allFamily) {
            familySoundRecordManagers.put(familyId, new FamilySoundRecordManager(familyId));
        }
    }

    /**
     * Returns null for a family the child manager doesn't know, so callers must check, as
     * synchronizeOneFamily does.
     */
    public FamilySoundRecordManager familySoundRecordManager(long familyId) {
        FamilySoundRecordManager familySoundRecordManager = familySoundRecordManagers.
                get(familyId);
        if (familySoundRecordManager == null) {
            Set<Long> allFamily = ShuiDi.instance().getChildManagerImp().allFamily();
            if (allFamily.contains(familyId)) {
                familySoundRecordManager = new FamilySoundRecordManager(familyId);
                familySoundRecordManagers.put(familyId, familySoundRecordManager);
            }
        }
        return familySoundRecordManager;
    }

    /**
     * Looks up one of the user's own records in the local database by its server id.
     */
    public SoundRecordOfMine localSoundRecordByServerId(long soundRecordServerId) {
        return TableSoundRecord.getSoundRecordOfMineByServerID(ShuiDi.instance().getDB(), soundRecordServerId);
    }

    /**
     * Missing families are added first so that the refresh pass below covers them too.
     */
    public void synchronizeAllFamily() {
        Set<Long> allFamily = ShuiDi.instance().getChildManagerImp().allFamily();
        //1.补全
        for (Long familyId : allFamily) {
            if (!familySoundRecordManagers.containsKey(familyId)) {
                FamilySoundRecordManager f = new FamilySoundRecordManager(familyId);
                familySoundRecordManagers.put(familyId, f);
            }
        }
        //2.更新
        for (FamilySoundRecordManager familySoundRecordManager : familySoundRecordManagers.values()) {
            familySoundRecordManager.refresh(null);
        }
    }

    public void synchronizeOneFamily(long familyId) {
        // Uses the lazy lookup, so a known but not yet held family gets a manager before
        // refreshing; an unknown id does nothing.
        FamilySoundRecordManager f = familySoundRecordManager(familyId);
        if (f != null) f.refresh(null);
    }
}
