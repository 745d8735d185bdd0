/*
 * Models a shared baby-show theme album that exists only on the server and is known by its numeric
 * id. query posts that id to the detail endpoint, and QueryImp fills in the like, play and comment
 * counters, the like members, the album data and one page per item. Until a query succeeds, data
 * is null, because the constructor passes null to the superclass. reportLike and reportPlay post
 * to their own endpoints through FavorImp and ReportPlayImp. Each helper clears its field in the
 * outer object when its request finishes, which is what lets the guards allow the next request.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeAlbumOfBabyShow extends ThemeAlbum {
    private long id;
    private QueryImp querier;
    private FavorImp favorImp;
    private ReportPlayImp reportPlayImp;

    public ThemeAlbumOfBabyShow(long id) {
        super(null);
        this.id = id;
        this.pages = new ArrayList<>();
    }

    @Override
    public Editor getEditor() {
        // The album has no editor, so callers get null here.
        return null;
    }

    /**
     * Set after a successful like, or after a reply with error code 1. Once set, every later
     * reportLike fails at once without a request.
     */
    private boolean hasFavor = false;
    /**
     * Set when a play report finishes, whatever its result.
     */
    private boolean hasPlay = false;
    private int playCount;


    /**
     * Only one query runs at a time. While querier is non-null, a further call is ignored and its
     * listener is never called.
     */
    public void query(OnQueryFinishedListener l) {
        if (querier == null) {
            querier = new QueryImp(l);
            querier.execute();
        }
    }

    public void cancelQuery() {
        if (querier != null) {
            querier.cancel();
            querier = null;
        }
    }

    @Override
    protected long srcId() {
        return id;
    }

    @Override
    protected boolean needCacheComment() {
        return false;
    }

    @Override
    protected SrcWithCommentAndLike.SrcType srcType() {
        return SrcWithCommentAndLike.SrcType.kShowThemeAlbum;
    }

    @Override
    public void reportLike(SrcWithCommentAndLike.ReportLikeListener l) {
        // A like still in flight counts the same as a finished one, so two quick taps send a
        // single request. Both cases answer the listener synchronously with the same fixed
        // message.
        if (hasFavor || favorImp != null) {
            l.onReportLikeFinished(false, "已经赞过了");
        } else {
            favorImp = new FavorImp(l);
            favorImp.execute();
        }
    }

    /**
     * Returns false without a request once hasPlay is set. Otherwise it starts a report and adds
     * one to playCount at once, without waiting for the reply. Because hasPlay is set only when a
     * request finishes, calls made before then each start another report.
     */
    public boolean reportPlay() {
        if (this.hasPlay) {
            return false;
        } else {
            reportPlayImp = new ReportPlayImp();
            reportPlayImp.execute();
            ++playCount;
            return true;
        }
    }

    /**
     * Reads data, which exists only after a successful query.
     */
    public String getCreator() {
        return data.createMemberName;
    }

    /**
     * A null array empties any existing list. Otherwise the list is created when there are members
     * and none exists, or cleared when it does exist, then refilled in array order. With an empty
     * array and no list yet, nothing is created and the loop does not run.
     */
    void parseLikeMembers(JSONArray likeMemebersArray) {
        if (likeMemebersArray != null) {
            int count = likeMemebersArray.length();
            if (count > 0 && likeMembers == null) {
                likeMembers = new ArrayList<>();
            } else if (likeMembers != null) {
                likeMembers.clear();
            }

            for (int i = 0; i != count; ++i) {
                JSONObject jsonMember = likeMemebersArray.optJSONObject(i);
                long id = jsonMember.optLong("id");
                String name = jsonMember.optString("name");
                likeMembers.add(new SrcWithCommentAndLike.Member(id, name));
            }
        } else if (likeMembers != null) {
            likeMembers.clear();
        }
    }

    public interface OnQueryFinishedListener {
        void onQueryFinished(boolean succ, String errOrmsgg);
    }

    private class QueryImp implements HttpTask.Listener {
        private HttpTask task;
        OnQueryFinishedListener l;

        QueryImp(OnQueryFinishedListener l) {
            this.l = l;
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            // On success, counters and pages come from the response; pages are replaced, so a
            // second successful query does not add the items again.
            if (task.m_result._succ) {
                JSONObject resData = task.m_result._obj;
                likeCount = resData.optInt("favor_num");
                parseLikeMembers(resData.optJSONArray("favors"));
                playCount = resData.optInt("play");
                commentCount = resData.optInt("comment");
                // The album data is rebuilt from the response with this album's id, and the pages
                // are then built from its items in order.
                data = ThemeAlbumDataOfBabyShow.createFrom(resData, id);
                int count = data.itemCount();
                pages.clear();
                for (int i = 0; i != count; ++i) {
                    pages.add(new ThemeAlbumPage(data.itemAt(i)));
                }
                if (l != null) {
                    l.onQueryFinished(true, null);
                }
            } else {
                if (l != null) {
                    l.onQueryFinished(false, task.m_result.errMsg());
                }
            }
            // Clearing querier last lets the next query call start a fresh request.
            querier = null;
        }

        public void execute() {
            JSONObject body = new JSONObject();
            try {
                body.put("id", id);
            } catch (JSONException ignore) {
            }

            ServerConfig.fillHeaderInfo(body);
            final String url = ServerConfig.urlWithSuffix("theme_baby_show_album_detail.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            task = new PostTask(url, engine, false, body, this);
            task.execute();
        }

        public void cancel() {
            // The listener is dropped before cancelling, so a finish that still arrives calls no
            // one. cancelQuery then clears querier itself.
            l = null;
            task.cancel();
        }
    }

    private class ReportPlayImp implements HttpTask.Listener {
        private HttpTask task;

        @Override
        public void onTaskFinish(HttpTask task) {
            // hasPlay is set whether or not the report succeeded.
            hasPlay = true;
            reportPlayImp = null;
        }

        private void execute() {
            JSONObject body = new JSONObject();
            try {
                body.put("id", id);
            } catch (JSONException ignore) {
            }

            ServerConfig.fillHeaderInfo(body);
            final String url = ServerConfig.urlWithSuffix("play_theme_baby_show_album.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            task = new PostTask(url, engine, false, body, this);
            task.execute();
        }
    }

    private class FavorImp implements HttpTask.Listener {
        private HttpTask task;
        SrcWithCommentAndLike.ReportLikeListener l;

        FavorImp(SrcWithCommentAndLike.ReportLikeListener l) {
            this.l = l;
        }

        private void execute() {
            JSONObject body = new JSONObject();
            try {
                body.put("id", id);
            } catch (JSONException ignore) {
            }

            ServerConfig.fillHeaderInfo(body);
            final String url = ServerConfig.urlWithSuffix("favor_theme_baby_show_album.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            task = new PostTask(url, engine, false, body, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            if (task.m_result._succ) {
                // On success the count and the member list are updated locally instead of
                // re-querying. The current account is inserted at index 0, so it comes first.
                ++likeCount;
                if (likeMembers == null) {
                    likeMembers = new ArrayList<>();
                }

                likeMembers.add(0, new SrcWithCommentAndLike.Member(ShuiDi.controller().getAccount().getShuidiNum(),
                        ShuiDi.controller().getAccount().getNickname()));
                hasFavor = true;
                l.onReportLikeFinished(true, null);
            } else if (task.m_result._errorCode == 1) {
                hasFavor = true;
                l.onReportLikeFinished(false, "已经赞过了");
            } else {
                l.onReportLikeFinished(false, task.m_result.errMsg());
            }

            // Clearing favorImp lets reportLike start a new request when hasFavor is still false,
            // which is the case after any other error.
            favorImp = null;
        }
    }
}
