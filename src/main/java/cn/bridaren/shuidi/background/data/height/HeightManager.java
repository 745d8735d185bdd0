/*
 * Holds one FamilyHeightManager per family of the user, keyed by family id, and starts their
 * synchronisation with the server. Managers are created at construction for every family listed
 * then, and later on demand for families that appear afterwards.
 */
package cn.bridaren.shuidi.background.data.height;

import cn.bridaren.shuidi.background.ShuiDi;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class HeightManager {

    private TreeMap<Long, FamilyHeightManager> familyHeightManagers;

    public HeightManager() {
        familyHeightManagers = new TreeMap<Long, FamilyHeightManager>();
        Set<Long> allFamilies = ShuiDi.instance().getChildManagerImp()
                .allFamily();
        Iterator<Long> itr = allFamilies.iterator();
        while (itr.hasNext()) {
            Long familyId = itr.next();
            familyHeightManagers.put(familyId, new FamilyHeightManager(
                    familyId));
        }
    }

    public FamilyHeightManager familyHeightManager(long familyId) {
        // Returns null for a family id not in the user's family set; callers must check, as
        // synchronizeOneFamily does.
        FamilyHeightManager manager = familyHeightManagers.get(familyId);
        if (manager == null) {
            Set<Long> allFamilies = ShuiDi.instance().getChildManagerImp()
                    .allFamily();
            if (allFamilies.contains(familyId)) {
                manager = new FamilyHeightManager(familyId);
                familyHeightManagers.put(familyId, manager);
            }
        }
        return manager;
    }

    /**
     * Looks the entry up in the height table rather than in any manager's in-memory list.
     */
    public HeightOfMine localHeightByServerId(long serverId) {
        return TableHeight.getHeightOfMineByServerID(ShuiDi.instance()
                .getDB(), serverId);
    }

    public void synchronizeAllFamily() {
        //确保所有的family都存在
        Set<Long> allFamilies = ShuiDi.instance().getChildManagerImp()
                .allFamily();
        Iterator<Long> itr = allFamilies.iterator();
        while (itr.hasNext()) {
            Long familyId = itr.next();
            // Existing managers are kept as they are; the refresh below rereads their lists from
            // the table.
            if (!familyHeightManagers.containsKey(familyId)) {
                familyHeightManagers.put(familyId, new FamilyHeightManager(familyId));
            }
        }

        //刷新
        Iterator<FamilyHeightManager> manIter = familyHeightManagers.values().iterator();
        while (manIter.hasNext()) {
            // Each refresh runs its own asynchronous chain; they are started back to back without
            // waiting, and none reports to a listener here.
            manIter.next().refresh(null);
        }
    }

    //同步某一个family的身高或者创建出对应的身高管理器等
    public void synchronizeOneFamily(long familyId) {
        FamilyHeightManager manager = familyHeightManager(familyId);
        if (manager != null) {
            manager.refresh(null);
        }
    }
}
