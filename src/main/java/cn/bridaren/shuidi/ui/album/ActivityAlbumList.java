/*
 * Shows a three-column grid of albums, either the signed-in user's own or one friend's when a
 * "friend id" extra is present. onCreate picks the data source first, then computes layout sizes
 * from the screen width, sets up the adapter and registers itself as the source's listener. Load
 * results arrive through onAlbumLoaded and onAlbumsChanged. A failed load shows a retry view,
 * whose callback onLoading starts the load again. Only the own-album mode offers the create
 * button, which resets the shared creator and opens media selection.
 */
package cn.bridaren.shuidi.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.logic.album.AlbumListener;
import cn.bridaren.shuidi.logic.album.AlbumSource;
import cn.bridaren.shuidi.logic.friend.AlbumChangeListener;
import cn.bridaren.shuidi.logic.friend.FriendAlbumSource;
import cn.bridaren.shuidi.logic.friend.FriendManager;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.views.LoadFailRetryListener;
import cn.bridaren.shuidi.ui.views.ViewLoadFailNew;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.listview.ItemClickListener;
import cn.bridaren.shuidi.ui.widget.listview.ListViewConfig;

//查看某位好友的相册
//	不提供创建入口
//或者查看自己的相册
//	提供创建入口
public class ActivityAlbumList extends BaseActivity implements
		View.OnClickListener, AlbumListener, AlbumChangeListener, LoadFailRetryListener, ItemClickListener {
	private SDNavigationBar navBar;
	private ListView listView;
    private ViewLoadFailNew loadFailView;
	AlbumSource albumSource;
	FriendAlbumSource friendAlbumSource;
	private FriendManager friend;

	private AlbumAdapter albumAdapter;

	/**
	 * Layout sizes are kept in static fields; itemWidth, itemHeight, borderWidth and
	 * placeholderColor are package-visible.
	 */
	private static int padding;
	private static int paddingTop;
	private static int paddingBottom;
	private static int itemSpacing;
	private static int contentWidth;
	static int itemWidth;
	static int itemHeight;
	static float borderWidth;
	static int placeholderColor;

    /**
     * Opens the signed-in user's own albums, since no "friend id" extra is added.
     */
    public static void start(Activity parent) {
        Intent intent = new Intent(parent, ActivityAlbumList.class);
        parent.startActivity(intent);
    }

    /**
     * The mere presence of the "friend id" extra switches onCreate into friend mode.
     */
    public static void startForFriend(Activity parent, long friendId) {
		Intent intent = new Intent(parent, ActivityAlbumList.class);
		intent.putExtra("friend id", friendId);
        parent.startActivity(intent);
    }

    /**
     * Reads the dimension resources and derives the column width from the screen. For example, a
     * 1080 px width with padding 20 gives contentWidth 1040. With spacing 10, itemWidth is (1040 -
     * 20) / 3 = 340; integer division drops any remainder.
     */
    private void readDimensions() {
		Resources res = getResources();
		padding = res.getDimensionPixelSize(R.dimen.albums_item_padding);
		paddingTop = res.getDimensionPixelSize(R.dimen.albums_item_padding_top);
		paddingBottom = res
				.getDimensionPixelSize(R.dimen.albums_item_padding_bottom);
		itemSpacing = res.getDimensionPixelSize(R.dimen.albums_item_spacing);
		borderWidth = res.getDimension(R.dimen.albums_item_border_width);

		placeholderColor = res.getColor(R.color.think_flesh);

		// compute contentWidth and itemWidth
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		contentWidth = metrics.widthPixels - padding - padding;
		itemWidth = (contentWidth - itemSpacing - itemSpacing) / 3;

		itemHeight = res.getDimensionPixelSize(R.dimen.albums_item_height);
	}

	private void findViews() {
		navBar = (SDNavigationBar) findViewById(R.id.navigationBar);
		listView = (ListView) findViewById(R.id.listView);
        loadFailView = (ViewLoadFailNew) findViewById(R.id.view_load_fail);
	}

	private void setupList() {
		ListViewConfig config = new ListViewConfig();
		config.columnCount = 3;
		config.spacing = itemSpacing;

		config.paddingTop = paddingTop;
		config.paddingBottom = paddingBottom;

		config.paddingLeft = padding;
		config.paddingRight = padding;

		config.contentWidth = contentWidth;
        config.itemClickListener = this;
		albumAdapter = new AlbumAdapter(this, config);
		listView.setAdapter(albumAdapter);
        albumAdapter.attach(this);
		String title;
		// friendAlbumSource is only set in friend mode, so it decides both the title owner and
		// whether the create button is hidden. onCreate must assign it before calling this method.
		if (friendAlbumSource != null) {
			findViewById(R.id.button_next_create).setVisibility(View.GONE);
			title = friend.getFriendInfo().getUser().name;
		} else {
			title = ShuiDi.getInstance().getAccountModel().getAccount().name;
		}
		navBar.titleView.setText(title + "影集");
	}

	private void bindListeners() {
		navBar.getLeftBn().setOnClickListener(this);
		findViewById(R.id.button_next_create).setOnClickListener(this);
        loadFailView.setOnLoadFailRetryClickedListener(this);
	}

	@Override
	public void onBackPressed() {
		// While the progress overlay is showing, the activity stays open.
		if (SDProgressHUD.isShowing(this)) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v == navBar.getLeftBn() ? R.id.button_back : v.getId()) {
            case R.id.button_next_create:
                // The shared creator is reset before media selection opens, so a new album does
                // not inherit state from an earlier one.
                ShuiDi.getInstance().getAlbumSource().resetCreator();
                startActivity(new Intent(this, ActivityAlbumSelectMedia.class));
                break;
            case R.id.button_back:
                finish();
                break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_album_list);
		Intent intent = getIntent();
		// Because hasExtra is checked first, the 0 default is never used for a present extra.
		if (intent.hasExtra("friend id")) {
			long friendId = intent.getLongExtra("friend id", 0);
			friend = ShuiDi.getInstance().getFriendModel().getFriend(friendId);
			friendAlbumSource = friend.getFriendAlbumSource();
		} else {
			albumSource = ShuiDi.getInstance().getAlbumSource();
            // Own albums start loading immediately. Results are reported to the listener set at
            // the end of onCreate.
            albumSource.load();
		}

		readDimensions();
		findViews();
		setupList();
		bindListeners();

		// Only friend mode shows the progress overlay here; onAlbumLoaded dismisses it once the
		// friend source reports.
		if (friendAlbumSource != null) {
			SDProgressHUD.showProgressHUB(this);
			friendAlbumSource.setListener(this);
		} else {
			albumSource.setListener(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the own-album source has its listener cleared; friendAlbumSource keeps this
		// activity as its listener.
		if (albumSource != null) {
			albumSource.setListener((AlbumListener) null);
		}
	}

	/**
	 * Every grid child is treated as an AlbumItemView, and its album is opened in the browser.
	 */
	@Override
	public void onItemClicked(View child) {
		AlbumItemView item = (AlbumItemView) child;
		ActivityBrowser.start(this, item.album);
	}

	@Override
	public void onAlbumsChanged() {
		albumAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAlbumLoaded(boolean ok, String desc) {
		// The overlay is dismissed on both outcomes. On failure the source's message is shown and
		// the retry view becomes visible.
		SDProgressHUD.dismiss(this);
		if (ok) {
			albumAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
            loadFailView.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Retry from the load-fail view. Friend mode re-registers the listener while own mode calls
     * load again; both show the overlay until onAlbumLoaded arrives.
     */
    @Override
    public void onLoading() {
        loadFailView.setVisibility(View.GONE);
        SDProgressHUD.showProgressHUB(this);
        if (friendAlbumSource != null) {
            friendAlbumSource.setListener(this);
        } else {
            albumSource.load();
        }
    }
}
