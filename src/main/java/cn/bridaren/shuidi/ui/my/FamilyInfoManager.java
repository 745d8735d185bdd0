/*
 * Reads and combines the stored family data. The user's own family and the followed families come
 * from SPUtils, and followed children come from AttentionChildsManager. The combining lookups put
 * the user's own family or members first and the followed ones after, so the first match wins.
 * getFamilyInfo and getFollowFamilys return empty objects in place of null, so callers can chain
 * without checks. The current child id from BaseApplication drives getFamilyIdByChild and the
 * one-argument getChildById.
 */
package cn.bridaren.shuidi.ui.my;

import android.content.Context;

import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.other.MemberType;
import cn.bridaren.shuidi.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户家庭信息
 */

public class FamilyInfoManager {

    public static void setFamilyInfo(Context context,FamilyInfoBo bo){
        SPUtils.setFamilyInfo(context,bo);
    }

    /**
     * Falls back to a fresh FamilyInfoBo when nothing is stored, so callers always get a non-null
     * object with default fields.
     */
    public static FamilyInfoBo getFamilyInfo(Context context){
        FamilyInfoBo fambo = SPUtils.getFamilyInfo(context);
        if (fambo == null) {
            fambo = new FamilyInfoBo();
        }
        return fambo;
    }

    /**
     * Scans the own family first, then the followed families, and returns the first whose id
     * equals fid, or null when none match.
     */
    public static FamilyInfoBo getFamilyInfoById(Context context, long fid){
        List<FamilyInfoBo> familyInfoBos = getAllFamilys(context);
        for (FamilyInfoBo bo : familyInfoBos) {
            if (bo.getI() == fid){
                return bo;
            }
        }
        return null;
    }

    /**
     * 保存关注的家庭列表
     * @param context
     */
    public static synchronized void setFollowFamilys(Context context , List<FamilyInfoBo> list){
        SPUtils.setFollowFamilys(context,list);
    }

    /**
     * Shares the class lock with setFollowFamilys and getFamilyIdByChild, so these methods never
     * overlap a save of the followed list. An empty list stands in for null.
     */
    public static synchronized List<FamilyInfoBo> getFollowFamilys(Context context){
        List<FamilyInfoBo> followFambo = SPUtils.getFollowFamilys(context);
        if (followFambo == null) {
            followFambo = new ArrayList<>();
        }
        return followFambo;
    }

    //    本人+关注的家庭列表
    public static List<FamilyInfoBo> getAllFamilys(Context context){
        // The own family is always element 0, even when it is a blank default, and the followed
        // families follow in stored order.
        List<FamilyInfoBo> bos = new ArrayList<>();
        //自己的家庭列表
        FamilyInfoBo bo = getFamilyInfo(context);
        bos.add(bo);
        bos.addAll(getFollowFamilys(context));
        return bos;
    }

    //返回本人或关注的所有人
    public static List<MBo> getAllMBos(Context context){
        List<MBo> mBos = new ArrayList<>();
        //自己的M列表
        FamilyInfoBo myFbo = getFamilyInfo(context);
        // Own members come first, then each followed family's members; null families and empty
        // member lists are skipped.
        if( myFbo != null && myFbo.getM() != null && myFbo.getM().size()>0){
            mBos.addAll(myFbo.getM());
        }
        //关注家庭的M列表
        List<FamilyInfoBo> ffFBos = getFollowFamilys(context);
        for (FamilyInfoBo ffbo : ffFBos) {
            if( ffbo != null && ffbo.getM() != null && ffbo.getM().size()>0){
                mBos.addAll(ffbo.getM());
            }
        }
        return mBos;
    }

    /**
     * Returns the first member whose mt equals type, or null for a null list or no match.
     */
    public static MBo getMByMt(List<MBo> m, int type){
        if ( m != null ){
            for (int j = 0 ;j< m.size();j++){
                MBo bo = m.get(j);
                int mt = bo.getMt ( );
				if (type == mt){
					return bo;
				}
            }
        }
      return null;
    }

    //拿到所有的小孩列表
	public static List<MBo> getChildList(Context context) {
		FamilyInfoBo bo = getFamilyInfo(context);
		List<MBo> childInfo = getChildList(bo);
		//获取关注小孩的列表
		List<MBo> attentionChilds = AttentionChildsManager.getAttentionChilds(context);
        // Own children come before the followed children, and duplicates are not removed.
        childInfo.addAll(attentionChilds);
		return childInfo;
	}

	public static List<MBo> getChildList(FamilyInfoBo bo){
        List<MBo> m = bo.getM();
        List<MBo> childInfo = new ArrayList<MBo>();
        if (m != null) {
            for (int j = 0; j < m.size(); j++) {
                MBo mBo = m.get(j);
                int type = mBo.getMt();
                if (type == MemberType.kChild.toInt()) {
                    childInfo.add(mBo);
                }
            }
        }
        return childInfo;
    }

	public static synchronized long getFamilyIdByChild(Context context){
		// Starts from the own family's id and switches to the child's fid only when the current
		// child is found with a nonzero fid. For example, with own family 10, a followed child
		// whose fid is 42 gives 42, while a child with fid 0 gives 10.
		long childId = BaseApplication.getInstances().getCurrentChildId();
		FamilyInfoBo familyInfoBo = FamilyInfoManager.getFamilyInfo(context);
        long familyId = familyInfoBo.getI();
		MBo child = FamilyInfoManager.getMById(familyInfoBo.getM(), childId);
		if  (child != null && child.getFid() != 0){
			familyId = child.getFid();
		}
		return familyId;
    }


    public static MBo getChildById(Context context) {
		long childId = BaseApplication.getInstances().getCurrentChildId();
		return getChildById(context,childId);
	}

	public static MBo getChildById(Context context , long childId) {
		FamilyInfoBo familyInfoBo = FamilyInfoManager.getFamilyInfo(context);
		List<MBo> m = familyInfoBo.getM ( );
        //加上关注小孩的列表
       List<MBo> follows =  AttentionChildsManager.getAttentionChilds(BaseApplication.getInstances());
        if(m != null )m.addAll ( follows );
        else m = follows;
		for (int j = 0 ;j< m.size();j++){
			MBo bo = m.get(j);
			if (childId == bo.getI() ){
				return bo;
			}
		}
		// Returns a blank MBo in place of null when no id matches, so callers can read its fields
		// without a null check.
		return new MBo();
	}

	public static MBo getMById(List<MBo> m,long cid){
        //加上关注小孩的列表
        List<MBo> follows = AttentionChildsManager.getAttentionChilds(BaseApplication.getInstances());
        // The followed children are appended onto the list passed in, so that list grows on each
        // call. A null list is replaced by the followed list.
        if(m != null)m.addAll(follows);
        else m = follows;
		for (int j = 0; j< m.size();j++){
			MBo bo = m.get(j);
			if ( cid == bo.getI() ){
				return bo;
			}
		}
		return new MBo();
	}

	public static int getMMtById(List<MBo> m,long id){
		if (m != null){
			for (int j = 0; j< m.size();j++){
				MBo mBo = m.get(j);
				if ( id == mBo.getI() ){
					return mBo.getMt();
				}
			}
		}

		return -1;
	}

	public static String getMtNameById(Context context,long id){
		List<MBo> m = getAllMBos(context);
		MBo bo = getMById(m,id);
		int type = bo.getMt();
		String name = type == -1 ? "" : MemberType.valueOf(type).toName(context);
		return name;
	}

	public static MemberType getMTById(Context context,long id){
        FamilyInfoBo fm = getFamilyInfo(context);
        List<MBo> m = fm.getM();
        MBo tm = getMById(m,id);
        int type = tm.getMt();
        // A -1 type maps to kOther without going through valueOf.
        MemberType memberType = type == -1 ? MemberType.kOther : MemberType.valueOf(type);
        return memberType;
    }


}
