/*
 * Chooses where a child's height list comes from: the family manager when the child's family is
 * one of the user's own, otherwise the shared friend puller's in-memory results.
 */
package cn.bridaren.shuidi.background.data.height;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.List;

public class HeightController {
    /**
     * A single instance handed out to callers such as TimeLineOfFriend, so its cached items are
     * shared by all of them.
     */
    private FriendHeightPuller friendHeightPuller;

    public HeightController() {
        friendHeightPuller = new FriendHeightPuller();
    }

    public FriendHeightPuller getFriendHeightPuller() {
        return friendHeightPuller;
    }

    public List<IHeight> heightList(ChildInfo childInfo) {
        List<IHeight> heightList = null;
        if (ShuiDi.instance().getChildManagerImp().hasFamily(childInfo.familyId())) {
            HeightManager heightManager = ShuiDi.instance()
                    .getHeightManager();
            FamilyHeightManager familyHeightManager = heightManager
                    .familyHeightManager(childInfo.familyId());
            heightList = familyHeightManager.getOneChildHeights(childInfo.childId());
        } else {
            // The friend list holds items for every pulled child, so it is filtered by child id;
            // the result is a new list, not a view.
            heightList = getOneChildHeights(friendHeightPuller.getFriendHeights(), childInfo);
        }

        return heightList;
    }

    private List<IHeight> getOneChildHeights(List<IHeight> heights, ChildInfo childInfo){
        List<IHeight> subHeights = new ArrayList<IHeight>();
        for (int i=0; i<heights.size(); i++){
            if (childInfo.childId() == heights.get(i).childId()){
                subHeights.add(heights.get(i));
            }
        }
        return subHeights;
    }
}
