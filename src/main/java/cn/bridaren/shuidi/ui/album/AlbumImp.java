/*
 * Loads and shapes a child's timeline data for the album screens, and runs the account and invite
 * requests that refresh the stored family state. The instance methods post requests through
 * HttpUtils and use the held Activity for toasts and dialogs. Invites are answered one at a time,
 * sharing the boes list between the dialog and the response callback. The static methods read note
 * creation times and notes from the local database, then bucket them into today, before, equal-to
 * and after-getB() age periods, or into TimeLineItem and MediaSection lists grouped by gno.
 */
package cn.bridaren.shuidi.ui.album;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.BaseFragment;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.db.AgeTimeDaoImp;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.GroupBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.User;
import cn.bridaren.shuidi.entity.other.AgeTimeBo;
import cn.bridaren.shuidi.entity.other.InviteBo;
import cn.bridaren.shuidi.entity.other.MediaSection;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.entity.other.TimeLineItem;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.AttentionChildsManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.BabyTimeUtils;
import cn.bridaren.shuidi.utils.DialogUtils;
import cn.bridaren.shuidi.utils.SPUtils;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumImp {
    /**
     * Used as the Context for toasts, dialogs and resource strings; getUserInfo falls back to the
     * application instance when it is null.
     */
    private Activity activity;
    /**
     * Pending invites from the last getInvites call; index 0 is always the one on screen, and
     * respondInvites removes it before showing the next.
     */
    private List<InviteBo> boes;

    /**
     * Takes the fragment's activity at construction time, so it is null if the fragment is not yet
     * attached.
     */
    public AlbumImp(BaseFragment baseFragment) {
        activity = baseFragment.getActivity();
    }

    public AlbumImp(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fetches the current account with an empty JSON body and, on success, writes user info,
     * family info, followed families, attention children and unresponded invites into their
     * managers. isRefreshData additionally posts REQUEST_REFRESH_CHILD on the default EventBus
     * once the stores are updated.
     */
    public void getUserInfo(final boolean isRefreshData) {
        JSONObject param1 = new JSONObject();

        HttpUtils.postJson("get_user_info.php", param1, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject param) {

            }

            @Override
            public void onSuccess(String msg, String msgs) {
                // A body that parses to null is ignored silently, leaving every stored value
                // unchanged and posting no event.
                User user = JSON.parseObject(msgs, User.class);
                if (user != null) {
                    // The response can arrive after the activity is gone or when this was built
                    // from a detached fragment, so the application instance keeps the store writes
                    // working.
                    Context context = (activity == null ? BaseApplication.getInstances() : activity);

                    UserInfoManager.setLoginUser(context, user.getUser_info());
                    FamilyInfoManager.setFamilyInfo(context, user.getFamily_info());
                    FamilyInfoManager.setFollowFamilys(context, user.getFollow_familys());
                    AttentionChildsManager.setAttentionChilds(context, user.getAttention_childs());
                    SPUtils.setUnrespondedInvites(context, user.getUnresponded_invites());

                    if (isRefreshData) {
                        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_CHILD));
                    }
                }
            }

            @Override
            public void onFail(int resultCode, String errMsg) {
                ToastUtils.showToast(activity, errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Requests the pending invites and replaces boes with the parsed "invites" array before
     * showing the first one.
     */
    public void getInvites() {
        JSONObject param1 = new JSONObject();

        HttpUtils.postJson("query_invites.php", param1, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject param) {

            }

            @Override
            public void onSuccess(String msg, String msgs) {
                try {
                    JSONObject jsonObject = new JSONObject(msgs);
                    // optString returns an empty string when "invites" is missing; whatever the
                    // parse yields is handed to showInviteDialog, which does nothing for null or
                    // empty.
                    boes = JSON.parseArray(jsonObject.optString("invites"), InviteBo.class);
                    showInviteDialog(boes);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int resultCode, String errMsg) {
                ToastUtils.showToast(activity, errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 邀请弹窗
     */
    private void showInviteDialog(List<InviteBo> list) {

        if (list != null) {
            if (list.size() != 0) {
                final InviteBo bo = list.get(0);

                // The inflated checkbox layout is passed as the dialog's custom view.
                final View view = LayoutInflater.from(activity).inflate(R.layout.item_checkbox_layout, null);

                DialogUtils.showDialog(activity, activity.getString(R.string.invite_friend), bo.getMsg(), activity.getString(R.string.accept), activity.getString(R.string.refuse),
                        view, new DialogUtils.OnDialogClickLister() {
                            @Override
                            public void positiveButton() {
                                respondInvites(bo, true);
                            }

                            @Override
                            public void negativeButton() {
                                respondInvites(bo, false);
                            }

                            @Override
                            public void dismiss() {

                            }
                        });
            }
        }
    }

    /**
     * Sends accept (1) or refuse (0) for one invite, echoing the invite's requested permission
     * back as perm_given_to_inviter except for invite types 1 and 7.
     */
    private void respondInvites(final InviteBo bo, boolean isAccept) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", bo.getId());
            jsonObject.put("accept", isAccept ? 1 : 0);
            if (bo.getType() != 1 && bo.getType() != 7) {
                jsonObject.put("perm_given_to_inviter", bo.getPerm_wanted());
            }
        } catch (JSONException e) {
        }

        HttpUtils.postJson("respond_invite_agent.php", jsonObject, new OnHttpListener() {
            // The answered invite is dropped and the next dialog shown as soon as the request
            // starts, not after the server replies, so the user steps through the queue without
            // waiting; with three invites, each answer shrinks boes from 3 to 2 to 1 to 0.
            @Override
            public void onStart(String url, JSONObject param) {
                if (boes != null) {
                    boes.remove(0);
                }
                showInviteDialog(boes);
            }

            @Override
            public void onSuccess(String msg, String msgs) {
                // Only the reply that arrives when the queue is already empty reloads the account
                // and posts the child refresh event, so several accepted invites cause one reload
                // rather than one per answer.
                if (boes != null) {
                    if (boes.size() == 0) {
                        getUserInfo(true);
                    }
                }
            }

            @Override
            public void onFail(int resultCode, String errMsg) {
                ToastUtils.showToast(activity, errMsg);
            }

            @Override
            public void onFinish() {
            }
        });

    }

    /**
     * 设置至首次加载的时间段数据
     */
    public static void setCalendarPopupDatas(Context cxt, MBo mBo) {

        // The table is cleared first so repeated calls do not stack rows from earlier runs.
        AgeTimeDaoImp.deleteAllData();
        List<Long> boes = NoteDaoImp.queryAllCreatTimes();

        // Local map only used to find existing year/month buckets during this pass; keys sort in
        // reverse string order, so "9" comes before "10" because characters are compared, not
        // numbers.
        Map<String, List<AgeTimeBo>> monthTimeLinekeys = new TreeMap<String, List<AgeTimeBo>>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return rhs.compareTo(lhs);
            }
        });

        for (Long item : boes) {

            // Stored creation times are seconds; multiplying by 1000 puts them on the same
            // millisecond scale as System.currentTimeMillis and getB() * 1000L.
            long createTime = item * 1000;

            // This check is separate from the branch below, so a note created today also lands in
            // one of the age buckets. One type 3 row is inserted per such note, spanning midnight
            // of that day to now.
            if (TimeUtil.isSameDay(createTime, System.currentTimeMillis())) {
                AgeTimeBo todayAgeTimeBo = new AgeTimeBo();
                todayAgeTimeBo.setName(cxt.getString(R.string.today));
                todayAgeTimeBo.setStartTime(TimeUtil.dayBeginningOf(createTime));
                todayAgeTimeBo.setEndTime(System.currentTimeMillis());
                todayAgeTimeBo.setType(3);
                todayAgeTimeBo.setId(UUID.randomUUID().toString());
                AgeTimeDaoImp.insertData(todayAgeTimeBo);
            }

            // getB() is scaled by 1000 as a long; a note 1 second before it falls here, one at
            // exactly that second goes to the next branch, and later ones get a year/month bucket.
            if (createTime < mBo.getB() * 1000L) {
                AgeTimeBo todayAgeTimeBo = new AgeTimeBo();
                todayAgeTimeBo.setName(cxt.getString(R.string.before_born));
                todayAgeTimeBo.setStartTime(0L);
                todayAgeTimeBo.setEndTime(mBo.getB() * 1000L);
                todayAgeTimeBo.setType(0);
                todayAgeTimeBo.setId(UUID.randomUUID().toString());
                AgeTimeDaoImp.insertData(todayAgeTimeBo);
            } else if (createTime == mBo.getB() * 1000L) {
                AgeTimeBo birthdayAgeTimeBo = new AgeTimeBo();
                birthdayAgeTimeBo.setName(cxt.getString(R.string.born_day));
                birthdayAgeTimeBo.setStartTime(mBo.getB() * 1000L);
                birthdayAgeTimeBo.setEndTime(mBo.getB() * 1000L);
                birthdayAgeTimeBo.setType(1);
                birthdayAgeTimeBo.setId(UUID.randomUUID().toString());
                AgeTimeDaoImp.insertData(birthdayAgeTimeBo);
            } else {
                // The year difference selects the group and the month difference names the entry
                // inside it; both strings come from BabyTimeUtils.
                String timeDifferenceYear = BabyTimeUtils.getTimeDifferenceYear(createTime, mBo.getB() * 1000L);
                if (!monthTimeLinekeys.containsKey(timeDifferenceYear)) {
                    monthTimeLinekeys.put(timeDifferenceYear, new ArrayList<AgeTimeBo>());
                }
                List<AgeTimeBo> ageTimeBoList = monthTimeLinekeys.get(timeDifferenceYear);
                String timeDifferenceMonth = BabyTimeUtils.getTimeDifferenceMonth(createTime, mBo.getB() * 1000L);

                // Looks for an entry with the same month name in this year's list; a match
                // stretches its start/end to cover createTime and stops the search.
                boolean isExist = false;
                for (AgeTimeBo bo : ageTimeBoList) {
                    if (!TextUtils.equals(bo.getName(), timeDifferenceMonth)) {
                        isExist = false;
                    } else {
                        isExist = true;
                        long thisStartTime = bo.getStartTime();
                        long thisEndTime = bo.getEndTime();

                        // Example: a bucket spanning 1000 to 5000 becomes 800 to 5000 for a note
                        // at 800, and 800 to 9000 for a later note at 9000.
                        if (createTime < thisStartTime) {
                            bo.setStartTime(createTime);
                        }

                        if (createTime > thisEndTime) {
                            bo.setEndTime(createTime);
                        }

                        break;
                    }
                }
                // A new bucket starts as a single instant at createTime, records its year key as
                // gname so the reader can regroup it, and is both kept in the map and inserted.
                if (!isExist) { //不存在此时间段的数据
                    AgeTimeBo mAgeTimeBo = new AgeTimeBo();
                    mAgeTimeBo.setName(timeDifferenceMonth);
                    mAgeTimeBo.setGname(timeDifferenceYear);
                    mAgeTimeBo.setStartTime(createTime);
                    mAgeTimeBo.setEndTime(createTime);
                    mAgeTimeBo.setType(2);
                    mAgeTimeBo.setId(UUID.randomUUID().toString());
                    ageTimeBoList.add(mAgeTimeBo);
                    AgeTimeDaoImp.insertData(mAgeTimeBo);
                }
            }
        }
    }

    /**
     * 获取至首次加载的时间段数据
     */
    public static void getCalendarPopupDatas(Context cxt, MBo mBo, List<AgeTimeBo> todayTimeLines,
                                             List<AgeTimeBo> birthAgoTimeLines, List<AgeTimeBo> birthTimeLines, Map<String,
            List<AgeTimeBo>> monthTimeLinekeys) {
        todayTimeLines.clear();
        birthAgoTimeLines.clear();
        birthTimeLines.clear();
        monthTimeLinekeys.clear();

        List<AgeTimeBo> todayAgeTimeBoes = AgeTimeDaoImp.queryDataByType(3);
        List<AgeTimeBo> agoAgeTimeBoes = AgeTimeDaoImp.queryDataByType(0);
        List<AgeTimeBo> birthAgeTimeBoes = AgeTimeDaoImp.queryDataByType(1);
        List<AgeTimeBo> ageListAgeTimeBose = AgeTimeDaoImp.queryDataByType(2);

        if (todayAgeTimeBoes != null && todayAgeTimeBoes.size() > 0) {
            todayTimeLines.addAll(todayAgeTimeBoes);
        }
        if (agoAgeTimeBoes != null && agoAgeTimeBoes.size() > 0) {
            birthAgoTimeLines.addAll(agoAgeTimeBoes);
        }
        if (birthAgeTimeBoes != null && birthAgeTimeBoes.size() > 0) {
            birthTimeLines.addAll(birthAgeTimeBoes);
        }
        // Type 2 rows are regrouped by the gname stored at insert time; each group is re-sorted
        // after every add, so its order holds AgeTimeBo's natural ordering at the end. The map's
        // key order is whatever the caller's Map implementation gives.
        for (AgeTimeBo ageTimeBo : ageListAgeTimeBose) {
            if (!monthTimeLinekeys.containsKey(ageTimeBo.getGname())) {
                monthTimeLinekeys.put(ageTimeBo.getGname(), new ArrayList<AgeTimeBo>());
            }
            List<AgeTimeBo> ageTimeBoList = monthTimeLinekeys.get(ageTimeBo.getGname());
            ageTimeBoList.add(ageTimeBo);
            Collections.sort(ageTimeBoList);
        }
        Collections.sort(todayTimeLines);
        Collections.sort(birthAgoTimeLines);
        Collections.sort(birthTimeLines);
    }

    /**
     * 获取至首次加载的时间段数据
     */
    public static void refreshCalendarPopupDatas(Context cxt, MBo mBo, List<AgeTimeBo> todayTimeLines,
                                                 List<AgeTimeBo> birthAgoTimeLines, List<AgeTimeBo> birthTimeLines, Map<String,
            List<AgeTimeBo>> monthTimeLinekeys) {
        if (mBo != null) {
            todayTimeLines.clear();
            birthAgoTimeLines.clear();
            birthTimeLines.clear();
            monthTimeLinekeys.clear();

            List<Long> boList = NoteDaoImp.queryAllCreatTimes();

            for (Long item : boList) {
                long createTime = item * 1000;
                // As in setCalendarPopupDatas, each note created today adds its own entry here
                // besides its age bucket.
                if (TimeUtil.isSameDay(createTime, System.currentTimeMillis())) {
                    AgeTimeBo todayAgeTimeBo = new AgeTimeBo();
                    todayAgeTimeBo.setName(cxt.getString(R.string.today));
                    todayAgeTimeBo.setStartTime(TimeUtil.dayBeginningOf(createTime));
                    todayAgeTimeBo.setEndTime(System.currentTimeMillis());
                    todayTimeLines.add(todayAgeTimeBo);
                }

                if (createTime < mBo.getB() * 1000L) {
                    AgeTimeBo todayAgeTimeBo = new AgeTimeBo();
                    todayAgeTimeBo.setName(cxt.getString(R.string.before_born));
                    todayAgeTimeBo.setStartTime(0L);
                    todayAgeTimeBo.setEndTime(mBo.getB() * 1000L);
                    birthAgoTimeLines.add(todayAgeTimeBo);
                } else if (createTime == mBo.getB() * 1000L) {
                    AgeTimeBo birthdayAgeTimeBo = new AgeTimeBo();
                    birthdayAgeTimeBo.setName(cxt.getString(R.string.born_day));
                    birthdayAgeTimeBo.setStartTime(mBo.getB() * 1000L);
                    birthdayAgeTimeBo.setEndTime(mBo.getB() * 1000L);
                    birthTimeLines.add(birthdayAgeTimeBo);
                } else {
                    String timeDifferenceYear = BabyTimeUtils.getTimeDifferenceYear(createTime, mBo.getB() * 1000L);
                    if (!monthTimeLinekeys.containsKey(timeDifferenceYear)) {
                        monthTimeLinekeys.put(timeDifferenceYear, new ArrayList<AgeTimeBo>());
                    }
                    String timeDifferenceMonth = BabyTimeUtils.getTimeDifferenceMonth(createTime, mBo.getB() * 1000L);

                    List<AgeTimeBo> ageTimeBoList = monthTimeLinekeys.get(timeDifferenceYear);

                    // Same merge as setCalendarPopupDatas: a matching month name widens that
                    // entry's range, otherwise a new single-instant entry is added and the list
                    // re-sorted.
                    boolean isExist = false;
                    for (AgeTimeBo bo : ageTimeBoList) {
                        if (!TextUtils.equals(bo.getName(), timeDifferenceMonth)) {
                            isExist = false;
                        } else {
                            isExist = true;
                            long thisStartTime = bo.getStartTime();
                            long thisEndTime = bo.getEndTime();

                            if (createTime < thisStartTime) {
                                bo.setStartTime(createTime);
                            }

                            if (createTime > thisEndTime) {
                                bo.setEndTime(createTime);
                            }

                            break;
                        }
                    }
                    if (!isExist) { //不存在此时间段的数据
                        AgeTimeBo mAgeTimeBo = new AgeTimeBo();
                        mAgeTimeBo.setName(timeDifferenceMonth);
                        mAgeTimeBo.setStartTime(createTime);
                        mAgeTimeBo.setEndTime(createTime);
                        ageTimeBoList.add(mAgeTimeBo);
                        Collections.sort(ageTimeBoList);

                    }
                }
            }
            Collections.sort(todayTimeLines);
            Collections.sort(birthAgoTimeLines);
            Collections.sort(birthTimeLines);
        }
    }

    /**
     * 加载数据库
     */
    public static List<TimeLineItem> loadDateFromDB(int loadNumCount, int sdtype, MBo mBo) {
        List<NoteBo> bos = NoteDaoImp.queryDatasLimitByType(loadNumCount * 500, 500, sdtype);
        return notifyDataForRecycleView(bos, mBo);
    }

    /**
     * Unfiltered paging variant; an IllegalStateException from the query is logged and treated as
     * no rows, so the caller gets an empty list instead of a crash.
     */
    public static List<TimeLineItem> loadDateFromDB(int loadNumCount, MBo mBo) {

        List<NoteBo> bos;
        try {
            bos = NoteDaoImp.queryDatasLimit(loadNumCount * 500, 500);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            bos = new ArrayList<>();
        }

        return notifyDataForRecycleView(bos, mBo);
    }

    /**
     * Range variant takes millisecond bounds and divides them by 1000 to match the seconds stored
     * on notes, with the same 500-row paging.
     */
    public static List<TimeLineItem> loadDateFromDB(int loadNumCount, long startCreateTime, long endCreateTime, MBo mBo) {
        List<NoteBo> bos = NoteDaoImp.queryDatasLimit(loadNumCount * 500, 500, startCreateTime / 1000, endCreateTime / 1000);
        return notifyDataForRecycleView(bos, mBo);
    }

    /**
     * Loads every picture note, of any child, and turns it into sectioned media.
     */
    public static List<MediaSection> loadImageDateFromDB() {
        List<NoteBo> bos = NoteDaoImp.queryDatasByType(NoteType.TYPE_PICTURE.toInt());
        return getImageMediaSections(bos);
    }

    /**
     * 装配RecycleView数据
     */
    private static List<TimeLineItem> notifyDataForRecycleView(List<NoteBo> bos, MBo mBo) {
        List<TimeLineItem> timeLineItems_orgin = new ArrayList<TimeLineItem>();

        if (mBo != null) {
            List<NoteBo> imagevideoInfos = new ArrayList<NoteBo>();
            for (int i = 0; i < bos.size(); i++) {
                NoteBo bo = bos.get(i);
                TimeLineItem timeLineItem = new TimeLineItem();
                // Note creation time is seconds; the item keeps milliseconds.
                timeLineItem.setCreateTime(bo.getCreate_time() * 1000L);
                NoteType sdtype = NoteType.valueOf(bo.getSdtype());

                if (sdtype == NoteType.TYPE_PICTURE || sdtype == NoteType.TYPE_VIDEO) {

                    List<GroupBo> groupBoList = new ArrayList<GroupBo>();
                    // The group field may hold a JSON array or a single object; when array parsing
                    // throws, it is parsed again as one object, and a null result adds nothing.
                    try {
                        groupBoList.addAll(JSON.parseArray(bo.getGroup(), GroupBo.class));
                    } catch (Exception e) {
                        GroupBo groupBo = JSON.parseObject(bo.getGroup(), GroupBo.class);
                        if (groupBo != null) {
                            groupBoList.add(groupBo);
                        }
                    }

                    for (GroupBo groupBo : groupBoList) {
                        if (groupBo != null) {
                            // A media note is kept only for the first group entry whose cid equals
                            // getI(); that entry's cid and gno are copied onto the note so
                            // getImageList can group it.
                            if (groupBo.getCid() == mBo.getI()) {
                                bo.setPvcid(groupBo.getCid());
                                bo.setGno(groupBo.getGno());
                                imagevideoInfos.add(bo);
                                break;
                            }
                        }
                    }
                } else if (sdtype == NoteType.TYPE_HEIGHT) {
                    if (bo.getMid() == mBo.getI()) {
                        timeLineItem.setHeightInfo(bo);
                        timeLineItem.setItemType(bo.getSdtype());
                        timeLineItem.setChild(mBo);

                        timeLineItems_orgin.add(timeLineItem);
                    }
                } else if (sdtype == NoteType.TYPE_WEIGHT) {
                    if (bo.getMid() == mBo.getI()) {
                        timeLineItem.setWeightInfo(bo);
                        timeLineItem.setItemType(bo.getSdtype());
                        timeLineItem.setChild(mBo);

                        timeLineItems_orgin.add(timeLineItem);
                    }
                } else if (sdtype == NoteType.TYPE_RECORD) {
                    if (isThisChild(bo.getCids(), mBo.getI())) {
                        timeLineItem.setRecordInfo(bo);
                        timeLineItem.setItemType(bo.getSdtype());
                        timeLineItem.setChild(mBo);

                        timeLineItems_orgin.add(timeLineItem);
                    }
                } else if (sdtype == NoteType.TYPE_VOICE) {
                    if (isThisChild(bo.getCids(), mBo.getI())) {
                        timeLineItem.setVoiceInfo(bo);
                        timeLineItem.setItemType(bo.getSdtype());
                        timeLineItem.setChild(mBo);

                        timeLineItems_orgin.add(timeLineItem);
                    }
                } else if (sdtype == NoteType.TYPE_BIRTHDAY) {
                    if (bo.getMid() == mBo.getI()) {
                        timeLineItem.setItemType(bo.getSdtype());
                        timeLineItem.setChild(mBo);

                        timeLineItems_orgin.add(timeLineItem);
                    }
                }
            }

            // getImageList consumes imagevideoInfos and returns null when nothing matched, hence
            // the check; videos and pictures are both emitted with the TYPE_PICTURE item type.
            List<List<NoteBo>> imageList = getImageList(imagevideoInfos);
            if (imageList != null) {
                for (int j = 0; j < imageList.size(); j++) {
                    TimeLineItem timeLineItem1 = new TimeLineItem();
                    timeLineItem1.setImageInfos(imageList.get(j));
                    timeLineItem1.setItemType(NoteType.TYPE_PICTURE.toInt());
                    timeLineItem1.setChild(mBo);
                    timeLineItems_orgin.add(timeLineItem1);
                }
            }

            // Final order comes from TimeLineItem's natural ordering over all types together.
            Collections.sort(timeLineItems_orgin);
        }
        return timeLineItems_orgin;
    }

    /**
     * 装配图片分组数据
     */
    private static List<MediaSection> getImageMediaSections(List<NoteBo> bos) {
        List<MediaSection> timeLineItems_orgin = new ArrayList<MediaSection>();
        List<NoteBo> imagevideoInfos = new ArrayList<NoteBo>();
        for (int i = 0; i < bos.size(); i++) {
            NoteBo bo = bos.get(i);
            TimeLineItem timeLineItem = new TimeLineItem();
            timeLineItem.setCreateTime(bo.getCreate_time() * 1000L);
            NoteType sdtype = NoteType.valueOf(bo.getSdtype());

            if (sdtype == NoteType.TYPE_PICTURE) {

                List<GroupBo> groupBoList = new ArrayList<GroupBo>();
                try {
                    groupBoList.addAll(JSON.parseArray(bo.getGroup(), GroupBo.class));
                } catch (Exception e) {
                    GroupBo groupBo = JSON.parseObject(bo.getGroup(), GroupBo.class);
                    if (groupBo != null) {
                        groupBoList.add(groupBo);
                    }
                }

                // Only the first group entry is used; the loop breaks after copying its cid and
                // gno, regardless of which child it names.
                for (GroupBo groupBo : groupBoList) {
                    bo.setPvcid(groupBo.getCid());
                    bo.setGno(groupBo.getGno());
                    imagevideoInfos.add(bo);
                    break;
                }
            }
        }

        List<List<NoteBo>> imageList = getImageList(imagevideoInfos);
        if (imageList != null) {
            for (int j = 0; j < imageList.size(); j++) {
                List<NoteBo> noteBos = imageList.get(j);
                NoteBo bo = noteBos.get(0);
                long pvcid = bo.getPvcid();
                // The header label comes from the family member found by the group's first note's
                // pvcid, and the header time is that note's create_time in seconds, unscaled.
                FamilyInfoBo familyInfoBo = FamilyInfoManager.getFamilyInfo(BaseApplication.getInstances());

                MBo mBo = FamilyInfoManager.getMById(familyInfoBo.getM(), pvcid);

                long create_time = bo.getCreate_time();

                MediaSection timeLineItem_group = new MediaSection(true, "", create_time, mBo.getN());
                timeLineItems_orgin.add(timeLineItem_group);

                for (int i = 0; i < noteBos.size(); i++) {
                    MediaSection mediaSection = new MediaSection(noteBos.get(i));
                    timeLineItems_orgin.add(mediaSection);
                }
            }
        }

        Collections.sort(timeLineItems_orgin);
        return timeLineItems_orgin;
    }


    /**
     * 分组图片信息
     */
    private static List<List<NoteBo>> getImageList(List<NoteBo> imageInfos) {
        List<List<NoteBo>> list = null;
        if (imageInfos.size() > 0) {
            NoteBo imageInfo = imageInfos.get(0);
            // The first note is taken off the input, and all later notes with its gno are
            // collected, then removed in one pass after the loop, so the list being iterated is
            // not modified mid-loop.
            imageInfos.remove(0);
            list = new ArrayList<List<NoteBo>>();
            List<NoteBo> imageinfos_add = new ArrayList<NoteBo>();
            List<NoteBo> imageinfos_remove = new ArrayList<NoteBo>();
            imageinfos_add.add(imageInfo);
            for (NoteBo info : imageInfos) {
                if (imageInfo.getGno() == info.getGno()) {
                    imageinfos_add.add(info);
                    imageinfos_remove.add(info);
                }
            }
            imageInfos.removeAll(imageinfos_remove);
            list.add(imageinfos_add);
            if (imageInfos.size() > 0) {
                // Recurses on what is left, so the call depth grows with the number of distinct
                // gno values.
                list.addAll(getImageList(imageInfos));
            }
        }
        return list;
    }

    /**
     * Checks whether a JSON array string of ids contains childId. Example: "[3,8]" with 8 returns
     * true. An empty or unparsable string returns false, the latter after logging the exception.
     */
    private static boolean isThisChild(String array, long childId) {
        if (!TextUtils.isEmpty(array)) {
            try {
                JSONArray cids = new JSONArray(array);
                for (int j = 0; j < cids.length(); j++) {
                    if (cids.optLong(j) == childId) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
