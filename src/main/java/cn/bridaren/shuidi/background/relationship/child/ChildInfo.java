/*
 * Holds one child's profile and media counters, and issues two server requests about the child.
 * setBabyAvatar uploads an image. On success it refreshes family data from the response, copies
 * fields from the matching child in the user's own family list into this object, and writes the
 * uploaded file over the cached avatar file; it then notifies the child manager and the caller.
 * getBabyVisitInfo fetches photo, record and visit counts and writes them into the child it is
 * given, which need not be this one.
 */
package cn.bridaren.shuidi.background.relationship.child;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.netlib.UploadTask;
import cn.cydevex.util.file.FileEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.avatar.AvatarManager;
import cn.bridaren.shuidi.background.avatar.DefaultAvatar;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildInfo {
    /**
     * Fallback background indices, used when bgId is 0.
     */
    private final static int kBoyBgIndex = 1;
    private final static int kGirlBgIndex = 2;
    protected long familyId;
    protected long childId;
    protected String childName;

    protected long birthTime;
    protected long avatarId;
    protected boolean isBoy;

    /**
     * 0 means unset; getBgId substitutes a default chosen by sex.
     */
    protected int bgId;

    protected int visitCount;
    protected int photoCount;
    protected int recordCount;

    protected boolean editable;

    public String name() {
        return childName;
    }

    public long childId(){
        return childId;
    }

    public long avatarId() {
        return avatarId;
    }

    public long familyId(){
        return familyId;
    }

    public boolean isBoy() {return isBoy;}

    public boolean editAble() {return editable;}

    public ChildInfo(long childId, long familyId, String name, long birthTime, boolean isBoy, boolean editAble, long avatarId, int bgId) {
        this.childId = childId;
        this.childName = name;
        this.familyId = familyId;
        this.editable = editAble;
        this.birthTime = birthTime;
        this.isBoy = isBoy;
        this.avatarId = avatarId;
        this.bgId = bgId;
    }

    public long birthTime(){
        return birthTime;
    }

    public void setBgId(int bgId){
        this.bgId = bgId;
    }

    public int getBgId() {
        // For example, bgId 0 for a girl gives 2, and bgId 5 gives 5 whatever the sex.
        return this.bgId == 0 ? (isBoy() ? kBoyBgIndex : kGirlBgIndex) : this.bgId;
    }

    public void setPhotoCount(int count){
        this.photoCount = count;
    }

    public void setRecordCount(int count){
        this.recordCount = count;
    }

    public void setVisitCount(int count){
        this.visitCount = count;
    }

    public int getPhotoCount(){
        return photoCount;
    }

    public int getRecordCount(){
        return recordCount;
    }

    public int getVisitCount(){
        return visitCount;
    }

    public boolean isMyChild(){
        // True only for instances of the MyChildInfo subclass, regardless of family.
        return this instanceof MyChildInfo;
    }

    /**
     * A linear scan over the controller's family manager; true when any listed family has this
     * child's familyId.
     */
    public boolean isMyChildOrMyGrandChild(){
        boolean is = false;
        int count = ShuiDi.controller().getFamilyManager().familyCount() ;
        for(int i=0 ; i< count ; i++){
            long id_ = ShuiDi.controller().getFamilyManager().familyWithIndex(i).familyId();
            if(id_ == this.familyId){
                is = true;
                break;
            }
        }
        return is;
    }

    public Calendar birthday(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(birthTime);
        return calendar;
    }

    /**
     * This does not override equals, so hash-based collections still use identity. Two objects
     * with childId 5 and familyId 9 count as equal here even if their names differ.
     */
    public boolean isEqual(Object o){
        boolean isEqual = this == o;
        if(!isEqual && (o instanceof  ChildInfo)){
            ChildInfo info = (ChildInfo) o;
            isEqual = this.childId() == info.childId() && this.familyId() == info.familyId();
        }
        return isEqual;
    }

    public Avatar babyAvatar() {
        // The sex decides which default avatar type is handed to AvatarManager with the id.
        DefaultAvatar.Type defaultAvatarType = isBoy ? DefaultAvatar.Type.kBoy : DefaultAvatar.Type.kGirl;
        return AvatarManager.getAvatar(avatarId, defaultAvatarType);
    }

    public void setBabyAvatar(String avatarPath, Account.OnSetAvatarFinishListener listener) {
        new SetAvatarImpl(avatarPath, listener, childId).execute();
    }

    private class SetAvatarImpl {
        private String _avatarPath;
        private Account.OnSetAvatarFinishListener _listener;
        private long childId;
        public SetAvatarImpl(String avatarPath, Account.OnSetAvatarFinishListener listener, long childId) {
            _avatarPath = avatarPath;
            _listener = listener;
            this.childId = childId;
        }

        public void execute() {
            JSONObject postData = new JSONObject();
            // A childId of -1 leaves "cid" out of the request.
            if(this.childId != -1l){
                try {
                    postData.put("cid", this.childId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ServerConfig.fillHeaderInfo(postData);

            String url = ServerConfig.urlWithSuffix("set_child_avatar.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            ArrayList<HttpEngine.UploadFile> updateFiles = new ArrayList<HttpEngine.UploadFile>();
            updateFiles.add(new HttpEngine.UploadFile(new File(_avatarPath), "avatar"));
            UploadTask task = new UploadTask(url, httpEngine, updateFiles, postData,
                    new HttpTask.Listener() {
                        @Override
                        public void onTaskFinish(HttpTask task) {
                            if (task.m_result._succ) {

                                // Runs before updateInfo, which then copies fields from the child
                                // list held by getMyFamilyImp; the avatarId checked below is
                                // whatever that copy produced.
                                ShuiDi.instance().getFamilyManagerImpl().updateInfo(task.m_result._obj);
                                updateInfo();
                                // With an avatarId of 0 or below, no local avatar file is written.
                                if (avatarId > 0) {

                                    Avatar avatar = AvatarManager.getAvatar(avatarId,
                                            DefaultAvatar.Type.kCommon);
                                    avatar.reloadAvatar();
                                    // Copies the uploaded image to the avatar's own path, after
                                    // reloadAvatar has been called on it.
                                    FileEx.CopyFile(new File(_avatarPath), new File(avatar.path()));
                                }
                            }
                            notifyResult(task.m_result._succ, task.m_result.errMsg());
                        }
                    });
            task.execute();
        }

        private void notifyResult(boolean res, String tips) {
            if(res) {
                // The child manager is told only on success, and before the caller's listener.
                ShuiDi.instance().getChildManagerImp().notifyChildAvatarUpdate(ChildInfo.this);
            }

            if (_listener != null) {
                _listener.onSetAvatarFinish(res, tips);
            }
        }
    }

    /**
     * If no child in the user's own family list has this childId, nothing changes. The loop does
     * not stop at a match, so the last matching entry wins.
     */
    private void updateInfo(){
        List<ChildInfo> childList = ShuiDi.instance().getMyFamilyImp().getChilds();
        for (ChildInfo info : childList) {
            if (childId == info.childId()) {
                this.childName = info.name();
                this.isBoy = info.isBoy();
                this.birthTime = info.birthTime();
                this.avatarId = info.avatarId;
                this.bgId = info.bgId;
            }
        }
    }

    public interface OnGetBabyVisitInfoListener {
        public void notifyResult(boolean res, String tips);
    }

    /**
     * Counts are written into the child argument, not into this object.
     */
    public void getBabyVisitInfo(ChildInfo child, OnGetBabyVisitInfoListener listener){
        new GetBabyVisitInfoImpl(child, listener).execute();
    }

    private class GetBabyVisitInfoImpl {
        private ChildInfo childInfo;
        private OnGetBabyVisitInfoListener _listener;
        public GetBabyVisitInfoImpl(ChildInfo child, OnGetBabyVisitInfoListener listener){
            this.childInfo = child;
            _listener = listener;
        }

        public void execute() {
            JSONObject postData = new JSONObject();
            if(childId != -1l){
                try {
                    postData.put("cid", childInfo.childId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ServerConfig.fillHeaderInfo(postData);

            String url = ServerConfig.urlWithSuffix("get_child_visit_media_num.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            PostTask task = new PostTask(url, httpEngine, false, postData,
                    new HttpTask.Listener() {
                        @Override
                        public void onTaskFinish(HttpTask task) {
                            if (task.m_result._succ) {
                                JSONObject baby = task.m_result._obj;
                                prase(baby);
                            }
                            notifyResult(task.m_result._succ, task.m_result.errMsg());
                        }
                    });
            task.execute();
        }

        private void notifyResult(boolean res, String tips) {
            if (_listener != null) {
                _listener.notifyResult(res, tips);
            }
        }

        /**
         * optInt yields 0 for a missing key, so absent counters reset to 0.
         */
        private void prase(JSONObject obj){
            int photoCount = obj.optInt("pic");
            int recordCount = obj.optInt("record");
            int visitCount = obj.optInt("visit");
            this.childInfo.setPhotoCount(photoCount);
            this.childInfo.setRecordCount(recordCount);
            this.childInfo.setVisitCount(visitCount);
        }
    }
}
