/*
 * Abstract contract for looking up children, grouped by family and by whether they can be edited,
 * plus a registry of listeners told about list changes and single-field changes to a child.
 * Indexed access comes in count-and-at pairs for three views: the user's own children, editable
 * children and non-editable children.
 */
package cn.bridaren.shuidi.background.relationship.child;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class ChildManager {

    abstract public Set<Long> allFamily();

    abstract public Set<Long> allEditFamily();

    public interface OnChildsUpdateListener {
        public void onChildsUpdate();

        public void onChildNameUpdate(ChildInfo child);
        public void onChildSexUpdate(ChildInfo child);
        public void onChildBirthDayUpdate(ChildInfo child);
        public void onChildAvatarUpdate(ChildInfo child);
        public void onCardBgUpdate(ChildInfo child);
    }
    
    abstract public void registerOnChildsUpdateListener(OnChildsUpdateListener listener);
    abstract public void unregisterOnChildsUpdateListener(OnChildsUpdateListener listener);

    abstract public void selectChild(ChildInfo child);

    abstract public boolean familyEditAble(long familyId);

    abstract public List<ChildInfo> childForFamily(long familyId);

    abstract public List<ChildInfo> editableChilds();

    abstract public ChildInfo getSelectedChild();

    /**
     * An inner, non-static class with a package-private constructor, so each instance needs an
     * enclosing ChildManager and can only be created within this package.
     */
    public class FamilyInfo {
        public long familyId;
        public ArrayList<Long> members = new ArrayList<Long>();
        public ArrayList<ChildInfo> childs = new ArrayList<ChildInfo>();
        /**
         * Package-private, with no accessor, so code outside this package cannot read it.
         */
        boolean editAble;

        FamilyInfo() {}
    }

    abstract public List<FamilyInfo> getEditFamilyInfos();

    abstract public ChildInfo childWithId(long childId);

    abstract public MyChildInfo myChildAt(int idx);
    abstract public int myChildCount();

    abstract public ChildInfo editableChildAt(int idx);
    abstract public int editableChildCount();
    abstract public boolean childMediaEditAble(long childId);

    abstract public ChildInfo noeditableChildAt(int idx);
    abstract public int noeditableChildCount();
}
