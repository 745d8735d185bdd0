/*
 * Holds the media groups of one child in a friend's family and loads them from
 * query_friend_pics_and_gno.php page by page. query() starts a loader only when none is running.
 * The first response clears the list, each page appends its non-empty groups, and the loader keeps
 * requesting the next offset while the server's total exceeds the count returned so far. The
 * listener is called once the paging ends, on failure or when the user cancels is not among these.
 * The item and lookup methods read the groups list as loaded so far.
 */
package cn.bridaren.shuidi.background.data.friend;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupsForChild;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaGroupsForFriendChild extends MediaGroupsForChild {
    public interface QueryFinishedListener {
        void onQueryFinished(boolean res, String tips);
    }

    private int total;
    /**
     * Set by query() and cleared by the first successful response, so the old list is replaced
     * only once new data has arrived.
     */
    private boolean queryNew = false;
    private QueryFirnedGroupImp queryImp;
    private ArrayList<MediaGroup> groups = new ArrayList<MediaGroup>();

    protected MediaGroupsForFriendChild(ChildInfo childInfo) {
        super(childInfo);
    }

    public void query(QueryFinishedListener l) {
        // While a query is running a new call is ignored and its listener is never called.
        if (queryImp == null) {
            queryNew = true;
            queryImp = new QueryFirnedGroupImp(l);
            queryImp.execute();
        }
    }

    public void cancelQuery() {
        if (queryImp != null) {
            queryImp.cancel();
            queryImp = null;
        }
    }

    @Override
    public int itemCount() {
        return groups.size();
    }

    @Override
    public MediaGroup itemAt(int index) {
        return groups.get(index);
    }

    @Override
    public List<MediaGroup> mediaGroups() {
        return groups;
    }

    public ArrayList<IMedia> mediasWithChild(long childID) {
        ArrayList<IMedia> medias = new ArrayList<IMedia>();
        // Flattens the medias of every loaded group in list order.
        for (MediaGroup group : groups) {
            medias.addAll(group.medias());
        }
        return medias;
    }

    public MediaGroup groupForMedia(IMedia media) {
        for (MediaGroup group : groups) {
            for (IMedia iMedia : group.medias()) {
                // Matches by server id and returns the first group that holds it, or null.
                if (iMedia.serverID() == media.serverID()) {
                    return group;
                }
            }
        }

        return null;
    }

    private class QueryFirnedGroupImp implements HttpTask.Listener {
        QueryFinishedListener l;
        private HttpTask task;
        /**
         * Starts at 0 for every new query, since each query creates a new loader.
         */
        private int fetched;

        QueryFirnedGroupImp(QueryFinishedListener listener) {
            l = listener;
        }

        private void cancel() {
            if (task != null) {
                task.cancel();
                task = null;
            }
            // With l cleared, a response that still arrives does not reach the listener.
            l = null;
        }

        private void execute() {
            JSONObject postData = new JSONObject();
            try {
                postData.put("fid", child().familyId());
                postData.put("cid", child().childId());
                // queryNew is still true during the first page, so the offset is 0; later pages
                // use the number of groups the server has returned so far as the offset.
                if (!queryNew) {
                    postData.put("offset", fetched);
                } else {
                    postData.put("offset", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(postData);
            String url = ServerConfig.urlWithSuffix("query_friend_pics_and_gno.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            task = new PostTask(url, httpEngine, false, postData, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            String errTips = null;
            if (task.m_result._succ) {
                JSONObject resData = task.m_result._obj;
                // total is compared with the number of groups the server has returned, including
                // empty groups that are filtered out.
                total = resData.optInt("total");
                JSONArray jsonGnos = resData.optJSONArray("pic_groups");
                if (queryNew) {
                    groups.clear();
                    queryNew = false;
                }
                // An empty page ends the query as a success even if total is larger than fetched.
                if (jsonGnos == null || jsonGnos.length() == 0) {
                    onQueryFinished(true, null);
                } else {
                    int size = jsonGnos.length();
                    // Counts every group the server sent, before filtering. For example, with
                    // total 25 and a first page of 10, fetched becomes 10 and the next request
                    // uses offset 10.
                    fetched += size;
                    for (int i = 0; i != size; ++i) {
                        MediaGroupOfFriend group = MediaGroupOfFriend.buildGroup(jsonGnos.optJSONObject(i), child());
                        if (group != null && group.medias().size() > 0) {
                            groups.add(group);
                        }
                    }

                    // 还有未取完的分组则继续请求下一页
                    if (total > fetched) {
                        execute();
                    } else {
                        // The result is known to be successful here, so tips is errTips, which is
                        // null.
                        onQueryFinished(task.m_result._succ, !task.m_result._succ ? task.m_result.errMsg() : errTips);
                    }
                }
            } else {
                // On failure the message is the server error, and the groups list is left as it
                // was.
                onQueryFinished(task.m_result._succ, !task.m_result._succ ? task.m_result.errMsg() : errTips);
            }
        }

        private void onQueryFinished(boolean res, String tips) {
            // Clearing queryImp lets the next query() start a new loader.
            queryImp = null;
            if (l != null) {
                l.onQueryFinished(res, tips);
            }
        }
    }
}
