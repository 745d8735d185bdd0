/*
 * Lets the user tick photos in one media group and then change their taken time, move or copy them
 * to another child, delete them, or retitle the group. A static open call puts the group in static
 * fields, which onCreate takes and clears. When the group is not held locally, a
 * MediaGroupNeedQuery placeholder is stored instead; it is queried first, and the views are built
 * in onMediaGroupQueryFinished. Tapping a grid cell adds it to or removes it from checkedMedias,
 * which also turns the action buttons on or off. Each action opens a sheet or date picker, and its
 * callback passes a copy of the selection to the group's editor, refreshes the grid and clears the
 * selection.
 */
package cn.bridaren.shuidi.ui.data.mediaGroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.widget.list.ItemListAdapter;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupNeedQuery;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.child.ChildManager;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.config.DateFormat;
import cn.bridaren.shuidi.ui.tools.ItemMediaForSelect;
import cn.bridaren.shuidi.ui.views.ViewPopSheet;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ActivityMediaGroupEdit extends ActivityClearDrawables implements View.OnClickListener, ItemListAdapter.OnItemClickedListener, MediaGroupNeedQuery.MediaGroupQueryListener, SDDatePickerDlg.DatePickerCallback, ViewPopSheet.ViewPopSheetListener {
    /**
     * The group is handed over through a static field rather than the Intent, so this activity's
     * onCreate must run before the next open call. A second open made before that replaces the
     * pending group.
     */
    public static void open(Context context, MediaGroup mediaGroupTmp) {
        destMediaGroup = mediaGroupTmp;
        Intent intent = new Intent(context, ActivityMediaGroupEdit.class);
        context.startActivity(intent);
    }

    /**
     * Looks the group up by server id in the locally held media. When it is absent, a
     * MediaGroupNeedQuery for that id acts as both the group and the pending query, which makes
     * onCreate fetch it before building the views.
     */
    public static void open(Context context, long mediaGroupId) {
        destMediaGroup = ShuiDi.controller().getMediaAll().groupWithServerId(mediaGroupId);
        if (null == destMediaGroup) {
            destMediaGroupNeedQuery = new MediaGroupNeedQuery(mediaGroupId);
            destMediaGroup = destMediaGroupNeedQuery;
        }
        Intent intent = new Intent(context, ActivityMediaGroupEdit.class);
        context.startActivity(intent);
    }

    /**
     * Values for currentState, set by the move and copy buttons so the shared child sheet's
     * callback knows which operation the chosen child is for.
     */
    public final static String MoveState = "move_sate";
    public final static String CopyState = "copy_state";

    /**
     * Number of photo cells per list row, passed to ListViewAdapter.
     */
    private static final int ItemCountOneCell = 3;
    /**
     * Pending group and query, set by open and read once by onCreate, which resets both to null.
     */
    private static MediaGroup destMediaGroup;
    private static MediaGroupNeedQuery destMediaGroupNeedQuery;
    protected static MediaGroup destGroup;

    protected MediaGroup mediaGroup;
    /**
     * The photos the user has ticked. Toggling the same media twice adds and then removes the same
     * entry. The set is cleared after every completed action.
     */
    protected HashSet<IMedia> checkedMedias;
    private NavigationBar navigationBar;
    private EditText desc;
    private TextView selectedPhotoCount;
    private ListView listView;
    private TextView modifyTimeBn, moveToBn, copyToBn, deleteBn;
    private View viewLoadFail;
    private static final String kEmptyTitleShowText = "添加故事描述";

    private ListViewAdapter listViewAdapter;

    private ViewPopSheet childsSheet;
    private ViewPopSheet confirmDeleteSheet;
    private SDDatePickerDlg sdDatePickerDlg;

    private MediaGroupNeedQuery mediaGroupNeedQuery;

    /**
     * The child that owns this group, which is left out of the move and copy targets.
     */
    private ChildInfo excludeChild;
    /**
     * Maps each child-sheet tag to its child; filled in initViews.
     */
    private HashMap<Integer, ChildInfo> editSheetChilds = new HashMap<Integer, ChildInfo>();
    private int[] childsItemTag;
    /**
     * Sheet tag of the delete confirmation item. Child tags start at this value plus one.
     */
    private static final int kTagConfirmDelete = 100;

    /**
     * Target child from the most recent child-sheet pick.
     */
    private ChildInfo selectedChild;
    /**
     * Empty when no move or copy is pending. The move and copy buttons set it, and it is reset
     * after a child is picked.
     */
    public String currentState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediagroup_edit);

        // The pending values are moved into instance fields and the statics cleared at once, so a
        // later open starts empty and the static fields no longer hold this group.
        mediaGroup = destMediaGroup;
        mediaGroupNeedQuery = destMediaGroupNeedQuery;

        destMediaGroup = null;
        destMediaGroupNeedQuery = null;

        // With no pending group there is nothing to show, so the activity closes at once.
        if (mediaGroup == null) {
            finish();
        } else {
            checkedMedias = new HashSet<IMedia>();
            getViews();
            setListeners();

            // A placeholder group must be fetched first. The progress HUD stays up until
            // onMediaGroupQueryFinished, which builds the views if the fetch succeeds.
            if (mediaGroupNeedQuery != null) {
                SDProgressHUD.showProgressHUB(this);
                mediaGroupNeedQuery.query(this);
            } else {
                initViews();
            }
        }
    }

    private void getViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        desc = (EditText) findViewById(R.id.mediaGroupDesc);
        selectedPhotoCount = (TextView) findViewById(R.id.selectedPhotoCount);
        listView = (ListView) findViewById(R.id.listView);

        modifyTimeBn = (TextView) findViewById(R.id.modifyTimeBn);
        moveToBn = (TextView) findViewById(R.id.moveToBn);
        copyToBn = (TextView) findViewById(R.id.copyToBn);
        deleteBn = (TextView) findViewById(R.id.deleteBn);

        viewLoadFail = findViewById(R.id.viewLoadFail);
    }

    private void setListeners() {
        navigationBar.getRightBn().setOnClickListener(this);

        desc.setOnClickListener(this);
        modifyTimeBn.setOnClickListener(this);
        moveToBn.setOnClickListener(this);
        copyToBn.setOnClickListener(this);
        deleteBn.setOnClickListener(this);

    }

    private void initViews() {
        // The first photo's taken date becomes the title, so the group is expected to hold at
        // least one media here.
        IMedia media = mediaGroup.mediaAt(0);
        String dateStr = null;
        dateStr = getDateStr(media);
        navigationBar.setBackgroundColor(Color.parseColor("#ffffff"));
        navigationBar.setTitle(dateStr);

        // Move and copy targets are the editable children except the one owning this group,
        // compared by childId.
        excludeChild = mediaGroup.info().childInfo;
        List<ChildInfo> childs = ShuiDi.controller().getChildManager().editableChilds();
        ArrayList<ChildInfo> tempChilds = new ArrayList<ChildInfo>();

        for (int i = 0; i < childs.size(); i++) {
            if (childs.get(i).childId() != excludeChild.childId()) {
                tempChilds.add(childs.get(i));
            }
        }

        // 初始化移动到，复制到item
        childsItemTag = new int[tempChilds.size()];
        childsSheet = new ViewPopSheet(this, this);
        // Each child gets a sheet tag from its position, placed above kTagConfirmDelete so it can
        // never be taken for the delete action; the same tag keys editSheetChilds.
        for (int i = 0; i < tempChilds.size(); i++) {
            int childTag = kTagConfirmDelete + 1 + i;
            editSheetChilds.put(childTag, tempChilds.get(i));
            childsItemTag[i] = childTag;
            // Only the last child item passes true as the final argument, the same value the
            // single delete item passes below.
            if (i == tempChilds.size() - 1) {
                childsSheet.addItem(tempChilds.get(i).name(), R.color.vps_color_blue, childsItemTag[i], false, true);
            } else {
                childsSheet.addItem(tempChilds.get(i).name(), R.color.vps_color_blue, childsItemTag[i], false, false);
            }
        }

        // 初始化删除item
        confirmDeleteSheet = new ViewPopSheet(this, this);
        confirmDeleteSheet.setTitle("确认删除？");
        confirmDeleteSheet.addItem("删除", R.color.vps_color_red, kTagConfirmDelete, false, true);

        // The full screen width in pixels is passed as the cell width. The left/right padding
        // dimension goes on both sides, and a spacing dimension sits between the three items in
        // each row.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int itemSpace = getResources().getDimensionPixelSize(R.dimen.common_item_list_space_4_items);
        int itemPaddingLeft = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
        listViewAdapter = new ListViewAdapter(ItemCountOneCell, itemSpace, itemPaddingLeft, itemPaddingLeft, width, this);

        listViewAdapter.setOnItemClickedListener(this);
        listView.setAdapter(listViewAdapter);

        // An empty title shows an editable hint only when the group can be edited; otherwise the
        // description field is hidden. A non-empty title is always shown.
        if (TextUtils.isEmpty(mediaGroup.title())) {
            if (mediaGroup.editAble()) {
                desc.setVisibility(View.VISIBLE);
                desc.setHint(kEmptyTitleShowText);
            } else {
                desc.setVisibility(View.GONE);
            }
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(mediaGroup.title());
        }

        ChildManager mgr = ShuiDi.controller().getChildManager();
        // Move and copy are offered only when the editable and own child counts add up to more
        // than one. For example, 1 editable plus 0 own hides both buttons, while 1 plus 1 shows
        // them.
        if ((mgr.editableChildCount() + mgr.myChildCount()) > 1) {
            moveToBn.setVisibility(View.VISIBLE);
            copyToBn.setVisibility(View.VISIBLE);
        } else {
            moveToBn.setVisibility(View.GONE);
            copyToBn.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the taken time in the default time zone as year.month.day, with month and day padded
     * to two digits. Calendar.MONTH is zero-based, so a MONTH of 2 and a day of 5 give the string
     * year.03.05.
     */
    private String getDateStr(IMedia media) {
        StringBuilder sb = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(media.takenTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String monthStr = null;
        String dayStr = null;
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = "" + month;
        }
        if (day < 10) {
            dayStr = "0" + day;
        } else {
            dayStr = "" + day;
        }
        sb.append(year).append(".").append(monthStr).append(".").append(dayStr);
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Every action button first hides the description's cursor, and tapping the description
        // shows it again.
        switch (view.getId()) {
            case R.id.mediaGroupDesc: {
                showCursor();
            }
            break;
            case R.id.modifyTimeBn: {
                dimissCursor();
                modifyPhotosTime();
            }
            break;
            case R.id.moveToBn: {
                dimissCursor();
                // The mode is recorded before the selection check, so it is set even when the
                // sheet stays closed; the next move or copy tap overwrites it.
                currentState = MoveState;
                movePhotos();
            }
            break;
            case R.id.copyToBn: {
                dimissCursor();
                currentState = CopyState;
                copyPhotos();
            }
            break;
            case R.id.deleteBn: {
                dimissCursor();
                deletePhotos();
            }
            break;

            // Compares the trimmed text with the trimmed title and writes only when they differ,
            // so edits that only add or remove surrounding whitespace are not saved. An empty
            // field clears the title of a titled group.
            case R.id.bnNavbarRight: {
                dimissCursor();

                String content = desc.getText().toString().trim();
                if (!mediaGroup.title().trim().equals(content)) {
                    mediaGroup.getEditor().setTitle(content);
                }
                finish();
            }
            break;
        }
    }

    private void showCursor() {
        desc.setCursorVisible(true);
    }

    private void dimissCursor() {
        desc.setCursorVisible(false);
    }

    @Override
    public void onPopSheetItemClicked(int tag) {
        // Any tag other than the delete tag is treated as a child pick from childsSheet. The loop
        // checks that the tag is in childsItemTag before looking the child up.
        if (kTagConfirmDelete != tag) {

            for (int i = 0; i < childsItemTag.length; i++) {
                if (tag == childsItemTag[i]) {
                    selectedChild = editSheetChilds.get(tag);
                    break;
                }
            }

            // Move and copy differ only in the editor call and the toast text. Both then refresh
            // the grid, clear the selection, reset the count label and turn the buttons off.
            if (currentState.equals(MoveState)) {
                mediaGroup.getEditor().moveMediaToOtherChild(getSelectedMedias(), selectedChild);
                listViewAdapter.notifyDataSetChanged();
                checkedMedias.clear();
                selectedPhotoCount.setText("请选择照片");
                Toast.makeText(this, "移动成功", Toast.LENGTH_SHORT).show();
                changeButtonUnEditable();
            } else if (currentState.equals(CopyState)) {
                mediaGroup.getEditor().copyMediaToOtherChild(getSelectedMedias(), selectedChild);
                listViewAdapter.notifyDataSetChanged();
                checkedMedias.clear();
                selectedPhotoCount.setText("请选择照片");
                Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
                changeButtonUnEditable();
            }
            // Reset so the mode does not carry over to the next sheet pick.
            currentState = "";
        } else {
            // The delete tag comes only from confirmDeleteSheet, which deletePhotos shows only
            // when the selection is not empty.
            mediaGroup.getEditor().removeMediasFromChild(getSelectedMedias());
            listViewAdapter.notifyDataSetChanged();
            checkedMedias.clear();
            selectedPhotoCount.setText("请选择照片");
            changeButtonUnEditable();
        }
    }

    /**
     * True when at least one photo is ticked. Every action method checks this, so no sheet or
     * picker opens with an empty selection.
     */
    private boolean checkIsSelectedPhotos() {
        if (checkedMedias.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    private void modifyPhotosTime() {
        if (checkIsSelectedPhotos()) {
            // The dialog is created once and set to the group's time. Later opens reuse it and
            // show the date the dialog last held. DateFormat's month is one-based while the
            // picker's is zero-based, hence the minus one.
            if (sdDatePickerDlg == null) {
                sdDatePickerDlg = new SDDatePickerDlg(this);
                sdDatePickerDlg.setDatePickerCallBack(this);

                DateFormat df = DateFormat.instance(mediaGroup.time());
                sdDatePickerDlg.updateDate(df.year(), df.month() - 1, df.day());
            }
            sdDatePickerDlg.show();
        }
    }

    /**
     * Move and copy share childsSheet and only change its title; currentState tells the callback
     * which operation applies.
     */
    private void movePhotos() {
        if (checkIsSelectedPhotos()) {
            childsSheet.setTitle("移动到");
            childsSheet.show();
        }
    }

    private void copyPhotos() {
        if (checkIsSelectedPhotos()) {
            childsSheet.setTitle("复制到");
            childsSheet.show();
        }
    }

    private void deletePhotos() {
        if (checkIsSelectedPhotos()) {
            confirmDeleteSheet.show();
        }
    }

    /**
     * Copies the set into a new list, so the editor gets a snapshot that clearing checkedMedias
     * afterwards does not change.
     */
    private List<IMedia> getSelectedMedias() {
        List<IMedia> medias = new ArrayList<IMedia>();
        medias.addAll(checkedMedias);
        return medias;
    }

    @Override
    public void onItemClicked(View view) {
        // Grid cells are the ItemMediaForSelect views made by ListViewAdapter.getItemView. The
        // cell flips its own checked state, and the set is updated to match.
        ItemMediaForSelect photoV = (ItemMediaForSelect) view;
        photoV.toggle();
        if (photoV.isChecked()) {
            checkedMedias.add(photoV.media);
        } else {
            checkedMedias.remove(photoV.media);
        }
        // The label shows the new count, for example 2 after ticking two photos. The buttons turn
        // on at the first tick and off when the count drops back to 0.
        selectedPhotoCount.setText("已选择" + checkedMedias.size() + "张照片");
        if (checkedMedias.size() != 0) {
            changeButtonEditable();
        } else {
            changeButtonUnEditable();
        }
    }

    /**
     * On state: the button text turns blue and all four buttons become clickable.
     */
    private void changeButtonEditable() {
        int blue = getResources().getColor(R.color.media_group_button_text_color);
        modifyTimeBn.setTextColor(blue);
        moveToBn.setTextColor(blue);
        copyToBn.setTextColor(blue);
        deleteBn.setTextColor(blue);
        modifyTimeBn.setClickable(true);
        moveToBn.setClickable(true);
        copyToBn.setClickable(true);
        deleteBn.setClickable(true);
    }

    /**
     * Off state, used after every completed action and whenever the selection becomes empty.
     */
    private void changeButtonUnEditable() {
        int gray = getResources().getColor(R.color.vps_color_gray);
        modifyTimeBn.setTextColor(gray);
        moveToBn.setTextColor(gray);
        copyToBn.setTextColor(gray);
        deleteBn.setTextColor(gray);
        modifyTimeBn.setClickable(false);
        moveToBn.setClickable(false);
        copyToBn.setClickable(false);
        deleteBn.setClickable(false);
    }

    @Override
    public void onMediaGroupQueryFinished(boolean res, String tips) {
        // The HUD shown in onCreate is dismissed whether or not the fetch succeeded. On failure
        // the views are never built; the returned tips are shown in a toast and the load-failure
        // view is made visible.
        SDProgressHUD.dismiss(this);

        if (res) {
            initViews();
        } else {
            Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
            viewLoadFail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Feeds the group's media to ItemListAdapter, ItemCountOneCell per row. It reads mediaGroup
     * each time, so calling notifyDataSetChanged after an edit shows the group's current contents.
     */
    protected class ListViewAdapter extends ItemListAdapter {
        public ListViewAdapter(int itemCountOneCell, int itemSpace, int paddingLeft, int paddingRight, int cellWidth, Context context) {
            super(itemCountOneCell, itemSpace, paddingLeft, paddingRight, cellWidth, context);
        }

        @Override
        public int getItemCount() {
            return mediaGroup.mediaCount();
        }

        @Override
        public Object getItemData(int index) {
            return mediaGroup.mediaAt(index);
        }

        @Override
        public View getItemView() {
            ItemMediaForSelect mediaView = new ItemMediaForSelect(getContext());
            return mediaView;
        }

        @Override
        public void setItemViewData(View v, Object itemData, int itemIndex) {
            ItemMediaForSelect photoView = (ItemMediaForSelect) v;
            photoView.setMedia(mediaGroup, (IMedia) itemData, checkedMedias.contains(itemData));
        }
    }

    @Override
    public void onCancelDatePicker(SDDatePickerDlg dlg) {
        sdDatePickerDlg.dismiss();
    }

    /**
     * The picker's month goes straight into Calendar.set, which takes a zero-based month. Only
     * year, month and day are set, so the hour, minute and second stay at the current time of day.
     */
    @Override
    public void onDatePicked(SDDatePickerDlg dlg) {
        int year = sdDatePickerDlg.getYear();
        int month = sdDatePickerDlg.getMonth();
        int day = sdDatePickerDlg.getDay();
        Calendar c = Calendar.getInstance();

        c.set(year, month, day);
        long time = c.getTimeInMillis();

        List<IMedia> selectedMedias = getSelectedMedias();
        // All selected photos get the same timestamp.
        mediaGroup.getEditor().modifyMediasTime(selectedMedias, time);
        listViewAdapter.notifyDataSetChanged();
        checkedMedias.clear();
        Toast.makeText(this, "修改照片时间成功", Toast.LENGTH_LONG).show();
        changeButtonUnEditable();
        selectedPhotoCount.setText("请选择照片");

        // If the group has no media left after the change, the screen closes.
        if (mediaGroup.mediaCount() == 0) {
            finish();
        }
    }
}
