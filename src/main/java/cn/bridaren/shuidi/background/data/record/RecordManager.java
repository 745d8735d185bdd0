/*
 * Keeps one FamilyRecordMgr per family id, seeded in the constructor from the family set of
 * ShuiDi's child manager. sync adds managers for newly listed families and refreshes every stored
 * one, while syncFamily refreshes one family, creating its manager on demand. Entries are only
 * added here, so a family dropped from the set keeps its manager.
 */
package cn.bridaren.shuidi.background.data.record;

import cn.bridaren.shuidi.background.ShuiDi;

import java.util.Set;
import java.util.TreeMap;

public class RecordManager {
    /**
     * A TreeMap keeps families ordered by id, which fixes the order in which localRecordByServerId
     * searches them.
     */
    private TreeMap<Long, FamilyRecordMgr> familyRecordMgrs = new TreeMap<>();


    public void syncFamily(long familyId){
        FamilyRecordMgr recordMgr = familyRecordMgr(familyId);
        if (recordMgr != null )
        recordMgr.refresh(null);
    }

    public void sync(){
        Set<Long> familyIds = ShuiDi.instance().getChildManagerImp().allFamily();
        for (Long familyId : familyIds){
            if (!familyRecordMgrs.containsKey(familyId)){
                familyRecordMgrs.put(familyId, new FamilyRecordMgr(familyId));
            }
        }
        for (FamilyRecordMgr recordMgr : familyRecordMgrs.values()){
            recordMgr.refresh(null);
        }
    }

    public RecordManager() {
        Set<Long> familyIds = ShuiDi.instance().getChildManagerImp().allFamily();
        for (Long familyId : familyIds){
            familyRecordMgrs.put(familyId, new FamilyRecordMgr(familyId));
        }
    }

/**
 * Returns the cached manager, or creates and caches one if the family is currently listed; an
 * unknown id yields null, which syncFamily checks for.
 */
public FamilyRecordMgr familyRecordMgr(long familyId){
    FamilyRecordMgr recordMgr = familyRecordMgrs.get(familyId);
    if (recordMgr == null){
        Set<Long> familyIds = ShuiDi.instance().getChildManagerImp().allFamily();
        if (familyIds.contains(familyId)){
            recordMgr = new FamilyRecordMgr(familyId);
            familyRecordMgrs.put(familyId, recordMgr);
        }
    }
    return recordMgr;
}

    /**
     * Asks each family manager in ascending family id order and stops at the first hit; returns
     * null if none holds the record.
     */
    public IRecord localRecordByServerId(long recordServerId){
        IRecord record = null;
        for (FamilyRecordMgr recordMgr : familyRecordMgrs.values()) {
            record = recordMgr.recordForId(recordServerId);
            if (record != null){
                break;
            }
        }
        return record;
    }


}
