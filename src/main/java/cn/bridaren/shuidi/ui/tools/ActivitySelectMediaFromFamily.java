/*
 * Sectioned photo grid for picking media from a family's groups, with the chosen list returned
 * through the static selectedMedias. open loads the groups and the pick limit into static fields,
 * and onCreate moves them into instance fields and clears the statics, so each launch must go
 * through open. Each tap toggles a cell and updates a per-group selection set and a running count.
 * Submitting merges the sets, sorts them by taken time, and downloads each missing full image one
 * at a time through the download listener. Only then does it publish the list and set RESULT_OK.
 * MediaGridAdapter renders one section per group, with a GroupHeaderView showing the group's date
 * and child name.
 */
package cn.bridaren.shuidi.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.ViewCache;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.SectionedItemListAdapter;
import cn.cydevex.ui.widget.list.OnItemClickedListener;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivitySelectMediaFromFamily extends ActivityClearDrawables implements View.OnClickListener, IFile.FileDownloadListener, OnItemClickedListener {
    /**
     * The result is passed back through this static field rather than the result Intent; it is
     * assigned only in returnSelection, right before RESULT_OK.
     */
    public static ArrayList<IMedia> selectedMedias = null;


    /**
     * Hand-off slots written by open and reset in onCreate, so a launch that skips open sees null
     * groups and closes with an error toast.
     */
    protected static List<MediaGroup> mediaGroups = null;
    protected static int preselectLimit = 0;

    /**
     * A pickLimit of 0 means no limit; showBottomBar travels in the Intent extra and defaults to
     * true when it is absent.
     */
    public static void open(Activity activity, long familyId, int pickLimit, int requestCode, boolean showBottomBar) {
        preselectLimit = pickLimit;
        mediaGroups = ShuiDi.controller().getIMediaManager(familyId).getMediaGroupManager().allGroups();
        Intent i = new Intent(activity, ActivitySelectMediaFromFamily.class);
        i.putExtra("show_bottom_bar", showBottomBar);
        activity.startActivityForResult(i, requestCode);
    }

    protected List<MediaGroup> groups;
    /**
     * Keyed by group so each cell can look up its own checked state when it is bound; sets keep a
     * media item from being counted twice.
     */
    protected HashMap<MediaGroup, HashSet<IMedia>> selectedByGroup;
    protected LinearLayout photoContentLayout;
    protected ListView listView;
    protected LinearLayout okLayout;
    protected NavigationBar navBar;

    private MediaGridAdapter adapter;
    /**
     * 0 means unlimited; pickedCount is kept in step with the total size of all sets in
     * selectedByGroup.
     */
    private int pickLimit = 0;
    private int pickedCount = 0;
    private boolean showBottomBar = true;

    private void bindViews() {
        photoContentLayout = (LinearLayout) findViewById(R.id.photoContentLL);
        listView = (ListView) findViewById(R.id.list);
        okLayout = (LinearLayout) findViewById(R.id.okLL);
        navBar = (NavigationBar) findViewById(R.id.navBar);
    }

    private void setupViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取屏幕大小

        int screenWidth = dm.widthPixels;
        int lrSpace = getResources().getDimensionPixelSize(R.dimen.common_item_list_space_3_items);
        int gridSpace = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
        // Four columns whose cell size the adapter derives from the screen width and the two
        // spacing dimensions.
        adapter = new MediaGridAdapter(4, lrSpace, gridSpace, screenWidth, this);
        listView.setAdapter(adapter);
        adapter.setOnItemClickedListener(this);

        if (pickLimit == 0) {
            navBar.setTitle(getString(R.string.select_photo));
        } else {
            updateTitle();
        }
        navBar.setRightBn(0, getString(R.string.submit));

        // Without the bottom bar, the nav bar gets a back button, and the bottom margin that
        // reserved space for okLayout is removed so the list fills that space.
        if (!showBottomBar) {
            navBar.setLeftBn(R.mipmap.ic_back, "");
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) photoContentLayout.getLayoutParams();
            params.bottomMargin = 0;
            photoContentLayout.setLayoutParams(params);
            okLayout.setVisibility(View.GONE);
        }
    }

    private void setupClickListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
    }

    /**
     * For example, with a limit of 9 and 3 picked the title reads select_photo + "(3/9)"; with no
     * limit and 2 picked it reads already_selected_photo + "(2)".
     */
    private void updateTitle() {
        if (pickLimit == 0) {
            if (pickedCount == 0) {
                navBar.setTitle(getString(R.string.select_photo));
            } else {
                navBar.setTitle(getString(R.string.already_selected_photo) + "(" + pickedCount + ")");
            }
        } else {
            navBar.setTitle(getString(R.string.select_photo) + "(" + pickedCount + "/" + pickLimit + ")");
        }
    }

    /**
     * return false 时隐藏选中标记
     */
    protected boolean isCheckable() {
        return true;
    }

    // 本地路径以及就绪的图片，从小到大排序
    protected ArrayList<IMedia> selectedItems;

    /**
     * Only the item held in downloadingItem registers this listener. Clearing that field before
     * calling downloadNextPending lets the next scan pick the next item that still has no path. On
     * failure the HUD is dismissed and nothing is returned, so submitting again restarts from the
     * first missing image.
     */
    @Override
    public void onFileDownloadFinish(IFile.FileType file, boolean success) {
        downloadingItem.image().unregisterDownloadListener(this);
        downloadingItem = null;
        if (success) {
            downloadNextPending();
        } else {
            SDProgressHUD.dismiss(this);
            Toast.makeText(this, R.string.fail_download_photo, Toast.LENGTH_LONG).show();
        }
    }

    protected void returnSelection(ArrayList<IMedia> list) {
        // An empty selection only shows a toast and keeps the picker open.
        if (list.isEmpty()) {
            Toast.makeText(this, R.string.select_one_photo, Toast.LENGTH_SHORT).show();
        } else {
            selectedMedias = list;
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * HashMap iteration gives no fixed order across groups, so the merged list is sorted by
     * takenTimeMillis in ascending order before anything is downloaded or returned.
     */
    public void confirmSelection() {
        selectedItems = new ArrayList<>();
        for (HashSet<IMedia> items : selectedByGroup.values()) {
            selectedItems.addAll(items);
        }
        Collections.sort(selectedItems, new Comparator<IMedia>() {
            @Override
            public int compare(IMedia left, IMedia right) {
                // Equal keys compare as 0 and keep their merged order.
                return left.takenTimeMillis() < right.takenTimeMillis() ? -1 : (left.takenTimeMillis() == right.takenTimeMillis() ? 0 : 1);
            }
        });
        downloadNextPending();
    }

    /**
     * Non-null while a download is in flight, which makes further calls to downloadNextPending do
     * nothing until onFileDownloadFinish clears it.
     */
    private IMedia downloadingItem = null;

    /**
     * Each call rescans from the start and skips items that already have a local path. ix counts
     * the items before the first missing one, so with 5 items of which the first 2 are local the
     * HUD shows 2/5.
     */
    protected void downloadNextPending() {
        if (downloadingItem == null) {
            int ix = 0;
            for (IMedia item : selectedItems) {
                if (item.image().path() == null) {
                    SDProgressHUD.showProgressHUB(this, "下载中：" + ix + "/" + selectedItems.size());
                    downloadingItem = item;
                    item.image().registerDownloadListener(this);
                    // 咨询原图
                    item.image().download();
                    break;
                }
                ++ix;
            }
            // The scan found no item without a path, so every image is local and the list can be
            // returned.
            if (downloadingItem == null) {
                SDProgressHUD.dismiss(this);
                returnSelection(selectedItems);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.bnNavbarRight:
                confirmSelection();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Take the statics left by open and reset them right away, so a recreated or directly
        // started instance finds null and closes.
        groups = mediaGroups;
        mediaGroups = null;
        pickLimit = preselectLimit;
        preselectLimit = 0;
        showBottomBar = getIntent().getBooleanExtra("show_bottom_bar", true);
        if (groups == null) {
            Toast.makeText(this, R.string.can_not_select_photo_by_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The selection map starts empty for each new instance, so nothing is preselected.
        selectedByGroup = new HashMap<>();
        setContentView(R.layout.activity_basic_list);

        bindViews();
        setupViews();
        setupClickListeners();
    }

    @Override
    public void onItemClicked(View view) {
        // Item views are always ItemMediaForSelect because getItemView only makes that type.
        ItemMediaForSelect receiver = (ItemMediaForSelect) view;
        MediaGroup group = receiver.group;
        IMedia media = receiver.media;
        // The group's set is created on the first tap in that group.
        HashSet<IMedia> selected = selectedByGroup.get(group);
        if (selected == null) {
            selected = new HashSet<>();
            selectedByGroup.put(group, selected);
        }

        // Unchecking is always allowed, whatever the limit.
        if (receiver.isChecked() == true) {
            --pickedCount;
            receiver.toggle();
            selected.remove(media);

        } else if (pickLimit == 0 || pickedCount != pickLimit) {
            // Checking is allowed when there is no limit or the count is still below it; at the
            // limit the tap falls through to the toast.
            ++pickedCount;
            receiver.toggle();
            selected.add(media);
        } else {
            // Returns before updateTitle, since the count did not change.
            Toast.makeText(this, getString(R.string.hint_photo_selected_more, pickLimit), Toast.LENGTH_SHORT).show();
            return;
        }
        updateTitle();
    }

    /**
     * Section header: a one-pixel divider above a title line, with the divider hidden for the
     * first section.
     */
    private class GroupHeaderView extends LinearLayout {
        private TextView titleText;
        private View divider;

        public GroupHeaderView(Context context) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_VERTICAL);

            divider = new View(context);
            divider.setBackgroundColor(getResources().getColor(R.color.common_divider_color));
            LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.select_media_shuidi_divider_top);
            addView(divider, params);

            titleText = new TextView(context);

            int topMargin = (int) getResources().getDimension(R.dimen.groupheaderview_textview_margintop);
            int leftMagin = (int) getResources().getDimension(R.dimen.groupheaderview_textview_marginleft);

            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_header_height));
            params.topMargin = topMargin;
            params.leftMargin = leftMagin;
            addView(titleText, params);

            titleText.setTextColor(Color.BLACK);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.list_group_title_text_size));
        }

        public void setDividerVisible(boolean visible) {
            if (visible) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The adapter reads groups and selectedByGroup from the outer activity on every call, so
     * counts and checked states follow the current selection.
     */
    private class MediaGridAdapter extends SectionedItemListAdapter {
        MediaGridAdapter(int columns, int spaceBetweenItems, int space, int screenSize, Context context) {
            super(columns, spaceBetweenItems, space, screenSize, context);
        }

        @Override
        protected int getSectionCount() {
            return groups.size();
        }

        @Override
        protected int getSectionItemCount(int section) {
            return groups.get(section).mediaCount();
        }

        @Override
        protected View getItemView() {
            // Cells come from ViewCache when one is available, otherwise a new one is built;
            // either way they are rebound in updateItemViewData.
            View r = ViewCache.dequeView(ItemMediaForSelect.class, this.context);
            if (r == null) {
                r = new ItemMediaForSelect(this.context);
            }
            return r;
        }

        @Override
        protected FrameLayout getSectionHeaderView(int section, FrameLayout header) {
            GroupHeaderView groupHeaderView;
            // The header frame is reused: on first use it gets a GroupHeaderView as its only
            // child, and later calls take child 0 and update it.
            if (header.getChildCount() == 0) {
                groupHeaderView = new GroupHeaderView(this.context);
                header.addView(groupHeaderView);
            } else {
                groupHeaderView = (GroupHeaderView) header.getChildAt(0);
            }

            MediaGroup group = groups.get(section);
            // The date pattern comes from a string resource and is applied to the group's time
            // value.
            String date = android.text.format.DateFormat.format(getString(R.string.yyyy_MM_dd), group.info().time).toString();
            String userName = group.info().childInfo.name();
            groupHeaderView.titleText.setText(date + "\t" + userName);
            groupHeaderView.titleText.setTextColor(getResources().getColor(R.color.fontDarkGray));

            if (section == 0) {
                groupHeaderView.setDividerVisible(false);
            } else {
                groupHeaderView.setDividerVisible(true);
            }
            return header;
        }

        @Override
        protected void updateItemViewData(int section, int line, View itemView) {
            MediaGroup group = groups.get(section);
            IMedia item = group.mediaAt(line);
            ItemMediaForSelect receiver = (ItemMediaForSelect) itemView;

            Set<IMedia> selected = selectedByGroup.get(group);
            receiver.setMedia(group, item, selected != null && selected.contains(item));
            if (!ActivitySelectMediaFromFamily.this.isCheckable()) {
                receiver.hideCheckFlag();
            } else {
                receiver.showCheckFlag();
            }
        }
    }
}
