/*
 * Lets the user edit one group of media from the timeline: rename the group, tick items in a grid,
 * then delete them, move or copy them to another child, or change their date. The media list taken
 * from the routed bundle and a Boolean list of tick marks are kept index-aligned, and every grid
 * tap or finished request rebuilds the grid, the select-all icon and the bottom tools from them.
 * Each action is a chain of JSON posts run in callbacks: delete posts removal from the group, then
 * media deletion. Move posts a new-group request, then an add, then a removal from the old group,
 * while copy stops after the add. Successful changes post a timeline refresh event.
 */
package cn.bridaren.shuidi.ui.album;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.ModifyMediaGroupAdapter;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.db.GroupDaoImp;
import cn.bridaren.shuidi.entity.GroupBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.entity.other.TimeLineItem;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.DialogUtils;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened through ARouter at this path, which also injects the bundle field before initDatas reads
 * it.
 */
@Route(path = "/album/modify_mediagroup_activity")
public class ModifyMediaGroupActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Injected by ARouter under the key "object"; initDatas reads a TimeLineItem from this bundle
     * under the same key.
     */
    @Autowired(name = "object")
    Bundle bundle;

    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.headview_nomal_back)
    ImageView back;
    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.headview_nomal_edit)
    TextView edit;
    @BindView(R.id.etTitle)
    EditText etTitle;

    @BindView(R.id.gridView)
    GridView gridView;

    @BindView(R.id.select_part)
    ImageView selectPart;
    @BindView(R.id.time)
    TextView time;

    @BindView(R.id.modifyTime)
    TextView modifyTime;
    @BindView(R.id.moveTo)
    TextView moveTo;
    @BindView(R.id.copyTo)
    TextView copyTo;
    @BindView(R.id.delete)
    TextView delete;

    private ModifyMediaGroupAdapter gridAdapter;

    /**
     * Media of the group in grid order; the first item supplies the group number and the fallback
     * time for every request.
     */
    List<NoteBo> noteInfos;

    /**
     * One flag per entry of noteInfos at the same index; it is rebuilt to all false whenever items
     * are removed so the two lists keep equal length.
     */
    private List<Boolean> selects;
    /**
     * Mirrors whether every flag in selects is true; moveCopySubmit reads it to decide whether the
     * title moves with the media.
     */
    private boolean allSelected;


    public ModifyMediaGroupActivity() {
        selects = new ArrayList<>();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_modify_mediagroup;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.edit_mediagroup);
        edit.setVisibility(View.VISIBLE);
        edit.setText(R.string.submit);
    }

    @Override
    protected void initDatas() {
        // A missing item or bundle is not handled here; only a null media list leads to the toast
        // and finish below.
        TimeLineItem item = (TimeLineItem) bundle.get("object");
        noteInfos = item.getImageInfos();
        if (noteInfos == null) {
            ToastUtils.showToast(this, R.string.media_not_exist);
            finish();
        } else {
            // getGnoTime also fills etTitle with the stored group title as a side effect.
            long time_ = getGnoTime();
            if (time_ == 0) {
                time.setText(R.string.time_unknown);
            } else {
                // The value is treated as seconds and scaled to milliseconds for formatting; a
                // null result from the formatter falls back to the unknown-time text.
                String s = TimeUtil.formatDate(time_ * 1000, "yyyy-MM-dd");
                time.setText(s == null ? getString(R.string.time_unknown) : s);
            }

            initListener();

            initGridView();

            setBottomToolsStatus();
        }
    }

    /**
     * Looks up the stored group of the first media item, then uses its time, or the item's
     * create_time when the group is absent or its time is 0.
     */
    private long getGnoTime() {
        NoteBo bo = noteInfos.get(0);
        GroupBo groupBo = GroupDaoImp.queryDataByGno(bo.getGno());
        if (groupBo != null && !TextUtils.isEmpty(groupBo.getTitle())) {
            etTitle.setText(groupBo.getTitle());
        }
        long when = groupBo != null ? groupBo.getWhen() : 0;
        // A seven-digit time is scaled up by 1000, for example 1234567 becomes 1234567000; other
        // lengths are returned unchanged.
        if (String.valueOf(when).length() == 7) {
            when = when * 1000;
        }
        return when == 0 ? bo.getCreate_time() : when;
    }

    @OnClick({R.id.headview_nomal_back, R.id.headview_nomal_edit, R.id.select_part, R.id.moveTo, R.id.copyTo, R.id.modifyTime, R.id.delete})
    public void onViewClicked(View view) {
        // The keyboard is dismissed before any action so it does not cover the dialogs or the
        // grid.
        CommonUtils.hideInputMethod(this);
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
            case R.id.headview_nomal_edit:
                submitTitle();
                break;

            case R.id.moveTo:
                showSelectBabyDialog(true);
                break;
            case R.id.copyTo:
                showSelectBabyDialog(false);
                break;
            case R.id.modifyTime:
                modifyTime();
                break;
            case R.id.delete:
                showDelete();
                break;
            case R.id.select_part:
                // Toggles between selecting and clearing every item, then refreshes the grid and
                // tools through checkSeletState; the icon is set here and again inside that call.
                if (allSelected) {
                    allSelected = false;
                    cancelSelectAll();
                    checkSeletState(true);
                    selectPart.setImageResource(R.mipmap.ic_select_normal);
                    return;
                } else {
                    allSelected = true;
                    selectAll();
                    checkSeletState(true);
                    selectPart.setImageResource(R.mipmap.ic_select_selected);
                    return;
                }
            default:
                break;
        }
    }

    private void initListener() {
        etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Moves the cursor to the end of the existing title when the field gains
                    // focus.
                    etTitle.setSelection(etTitle.getText().length());
                }
            }
        });
    }

    private void initGridView() {

        // Seeds one false flag per media item so selects starts the same length as noteInfos.
        for (int i = 0; i < noteInfos.size(); i++) {
            selects.add(false);
        }
        gridAdapter = new ModifyMediaGroupAdapter(this, noteInfos);
        gridAdapter.setSelects(selects);
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remove then insert at the same index flips the flag in place without changing
                // the list length.
                if (selects.get(position)) {
                    selects.remove(position);
                    selects.add(position, false);
                } else {
                    selects.remove(position);
                    selects.add(position, true);
                }
                checkSeletState(true);
            }
        });
    }

    /**
     * check isAllSelect
     */
    private void checkSeletState(boolean onlyOnfreshSelect) {
        // Recomputes allSelected from the flags, so a single grid tap that ticks the last unticked
        // item also switches the icon to selected.
        if (getIsSelectAll()) {
            allSelected = true;
            if (selectPart != null)
                selectPart.setImageResource(R.mipmap.ic_select_selected);
        } else {
            allSelected = false;
            if (selectPart != null)
                selectPart.setImageResource(R.mipmap.ic_select_normal);
        }
        // Passes the flag through to the adapter with the current selects; true comes from taps
        // and select-all, false from refreshes after items were removed.
        gridAdapter.setSelectNotify(onlyOnfreshSelect);
        gridAdapter.setSelects(selects);
        gridAdapter.notifyDataSetChanged();

        setBottomToolsStatus();
    }

    /**
     * enable bottom tools
     */
    private void setBottomToolsStatus() {
        // Tools are enabled and shown dark only while at least one item is ticked; with nothing
        // ticked they are disabled and greyed.
        if (selects.contains(true)) {
            modifyTime.setEnabled(true);
            moveTo.setEnabled(true);
            copyTo.setEnabled(true);
            delete.setEnabled(true);
            modifyTime.setTextColor(getResources().getColor(R.color.fontLightBlack));
            moveTo.setTextColor(getResources().getColor(R.color.fontLightBlack));
            copyTo.setTextColor(getResources().getColor(R.color.fontLightBlack));
            delete.setTextColor(getResources().getColor(R.color.fontLightBlack));
        } else {
            modifyTime.setEnabled(false);
            moveTo.setEnabled(false);
            copyTo.setEnabled(false);
            delete.setEnabled(false);
            modifyTime.setTextColor(getResources().getColor(R.color.fontDarkGray));
            moveTo.setTextColor(getResources().getColor(R.color.fontDarkGray));
            copyTo.setTextColor(getResources().getColor(R.color.fontDarkGray));
            delete.setTextColor(getResources().getColor(R.color.fontDarkGray));
        }
        // hide move/copy when there is no other child
        List<MBo> children = FamilyInfoManager.getChildList(this);
        // With one child or none there is nowhere to move or copy to, so both actions are hidden.
        if (children.size() <= 1) {
            moveTo.setVisibility(View.GONE);
            copyTo.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when no flag is false, which includes an empty list, and sets allSelected in
     * that case; it never clears allSelected itself.
     */
    private boolean getIsSelectAll() {
        for (boolean s : selects) {
            if (!s) {
                return false;
            }
        }
        allSelected = true;
        return true;
    }

    /**
     * selectAll
     */
    public void selectAll() {
        // Each remove and insert pair replaces the flag at i, so the size stays fixed and the loop
        // visits every index once.
        for (int i = 0; i < selects.size(); i++) {
            selects.remove(i);
            selects.add(i, true);
        }
    }

    public void cancelSelectAll() {
        for (int i = 0; i < selects.size(); i++) {
            selects.remove(i);
            selects.add(i, false);
        }
    }

    private ArrayList<NoteBo> getSelectNoteBoes() {
        ArrayList<NoteBo> imageInfos = new ArrayList<>();
        // Collects ticked items in grid order; the size check skips any flag whose index has no
        // matching media item.
        for (int pos = 0; pos < selects.size(); pos++) {
            if (selects.get(pos) && noteInfos.size() > pos) {
                imageInfos.add(noteInfos.get(pos));
            }
        }
        return imageInfos;
    }

    /********************************************************************* submit title *********************************************************************/
    /**
     * 更新gno的标题
     */
    public void submitTitle() {
        // The old title comes from the stored group, not from the text field, so the comparison
        // below is against what is saved.
        String oldTitle = "";
        if (noteInfos.size() > 0) {
            NoteBo bo = noteInfos.get(0);
            GroupBo groupBo = GroupDaoImp.queryDataByGno(bo.getGno());
            if (groupBo != null && !TextUtils.isEmpty(groupBo.getTitle())) {
                oldTitle = groupBo.getTitle();
            }
        }
        String title_et = "" + etTitle.getText();
        //非空修改或首次添加
        if (TextUtils.isEmpty(oldTitle)) {
            if (TextUtils.isEmpty(title_et)) {
                finish();
            } else {
                commitModifyMediaGroupInfo(title_et);
            }
        } else {
            if (TextUtils.equals(title_et, oldTitle)) {
                //未做修改
                finish();
            } else {
                commitModifyMediaGroupInfo(title_et);
            }
        }
    }

    /**
     * 提交修改后的组信息
     */
    private void commitModifyMediaGroupInfo(String newTitle) {
        // The payload carries family and current child ids, the new title, and the group number
        // and time from the first item; a JSON error is only printed and the post still goes out.
        JSONObject header = new JSONObject();
        try {
            long familyId = FamilyInfoManager.getFamilyIdByChild(this);
            header.put("fid", familyId);
            header.put("cid", BaseApplication.getInstances().getCurrentChildId());
            header.put("title", newTitle);
            if (noteInfos != null && noteInfos.size() > 0) {
                long when = noteInfos.get(0).getCreate_time();
                header.put("when", when);
                JSONObject jsonObject = new JSONObject();
                // Both info times are set to the same first-item create_time.
                jsonObject.put("xT", when);
                jsonObject.put("iT", when);
                header.put("info", jsonObject);
                long groupId = noteInfos.get(0).getGno();
                header.put("gno", groupId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("pic/update_pics_gno_info.php", header, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                // On success the timeline is told to reload before the screen closes; on failure
                // the server message is shown and the screen stays open.
                EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(ModifyMediaGroupActivity.this, message);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    /********************************************************************* deleteImg *********************************************************************/
    private void showDelete() {
        DialogUtils.showDialog(this, R.string.confirm_delete, 0,
                null, new DialogUtils.OnDialogClickLister() {
                    @Override
                    public void positiveButton() {
                        // Null entries are skipped when collecting ids, but the full selected list
                        // is kept for the later delete call and for removal from noteInfos.
                        ArrayList<NoteBo> dels_image = getSelectNoteBoes();
                        ArrayList<Long> removes_image = new ArrayList<Long>();
                        for (int i = 0; i < dels_image.size(); i++) {
                            NoteBo info = dels_image.get(i);
                            if (info != null) {
                                removes_image.add(info.getId());
                            }
                        }
                        long oldGroupId = noteInfos.get(0).getGno();
                        removeMediaFromGroup(oldGroupId, removes_image, dels_image);
                    }

                    @Override
                    public void negativeButton() {
                    }

                    @Override
                    public void dismiss() {
                    }
                });
    }

    /**
     * remove the media from the group, then delete them
     */
    private void removeMediaFromGroup(long oldGno, ArrayList<Long> removes, final ArrayList<NoteBo> delNotes) {
        // First step of delete: posts one group entry holding the old group number and the
        // selected ids; only a successful reply goes on to deleteMedia.
        JSONObject header = new JSONObject();
        JSONArray rIds = new JSONArray();
        for (Long id : removes) {
            rIds.put(id);
        }
        JSONObject jsonGroup = new JSONObject();
        try {
            jsonGroup.put("gno", oldGno);
            jsonGroup.put("ids", rIds);
            JSONArray jsonGroups = new JSONArray();
            jsonGroups.put(jsonGroup);
            header.put("groups", jsonGroups);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("remove_pics_from_gno.php", header, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                deleteMedia(delNotes);
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(ModifyMediaGroupActivity.this, message);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    private void deleteMedia(final ArrayList<NoteBo> delNotes) {
        // Builds a payload of one family entry whose del array holds the id of every note passed
        // in.
        JSONObject object = new JSONObject();
        try {
            JSONArray familyArray = new JSONArray();
            JSONObject familyObject = new JSONObject();
            long familyId = FamilyInfoManager.getFamilyIdByChild(this);
            familyObject.put("fid", familyId);
            JSONArray serverIDArray = new JSONArray();
            for (NoteBo media : delNotes) {
                serverIDArray.put(media.getId());
            }
            familyObject.put("del", serverIDArray);
            familyArray.put(familyObject);
            object.put("familys", familyArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("delete_medias.php", object, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                // Removes the deleted items locally, then resets every flag to false at the new
                // length so the two lists stay aligned before the grid is redrawn.
                noteInfos.removeAll(delNotes);
                selects.clear();
                for (int i = 0; i < noteInfos.size(); i++) {
                    selects.add(false);
                }
                checkSeletState(false);

                EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));

                // The screen closes once the group has no media left.
                if (noteInfos.size() == 0) {
                    finish();
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(ModifyMediaGroupActivity.this, message);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }


    /********************************************************************* move or copy *********************************************************************/
    private void showSelectBabyDialog(final boolean isMove) {
        List<MBo> childs = FamilyInfoManager.getChildList(this);
        // Exactly one child means there is no other target; otherwise the current child is left
        // out of the choices.
        if (childs.size() == 1) {
            ToastUtils.showToast(this, R.string.my_no_other_child);
        } else {
            final List<MBo> otherChildren = new ArrayList<MBo>();
            for (int i = 0; i < childs.size(); i++) {
                long childId = childs.get(i).getI();
                if (childId == BaseApplication.getInstances().getCurrentChildId()) {
                    continue;
                } else {
                    otherChildren.add(childs.get(i));
                }
            }
            // Names are built in the same order as otherChildren, so the dialog's chosen index
            // maps straight back to a child.
            String[] childrenName = new String[otherChildren.size()];
            for (int i = 0; i < otherChildren.size(); i++) {
                childrenName[i] = otherChildren.get(i).getN();
            }

            DialogUtils.showSingleDialog(this, R.string.record_no_baby, 0,
                    new DialogUtils.OnDialogSingleClickListener() {

                        @Override
                        public void singleChoice(CharSequence s, int which) {
                            MBo selectChild = otherChildren.get(which);
                            if (selectChild == null) {
                                ToastUtils.showToast(ModifyMediaGroupActivity.this, R.string.record_no_baby);
                            } else {
                                moveCopySubmit(isMove, selectChild.getI());
                            }
                        }
                    }, childrenName);
        }
    }

    /**
     * 提交选中媒体的移动或复制
     */
    private void moveCopySubmit(final boolean isMove, final long childId) {
        // Ids are read from the current flags before any request starts, so later changes to the
        // selection do not affect this move or copy.
        final long oldGroupId = noteInfos.get(0).getGno();
        final ArrayList<Long> mediaIds = new ArrayList<Long>();
        for (int pos = 0; pos < selects.size(); pos++) {
            if (selects.get(pos)) {
                mediaIds.add(noteInfos.get(pos).getId());
            }
        }
        // The title only travels when every item is selected; a null title makes org.json's put
        // remove the key, so the request then has no title.
        String title = null;
        if (allSelected) {
            title = etTitle.getText().toString();
        }
        requestGno(isMove, childId, oldGroupId, mediaIds, title);
    }


    /**
     * Asks the server for a group under the target child, timed by getGnoTime, then adds the media
     * to the returned group number.
     */
    private void requestGno(final boolean isMove, long childId, final long oldGroupId, final ArrayList<Long> mediaIds, final String title) {
        // This call also rewrites etTitle from the stored group title; the title for this request
        // was already read in moveCopySubmit.
        long newtime = getGnoTime();

        long familyId = FamilyInfoManager.getFamilyIdByChild(this);
        JSONObject header = new JSONObject();
        try {
            header.put("update_t", newtime);
            header.put("fid", familyId);
            header.put("cid", childId);
            header.put("when", newtime);
            header.put("title", title);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("xT", newtime);
            jsonObject.put("iT", newtime);
            header.put("info", jsonObject);
        } catch (JSONException e) {
        }
        HttpUtils.postJson("request_pics_group_update.php", header, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                long gno = parseGno(data);
                // A reply without a usable group number counts as failure, and the toast wording
                // depends on whether this was a move or a copy.
                if (gno == 0) {
                    ToastUtils.showToast(ModifyMediaGroupActivity.this, isMove ? R.string.move_failed
                            : R.string.copy_failed);
                } else {
                    addGroup(isMove, oldGroupId, gno, mediaIds);
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(ModifyMediaGroupActivity.this, message);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    private void addGroup(final boolean isMove, final long oldGno, long gno, final ArrayList<Long> serverIds) {
        JSONObject header = new JSONObject();
        // Posts the selected ids under the new group number; a move then removes them from the old
        // group, while a copy ends here with a toast and a refresh.
        JSONArray newIds = new JSONArray();
        for (Long id : serverIds) {
            newIds.put(id);
        }
        JSONObject jsonGroup = new JSONObject();
        try {
            jsonGroup.put("gno", gno);
            jsonGroup.put("ids", newIds);
            JSONArray jsonGroups = new JSONArray();
            jsonGroups.put(jsonGroup);
            header.put("groups", jsonGroups);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("add_pics_to_gno.php", header, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                if (isMove) {
                    removeFromOldGroup(oldGno, serverIds);
                } else {
                    ToastUtils.showToast(ModifyMediaGroupActivity.this, R.string.copy_success);
                    // 通知列表更新
                    EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(ModifyMediaGroupActivity.this, message);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    private void removeFromOldGroup(long oldGno, ArrayList<Long> removeMedias) {
        JSONObject header = new JSONObject();
        JSONArray rIds = new JSONArray();
        for (Long id : removeMedias) {
            rIds.put(id);
        }
        JSONObject jsonGroup = new JSONObject();
        try {
            jsonGroup.put("gno", oldGno);
            jsonGroup.put("ids", rIds);
            JSONArray jsonGroups = new JSONArray();
            jsonGroups.put(jsonGroup);
            header.put("groups", jsonGroups);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("remove_pics_from_gno.php", header, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                // Removal uses the current flags, so it has to run before selects is cleared
                // below.
                noteInfos.removeAll(getSelectNoteBoes());

                // selects重新生成
                selects.clear();
                for (int i = 0; i < noteInfos.size(); i++) {
                    selects.add(false);
                }
                checkSeletState(false);

                ToastUtils.showToast(ModifyMediaGroupActivity.this, R.string.move_success);

                EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(ModifyMediaGroupActivity.this, message);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    /**
     * Reads the gno field from the reply; a reply that is not JSON, or has no numeric gno, yields
     * 0, for example {"gno":42} gives 42.
     */
    private long parseGno(String gnoString) {
        JSONObject object;
        long gno = 0;
        try {
            object = new JSONObject(gnoString);
            gno = object.optLong("gno");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gno;
    }

    /****************************************************************** time modify ******************************************************************/
    private Calendar calendarModify;

    /**
     * The picker starts at the first item's create_time, read as seconds; calendarModify keeps
     * that date for the same-day check in onDateSet.
     */
    private void modifyTime() {
        calendarModify = Calendar.getInstance();
        calendarModify.setTimeInMillis(noteInfos.get(0).getCreate_time() * 1000L);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this,
                calendarModify.get(Calendar.YEAR), calendarModify.get(Calendar.MONTH), calendarModify.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The calendar starts at the current moment and only the date is replaced, so the
        // submitted value keeps today's time of day; month is zero-based, as DatePicker supplies
        // it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);

        // 判断时间是否修改
        boolean isSameDay = TimeUtil.isSameDay(calendarModify.getTimeInMillis(), calendar.getTimeInMillis());
        // Picking the same day as the starting date sends nothing.
        if (!isSameDay) {
            timeSubmit(calendar.getTimeInMillis());
        }
    }

    /**
     * 提交选中媒体的时间更改，成功后更新本地列表
     */
    public void timeSubmit(final long time) {
        // Every selected item gets the new time in seconds, for example 86400500 ms becomes ct
        // 86400, plus a one-element array holding the current child id.
        JSONObject header = new JSONObject();
        try {
            JSONArray familyArray = new JSONArray();
            JSONObject familyObject = new JSONObject();
            long familyId = FamilyInfoManager.getFamilyIdByChild(this);
            familyObject.put("fid", familyId);

            ArrayList<NoteBo> imageBoes = getSelectNoteBoes();

            JSONArray mediaArray = new JSONArray();
            for (NoteBo media : imageBoes) {
                JSONObject mediaObject = new JSONObject();
                mediaObject.put("i", media.getId());
                mediaObject.put("ct", time / 1000);

                JSONArray childArray = new JSONArray();
                long childId = BaseApplication.getInstances().getCurrentChildId();
                childArray.put(childId);

                mediaObject.put("m", childArray);
                mediaArray.put(mediaObject);
            }
            familyObject.put("medias", mediaArray);
            familyArray.put(familyObject);
            header.put("familys", familyArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("update_medias.php", header, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
                showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                /**
                 * remove the modified media from this group
                 */
                for (int pos = selects.size() - 1; pos >= 0; pos--) {
                    if (selects.get(pos)) {
                        noteInfos.remove(pos);
                        selects.remove(pos);
                    }
                }

                // The screen closes when no media remain, yet the refresh event and the grid
                // update below still run.
                if (selects.size() == 0) {
                    finish();
                }

                EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
                checkSeletState(false);
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(ModifyMediaGroupActivity.this, message);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }
}
