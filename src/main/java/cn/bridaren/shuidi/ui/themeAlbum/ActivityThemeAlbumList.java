/*
 * Shows the theme albums of one child, or of a friend's child, as a list of cells. When the album
 * manager allows creation, it also shows a create button and a header row of up to three template
 * cells. onCreate reads the target from the intent, then runs findViews, setupLayout and
 * bindListeners in that order, because each step uses fields the previous one set; only then does
 * it start the album load. The album manager reports changes through onDataChanged, which
 * refreshes the adapter, and the template list reports through onTemplatesUpdated, which rebuilds
 * the header.
 */
package cn.bridaren.shuidi.ui.themeAlbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.cydevex.ui.KeyboardUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.core.theme.ThemeAlbumLoadListener2;
import cn.bridaren.shuidi.core.theme.ThemeAlbumManager;
import cn.bridaren.shuidi.core.theme.ThemeTemplate;
import cn.bridaren.shuidi.core.theme.ThemeTemplateList;
import cn.bridaren.shuidi.core.theme.ThemeTemplateListener;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.listview.ItemClickedListener;

import java.util.List;

public class ActivityThemeAlbumList extends BaseActivity implements View.OnClickListener, ThemeTemplateListener, ThemeAlbumLoadListener2, ItemClickedListener {
    private SDNavigationBar navigationBar;
    private ListView listView;
    private View createButton;

    private ThemeAlbumManager albumManager;
    private ThemeAlbumAdapter adapter;

    private LinearLayout headerLayout;
    private ThemeTemplateList templateList;

    //dimensions read from resources
    int itemSpacing;
    int horizontalPadding;
    /**
     * Used both for the template header and for the album adapter, so header cells and album cells
     * share one column width.
     */
    int columnCount = 3;
    private int headerHeight;

    /**
     * Only the child id extra is set here, so launching this way always takes the child-album
     * branch of loadAlbumFromIntent.
     */
    public static void launch(Activity from, long cid) {
        Intent intent = new Intent(from, ActivityThemeAlbumList.class);
        intent.putExtra("child id", cid);
        from.startActivity(intent);
    }

    /**
     * A friend id wins over a child id when both are present, and a missing child id reads as 0.
     * Returns false when neither extra exists, and onCreate then closes the activity.
     */
    private boolean loadAlbumFromIntent() {
        Intent it = getIntent();
        if (it.hasExtra("friend id")) {
            final long fid = it.getLongExtra("friend id", 0);
            final long cid = it.getLongExtra("child id", 0);
            albumManager = ShuiDi.getInstance().getThemeModule().getFriendAlbumManager(fid, cid);
        } else if (it.hasExtra("child id")){
            final long cid = it.getLongExtra("child id", 0);
            albumManager = ShuiDi.getInstance().getThemeModule().getChildAlbumManager(cid);
            // Only the child branch refreshes the module's shared list.
            ShuiDi.getInstance().getThemeModule().getSharedList().refresh();
        } else {
            return false;
        }

        return true;
    }

    private void findViews() {
        navigationBar = (SDNavigationBar) findViewById(R.id.navigation_bar);
        listView = (ListView) findViewById(R.id.listview);
        createButton = findViewById(R.id.btn_create);
    }

    private void setupLayout() {
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.theme_album_item_spacing);
        horizontalPadding = getResources().getDimensionPixelSize(R.dimen.theme_album_padding_horizontal);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenWidth = dm.widthPixels;

        // The header, the template list and the visible create button exist only on this branch,
        // so headerLayout and templateList stay null when creation isn't allowed; bindListeners
        // and onDestroy check canCreate or null for that reason.
        if (albumManager.canCreate()) { //allow create
            createButton.setVisibility(View.VISIBLE);

            headerLayout = new LinearLayout(this);
            headerLayout.setOrientation(LinearLayout.HORIZONTAL);
            headerLayout.setPadding(horizontalPadding, 0, horizontalPadding, itemSpacing);

            // Splits the width left after padding and the gaps between columns evenly. For
            // example, a 1080 px screen with 10 px spacing and 20 px padding gives (1080 - 10*2 -
            // 20 - 20) / 3 = 340 px square cells.
            final int templateCellLen = (screenWidth - itemSpacing * (columnCount -1) - horizontalPadding - horizontalPadding) / columnCount;
            ThemeTemplateCell template;

            //template 1
            template = new ThemeTemplateCell(this);
            LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(templateCellLen, templateCellLen);
            parm.rightMargin = itemSpacing;
            headerLayout.addView(template, parm);
            template.setHot(true);

            //template 2
            template = new ThemeTemplateCell(this);
            parm = new LinearLayout.LayoutParams(templateCellLen, templateCellLen);
            parm.rightMargin = itemSpacing;
            headerLayout.addView(template, parm);
            template.setHot(true);

            //template 3
            template = new ThemeTemplateCell(this);
            parm = new LinearLayout.LayoutParams(templateCellLen, templateCellLen);
            parm.rightMargin = itemSpacing;
            headerLayout.addView(template, parm);
            template.setHot(true);

            // The template list belongs to the current user, not to the child whose albums are
            // listed.
            templateList = ShuiDi.getInstance().getThemeModule().getTemplateList(ShuiDi.getInstance().getAccountManager().getCurrentUser().id);
            templateList.load();

            listView.addHeaderView(headerLayout, null, true);
            KeyboardUtils.hideKeyboard(headerLayout);
            // Read right after the header is added; refreshHeader uses it as a negative top
            // padding to collapse the header when there are no templates.
            headerHeight = headerLayout.getMeasuredHeight();
            refreshHeader();
        } else { //does not allow create
            createButton.setVisibility(View.GONE);
        }

        // Passes the same padding for both sides and the screen width, so the adapter can size its
        // cells the way the header does.
        adapter = new ThemeAlbumAdapter(albumManager, columnCount, itemSpacing, horizontalPadding, horizontalPadding, screenWidth, this);
        listView.setAdapter(adapter);
    }

    /**
     * With no templates the header is hidden. Otherwise template i fills cell i, and cells past
     * the list size become invisible, keeping their space so the others don't shift; two templates
     * fill cells 0 and 1 and leave cell 2 blank.
     */
    private void refreshHeader() {
        List<ThemeTemplate> templates = templateList.getTemplates();
        if (templates == null || templates.isEmpty()) {
            headerLayout.setPadding(horizontalPadding, -headerHeight, horizontalPadding, itemSpacing);
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setPadding(horizontalPadding, 0, horizontalPadding, itemSpacing);
            headerLayout.setVisibility(View.VISIBLE);
            for(int i = 0; i != 3; ++i) {
                ThemeTemplateCell ttl = (ThemeTemplateCell)headerLayout.getChildAt(i);
                if (templates.size() > i) {
                    ttl.setVisibility(View.VISIBLE);
                    ttl.setTemplateInfo(templates.get(i));
                } else {
                    ttl.setVisibility(View.INVISIBLE);
                    ttl.setTemplateInfo(null);
                }
            }
        }
    }

    private void bindListeners() {
        // templateList is non-null only when canCreate was true in setupLayout, so this check
        // guards the listener call.
        if (albumManager.canCreate()) {
            createButton.setOnClickListener(this);
            templateList.setTemplateListener(this);
        }
        adapter.setItemClickListener(this);
        navigationBar.getLeftBn().setOnClickListener(this);
        // Registered here, before onCreate calls startLoad.
        albumManager.setLoadListener(this);
    }

    //////////////////////////////////////////////////////////////////////////////////
    //implements ThemeAlbumLoadListener2
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished(boolean changed) {
    }

    ///////////////////////////////////////////////////////////////////////////////
    //implements ThemeTemplateListener
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public void onTemplatesUpdated() {
        refreshHeader();
    }
    ////////////////////////////////////////////////////////////////////////////////
    //implement View.OnClickListener
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // The create button opens the theme type picker, and the left button bound in
        // bindListeners closes the screen.
        switch (v.getId()) {
            case R.id.btn_create:
                ActivityCreateThemeSelectType.start(this);
                break;
            case R.id.left_button:
                finish();
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //overrides Activity
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_album_list);

        // Without a target there is no album manager, and every later step dereferences it.
        if (! loadAlbumFromIntent()) {
            finish();
            return;
        }

        findViews();
        setupLayout();
        bindListeners();

        albumManager.startLoad(); //start loading data
    }

    @Override
    protected void onDestroy() {
        // Clears the listener so template updates stop reaching this activity; templateList is
        // null when creation wasn't allowed.
        if (templateList != null) {
            templateList.setTemplateListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClicked(View view) {
        // The clicked view is cast to ThemeAlbumCell to get its album.
        ActivityThemeOverView.start(this, ((ThemeAlbumCell)view).getAlbum());
    }
}
