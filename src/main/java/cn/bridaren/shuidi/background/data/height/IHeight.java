/*
 * Base for height records: it holds the child, time, age, height, creator and server id fields,
 * and exposes them to the comment and like base class as a kHeight source with comment caching
 * turned off. Subclasses fill the protected fields and supply creator().
 */
package cn.bridaren.shuidi.background.data.height;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLikeBaseImp;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

public abstract  class IHeight extends SrcWithCommentAndLikeBaseImp {
	protected long childId;
	protected long createTime;
	protected long age;
	protected float height;
	protected String creator;
	protected long creatorId;
	/**
	 * Server-side id, returned by the srcId() override below.
	 */
	protected long srcId;

	public long childId() {
		return childId;
	}

	public long createTime() {
		return createTime;
	}

	public float height() {
		return height;
	}

	public long age() {
		return age;
	}

	public long creatorId() {
		return creatorId;
	}

	/**
	 * Returns false when the child is unknown or its family id is not one the child manager has;
	 * otherwise it returns the child's editAble flag.
	 */
	public boolean canEditable() {
		ChildInfo ci = ShuiDi.instance().getChildManager().childWithId(childId);
		if (ci == null
				|| !ShuiDi
						.instance()
						.getChildManagerImp()
						.hasFamily(ci.familyId())) {
			return false;
		} else {
			boolean editable = ShuiDi.instance().getChildManager()
					.childWithId(childId).editAble();
			return editable;
		}
	}

	@Override
	protected long srcId() {
		return srcId;
	}

	@Override
	protected SrcWithCommentAndLike.SrcType srcType() {
		return SrcWithCommentAndLike.SrcType.kHeight;
	}

        @Override
        protected boolean needCacheComment() {
                return false;
        }

	public abstract String creator();
}
