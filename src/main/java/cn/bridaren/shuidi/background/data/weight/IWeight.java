/*
 * Abstract base for a weight record, holding the fields that both locally stored and pulled
 * records fill in. It ties each record to the comment and like support as a kWeight source
 * identified by its server id.
 */
package cn.bridaren.shuidi.background.data.weight;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLikeBaseImp;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

public abstract class IWeight extends SrcWithCommentAndLikeBaseImp{
	protected long createTime;
	protected long childId;
	protected float weight;
	protected long age;
	protected long srcId;
	protected long creatorId;// creator id 
	protected String creator;  //creator name 
	
	public long childId() {
		return childId;
	}
	public long createTime() {
		return createTime;
	}
	
	public float weight() {
		return weight;
	}
	public long age() {
		return age;
	}
	
	public long creatorId() {
		return  creatorId;
	}
	
	@Override
	protected long srcId() {
		return srcId;
	}

	@Override
	protected SrcWithCommentAndLike.SrcType srcType() {
		return SrcWithCommentAndLike.SrcType.kWeight;
	}
	
	public abstract String creator();
	
	/**
	 * True only when the child is known, its family is one of the families in the child manager,
	 * and the child itself allows editing.
	 */
	public boolean canEditable() {
		ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
		return child != null && 
				ShuiDi.instance().getChildManagerImp().hasFamily(child.familyId()) && 
				ShuiDi.instance().getChildManager().childWithId(childId).editAble();
	}
	
	@Override
	protected  boolean needCacheComment() {
		return false;
	}
}
