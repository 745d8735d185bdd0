/*
 * Loads the family info of another user, identified by friendId, and exposes that family's
 * children and a timeline for each. queryFriendFamily cancels any running query and posts to
 * get_family_info_of_other.php. On success the inner listener stores the family id in fid and
 * rebuilds childs, then calls the caller's listener. geChildTimeLine relies on fid from an earlier
 * successful query: when that family is one of the user's own, it returns the normal timeline;
 * otherwise it creates and caches one TimeLineOfFriend per child id.
 */
package cn.bridaren.shuidi.background.data.friend;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.record.FriendRecordQuerier;
import cn.bridaren.shuidi.background.data.time_line.TimeLine;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.family.Family;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 关注某个孩子的佳人的某个孩子的内容
public class FriendTimeLineManager {
    public interface OnGotFriendFamilyInfoListener {
        void onGotFriendFamily(boolean res, String tips);
    }

    private ArrayList<ChildInfo> childs;

    private ArrayList<TimeLineOfFriend> timeLines;

    private long friendId;  // 这个friendId是加载时使用的
    /**
     * Family id from the last successful response; 0 until one arrives.
     */
    private long fid;
    private QueryFriendFamilyInfoImp queryImp;

    public void queryFriendFamily(OnGotFriendFamilyInfoListener l) {
        // Cancelling first means only the newest query can update childs or report back.
        cancelQuery();
        queryImp = new QueryFriendFamilyInfoImp(l);
        queryImp.exexute();
    }

    public void cancelQuery() {
        if (queryImp != null) {
            queryImp.cancel();
            queryImp = null;
        }
    }

    public FriendTimeLineManager(long friendId) {
        this.friendId = friendId;
        childs = new ArrayList<ChildInfo>();
        timeLines = new ArrayList<TimeLineOfFriend>();
    }

    public int childCount() {
        return childs.size();
    }

    public ChildInfo getChildAt(int index) {
        return childs.get(index);
    }

    public ChildInfo getChildWithID(long childID) {
        // Linear search by child id; null when no loaded child matches.
        for (ChildInfo child : childs) {
            if (child.childId() == childID) {
                return child;
            }
        }

        return null;
    }

    public TimeLine geChildTimeLine(ChildInfo child) {
        // 如果child在自己的家庭，则使用自己的MediaGroupsForChild
        if (ShuiDi.instance().getChildManagerImp().hasFamily(fid)) {
            return ShuiDi.controller().getTimeLineManager().timeLineOfChild(child);
        } else {
            // Reuses a cached timeline for the same child id, so repeated calls for one child give
            // the same object.
            for (TimeLineOfFriend t : timeLines) {
                if (t.getChildInfo().childId() == child.childId()) {
                    return t;
                }
            }
            TimeLineOfFriend t = new TimeLineOfFriend(new FriendRecordQuerier(child),
                    new MediaGroupsForFriendChild(child), child);
            timeLines.add(t);
            return t;
        }
    }

    private class QueryFriendFamilyInfoImp implements HttpTask.Listener {
        private HttpTask task;
        private OnGotFriendFamilyInfoListener l;

        QueryFriendFamilyInfoImp(OnGotFriendFamilyInfoListener l) {
            this.l = l;
        }

        private void exexute() {
            JSONObject postData = new JSONObject();
            try {
                postData.put("id", friendId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ServerConfig.fillHeaderInfo(postData);
            String url = ServerConfig.urlWithSuffix("get_family_info_of_other.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            task = new PostTask(url, httpEngine, false, postData, this);
            task.execute();
        }

        /**
         * Nulling task makes a late onTaskFinish fail the task == this.task check, so a cancelled
         * query neither parses nor calls its listener.
         */
        private void cancel() {
            if (task != null) {
                task.cancel();
            }

            task = null;
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            queryImp = null;
            if (task == this.task) {
                if (task.m_result._succ) {
                    parseFamilyInfo(task.m_result._obj);
                }

                // Called on failure too, with the error message; on success this happens after
                // childs has been rebuilt.
                l.onGotFriendFamily(task.m_result._succ, task.m_result.errMsg());
            }
        }

        private void parseFamilyInfo(JSONObject resData) {
            JSONObject jsonInfo = resData.optJSONObject("family_info");
            // A response without family_info leaves fid and childs unchanged, but the listener is
            // still told the query succeeded.
            if (jsonInfo == null) return;
            // fid is overwritten on every successful query. childs is cleared so that each query
            // replaces the previous children.
            fid = jsonInfo.optLong("i");
            childs.clear();

            // 站在朋友家庭角度
            if (ShuiDi.instance().getChildManagerImp().hasFamily(fid)) {
                childs.addAll(ShuiDi.controller().getChildManager().childForFamily(fid));
            } else {
                JSONArray jsonMembers = jsonInfo.optJSONArray("m");
                int size = jsonMembers.length();
                for (int i = 0; i != size; ++i) {
                    JSONObject jsonMember = jsonMembers.optJSONObject(i);
                    int type = jsonMember.optInt("mt");
                    // Only members whose "mt" equals the child type become ChildInfo; other
                    // members are skipped.
                    if (type == Family.FamilyMemberType.kChild.toInt()) {
                        long id = jsonMember.optLong("i");
                        String name = jsonMember.optString("n");
                        // Birth time arrives in seconds and is stored in milliseconds.
                        long birthTime = jsonMember.optLong("b") * 1000L;
                        boolean sexFlag = jsonMember.optInt("s") == 0;
                        long avatarId = jsonMember.optLong("avatar");
                        int bgId = jsonMember.optInt("bgimg");

                        ChildInfo child = new ChildInfo(id, fid, name, birthTime
                                , sexFlag, false, avatarId, bgId);
                        childs.add(child);
                    }
                }
            }
        }
    }
}
