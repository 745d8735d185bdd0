/*
 * Keeps the in-memory set of children the user follows in other families, split by whether the
 * user may edit each family. Children of the user's own family are not stored here; they are read
 * through ShuiDi's MyFamily. The constructor restores the last saved server array of followed
 * children from shared preferences. updateInfo later replaces it with a fresh server array, saves
 * it, re-resolves the selected child and notifies every registered listener. A child keeps its
 * object identity across updates while its id and family id stay the same, so references such as
 * the selected child stay valid.
 */
package cn.bridaren.shuidi.background.relationship.child;

import android.content.SharedPreferences;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UpdateTPerference;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.relationship.Perm;
import cn.bridaren.shuidi.background.relationship.family.MyFamily;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildManagerImp extends ChildManager {

    /**
     * Preference key for the id of the last child passed to selectChild; a missing entry reads as
     * -1, which means there is no saved choice.
     */
    private static final String kKeyCurrentChildId = "current_id_key";
    /**
     * Preference key for the raw JSON array of followed children from the last server update,
     * which the constructor parses again.
     */
    private static final String kSaveKey = "child_manager";

    /**
     * A HashSet, so each listener is held once and the notification order is unspecified;
     * callbacks iterate the set directly, so a listener should not register or unregister from
     * inside a callback.
     */
    private final HashSet<OnChildsUpdateListener> childUpdateListeners = new HashSet<OnChildsUpdateListener>();

    /**
     * Selected child; stays null only when no child exists anywhere.
     */
    private ChildInfo currentChild;

    /**
     * editAbleChilds and noEditChilds hold the followed children in input order, split by their
     * family's edit permission; parseInfo only appends to them, so clear must run before each new
     * parse.
     */
    private ArrayList<ChildInfo> editAbleChilds = new ArrayList<ChildInfo>();
    private ArrayList<ChildInfo> noEditChilds = new ArrayList<ChildInfo>();
    /**
     * Followed families keyed by family id; the TreeMap makes iteration ascending by id.
     */
    private Map<Long, FamilyInfo> familys = new TreeMap<Long, FamilyInfo>();
    /**
     * Followed children from the previous parse, keyed by child id; clear leaves this map alone so
     * parseInfo can find and reuse the existing ChildInfo objects before it swaps in the new map.
     */
    private TreeMap<Long, ChildInfo> allChilds = new TreeMap<Long, ChildInfo>();

    public ChildManagerImp() {
        load();
    }

    /**
     * When the stored string is not valid JSON, the error is printed and the lists stay empty, but
     * the selected child is still restored from its own preference.
     */
    private void load() {
        SharedPreferences sp = UserPerferences.perference();
        String saveStr = sp.getString(kSaveKey, null);

        if (saveStr == null) {
            loadCurrentChild();
        } else {
            try {
                JSONArray jsonSave = new JSONArray(saveStr);
                // false because restored data must not register media families or reset update
                // times; only new server data does that.
                parseInfo(jsonSave, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            loadCurrentChild();
        }
    }

    private void loadCurrentChild() {
        SharedPreferences sp = UserPerferences.perference();
        long childId = sp.getLong(kKeyCurrentChildId, -1);
        setCurrentChildWithID(childId);
    }

    /**
     * A positive id that is not found sets currentChild to null, while a non-positive id keeps the
     * current value. A null result then falls back to the first own-family child (only if that
     * family is created), else the first editable child, else the first non-editable child, and
     * stays null if there are none. Example: saved id 42 is gone after an update, the own family
     * is empty and two editable children exist, so editable child 0 is chosen.
     */
    private void setCurrentChildWithID(long childID) {
        if (childID > 0) {
            currentChild = childWithId(childID);
        }

        if (currentChild == null) {
            if (ShuiDi.instance().getMyFamily().familyCreated() && ShuiDi.instance().getMyFamily().myChildCount() > 0) {
                currentChild = ShuiDi.instance().getMyFamily().myChildAt(0);
            } else if (editableChildCount() > 0) {
                currentChild = editableChildAt(0);
            } else if (noeditableChildCount() > 0) {
                currentChild = noeditableChildAt(0);
            }
        }
    }

    /**
     * Each array entry carries its family id "fid", a permission "perm" and the child fields. A
     * family's edit flag comes from the first entry seen for that family id; later entries of the
     * same family reuse it.
     */
    private void parseInfo(JSONArray jsonData, boolean serverInfo) {
        int size = jsonData.length();

        TreeMap<Long, ChildInfo> newChilds = new TreeMap<Long, ChildInfo>();

        for (int i = 0; i != size; ++i) {
            JSONObject jsonChild = jsonData.optJSONObject(i);
            long familyID = jsonChild.optLong("fid");

            FamilyInfo family = familys.get(familyID);
            if (family == null) {
                family = new FamilyInfo();
                family.familyId = familyID;
                familys.put(family.familyId, family);

                int perm = jsonChild.optInt("perm");
                family.editAble = Perm.hasEditPerm(perm);

                // Only new server data registers a newly seen family with the media manager.
                if (serverInfo) {
                    ShuiDi.instance().getMediaManager().addFamily(familyID);		/* 该家庭对应的媒体要加上 */
                }
            }

            long id = jsonChild.optLong("i");
            String name = jsonChild.optString("n");
            // "b" arrives in seconds; multiplying by 1000 gives milliseconds, so 1500000000
            // becomes 1500000000000.
            long birthTime = 1000 * jsonChild.optLong("b");
            // An "s" of 0 means boy; any other value means girl.
            boolean isBoy = (jsonChild.optInt("s") == 0);
            long avatarId = jsonChild.optLong("avatar");
            int bgId = jsonChild.optInt("bgimg");

            ChildInfo child = allChilds.get(id);
            // A child whose id and family id both match the previous parse is updated in place, so
            // anyone holding the old object sees the new values; a child now listed under another
            // family gets a new object.
            if (child != null && child.familyId() == familyID) {
                child.childName = name;
                child.birthTime = birthTime;
                child.editable = family.editAble;
                child.isBoy = isBoy;
                child.avatarId = avatarId;
                child.bgId = bgId;
            } else {
                child = new ChildInfo(id, familyID, name, birthTime, isBoy, family.editAble, avatarId, bgId);
                // For a child that is new to this family, server data clears the stored update
                // time of that family.
                if (serverInfo) {
                    UpdateTPerference.clearUpdateT(familyID);
                }
            }

            newChilds.put(id, child);
            family.childs.add(child);

            if (family.editAble) {
                editAbleChilds.add(child);
            } else {
                noEditChilds.add(child);
            }
        }

        // Replacing the map removes children missing from this array from later reuse lookups.
        allChilds = newChilds;
    }

    /**
     * Saves the raw array so the constructor can rebuild state without the server; a null array
     * stores null under the key, which load then reads as no saved data, and commit writes
     * synchronously before returning.
     */
    private void save(JSONArray jsonData) {
        SharedPreferences.Editor editor = UserPerferences.perference().edit();
        if (jsonData == null) {
            editor.putString(kSaveKey, null);
            editor.commit();
        } else {
            editor.putString(kSaveKey, jsonData.toString());
            editor.commit();
        }
    }

    /**
     * Applies a server response only when it contains "attention_childs"; otherwise nothing
     * changes and no listener is called. The order matters: clear first because parseInfo appends,
     * save only after parsing, and notify last so listeners see the final lists and selection.
     */
    public void updateInfo(JSONObject info) {
        JSONArray attentionChilds = info.optJSONArray("attention_childs");
        if (attentionChilds != null) {
            clear();
            parseInfo(attentionChilds, true);
            save(attentionChilds);
            handleChildsUpdate();
        }
    }

    /**
     * Looks the selected child up again by id so it points at the object kept after the update,
     * falling back as in setCurrentChildWithID if that child is gone.
     */
    public void handleChildsUpdate() {
        setCurrentChildWithID(currentChild == null ? -1 : currentChild.childId());

        notifyChildUpdate();
    }

    private void clear() {
        familys.clear();
        editAbleChilds.clear();
        noEditChilds.clear();
    }

    @Override
    public List<ChildInfo> editableChilds() {
        ArrayList<ChildInfo> childInfos = new ArrayList<ChildInfo>();
        int size = myChildCount();
        for (int i = 0; i != size; ++i) {
            childInfos.add(myChildAt(i));
        }

        childInfos.addAll(editAbleChilds);
        return childInfos;
    }

    @Override
    public int myChildCount() {
        return ShuiDi.controller().getMyFamily().myChildCount();
    }

    @Override
    public MyChildInfo myChildAt(int index) {
        return ShuiDi.controller().getMyFamily().myChildAt(index);
    }

    @Override
    public int editableChildCount() {
        return editAbleChilds.size();
    }

    @Override
    public ChildInfo editableChildAt(int index) {
        // An out-of-range index, including a negative one, returns null instead of throwing;
        // noeditableChildAt follows the same rule.
        return (index >= 0 && index < editAbleChilds.size()) ? editAbleChilds.get(index) : null;
    }

    @Override
    public int noeditableChildCount() {
        return noEditChilds.size();
    }

    @Override
    public ChildInfo noeditableChildAt(int index) {
        return (index >= 0 && index < noEditChilds.size()) ? noEditChilds.get(index) : null;
    }

    @Override
    public ChildInfo getSelectedChild() {
        return currentChild;
    }

    @Override
    public void selectChild(ChildInfo childInfo) {
        // A null argument clears the selection in memory but leaves the stored id unchanged, so
        // the next construction restores the earlier choice; listeners are notified in both cases.
        currentChild = childInfo;

        if (childInfo != null) {
            SharedPreferences sp = UserPerferences.perference();
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(kKeyCurrentChildId, childInfo.childId());
            editor.commit();
        }

        notifyChildUpdate();
    }

    /**
     * This notifier and those below it only forward a change made elsewhere to every listener;
     * they change no state here.
     */
    public void notifyChildAvatarUpdate(ChildInfo childInfo) {
        for (OnChildsUpdateListener listener : childUpdateListeners) {
            listener.onChildAvatarUpdate(childInfo);
        }
    }

    public void notifyChildNameUpdate(ChildInfo childInfo) {
        for (OnChildsUpdateListener listener : childUpdateListeners) {
            listener.onChildNameUpdate(childInfo);
        }
    }

    public void notifyChildSexUpdate(ChildInfo childInfo) {
        for (OnChildsUpdateListener listener : childUpdateListeners) {
            listener.onChildSexUpdate(childInfo);
        }
    }

    public void notifyCardBgUpdate(ChildInfo childInfo) {
        for (OnChildsUpdateListener listener : childUpdateListeners) {
            listener.onCardBgUpdate(childInfo);
        }
    }

    public void notifyChildBirthdayUpdate(ChildInfo childInfo) {
        for (OnChildsUpdateListener listener : childUpdateListeners) {
            listener.onChildBirthDayUpdate(childInfo);
        }
    }

    public void notifyChildUpdate() {
        for (OnChildsUpdateListener listener : childUpdateListeners) {
            listener.onChildsUpdate();
        }
    }

    @Override
    public void registerOnChildsUpdateListener(OnChildsUpdateListener l) {
        childUpdateListeners.add(l);
    }

    @Override
    public void unregisterOnChildsUpdateListener(OnChildsUpdateListener l) {
        childUpdateListeners.remove(l);
    }

    public boolean hasFamily(long familyId) {
        return familyId == ShuiDi.controller().getMyFamily().familyId() || familys.containsKey(familyId);
    }

    @Override
    public boolean familyEditAble(long familyId) {
        boolean editAble = false;
        if (familyId > 0) {
            if (familyId == ShuiDi.controller().getMyFamily().familyId()) {
                editAble = true;
            } else {
                FamilyInfo familyInfo = familys.get(familyId);
                if (familyInfo != null) {
                    editAble = familyInfo.editAble;
                }
            }
        }

        return editAble;
    }

    @Override
    public boolean childMediaEditAble(long childId) {
        // False when the id is not in any list; otherwise the answer of familyEditAble for the
        // child's family.
        boolean editAble = false;
        ChildInfo childInfo = childWithId(childId);
        if (childInfo != null) {
            editAble = familyEditAble(childInfo.familyId());
        }
        return editAble;
    }

    @Override
    public List<ChildInfo> childForFamily(long familyId) {
        List<ChildInfo> childs;
        if (familyId == ShuiDi.instance().getMyFamily().familyId()) {
            childs = ShuiDi.instance().getMyFamilyImp().getChilds();
        } else {
            FamilyInfo familyInfo = familys.get(familyId);
            if (familyInfo == null) {
                childs = new ArrayList<ChildInfo>();
            } else {
                childs = familys.get(familyId).childs;
            }
        }

        return childs;
    }

    @Override
    public Set<Long> allFamily() {
        TreeSet<Long> familys = new TreeSet<Long>();
        familys.addAll(this.familys.keySet());
        if (ShuiDi.controller().getMyFamily().familyCreated()) {
            familys.add(ShuiDi.controller().getMyFamily().familyId());
        }
        return familys;
    }

    @Override
    public Set<Long> allEditFamily() {
        TreeSet<Long> familys = new TreeSet<Long>();
        Iterator<FamilyInfo> iter = this.familys.values().iterator();
        while (iter.hasNext()) {
            FamilyInfo familyInfo = iter.next();
            if (familyInfo.editAble) {
                familys.add(familyInfo.familyId);
            }
        }

        if (ShuiDi.controller().getMyFamily().familyCreated()) {
            familys.add(ShuiDi.controller().getMyFamily().familyId());
        }
        return familys;
    }

    @Override
    public List<ChildManager.FamilyInfo> getEditFamilyInfos() {
        ArrayList<ChildManager.FamilyInfo> familyInfos = new ArrayList<ChildManager.FamilyInfo>();
        if (ShuiDi.controller().getMyFamily().familyCreated()) {
            ChildManager.FamilyInfo info = new ChildManager.FamilyInfo();
            MyFamily familyImp = ShuiDi.controller().getMyFamily();
            info.familyId = familyImp.familyId();
            int childCount = familyImp.myChildCount();
            if (childCount != 0) {
                for (int i = 0; i != childCount; ++i) {
                    info.childs.add(familyImp.myChildAt(i));
                }
                familyInfos.add(info);
            }
        }

        Iterator<ChildManager.FamilyInfo> iter = familys.values().iterator();
        while (iter.hasNext()) {
            ChildManager.FamilyInfo familyInfo = iter.next();
            if (familyInfo.editAble && (!familyInfo.childs.isEmpty())) {
                familyInfos.add(familyInfo);
            }
        }

        return familyInfos;
    }

    @Override
    public ChildInfo childWithId(long childId) {
        MyFamily famiy = ShuiDi.controller().getMyFamily();
        int size = famiy.myChildCount();
        for (int i = 0; i != size; ++i) {
            MyChildInfo info = famiy.myChildAt(i);
            if (info.childId() == childId) {
                return info;
            }
        }

        Iterator<ChildInfo> iter = editAbleChilds.iterator();
        while (iter.hasNext()) {
            ChildInfo info = iter.next();
            if (info.childId() == childId) {
                return info;
            }
        }

        iter = noEditChilds.iterator();
        while (iter.hasNext()) {
            ChildInfo info = iter.next();
            if (info.childId() == childId) {
                return info;
            }
        }

        return null;
    }
}
