/*
 * Lists the user's albums in a two-column grid and lets several be selected and deleted at once.
 * onCreate builds the adapter, then finds the views, then wires the listeners; setupListeners uses
 * the adapter, navBar, listView and editSheet, so that order is required. The album list comes
 * from the album manager, which reports changes through a listener that refreshes the grid.
 * editMode and selectedAlbums are the shared state. The navigation bar buttons switch the mode,
 * item clicks either toggle selection or open the album's detail screen, and the sheet's delete
 * action removes every selected album.
 */
package cn.bridaren.shuidi.ui.data.more.album;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.cydevex.ui.widget.list.ItemListAdapter;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.ViewDAlbumItem;

import java.util.HashSet;
import java.util.Set;

/**
 * 更多里面的影集展示
 *
 */
public class ActivityAlbumList extends ActivityClearDrawables implements View.OnClickListener,
        SDEditSheet.OnEditItemSelectedListener {
    /**
     * Live list from the album manager, assigned in setupListeners; the adapter reads its count
     * and items from it on every bind.
     */
    private BaseList<IAlbum> albums;
    private AlbumListAdapter adapter;
    private ListView listView;
    /**
     * True while selecting; it decides both what an item click does and how setItemViewData draws
     * each cell.
     */
    private boolean editMode = false;
    /**
     * Albums picked in edit mode; as a set, a second tap on the same album removes it. It is
     * cleared whenever edit mode ends.
     */
    private Set<IAlbum> selectedAlbums;
    private SDEditSheet editSheet;
    private NavigationBar navBar;

    /**
     * The adapter gets a fixed column count of 2 and the full screen width in pixels as its column
     * width argument. The same ruler_start_x dimension is used for both spaceX and spaceY. This
     * method also creates selectedAlbums, so it must run before any click is handled.
     */
    private void initAdapter() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        int column = 2;
        int itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        int startX = getResources().getDimensionPixelSize(R.dimen.ruler_start_x);
        adapter = new AlbumListAdapter(column, itemSpace, startX, startX, screenWidth, this);
        selectedAlbums = new HashSet<IAlbum>();
    }

    private void initViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        listView = (ListView) findViewById(R.id.lv_album_all_ablums);
        editSheet = new SDEditSheet(this, this);
    }

    private void setupListeners() {
        albums = ShuiDi.instance().getIAlbumManager().getAlbums();
        // Any change to the manager's list, such as a deleteAlbum call, redraws the grid.
        albums.registerOnListUpdateListener(new BaseList.OnListUpdateListener() {
            @Override
            public void onListUpdate() {
                adapter.notifyDataSetChanged();
            }
        });

        navBar.setRightBn(0, "编辑");
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
        // The right button is labelled and wired, then left invisible; onClick still handles it
        // once it is shown.
        navBar.getRightBn().setVisibility(View.INVISIBLE);
        listView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new ItemListAdapter.OnItemClickedListener() {

            @Override
            public void onItemClicked(View view) {
                ViewDAlbumItem v = (ViewDAlbumItem) view;
                if (editMode) {
                    if (selectedAlbums.contains(v.getAlbum())) {
                        v.showNormal();
                        selectedAlbums.remove(v.getAlbum());
                    } else {
                        v.showSelected();
                        selectedAlbums.add(v.getAlbum());
                    }
                    // Rebind every cell so setItemViewData draws the selection state from selectedAlbums.
                    adapter.notifyDataSetChanged();
                } else {
                    IAlbum a = v.getAlbum();
                    ActivityDynamicAlbumDesc.open(ActivityAlbumList.this, a);
                }
            }
        });
        // Action 1 deletes the selection; action 2 only closes the sheet and is not handled in
        // onEditItemSelected.
        editSheet.addEditItem("删除影集", 1, SDEditSheet.EditType.kDestructAction);
        editSheet.addEditItem(getString(R.string.cancel), 2,
                SDEditSheet.EditType.kCancelAction);
    }

    @Override
    public void onEditItemSelected(int action) {
        // Only action 1 is handled. It deletes each selected album, restores the back icon and the
        // "编辑" label, and leaves edit mode. If no albums remain, the screen closes: deleting 2 of
        // 2 albums leaves itemCount 0, so finish runs.
        switch (action) {
            case 1:
                for (IAlbum a : selectedAlbums) {
                    ShuiDi.instance().getIAlbumManager().deleteAlbum(a);
                }
                navBar.setLeftBn(R.drawable.bar_icon_back_selector, null);
                navBar.setRightBn(0, "编辑");
                selectedAlbums.clear();
                editMode = false;
                adapter.notifyDataSetChanged();
                if (albums.itemCount() == 0)
                    finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The left button means back outside edit mode and trash inside it. Trash with nothing
        // selected shows a toast instead of the sheet. The right button toggles the mode and
        // clears the selection when leaving it; the final notify redraws every cell so the flags
        // appear or disappear.
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                if (!editMode) {
                    finish();
                } else {
                    if (selectedAlbums.size() == 0) {
                        Toast.makeText(this, "未选择影集", Toast.LENGTH_SHORT).show();
                    } else {
                        editSheet.show();
                    }
                }
                break;
            case R.id.bnNavbarRight:
                if (editMode) {
                    navBar.setLeftBn(R.drawable.bar_icon_back_selector, null);
                    navBar.setRightBn(0, "编辑");
                    selectedAlbums.clear();
                    editMode = false;
                } else {
                    navBar.setLeftBn(R.mipmap.bar_icon_trash, null);
                    navBar.setRightBn(0, getString(R.string.cancel));
                    editMode = true;
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        initAdapter();
        initViews();
        setupListeners();
    }

    /**
     * Holds no copy of the data; every call reads albums directly, so the count and items follow
     * list updates.
     */
    private class AlbumListAdapter extends ItemListAdapter {

        public AlbumListAdapter(int column, int spaceOfItem, int spaceX,
                                int spaceY, int columnWidth, Context ctx) {
            super(column, spaceOfItem, spaceX, spaceY, columnWidth, ctx);
        }

        @Override
        public Object getItemData(int position) {
            return albums.itemAt(position);
        }

        @Override
        public void setItemViewData(View v, Object data, int position) {
            ViewDAlbumItem view = (ViewDAlbumItem) v;
            view.setAlbum((IAlbum) data);
            if (editMode) {
                if (selectedAlbums.contains(view.getAlbum())) {
                    view.showSelected();
                } else {
                    view.showNormal();
                }
            } else {
                view.hideDeleteFlag();
            }
        }

        @Override
        public int getItemCount() {
            int origin = albums.itemCount();
            return origin;
        }

        @Override
        public View getItemView() {
            // A fresh ViewDAlbumItem is built for each requested cell view.
            return new ViewDAlbumItem(ActivityAlbumList.this);
        }
    }
}
