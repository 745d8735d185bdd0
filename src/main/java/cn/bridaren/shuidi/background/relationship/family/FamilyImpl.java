/*
 * Holds one family parsed from a server JSON object and answers the Family queries from fields
 * filled by parseInfo. parseInfo clears earlier state, reads the id, walks the "m" array for
 * children, father and mother, then walks the "ff" array to fill the four grandparent slots. Child
 * objects are kept across parses in allChilds by child id, so a re-parse updates existing
 * MyChildInfo instances in place rather than replacing them. memberAndFriendIds collects the ids
 * of every adult and friend seen.
 */
package cn.bridaren.shuidi.background.relationship.family;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.child.MyChildInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyImpl implements Family {
    protected long familyId;
    /**
     * parseChild sets this to true whenever it creates a child object; this class only ever sets
     * it.
     */
    protected boolean updatedNewChild;

    /**
     * childs keeps server order for index access. allChilds maps child id to the same objects and
     * is not emptied by clear(), so parseChild can reuse them.
     */
    private ArrayList<MyChildInfo> childs = new ArrayList<MyChildInfo>();
    private HashMap<Long, MyChildInfo> allChilds = new HashMap<Long, MyChildInfo>();
    /**
     * Ids of the father, mother and every friend from the last parse; children are not added.
     */
    protected HashSet<Long> memberAndFriendIds = new HashSet<Long>();
    private Family.FamilyMember father;
    private Family.FamilyMember mother;
    private Family.FamilyFriend grandPa;
    private Family.FamilyFriend grandMa;
    private Family.FamilyFriend maternalGrandPa;
    private Family.FamilyFriend maternalGrandMa;

    /**
     * Returns a copy typed as ChildInfo, so callers can reorder or remove entries without
     * affecting childs; the child objects themselves are shared.
     */
    public List<ChildInfo> getChilds() {
        ArrayList<ChildInfo> newList = new ArrayList<ChildInfo>(childs);
        return newList;
    }

    protected void parseInfo(JSONObject jFamilyInfo) {
        // Resets everything except allChilds before reading, so anything missing from the new JSON
        // ends up null or 0 rather than stale.
        clear();

        familyId = jFamilyInfo.optLong("i");
        JSONArray members = jFamilyInfo.optJSONArray("m");
        if (members != null) {
            parseFamilyMembers(members);
        }
        JSONArray friends = jFamilyInfo.optJSONArray("ff");
        if (friends != null) {
            parseFamilyFriends(friends);
        }
    }

    private void parseFamilyMembers(JSONArray members) {
        // Builds a fresh map while parseChild still reads the old one; swapping it in at the end
        // drops children that no longer appear.
        HashMap<Long, MyChildInfo> newAllChilds = new HashMap<Long, MyChildInfo>();
        for (int i = 0; i < members.length(); i++) {
            JSONObject jMember = members.optJSONObject(i);
            if (jMember == null) {
                continue;
            }
            // A missing "mt" reads as 0, the child code. Codes other than 0, 1 and 2 are skipped,
            // and a second father or mother entry overwrites the first.
            int type = jMember.optInt("mt");
            if (type == Family.FamilyMemberType.kChild.toInt()) {
                MyChildInfo child = parseChild(jMember);
                newAllChilds.put(child.childId(), child);
                childs.add(child);
            } else if (type == Family.FamilyMemberType.kFather.toInt()) {
                father = parseMember(jMember, Family.FamilyMemberType.kFather);
            } else if (type == Family.FamilyMemberType.kMother.toInt()) {
                mother = parseMember(jMember, Family.FamilyMemberType.kMother);
            }
        }

        allChilds = newAllChilds;
    }

    private void parseFamilyFriends(JSONArray friends) {
        for (int i = 0; i < friends.length(); i++) {
            JSONObject jFriend = friends.optJSONObject(i);
            if (jFriend == null) {
                continue;
            }
            Family.FamilyFriend friend = parseFamilyFriend(jFriend);

            // Only the four grandparent types are stored. kOther friends are dropped after their
            // id is recorded, and a later friend of the same type replaces an earlier one.
            if (Family.FamilyFriendType.kGrandPa == friend.type()) {
                grandPa = friend;
            } else if (Family.FamilyFriendType.kGrandMa == friend.type()) {
                grandMa = friend;
            } else if (Family.FamilyFriendType.kMaternalGrandPa == friend.type()) {
                maternalGrandPa = friend;
            } else if (Family.FamilyFriendType.kMaternalGrandMa == friend.type()) {
                maternalGrandMa = friend;
            }
        }
    }

    private MyChildInfo parseChild(JSONObject jsonChild) {
        long id = jsonChild.optLong("i");
        String name = jsonChild.optString("n");
        // The server sends seconds; multiplying by 1000 gives milliseconds, e.g. 1500000000
        // becomes 1500000000000.
        long birthTime = jsonChild.optLong("b") * 1000;
        // Code 0 means boy and any other value means girl; a missing "s" also reads as 0 and so
        // counts as a boy.
        boolean isBoy = (jsonChild.optInt("s") == 0);
        long avatarId = jsonChild.optLong("avatar");
        int bgId = jsonChild.optInt("bgimg");

        // The existing object is reused only if it is stored under this id and has this family's
        // id. Otherwise a new one is created and updatedNewChild is raised.
        MyChildInfo child = allChilds.get(id);
        if (child == null || child.familyId() != familyId) {
            child = new MyChildInfo(id, familyId, name, birthTime, isBoy, avatarId, bgId);
            updatedNewChild = true;
        } else {
            child.update(name, birthTime, isBoy, avatarId, bgId);
        }

        return child;
    }

    private Family.FamilyMember parseMember(JSONObject jsonMember, Family.FamilyMemberType type) {
        long id = jsonMember.optLong("i");
        memberAndFriendIds.add(id);

        String name = jsonMember.optString("n");
        long avatarId = jsonMember.optLong("avatar");

        Family.FamilyMember member = new Family.FamilyMember(id, avatarId, name, type);
        return member;
    }

    private Family.FamilyFriend parseFamilyFriend(JSONObject jFriend) {
        long id = jFriend.optLong("i");
        memberAndFriendIds.add(id);

        String name = jFriend.optString("n");
        long avatarId = jFriend.optLong("avatar");
        Family.FamilyFriendType type = Family.FamilyFriendType.valueOf(jFriend.optInt("mt"));
        int perm = jFriend.optInt("perm");

        Family.FamilyFriend familyFriend = new Family.FamilyFriend(id, avatarId, name, type, perm);
        return familyFriend;
    }

    private void clear() {
        familyId = 0;
        father = null;
        mother = null;
        grandPa = null;
        grandMa = null;
        maternalGrandPa = null;
        maternalGrandMa = null;
        childs.clear();
        memberAndFriendIds.clear();
    }

    @Override
    public boolean isMine() {
        // Only the app's own family object, compared by reference, can be mine; for that object it
        // checks whether the current account is the father or the mother.
        MyFamily myFamily = ShuiDi.instance().getMyFamily();
        if (myFamily == this) {
            if (myFamily.father() != null && myFamily.father().isMe()) {
                return true;
            } else if (myFamily.mother() != null && myFamily.mother().isMe()) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    @Override
    public long familyId() {
        return familyId;
    }

    @Override
    public int myChildCount() {
        return childs.size();
    }

    @Override
    public MyChildInfo myChildAt(int i) {
        // Out-of-range indexes return null instead of throwing.
        if (i < 0 || i >= childs.size()) {
            return null;
        }
        return childs.get(i);
    }

    @Override
    public Family.FamilyMember father() {
        return father;
    }

    @Override
    public Family.FamilyMember mother() {
        return mother;
    }

    @Override
    public Family.FamilyFriend grandPa() {
        return grandPa;
    }

    @Override
    public Family.FamilyFriend grandMa() {
        return grandMa;
    }

    @Override
    public Family.FamilyFriend maternalGrandPa() {
        return maternalGrandPa;
    }

    @Override
    public Family.FamilyFriend maternalGrandMa() {
        return maternalGrandMa;
    }
}
