/*
 * Holds one media group's metadata for a child, mirrors it into a local database row and pushes
 * pending changes to the server. Edits to the title or time, and moving media in or out, update
 * fields and two sets of pending server media ids, then saveToDb writes the toJson form through
 * TableMediaGroup. push runs a chain of requests: create the group when it has no server id,
 * otherwise send modified basic info, otherwise report added ids, then removed ids. Each
 * successful step clears its pending state, saves and calls push again until nothing is left, then
 * the listener is told. Fields hold times in milliseconds, while server payloads carry seconds.
 */
package cn.bridaren.shuidi.background.data.media.group;

import android.text.TextUtils;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.TimeUtil;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.db.TableMediaGroup;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaGroupInfo {
    /**
     * Zero means no database row yet, so saveToDb inserts and keeps the returned id; a zero
     * serverId makes push start by creating the group.
     */
    public long localId = 0;
    public long serverId;
    public ChildInfo childInfo;

    public long time;
    public long maxT;
    public long minT;
    public String where;
    public String title;
    /**
     * Set by title or time edits only once the group has a server id, and cleared after a
     * successful create or modify request.
     */
    public boolean hasModify = false;
    /**
     * Server ids of media moved in or out since the last successful report; moving a media back
     * removes it from the opposite set instead of adding it here.
     */
    private final HashSet<Long> newMedias = new HashSet<Long>();
    private final HashSet<Long> removeMedias = new HashSet<Long>();

    /**
     * Keys of the local database JSON, which stores times in milliseconds, unlike the server's
     * seconds.
     */
    private static final String kWhere = "where";
    private static final String kWhen = "when";
    private static final String kTitle = "title";
    private static final String kMinT = "iT";
    private static final String kMaxT = "xT";
    private static final String kModify = "hm";
    private static final String kAddMedia = "am";
    private static final String kRemoveMedia = "rm";

    public MediaGroupInfo(long gno){
        serverId = gno;
    }

    /**
     * Rebuilds a group from its database JSON; missing keys fall back to the opt defaults (empty
     * string, 0, false), and missing id arrays leave the pending sets empty.
     */
    public MediaGroupInfo(long serverid, long localid, JSONObject db, ChildInfo ci){
        serverId = serverid;
        localId = localid;
        childInfo = ci;
        where = db.optString(kWhere);
        time = db.optLong(kWhen);
        maxT = db.optLong(kMaxT);
        minT = db.optLong(kMinT);
        title = db.optString(kTitle);
        hasModify = db.optBoolean(kModify);
        JSONArray jsonAdd = db.optJSONArray(kAddMedia);
        if (jsonAdd != null){
            int count = jsonAdd.length();
            for (int i = 0; i != count; ++i){
                newMedias.add(jsonAdd.optLong(i));
            }
        }

        JSONArray jsonRemove = db.optJSONArray(kRemoveMedia);
        if (jsonRemove != null){
            int count = jsonRemove.length();
            for (int i = 0; i != count; ++i){
                removeMedias.add(jsonRemove.optLong(i));
            }
        }
    }

    /**
     * Copies only the descriptive fields, so ids stay 0, the pending sets start empty, the first
     * saveToDb inserts a new row and push creates a new server group.
     */
    public MediaGroupInfo(ChildInfo ci, MediaGroupInfo other){
        childInfo = ci;
        time = other.time;
        where = other.where;
        title = other.title;
        maxT = other.maxT;
        minT = other.minT;
    }

    /**
     * Keeps both ids but not hasModify or the pending media sets.
     */
    public MediaGroupInfo(MediaGroupInfo gi){
        childInfo = gi.childInfo;
        localId = gi.localId;
        serverId = gi.serverId;

        time = gi.time;
        where = gi.where;
        title = gi.title;
        maxT = gi.maxT;
        minT = gi.minT;
    }

    /**
     * A new local-only group whose time range collapses to the single instant whenTime.
     */
    public MediaGroupInfo(ChildInfo ci, long whenTime){
        childInfo = ci;
        time = whenTime;
        serverId = 0;
        localId = 0;
        maxT = whenTime;
        minT = maxT;
    }

    /**
     * Parses a server record; "when", "xT" and "iT" arrive in seconds and are scaled to
     * milliseconds, e.g. 1700 becomes 1700000; without "info" both range bounds stay 0.
     */
    public MediaGroupInfo(JSONObject jsonInfo, ChildInfo ci){
        serverId = jsonInfo.optLong("gno");
        childInfo = ci;
        localId = 0;
        where = jsonInfo.optString("where", null);
        title = jsonInfo.optString("title",null);
        time = jsonInfo.optLong("when") * 1000;
        JSONObject jsonAttr = jsonInfo.optJSONObject("info");
        if (jsonAttr != null){
            maxT = jsonAttr.optLong("xT") * 1000;
            minT = jsonAttr.optLong("iT") * 1000;
        }
    }

    /**
     * Same as the constructor above, but the child is looked up from the record's "cid".
     */
    public MediaGroupInfo(JSONObject jsonInfo){
        serverId = jsonInfo.optLong("gno");
        long childId = jsonInfo.optLong("cid");
        childInfo = ShuiDi.instance().getChildManagerImp().childWithId(childId);
        localId = 0;
        where = jsonInfo.optString("where", null);
        title = jsonInfo.optString("title",null);
        time = jsonInfo.optLong("when") *  1000;
        JSONObject jsonAttr = jsonInfo.optJSONObject("info");
        if (jsonAttr != null){
            maxT = jsonAttr.optLong("xT") * 1000;
            minT = jsonAttr.optLong("iT") * 1000;
        }
    }

    public void updateMaxT(long t){
        maxT = t;
    }

    public boolean canMerge(MediaGroupInfo other){
        return TimeUtil.isSameDay(time, other.time);
    }

    /**
     * Takes the other group's server id, and its title when non-empty, only if this group has
     * none; the range widens, e.g. this 100..200 merged with 50..150 gives 50..200. Nothing is
     * saved here.
     */
    public void merge(MediaGroupInfo other){
        if (0 == this.serverId){
            serverId = other.serverId;
            if (!TextUtils.isEmpty(other.title)){
                title = other.title;
            }
        }

        maxT = Math.max(other.maxT, maxT);
        minT = Math.min(other.minT, minT);
    }

    /**
     * Saves without setting hasModify, so the cleared title is not pushed by itself.
     */
    void clearTitle(){
        title = "";
        saveToDb();
    }

    /**
     * Null is treated as an empty title; an unchanged title causes no database write.
     */
    void setTitle(String t){
        if (t == null){
            t = "";
        }
        if (!t.equals(title)){
            title = t;
            if (serverId > 0){
                hasModify = true;
            }

            saveToDb();
        }
    }

    /**
     * Collapses the time range to the new instant, so maxT and minT both equal t.
     */
    void setTime(long t){
        time = t;
        maxT = t;
        minT = t;
        if (serverId > 0){
            hasModify = true;
        }
        saveToDb();
    }

    /**
     * Pending id arrays are written only when non-empty; the reading constructor treats their
     * absence as empty sets.
     */
    public JSONObject toJson(){
        JSONObject jsonSave = new JSONObject();
        try {
            jsonSave.put(kTitle, title);
            jsonSave.put(kWhere, where);
            jsonSave.put(kMaxT, maxT);
            jsonSave.put(kMinT, minT);
            jsonSave.put(kWhen, time);
            if (!newMedias.isEmpty()) {
                JSONArray jsonAdd = new JSONArray();
                for (long id : newMedias) {
                    jsonAdd.put(id);
                }
                jsonSave.put(kAddMedia, jsonAdd);
            }

            if (!removeMedias.isEmpty()) {
                JSONArray jsonRemove = new JSONArray();
                for (long id : removeMedias) {
                    jsonRemove.put(id);
                }
                jsonSave.put(kRemoveMedia, jsonRemove);
            }
            jsonSave.put(kModify, hasModify);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonSave;
    }

    /**
     * Inserts on the first save and replaces the same row afterwards.
     */
    public void saveToDb(){
        if (0 == localId) {
            localId = TableMediaGroup.insert(ShuiDi.instance().getDB(), serverId, childInfo, toJson());
        }else {
            TableMediaGroup.replace(ShuiDi.instance().getDB(), localId, serverId, toJson(), childInfo);
        }
    }

    /**
     * Media with no positive server id are skipped. Example: id 7 pending removal is just dropped
     * from removeMedias, while id 9 is added to newMedias; one save follows the loop.
     */
    public void moveInMedias(Collection<? extends IMedia> medias){
        for (IMedia m : medias){
            if (m.serverID() > 0) {
                if (!removeMedias.remove(m.serverID())) {
                    newMedias.add(m.serverID());
                }
            }
        }

        saveToDb();
    }

    public void moveInMedia(IMedia m){
        if (m.serverID() > 0) {
            if (!removeMedias.remove(m.serverID())) {
                newMedias.add(m.serverID());
                saveToDb();
            }
        }
    }

    /**
     * The mirror of moveInMedias: cancels a pending addition first, otherwise queues the id for
     * removal.
     */
    public void moveOutMedias(Collection<? extends IMedia> medias){
        for (IMedia m : medias){
            if (m.serverID() > 0) {
                if (!newMedias.remove(m.serverID())) {
                    removeMedias.add(m.serverID());
                }
            }
        }

        saveToDb();
    }

    public void moveOutMedia(IMedia m){
        if (m.serverID() > 0) {
            if (!newMedias.remove(m.serverID())) {
                removeMedias.add(m.serverID());
                saveToDb();
            }
        }
    }

    /**
     * True for groups not yet created on the server (serverId 0 or below) or with any pending edit
     * or media change.
     */
    public boolean needPush(){
        return hasModify || 0 >= serverId || !newMedias.isEmpty() || !removeMedias.isEmpty();
    }

    /**
     * Requires childInfo to be set. Times go out in seconds, and "gno" is included only when the
     * group already exists, so a create request omits it.
     */
    void fillBasicInfo(JSONObject post){
        try {
            post.put("fid", childInfo.familyId());
            post.put("cid", childInfo.childId());
            if (title != null){
                post.put("title", title);
            }
            post.put("when", time / 1000);
            if (where != null){
                post.put("where", where);
            }
            post.put("info", infoToJson());
            if (serverId > 0){
                post.put("gno", serverId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-null while a push chain runs; notifyUploadFinished resets it.
     */
    PushImp pushImp;
    /**
     * Starts a push chain; a call made while a chain is running joins that chain, and its listener
     * is told when the chain finishes.
     */
    public void push(GroupUploadListener l) {
        // Wraps the current listener so both the earlier and the new one receive the chain's
        // single result, earlier first; repeated calls nest further.
        if (pushImp != null) {
            final GroupUploadListener prev = pushImp.l;
            final GroupUploadListener next = l;
            pushImp.l = new GroupUploadListener() {
                @Override
                public void onGroupInfoUploadFinished(boolean succ, String errMsg) {
                    if (prev != null) {
                        prev.onGroupInfoUploadFinished(succ, errMsg);
                    }
                    if (next != null) {
                        next.onGroupInfoUploadFinished(succ, errMsg);
                    }
                }
            };
            return;
        }
        pushImp = new PushImp(l);
        pushImp.push();
    }

    /**
     * Integer division truncates, e.g. 1999 ms becomes 1 second.
     */
    private JSONObject infoToJson()throws JSONException{
        JSONObject info = new JSONObject();
        info.put("xT", maxT / 1000);
        info.put("iT", minT / 1000);
        return info;
    }

    interface GroupUploadListener{
        void onGroupInfoUploadFinished(boolean succ, String errMsg);
    }

    /**
     * Drives one push chain; each request helper reports back here, and every success re-enters
     * push to handle the next kind of pending change.
     */
    private class PushImp{
        GroupUploadListener l;
        CreateGroupImp createGroupImp;
        ModifyGroupImp modifyGroupImp;
        ReportNewMediasImp reportNewImp;
        ReportRemoveMediasImp reportRemoveImp;

        /**
         * pushImp is cleared before the listener runs, so a listener can start a fresh push.
         */
        private void notifyUploadFinished(boolean succ, String errMsg){
            saveToDb();
            pushImp = null;
            if (l != null){
                l.onGroupInfoUploadFinished(succ, errMsg);
            }
        }

        PushImp(GroupUploadListener l){
            this.l = l;
        }

        /**
         * Creation comes first because the add and remove requests need the server id. A
         * successful create clears hasModify, so the following round skips modify.
         */
        public void push(){
            if (0 == serverId){
                createGroupImp = new CreateGroupImp();
                createGroupImp.doCreate();
            }else if (hasModify){
                modifyGroupImp = new ModifyGroupImp();
                modifyGroupImp.doModify();
            }else if (!newMedias.isEmpty()){
                reportNewImp = new ReportNewMediasImp();
                reportNewImp.doReport();
            }else if (!removeMedias.isEmpty()){
                reportRemoveImp = new ReportRemoveMediasImp();
                reportRemoveImp.doReport();
            }else {
                notifyUploadFinished(true, null);
            }
        }

        /**
         * Shared by create and modify, since both send the same basic info.
         */
        public void onBasicInfoFinished(boolean succ, String errMsg){
            if (succ){
                hasModify = false;
                saveToDb();
                push();
            }else{
                notifyUploadFinished(false, errMsg);
            }
        }

        /**
         * Removes only the ids this request sent; ids added while it was in flight stay pending
         * and go out in the next round.
         */
        public void onAddMediaFinished(ArrayList<Long> adds, boolean succ, String errMsg){
            if (succ){
                newMedias.removeAll(adds);
                saveToDb();
                push();
            }else{
                notifyUploadFinished(false, errMsg);
            }
        }

        public void onRemoveMediaFinished(ArrayList<Long> removes, boolean succ, String errMsg){
            if (succ){
                removeMedias.removeAll(removes);
                saveToDb();
                push();
            }else{
                notifyUploadFinished(false, errMsg);
            }
        }
    }

    /**
     * A success response lacking a positive "gno" is turned into a failure before the chain is
     * told.
     */
    private class CreateGroupImp implements HttpTask.Listener{
        private HttpTask task;
        @Override
        public void onTaskFinish(HttpTask task) {
            if (task.m_result._succ) {
                JSONObject jsonRes = task.m_result._obj;
                serverId = jsonRes.optLong("gno");

                if (serverId <= 0){
                    task.m_result._succ = false;
                    task.m_result.setErrMsg("数据解析失败");
                }
            }
            pushImp.onBasicInfoFinished(task.m_result._succ,
                    task.m_result._succ ? null : "创建分组失败:" +  task.m_result.errMsg());
        }

        void doCreate(){
            JSONObject post = new JSONObject();
            fillBasicInfo(post);
            ServerConfig.fillHeaderInfo(post);
            String url = ServerConfig.urlWithSuffix("request_new_pics_gno.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            task = new PostTask(url, engine, false, post, this);
            task.execute();
        }
    }

    private class ModifyGroupImp implements HttpTask.Listener{
        private HttpTask task;
        @Override
        public void onTaskFinish(HttpTask task) {
            pushImp.onBasicInfoFinished(task.m_result._succ,
                    task.m_result._succ ? null : "修改分组失败:" +  task.m_result.errMsg());
        }

        public void doModify(){
            JSONObject post = new JSONObject();
            fillBasicInfo(post);
            ServerConfig.fillHeaderInfo(post);
            String url = ServerConfig.urlWithSuffix("modify_pics_gno_info.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            task = new PostTask(url, engine, false, post, this );
            task.execute();
        }
    }

    /**
     * The ids are copied when the helper is built, so later changes to newMedias do not alter this
     * request.
     */
    private class ReportNewMediasImp implements HttpTask.Listener{
        private HttpTask task;
        private ArrayList<Long> medias = new ArrayList<>(newMedias);
        @Override
        public void onTaskFinish(HttpTask task) {
            pushImp.onAddMediaFinished(medias, task.m_result._succ,
                    task.m_result._succ ? null : "分组增加照片失败:" +  task.m_result.errMsg());
        }

        /**
         * Body shape: {"groups":[{"gno":id,"ids":[...]}]} plus the shared header fields.
         */
        public void doReport(){
            JSONObject post = new JSONObject();
            JSONArray jsonIds = new JSONArray();

            for(long id : medias){
                jsonIds.put(id);
            }

            JSONObject jsonGroup = new JSONObject();
            try {
                jsonGroup.put("gno", serverId);
                jsonGroup.put("ids", jsonIds);
                JSONArray jsonGnos = new JSONArray();
                jsonGnos.put(jsonGroup);
                post.put("groups", jsonGnos);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            ServerConfig.fillHeaderInfo(post);
            String url = ServerConfig.urlWithSuffix("add_pics_to_gno.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            task = new PostTask(url, engine, false, post, this );
            task.execute();
        }
    }

    /**
     * Mirrors the add report for removed ids, with its own snapshot of removeMedias.
     */
    private class ReportRemoveMediasImp implements HttpTask.Listener{
        private HttpTask task;
        private ArrayList<Long> medias = new ArrayList<>(removeMedias);
        @Override
        public void onTaskFinish(HttpTask task) {
            pushImp.onRemoveMediaFinished(medias, task.m_result._succ,
                    task.m_result._succ ? null : "分组移除照片失败:" +  task.m_result.errMsg());
        }

        public void doReport(){
            JSONObject post = new JSONObject();
            JSONArray jsonIds = new JSONArray();

            for(long id : medias){
                jsonIds.put(id);
            }

            JSONObject jsonGroup = new JSONObject();
            try {
                jsonGroup.put("gno", serverId);
                jsonGroup.put("ids", jsonIds);
                JSONArray jsonGnos = new JSONArray();
                jsonGnos.put(jsonGroup);
                post.put("groups", jsonGnos);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            ServerConfig.fillHeaderInfo(post);
            String url = ServerConfig.urlWithSuffix("remove_pics_from_gno.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            task = new PostTask(url, engine, false, post, this );
            task.execute();
        }
    }

    /**
     * Overwrites only descriptive fields; ids, pending sets and hasModify stay as they were, and
     * nothing is saved.
     */
    public void updateInfoByServerInfo(MediaGroupInfo info){
        title = info.title;
        time = info.time;
        maxT = info.maxT;
        minT = info.minT;
        where = info.where;
    }
}
