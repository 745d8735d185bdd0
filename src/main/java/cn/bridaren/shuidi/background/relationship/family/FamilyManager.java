/*
 * Interface for the combined list of families (the user's own plus followed ones), an update
 * callback, and fetching and reading the visitor list of one family.
 */
package cn.bridaren.shuidi.background.relationship.family;

import java.util.ArrayList;

public interface FamilyManager {
    int familyCount();
    Family familyWithIndex(int i);

    void setFamilyUpdateListener(FamilysUpdateListener listener);
    public interface FamilysUpdateListener {
        void onFamilysUpdate();
    }

    void getVisitInfo(long fid ,OnGetVisitInfoListener listener);
    public interface OnGetVisitInfoListener {
        void notifyResult(boolean res, String errorInfo);
    }

    ArrayList<FamilyVisitor> getVisitors();
}
