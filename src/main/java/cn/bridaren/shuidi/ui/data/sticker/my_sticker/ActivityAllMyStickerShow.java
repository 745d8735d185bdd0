/*
 * Screen that lists all of the user's stickers in a three-column grid and lets them be selected
 * and deleted. loadData fetches the stickers from the manager, builds selectionMap keyed by
 * database id with every entry false, and wraps the list in dataSource, which the adapter reads.
 * onClick toggles edit mode for the right navigation button; in edit mode item clicks flip
 * selection, and otherwise a click opens the sticker's detail page for a result. In edit mode the
 * left button shows an edit sheet whose delete item runs deleteSelected. Leaving through the left
 * button sets RESULT_OK when any sticker was removed.
 */
package cn.bridaren.shuidi.ui.data.sticker.my_sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.cydevex.ui.widget.list.ItemListAdapter;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.StickerRemover;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.MyStickerBaseList;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.StickerOfMine;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.TableMySticker;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.data.sticker.ActivityStickerDesc;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityAllMyStickerShow extends ActivityClearDrawables implements View.OnClickListener, SDEditSheet.OnEditItemSelectedListener {
    private NavigationBar navBar;
    private ListView listView;

    private MyStickerBaseList dataSource;
    private StickerListAdapter adapter;
    private SDEditSheet editSheet;
    /**
     * Set when the activity object is created and replaced by loadData in onCreate.
     */
    private List<StickerOfMine> stickers = ShuiDi.instance().getMyStickerManager().getAllStickers();

    private boolean editMode = false;
    /**
     * Set once any sticker has been removed here or from the detail page; chooses the result when
     * the left navigation button finishes the activity.
     */
    private boolean deleting = false;
    /**
     * Selection state per sticker database id; every loaded sticker starts at false, and
     * deleteSelected removes the entries of the stickers it deletes.
     */
    private HashMap<Long, Boolean> selectionMap;
    /**
     * The sticker last opened in the detail page, dropped from the list when that page returns
     * RESULT_OK.
     */
    private StickerOfMine selectedSticker;

    private int screenWidth;
    private int itemSpace;
    private int itemStartX;
    private int listStartX;

    private ItemListAdapter.OnItemClickedListener selectListener;

    /**
     * The cloud-backed stickers picked by the latest deleteSelected, kept until the remover
     * reports back.
     */
    private List<StickerOfMine> deletedStickers = new ArrayList<>();

    /**
     * Must run before initList, because the adapter reads dataSource and selectionMap when it
     * binds items.
     */
    private void loadData() {
        stickers = ShuiDi.instance().getMyStickerManager().getAllStickers();
        selectionMap = new HashMap<>();
        for (int i = 0; i < stickers.size(); ++i) {
            selectionMap.put(stickers.get(i).dbId(), false);
        }
        dataSource = new MyStickerBaseList(stickers);
    }

    /**
     * Deletes each sticker's file; the list passed in is not changed.
     */
    private void releaseStickers(List<StickerOfMine> stickerToReleases) {
        for (int i = 0; i < stickerToReleases.size(); ++i) {
            StickerOfMine s = stickerToReleases.get(i);
            s.removeFile();
        }
    }

    private void initList() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        itemStartX = getResources().getDimensionPixelSize(R.dimen.ruler_start_x);
        listStartX = itemStartX;

        navBar = (NavigationBar) findViewById(R.id.navBar);
        listView = (ListView) findViewById(R.id.listMyStickers);

        // The arguments fill the adapter's mainCol, leftItemPadding, bottomItemPadding,
        // rightItemPadding and parentWidth parameters in that order, so the grid has 3 columns and
        // itemSpace, itemStartX and listStartX reach it under those names.
        adapter = new StickerListAdapter(3, itemSpace, itemStartX, listStartX, screenWidth, this);
        selectListener = new ItemListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(View clicked) {
                MyStickerView v = (MyStickerView) clicked;
                StickerOfMine sticker = v.getSticker();
                if (editMode) {
                    // Flips the stored flag and the view's mark together. Example: a sticker
                    // stored as false is shown selected and then stored as true.
                    if (selectionMap.get(sticker.dbId())) {
                        v.setUnSelected();
                    } else {
                        v.setSelected();
                    }
                    selectionMap.put(sticker.dbId(), !selectionMap.get(sticker.dbId()));
                } else {
                    selectedSticker = sticker;
                    // Request code 1; onActivityResult does not check the code and treats any
                    // RESULT_OK as this sticker having been removed.
                    ActivityStickerDesc.launchForResult(ActivityAllMyStickerShow.this, sticker, 1);
                }
            }
        };
        adapter.setOnItemClickedListener(selectListener);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
    }

    private void hideRightButton() {
        navBar.getRightBn().setVisibility(View.INVISIBLE);
    }

    /**
     * Stickers with a cloud id of 0 or less exist only locally: they are removed from the
     * database, their files and the list right away. The others are sent in one StickerRemover,
     * and the local database rows and files are removed only when the task succeeds.
     */
    private void deleteSelected() {
        if (!hasSelection()) {
            Toast.makeText(this, "请选中要删除的大头贴", Toast.LENGTH_LONG).show();
        } else {
            deleting = true;
            // The progress HUD stays up until the remover answers or, when no cloud stickers were
            // selected, until the local removals are done.
            SDProgressHUD.showProgressHUB(this);
            // Cleared so the success callback releases only this run's cloud stickers.
            deletedStickers.clear();
            final List<StickerOfMine> stickersToBeDeleted = new ArrayList<>();
            List<Long> serverIds = new ArrayList<>();
            // The loop only reads stickers; local ones are collected and removed from the list
            // after it, so indexes stay valid during the pass.
            for (int i = 0; i != stickers.size(); i++) {
                final StickerOfMine s = stickers.get(i);
                if (s.serverId() <= 0) {
                    if (selectionMap.get(s.dbId())) {
                        TableMySticker.removeByDBId(ShuiDi.instance().getDB(), s.dbId());
                        stickersToBeDeleted.add(s);
                        selectionMap.remove(s.dbId());
                    }
                } else {
                    if (selectionMap.get(s.dbId())) {
                        serverIds.add(s.serverId());
                        deletedStickers.add(s);
                        selectionMap.remove(s.dbId());
                    }
                }
            }

            releaseStickers(stickersToBeDeleted);
            stickers.removeAll(stickersToBeDeleted);

            if (serverIds.size() > 0) {
                StickerRemover task = new StickerRemover();
                task.execute(new StickerRemover.StickerRemoverListener() {
                    @Override
                    public void onStickerRemovedFinished(boolean ok, String message, List<Long> serverIds) {
                        SDProgressHUD.dismiss(ActivityAllMyStickerShow.this);
                        if (ok) {
                            for (int i = 0; i != serverIds.size(); ++i) {
                                TableMySticker.removeByServerId(ShuiDi.instance().getDB(), serverIds.get(i));
                            }
                            releaseStickers(deletedStickers);
                        }
                        stickers.removeAll(deletedStickers);
                        refreshList();
                    }
                }, serverIds);
            } else {
                SDProgressHUD.dismiss(this);
                refreshList();
            }
        }
    }

    /**
     * True as soon as any stored flag is true; an empty map gives false.
     */
    private boolean hasSelection() {
        boolean selected = false;
        for (Boolean iter : selectionMap.values()) {
            if (iter) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Both mode switches rebuild the grid so every view changes between selection marks and plain
     * display.
     */
    private void exitEditMode() {
        editMode = false;
        navBar.setTitle("我的大头贴");
        navBar.setLeftBn(R.drawable.bar_icon_back_selector, "");
        navBar.setRightBn(-1, "编辑");
        adapter.notifyDataSetChanged();
    }

    private void enterEditMode() {
        editMode = true;
        navBar.setTitle("");
        navBar.setLeftBn(R.mipmap.ic_delete, "");
        navBar.setRightBn(-1, "完成");
        adapter.notifyDataSetChanged();
    }

    public static void start(Activity a) {
        Intent i = new Intent(a, ActivityAllMyStickerShow.class);
        a.startActivity(i);
    }


    @Override
    public void onEditItemSelected(int actionId) {
        switch (actionId) {
            // 41 is the id given to the 确定删除 item in onCreate; 42, the cancel item, has no case
            // and does nothing here.
            case 41:
                deleteSelected();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from the detail page drops selectedSticker from the list and sets
        // deleting, so this screen's own result becomes RESULT_OK too.
        if (resultCode == RESULT_OK) {
            deleting = true;
            stickers.remove(selectedSticker);
            refreshList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The edit sheet gets the back key first; the activity handles it only when the sheet
        // returns false.
        if (!editSheet.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                // In edit mode the left button asks for delete confirmation; otherwise it finishes
                // with RESULT_OK if anything was removed and RESULT_CANCELED if not.
                if (editMode) {
                    editSheet.show();
                } else {
                    if (deleting)
                        setResult(RESULT_OK);
                    else
                        setResult(RESULT_CANCELED);
                    finish();
                }

                break;
            case R.id.bnNavbarRight:
                if (editMode) {
                    exitEditMode();
                } else {
                    enterEditMode();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_my_sticker_show);
        loadData();
        initList();
        initListeners();
        hideRightButton();
        // Built with this activity as its item listener; the ids 41 and 42 are the ones
        // onEditItemSelected switches on.
        editSheet = new SDEditSheet(this, this);
        editSheet.addEditItem("确定删除", 41, SDEditSheet.EditType.kDestructAction);
        editSheet.addEditItem("取消", 42, SDEditSheet.EditType.kCancelAction);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public class StickerListAdapter extends ItemListAdapter {
        public StickerListAdapter(int mainCol, int leftItemPadding, int bottomItemPadding, int rightItemPadding, int parentWidth, Context context) {
            super(mainCol, leftItemPadding, bottomItemPadding, rightItemPadding, parentWidth, context);
        }

        @Override
        public Object getItemData(int pos) {
            // Positions are looked up in dataSource, not directly in stickers.
            return dataSource.itemAt(pos);
        }

        @Override
        public void setItemViewData(View v, Object data, int pos) {
            MyStickerView mSticker = (MyStickerView) v;
            StickerOfMine sticker = (StickerOfMine) data;
            // A null item leaves the view showing whatever it held before.
            if (sticker != null) {
                mSticker.setSticker(sticker);
                if (editMode) {
                    // In edit mode every item shows the selected or unselected mark stored in
                    // selectionMap; outside it both marks are hidden.
                    if (selectionMap.get(sticker.dbId())) {
                        mSticker.setSelected();
                    } else {
                        mSticker.setUnSelected();
                    }
                } else {
                    mSticker.setForShow();
                }
            }
        }

        @Override
        public int getItemCount() {
            return dataSource.itemCount();
        }

        @Override
        public View getItemView() {
            // Each item view is a new MyStickerView; its clicks go to the listener set on the
            // adapter in initList.
            return new MyStickerView(getContext());
        }
    }

}
