/*
 * Edits one group of images or videos handed over in the launch intent. The user ticks cells in
 * the grid, then uses the bottom actions to change the date of the ticked items, move or copy them
 * to another baby, or delete them; for images, the finish button also saves a changed group title.
 * selectedFlags runs parallel to imageList or videoList, index for index, and each path that
 * removes media removes the flag at the same index, walking from the end. Move and date-change
 * results post message 4 to the handler, delete results post message 5, and both end in
 * refreshSelectionState, which finishes the activity once no items remain.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.bean.resource.ImageInfo;
import cn.bridaren.shuidi.bean.resource.VideoInfo;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.mgr.media.loader.ImageLoader;
import cn.bridaren.shuidi.mgr.media.task.DateChangeTask;
import cn.bridaren.shuidi.mgr.media.task.GroupCreateTask;
import cn.bridaren.shuidi.mgr.media.task.GroupDeleteTask;
import cn.bridaren.shuidi.mgr.media.task.MediaCopyTask;
import cn.bridaren.shuidi.mgr.media.task.MediaDeleteTask;
import cn.bridaren.shuidi.mgr.member.Member;
import cn.bridaren.shuidi.ui.fragment.GrowingAlbumFragment;
import cn.bridaren.shuidi.util.DateUtil;
import cn.bridaren.shuidi.util.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ModifyMediaGroupActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, MediaCopyTask.CopyCallback, DateChangeTask.DateChangeCallback {
    /**
     * Static, so it is shared by every instance: the launch methods set it before startActivity,
     * and initData, the adapter and the actions read it later. The value 0 selects imageList, and
     * any other value selects videoList, so the value from the last launch call stays in effect
     * until another launch.
     */
    private static int mediaType = 1; //0 represents image, 1 represents video

    /**
     * Set by showDatePicker to the first item's create time. onDateSet compares the picked day
     * against it, and onDateChanged writes its time back when the change fails; it stays null
     * until the picker has been shown once.
     */
    private Calendar calendar;
    /**
     * Set true by refreshSelectionState and cleared by getView or by the handler.
     */
    private boolean skipNextBind;
    /**
     * Holds one flag per item in whichever media list is active, at the same index; initData fills
     * it with false, one entry per item.
     */
    private List<Boolean> selectedFlags = new ArrayList<>();
    /**
     * Tracks whether every flag is true; copySelectedTo and moveSelectedTo send the typed title
     * only when this is set.
     */
    private boolean allSelected;
    private ImageLoader thumbnailLoader;
    /**
     * Written just before a copy or move task starts, so onCopyFinished can tell which of the two
     * it is reporting on.
     */
    private boolean isMove;
    /**
     * Kept in a field so the row click handlers, which are created before it is built, can reach
     * it when clicked.
     */
    private com.zyyoona7.lib.a popupWindow;

    /**
     * Only one of these two lists is filled, the one chosen by mediaType; the other stays null.
     */
    private List<ImageInfo> imageList;
    private List<VideoInfo> videoList;

    @BindView(R.id.gridView)
    GridView gridView;
    @BindView(R.id.etTitle)
    EditText etTitle;
    @BindView(R.id.select_part)
    ImageView selectPart;
    @BindView(R.id.modifyTime)
    TextView modifyTime;
    @BindView(R.id.moveTo)
    TextView moveTo;
    @BindView(R.id.copyTo)
    TextView copyTo;
    @BindView(R.id.delete)
    TextView delete;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.edit)
    TextView edit;

    /**
     * Handles message 4 after a move or date change and message 5 once per finished delete task.
     * For message 5, the loading view is dismissed and the grid refreshed only when
     * finishedTaskCount reaches taskCount; for example, with two delete tasks, the first message
     * brings the count to 1 and does nothing, and the second brings it to 2 and refreshes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // An empty flag list means every item was removed. finish() does not return
                    // from this method, so the refresh below still runs.
                    if (selectedFlags.size() == 0) {
                        finish();
                    }
                    refreshSelectionState();
                    skipNextBind = false;
                    break;
                case 5:
                    finishedTaskCount++;
                    if (taskCount == finishedTaskCount) {
                        dismissLoading();                                        //dismiss waitingView
                        if (selectedFlags.size() == 0) {
                            finish();
                        }
                        refreshSelectionState();
                        skipNextBind = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both the count and the items come from the list chosen by mediaType, and the position
     * doubles as the item id.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return (mediaType == 0) ? imageList.size() : videoList.size();
        }

        @Override
        public Object getItem(int i) {
            return (mediaType == 0) ? imageList.get(i) : videoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.modify_media_group_grid_item, null);
                //find view
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.playIcon = (ImageView) convertView.findViewById(R.id.image2);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.select);
                //set size
                int length = ScreenUtils.getScreenWidth() - ScreenUtils.dipToPx(20.0F);
                convertView.setLayoutParams(new ViewGroup.LayoutParams(length / 3, length / 3));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //set checkbox
            if (selectedFlags.get(i)) {
                holder.selectIcon.setImageResource(R.mipmap.ic_select_selected);
            } else {
                holder.selectIcon.setImageResource(R.mipmap.ic_select_normal2);
            }

            boolean needLoadImage = true;
            // Only the first cell bound after refreshSelectionState skips its thumbnail load, unless
            // a removal cleared the flag first; the flag is cleared here, so every later bind loads again.
            if (skipNextBind) {
                skipNextBind = false;
                needLoadImage = false;
            }

            if (needLoadImage) {
                // For images the play icon is hidden; for videos it is shown with the play image.
                // The second int passed to load matches mediaType.
                if (mediaType == 0) {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    thumbnailLoader.load(true, holder.image, 0, imageList.get(i), 2);
                }
                if (mediaType == 1) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.playIcon.setImageResource(R.mipmap.ic_play_white);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    thumbnailLoader.load(true, holder.image, 1, videoList.get(i), 2);
                }
            }
            return convertView;
        }

        class ViewHolder {
            public ImageView image;
            public ImageView selectIcon;
            public ImageView playIcon;
        }
    };

    private int taskCount = 0;
    private int finishedTaskCount = 0;

    /**
     * mediaType must be stored before the activity starts, because initData reads it to decide how
     * to cast the "data" extra. The list is cast to Serializable, so a list type that does not
     * implement it throws ClassCastException here.
     */
    public static void launch(Activity activity, List<ImageInfo> imageList, int mediaType) {
        ModifyMediaGroupActivity.mediaType = mediaType;
        Intent launcher = new Intent(activity, ModifyMediaGroupActivity.class);
        launcher.putExtra("data", (Serializable) imageList);
        activity.startActivity(launcher);
    }

    /**
     * Same as launch, but always sets mediaType to 1.
     */
    public static void launchForVideos(Activity activity, List<VideoInfo> videoList) {
        mediaType = 1;
        Intent launcher = new Intent(activity, ModifyMediaGroupActivity.class);
        launcher.putExtra("data", (Serializable) videoList);
        activity.startActivity(launcher);
    }

    /**
     * A click flips the flag at the clicked position by removing it and inserting the opposite
     * value at the same index, so the list size and all other indices stay the same.
     */
    private void setupGrid() {
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedFlags.get(position)) {
                    selectedFlags.remove(position);
                    selectedFlags.add(position, false);
                } else {
                    selectedFlags.remove(position);
                    selectedFlags.add(position, true);
                }
                refreshSelectionState();
            }
        });
    }

    /**
     * Called after every selection change and after media is removed: it recomputes allSelected
     * and the header icon, redraws the grid and updates the action buttons.
     */
    private void refreshSelectionState() {
        if (isAllSelected()) {
            allSelected = true;
            selectPart.setImageResource(R.mipmap.ic_select_selected);
        } else {
            allSelected = false;
            selectPart.setImageResource(R.mipmap.ic_select_normal);
        }
        //modify buttons state
        skipNextBind = true;
        adapter.notifyDataSetChanged();
        updateActionButtons();
    }

    /**
     * The four actions are enabled, with dark text, when at least one flag is true, and disabled,
     * with gray text, otherwise.
     */
    private void updateActionButtons() {
        if (selectedFlags.contains(true)) {
            modifyTime.setEnabled(true);
            moveTo.setEnabled(true);
            copyTo.setEnabled(true);
            delete.setEnabled(true);
            modifyTime.setTextColor(ShuiDi.getInstance().getResources().getColor(R.color.fontLightBlack));
            moveTo.setTextColor(ShuiDi.getInstance().getResources().getColor(R.color.fontLightBlack));
            copyTo.setTextColor(ShuiDi.getInstance().getResources().getColor(R.color.fontLightBlack));
            delete.setTextColor(ShuiDi.getInstance().getResources().getColor(R.color.fontLightBlack));
        } else {
            modifyTime.setEnabled(false);
            moveTo.setEnabled(false);
            copyTo.setEnabled(false);
            delete.setEnabled(false);
            modifyTime.setTextColor(ShuiDi.getInstance().getResources().getColor(R.color.fontDarkGray));
            moveTo.setTextColor(ShuiDi.getInstance().getResources().getColor(R.color.fontDarkGray));
            copyTo.setTextColor(ShuiDi.getInstance().getResources().getColor(R.color.fontDarkGray));
            delete.setTextColor(ShuiDi.getInstance().getResources().getColor(R.color.fontDarkGray));
        }
        // Move and copy need another baby as target, so they are hidden when the account has at
        // most one baby; nothing here sets them visible again.
        if (ShuiDi.getManager().getAccountManager().getAccount().getBabies().size() <= 1) {
            moveTo.setVisibility(View.GONE);
            copyTo.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connects the @BindView fields and the @OnClick handler to this activity's views.
        ButterKnife.bind(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_media_group;
    }

    /**
     * Reads the first item of the active list, so it needs that list to be non-empty.
     */
    @Override
    protected void initViews() {
        title.setText("编辑");
        edit.setText("完成");
        edit.setTextColor(ShuiDi.getInstance().getResources().getColor(R.color.shuidiRed));
        //set title
        if (mediaType == 1) {
            //video
            etTitle.setVisibility(View.GONE);
        } else {
            //image
            etTitle.setVisibility(View.VISIBLE);
            // When the store has no title for the group, the field is left as the layout supplies
            // it.
            String serverTitle = ShuiDi.getManager().getRelationshipStore().getGroupTitle(imageList.get(0).getGroupServerId());
            if (serverTitle != null) {
                etTitle.setText(serverTitle);
            }
        }
        //set time
        long groupTime = ShuiDi.getManager().getRelationshipStore().getGroupTime(
                (mediaType == 0) ? imageList.get(0).getGroupServerId() : videoList.get(0).getPicGroupId());
        // A group time of 0 from the store falls back to the first item's create time; if that is
        // also 0, the "time unknown" text is shown.
        if (groupTime == 0) {
            groupTime = (mediaType == 0) ? imageList.get(0).getCreateTime() : videoList.get(0).getCreateTime();
        }
        if (groupTime == 0) {
            time.setText("时间未知");
        } else {
            String timeStr = DateUtil.formatDate(groupTime, "yyyy-MM-dd");
            // formatDate may return null, which also shows the "time unknown" text.
            time.setText((timeStr == null) ? "时间未知" : timeStr);
        }
        bindTitleFocus();
        setupGrid();
        updateActionButtons();
    }

    @Override
    protected void initData() {
        //disable soft keyboard until moving focus to editTitle
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The loader must exist before the grid binds any cell, since getView calls it.
        thumbnailLoader = new ImageLoader(getContext());
        Intent launchIntent = getIntent();
        if (mediaType == 0) {
            // A missing extra is treated as an empty list, and an empty list finishes the
            // activity. Otherwise one false flag is added per item; the countdown loop only sets
            // how many are added.
            imageList = (List<ImageInfo>) launchIntent.getSerializableExtra("data");
            if (imageList == null) {
                imageList = new ArrayList<>();
            }
            if (imageList.size() == 0) {
                finish();
            } else {
                selectedFlags.clear();
                for (int i = imageList.size(); i > 0; i--) {
                    selectedFlags.add(false);
                }
            }
        } else {
            videoList = (List<VideoInfo>) launchIntent.getSerializableExtra("data");
            if (videoList == null) {
                videoList = new ArrayList<>();
            }
            if (videoList.size() == 0) {
                finish();
            } else {
                selectedFlags.clear();
                for (int i = videoList.size(); i > 0; i--) {
                    selectedFlags.add(false);
                }
            }
        }
    }

    @Override
    public boolean useImmersiveMode() {
        return true;
    }

    @Override
    public void onCopyFinished(boolean success, String errMsg) {
        if (!isMove) {
            //copy
            if (success) {
                showToast("复制成功，你可以切换宝宝查看！");
            } else {
                showToast("复制失败！ " + errMsg);
            }
        } else {
            //move
            if (success) {
                for (int i = selectedFlags.size() - 1; i >= 0; i--) {
                    if (selectedFlags.get(i)) {
                        if (mediaType == 0) {
                            imageList.remove(i);
                            selectedFlags.remove(i);
                        } else {
                            videoList.remove(i);
                            selectedFlags.remove(i);
                        }
                    }
                }
                // Marks the album fragment for reload after media has moved out of this group.
                GrowingAlbumFragment.setNeedRefresh(true);
                handler.sendEmptyMessage(4);
            } else {
                showToast("移动失败！ " + errMsg);
            }
        }
        dismissLoading();
    }

    @Override
    public void onDateChanged(boolean success, String errMsg) {
        ShuiDi.getManager().getRelationshipStore().commit();
        if (success) {
            // On success, the re-dated items are removed from this screen from the end backwards,
            // with their flags, as in onCopyFinished.
            for (int i = selectedFlags.size() - 1; i >= 0; i--) {
                if (selectedFlags.get(i)) {
                    if (mediaType == 0) {
                        imageList.remove(i);
                        selectedFlags.remove(i);
                    } else {
                        videoList.remove(i);
                        selectedFlags.remove(i);
                    }
                }
            }
            GrowingAlbumFragment.setNeedRefresh(true);
            //now that we are finished, update UI
            handler.sendEmptyMessage(4);
        } else {
            showToast(errMsg);
            //restore createTime of failed mission
            for (int i = 0; i < selectedFlags.size(); i++) {
                if (selectedFlags.get(i)) {
                    ShuiDi.getManager().getRelationshipStore().restoreCreateTime(
                            (mediaType == 0) ? imageList.get(i).getServerId() : videoList.get(i).getServerId(),
                            calendar.getTimeInMillis());
                }
            }
        }
        dismissLoading();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(year, month, day);
        //check if the selected date is the same day as the original one
        if (!DateUtil.isSameDay(calendar.getTimeInMillis(), selectedDate.getTimeInMillis())) {
            //the selected date is different from origin
            showLoading(false, "提交中...");
            for (int i = 0; i < selectedFlags.size(); i++) {
                if (selectedFlags.get(i)) {
                    // The new time is written to the store for each selected item before the task
                    // starts; onDateChanged commits it, or restores it on failure.
                    ShuiDi.getManager().getRelationshipStore().setCreateTime(
                            (mediaType == 0) ? imageList.get(i).getServerId() : videoList.get(i).getServerId(),
                            selectedDate.getTimeInMillis()
                    );
                }
            }
            new DateChangeTask(this).execute();
        }
    }

    @Override
    public void setListeners() {
    }

    /**
     * Returns true for an empty list too. It sets allSelected only on the true path, and
     * refreshSelectionState sets the field in both cases.
     */
    private boolean isAllSelected() {
        for (boolean flag : selectedFlags) {
            if (!flag) {
                return false;
            }
        }
        allSelected = true;
        return true;
    }

    /**
     * Selected items whose group info has more than one entry go into the group id lists, and the
     * rest go into the single lists. Up to two tasks then start, one per kind, and taskCount
     * counts them; each callback posts message 5 on success and on failure, so the handler's count
     * always matches.
     */
    private void showDeleteConfirm() {
        new AlertDialog.Builder(getContext())
                .setTitle("确定要删除吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ArrayList<ImageInfo> singleImages = new ArrayList<>();
                        ArrayList<Long> groupImages = new ArrayList<>();
                        ArrayList<VideoInfo> singleVideos = new ArrayList<>();
                        ArrayList<Long> groupVideos = new ArrayList<>();

                        if (mediaType == 0) {
                            for (int i = 0; i < imageList.size(); i++) {
                                if (selectedFlags.get(i)) {
                                    ImageInfo info = imageList.get(i);
                                    if (info.getGroupInfo().size() > 1) {
                                        //this image is in a group
                                        groupImages.add(info.getServerId());
                                    } else {
                                        //this image is single
                                        singleImages.add(info);
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < videoList.size(); i++) {
                                if (selectedFlags.get(i)) {
                                    VideoInfo info = videoList.get(i);
                                    if (info.getGroupInfo().size() > 1) {
                                        //this video is in a group
                                        groupVideos.add(info.getServerId());
                                    } else {
                                        //this video is single
                                        singleVideos.add(info);
                                    }
                                }
                            }
                        }

                        //this will show the loadingView
                        if (groupImages.size() > 0 || groupVideos.size() > 0 || singleImages.size() > 0 || singleVideos.size() > 0) {
                            showLoading(false, "正在删除...");
                        }

                        // The counters are reset on every confirmation so that results from an
                        // earlier delete cannot be counted.
                        taskCount = 0;
                        finishedTaskCount = 0;

                        if (groupImages.size() > 0 || groupVideos.size() > 0) {
                            //their is images in group
                            taskCount++;
                            // The group being deleted from is taken from the first item in the
                            // list.
                            new GroupDeleteTask().delete(
                                    (mediaType == 0) ? imageList.get(0).getGroupServerId() : videoList.get(0).getPicGroupId(),
                                    mediaType == 0 ? groupImages : groupVideos,
                                    new GroupDeleteTask.GroupDeleteCallback() {
                                        @Override
                                        public void onGroupDeleted(boolean success, String errMsg) {
                                            if (success) {
                                                ShuiDi.getManager().getRelationshipStore().removeGroupMedia(
                                                        GrowingAlbumFragment.currentBabyId,
                                                        (mediaType == 0) ? imageList.get(0).getGroupServerId() : videoList.get(0).getPicGroupId(),
                                                        mediaType == 0 ? groupImages : groupVideos
                                                );
                                                // Removes only the selected items in a group,
                                                // matching the split above; selected single items
                                                // are left for the single-delete callback.
                                                for (int i = selectedFlags.size() - 1; i >= 0; i--) {
                                                    if (selectedFlags.get(i)) {
                                                        if (mediaType == 0) {
                                                            if (imageList.get(i).getGroupInfo().size() > 1) {
                                                                //remove a group map
                                                                imageList.remove(i);
                                                                selectedFlags.remove(i);
                                                            }
                                                        } else {
                                                            if (videoList.get(i).getGroupInfo().size() > 1) {
                                                                //remove a group map
                                                                videoList.remove(i);
                                                                selectedFlags.remove(i);
                                                            }
                                                        }
                                                    }
                                                }
                                                GrowingAlbumFragment.setNeedRefresh(true);
                                                handler.sendEmptyMessage(5);
                                            } else {
                                                showToast(errMsg);
                                                handler.sendEmptyMessage(5);
                                            }
                                        }
                                    });
                        }

                        if (singleImages.size() > 0 || singleVideos.size() > 0) {
                            //their is some single image to delete
                            taskCount++;
                            MediaDeleteTask task = new MediaDeleteTask();

                            if (mediaType == 0) {
                                task.delete(singleImages, new MediaDeleteTask.DeleteCallback() {
                                    @Override
                                    public void onDeleted(boolean success, String errMsg) {
                                        if (success) {
                                            ShuiDi.getManager().getRelationshipStore().removeImages(singleImages);
                                            // Removes only the selected items with at most one
                                            // group info entry, the same ones that were placed in
                                            // singleImages.
                                            for (int i = selectedFlags.size() - 1; i >= 0; i--) {
                                                if (selectedFlags.get(i)) {
                                                    if (mediaType == 0) {
                                                        if (imageList.get(i).getGroupInfo().size() <= 1) {
                                                            imageList.remove(i);
                                                            selectedFlags.remove(i);
                                                        }
                                                    } else {
                                                        if (videoList.get(i).getGroupInfo().size() <= 1) {
                                                            videoList.remove(i);
                                                            selectedFlags.remove(i);
                                                        }
                                                    }
                                                }
                                            }
                                            GrowingAlbumFragment.setNeedRefresh(true);
                                            handler.sendEmptyMessage(5);
                                        } else {
                                            handler.sendEmptyMessage(5);
                                            showToast(errMsg);
                                        }
                                    }
                                });
                            } else {
                                task.deleteVideos(singleVideos, new MediaDeleteTask.DeleteCallback() {
                                    @Override
                                    public void onDeleted(boolean success, String errMsg) {
                                        if (success) {
                                            ShuiDi.getManager().getRelationshipStore().removeVideos(singleVideos);
                                            // Mirrors the image callback above for single videos,
                                            // removing only the selected entries with at most one
                                            // group info entry.
                                            for (int i = selectedFlags.size() - 1; i >= 0; i--) {
                                                if (selectedFlags.get(i)) {
                                                    if (mediaType == 0) {
                                                        if (imageList.get(i).getGroupInfo().size() <= 1) {
                                                            imageList.remove(i);
                                                            selectedFlags.remove(i);
                                                        }
                                                    } else {
                                                        if (videoList.get(i).getGroupInfo().size() <= 1) {
                                                            videoList.remove(i);
                                                            selectedFlags.remove(i);
                                                        }
                                                    }
                                                }
                                            }
                                            GrowingAlbumFragment.setNeedRefresh(true);
                                            handler.sendEmptyMessage(5);
                                        } else {
                                            handler.sendEmptyMessage(5);
                                            showToast(errMsg);
                                        }
                                    }
                                });
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void showDatePicker() {
        // The picker opens on the first item's create time, not on the group time shown in the
        // header, and calendar keeps that time for onDateSet.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis((mediaType == 0) ? imageList.get(0).getCreateTime() : videoList.get(0).getCreateTime());
        new DatePickerDialog(getContext(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void copySelectedTo(long dstGroupId) {
        // The source group is the first item's group. Selected server ids are collected in list
        // order, and a title is sent only when every item is selected and the field is not empty.
        long srcGroupId = (mediaType == 0) ? imageList.get(0).getGroupServerId() : videoList.get(0).getPicGroupId();
        ArrayList<Long> selectedIds = new ArrayList<>();
        for (int i = 0; i < selectedFlags.size(); i++) {
            if (selectedFlags.get(i)) {
                selectedIds.add((mediaType == 0) ? imageList.get(i).getServerId() : videoList.get(i).getServerId());
            }
        }
        String title = null;
        if (allSelected) {
            title = etTitle.getText().toString();
            if (title.length() == 0) {
                title = null;
            }
        }
        showLoading(false, "正在复制...");
        // isMove is set before the task starts so that onCopyFinished handles the result as a
        // copy.
        isMove = false;
        new MediaCopyTask().copy(false, srcGroupId, title, null, dstGroupId, selectedIds, this);
    }

    private void moveSelectedTo(long dstGroupId) {
        long srcGroupId = (mediaType == 0) ? imageList.get(0).getGroupServerId() : videoList.get(0).getPicGroupId();
        ArrayList<Long> selectedIds = new ArrayList<>();
        for (int i = 0; i < selectedFlags.size(); i++) {
            if (selectedFlags.get(i)) {
                selectedIds.add((mediaType == 0) ? imageList.get(i).getServerId() : videoList.get(i).getServerId());
            }
        }

        String title = null;
        if (allSelected) {
            title = etTitle.getText().toString();
            if (title.length() == 0) {
                title = null;
            }
        }
        showLoading(false, "正在移动...");
        // Same as copySelectedTo, except the task is told to move, and isMove set to true makes
        // onCopyFinished remove the moved items.
        isMove = true;
        new MediaCopyTask().copy(true, srcGroupId, title, null, dstGroupId, selectedIds, this);
    }

    private void saveGroupTitle(String title) {
        showLoading(false, "正在提交...");
        long groupServerId;
        if (mediaType == 0) {
            groupServerId = imageList.get(0).getGroupServerId();
        } else {
            groupServerId = videoList.get(0).getPicGroupId();
        }
        // The stored group time is used if it is positive; otherwise the first item's create time
        // is used. The existing group id goes to the task along with the new title.
        long groupTime = ShuiDi.getManager().getRelationshipStore().getGroupTime(groupServerId);
        GroupCreateTask task = new GroupCreateTask();
        long babyId = GrowingAlbumFragment.currentBabyId;
        long accountId = ShuiDi.getManager().getAccountManager().getAccount().getId();
        if (groupTime <= 0L) {
            groupTime = (mediaType == 0) ? imageList.get(0).getCreateTime() : videoList.get(0).getCreateTime();
        }
        task.create(babyId, accountId,
                title, null, groupTime, groupServerId, new GroupCreateTask.CreateCallback() {
                    @Override
                    public void onCreated(boolean success, String errMsg) {
                        // On failure the screen stays open with the edited text; on success the
                        // album is marked for reload and the activity finishes.
                        if (!success) {
                            showToast("提交失败");
                        } else {
                            GrowingAlbumFragment.setNeedRefresh(true);
                            finish();
                        }
                        dismissLoading();
                    }
                });
    }

    /**
     * Lists every baby except the current one as a target. All but the last get generated rows,
     * and the last uses the layout's fixed baby row. For example, with babies A (current), B, C
     * and D, the others are [B, C, D]: B and C are added at child indices 1 and 2, the loop stops
     * at D, and D goes on the fixed row.
     */
    private void showTargetPopup(final boolean move) {
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_media_group_edite_popup, null);
        final ArrayList<Member> babies = ShuiDi.getManager().getAccountManager().getAccount().getBabies();
        final ArrayList<Member> otherBabies = new ArrayList<>();
        // With exactly one baby there is no target, so no popup is shown.
        if (babies.size() == 1) {
            return;
        }
        for (Member member : babies) {
            if (member.getId() != GrowingAlbumFragment.currentBabyId) {
                otherBabies.add(member);
            }
        }
        // With a single other baby, the loop is skipped and only the fixed row is used.
        if (otherBabies.size() > 1) {
            for (int i = 0; i < otherBabies.size(); i++) {
                if (i == otherBabies.size() - 1) {
                    break;
                }
                final Member target = otherBabies.get(i);
                TextView text = new TextView(getContext());
                text.setTextColor(ShuiDi.getInstance().getResources().getColor(R.color.fontLightBlack));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 1, 0, 0);
                text.setLayoutParams(params);
                text.setGravity(Gravity.CENTER);
                text.setPadding(ScreenUtils.dipToPx(10.0F), ScreenUtils.dipToPx(10.0F), ScreenUtils.dipToPx(10.0F), ScreenUtils.dipToPx(10.0F));
                text.setTextSize(14.0F);
                text.setText(target.getName());
                text.setBackgroundResource(R.drawable.change_photo_dialog_mid_selector);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (move) {
                            moveSelectedTo(target.getId());
                        } else {
                            copySelectedTo(target.getId());
                        }
                        popupWindow.e();
                    }
                });
                // Inserting at i + 1 keeps the layout's first child ahead of the generated rows,
                // and keeps the rows in list order.
                root.addView(text, i + 1);
            }
        }

        TextView baby = (TextView) root.findViewById(R.id.baby);
        baby.setText(otherBabies.get(otherBabies.size() - 1).getName());
        baby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (move) {
                    moveSelectedTo(otherBabies.get(otherBabies.size() - 1).getId());
                } else {
                    copySelectedTo(otherBabies.get(otherBabies.size() - 1).getId());
                }
                popupWindow.e();
            }
        });

        popupWindow = new com.zyyoona7.lib.a(this)
                .b(root)
                .c(R.style.editePopAnim)
                .a(true)
                .b(true)
                .a(0.5f)
                .d(Color.BLACK)
                .a(rootView)
                .b(ScreenUtils.getScreenWidth())
                .a();
        popupWindow.e(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.e();
            }
        });
        TextView popupTitle = (TextView) popupWindow.e(R.id.title);
        // The same popup serves both actions; only the title text and the method called on a row
        // click differ.
        popupTitle.setText(move ? "移动到" : "复制到");
        popupWindow.a(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @OnClick({R.id.back, R.id.edit, R.id.modifyTime, R.id.moveTo, R.id.copyTo, R.id.delete, R.id.select_part})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit:
                //save the name if it has been changed
                if (mediaType == 1) {
                    finish();
                } else {
                    // The trimmed input is compared with the stored title. For example, stored "A"
                    // and typed "A " trim to equal, so the screen just closes; if there is no
                    // stored title, an empty input also just closes, and any other input is saved.
                    String newName = etTitle.getText().toString().trim();
                    String oringinName = ShuiDi.getManager().getRelationshipStore().getGroupTitle(imageList.get(0).getGroupServerId());
                    if (oringinName != null) {
                        //oringin name exist
                        if (oringinName.equals(newName)) {
                            //name not changed
                            finish();
                        } else {
                            //name has been changed
                            saveGroupTitle(newName);
                        }
                    } else {
                        //name not exist
                        if (newName.equals("")) {
                            //newName if empty
                            finish();
                        } else {
                            //save new name
                            saveGroupTitle(newName);
                        }
                    }
                }
                break;
            case R.id.modifyTime:
                showDatePicker();
                break;
            case R.id.moveTo:
                showTargetPopup(true);
                break;
            case R.id.copyTo:
                showTargetPopup(false);
                break;
            case R.id.delete:
                showDeleteConfirm();
                break;
            case R.id.select_part:
                // Toggles between all selected and none selected. refreshSelectionState runs
                // before the icon is set, so the icon set here is the one that stays.
                if (allSelected) {
                    allSelected = false;
                    deselectAll();
                    refreshSelectionState();
                    selectPart.setImageResource(R.mipmap.ic_select_normal);
                } else {
                    allSelected = true;
                    selectAll();
                    refreshSelectionState();
                    selectPart.setImageResource(R.mipmap.ic_select_selected);
                }
                break;
        }
    }


    /**
     * Replaces each flag in place; the size never changes, so the loop bound stays fixed.
     */
    public void selectAll() {
        for (int i = 0; i < selectedFlags.size(); i++) {
            selectedFlags.remove(i);
            selectedFlags.add(i, true);
        }
    }

    /**
     * The same in-place replacement as selectAll, writing false.
     */
    public void deselectAll() {
        for (int i = 0; i < selectedFlags.size(); i++) {
            selectedFlags.remove(i);
            selectedFlags.add(i, false);
        }
    }


    private void bindTitleFocus() {
        // When the title field gains focus, the cursor moves to the end of the text instead of
        // staying where the touch placed it.
        etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    //move cursor to the end of text
                    etTitle.setSelection(etTitle.getText().length());
                }
            }
        });
    }
}
