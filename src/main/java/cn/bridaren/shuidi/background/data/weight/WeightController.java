/*
 * Chooses where a child's weight list comes from: the family manager when the user has the child's
 * family, otherwise the records cached by this controller's single FriendWeightPuller.
 */
package cn.bridaren.shuidi.background.data.weight;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.List;

public class WeightController {
	private FriendWeightPuller  friendWeightPuller = new FriendWeightPuller();
	public FriendWeightPuller getFriendWeightPuller() {
		return friendWeightPuller;
	}
	
	/**
	 * Returns a new list on each call; the family path also leaves out records marked for removal.
	 */
	public List<IWeight>  weightList(ChildInfo childInfo) {
		List<IWeight> weights;
		if (ShuiDi.instance().getChildManagerImp().hasFamily(childInfo.familyId())) {
			WeightManager manager = ShuiDi.instance().getWeightManager();
			FamilyWeightManager familyManager = manager.familyWeightManager(childInfo.familyId());
			weights = familyManager.getOneChildWeights(childInfo.childId());
		}
		else {
			weights = getOneChildWeights(this.friendWeightPuller.getFriendWeights(), childInfo);
		}
		return weights;
	}
	
	/**
	 * Keeps only the records whose child id matches, in their order in the list.
	 */
	private List<IWeight> getOneChildWeights(List<IWeight> list, ChildInfo childInfo) {
		List<IWeight> items = new ArrayList<IWeight>();
		for (int i = 0; i < list.size(); i++) {
			if (childInfo.childId() == list.get(i).childId()) {
				items.add(list.get(i));
			}
		}
		return items;
	}
}
