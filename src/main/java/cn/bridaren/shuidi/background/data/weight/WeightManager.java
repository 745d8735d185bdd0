/*
 * Keeps one FamilyWeightManager for each child id in the child manager's allFamily set, and hands
 * these out or refreshes them on request. The constructor fills the map. familyWeightManager
 * creates missing entries on demand for ids that have since joined the family. The two synchronize
 * methods refresh either every entry or a single one. The map is only ever added to, so ids that
 * once belonged to the family stay in it. localWeightByServerId does not use the map and reads one
 * locally stored record by its server id.
 */
package cn.bridaren.shuidi.background.data.weight;

import cn.bridaren.shuidi.background.ShuiDi;

import java.util.Set;
import java.util.TreeMap;

public class WeightManager {
    /**
     * Keyed by child id; the TreeMap keeps entries in ascending id order.
     */
    private TreeMap<Long,FamilyWeightManager> familyWeightManagers;

    public WeightManager() {
        familyWeightManagers = new TreeMap<>();
        Set<Long> familyMemberIds = ShuiDi.instance().getChildManagerImp().allFamily();
        FamilyWeightManager familyWeightManager;
        for (long id : familyMemberIds) {
            familyWeightManager = new FamilyWeightManager(id);
            familyWeightManagers.put(id, familyWeightManager);
        }
    }

    /**
     * Returns null when the id is neither cached nor in the current family set, so callers such as
     * synchronizeOneFamily must check for null.
     */
    public FamilyWeightManager familyWeightManager(long child_id) {
        FamilyWeightManager familyWeightManager = familyWeightManagers.get(child_id);
        if (familyWeightManager == null) {
            Set<Long> familyMemberIds = ShuiDi.instance().getChildManagerImp().allFamily();
            if (familyMemberIds.contains(child_id)) {
                familyWeightManager = new FamilyWeightManager(child_id);
                familyWeightManagers.put(child_id, familyWeightManager);
            }
        }
        return familyWeightManager;
    }

    public WeightOfMine localWeightByServerId(long srcId) {
        return TableWeight.getWeightOfMineByServerID(ShuiDi.instance().getDB(), srcId);
    }

    public void synchronizeAllFamily() {
        Set<Long> set = ShuiDi.instance().getChildManagerImp().allFamily();
        for (long child_id : set) {
            if (!familyWeightManagers.containsKey(child_id)) {
                FamilyWeightManager familyWeightManager = new FamilyWeightManager(child_id);
                familyWeightManagers.put(child_id, familyWeightManager);
            }
        }
        // Runs after the add loop, so children who joined since construction are refreshed too.
        for (FamilyWeightManager familyWeightManager : familyWeightManagers.values()) {
            familyWeightManager.refresh(null);
        }
    }

    public void synchronizeOneFamily(long childId) {
        FamilyWeightManager familyWeightManager = familyWeightManager(childId);
        if (familyWeightManager != null) {
            familyWeightManager.refresh(null);
        }
    }
}
