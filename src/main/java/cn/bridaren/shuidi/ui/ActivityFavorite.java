/*
 * Lists the favorite media of one child: either a friend's child passed through startForFriend or
 * the currently selected child. onCreate chooses that child from the intent extras and loads its
 * favorites into mediaItems. It then builds the list adapter and wires the listeners. A tapped row
 * opens the media browser at that item's position in mediaItems. When the activity returns with
 * request code 27, the list is fetched again and the adapter is told to refresh.
 */
package cn.bridaren.shuidi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.ui.data.media.ActivityMediaBrowser;
import cn.bridaren.shuidi.ui.main.MediaItemView;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.listview.ItemClickListener;
import cn.bridaren.shuidi.ui.widget.listview.SelectableListAdapter;

import java.util.ArrayList;

public class ActivityFavorite extends BaseActivity implements View.OnClickListener, ItemClickListener {
    private SDNavigationBar navBar;
    private ListView listView;
    private SelectableListAdapter adapter;
    ArrayList mediaItems;
    private String friendName;
    /**
     * Zero marks the "own child" case; every later branch treats any other value as a friend's
     * child id.
     */
    long friendId = 0;

    private void initViews() {
        listView = (ListView) findViewById(R.id.favorite_listview);
        navBar = (SDNavigationBar) findViewById(R.id.navigationbar);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ActivityFavorite.class);
        activity.startActivity(intent);
    }

    public static void startForFriend(Activity activity, long friendId, String childName) {
        Intent intent = new Intent(activity, ActivityFavorite.class);
        intent.putExtra("friend id", friendId);
        intent.putExtra("friend child name", childName);
        activity.startActivity(intent);
    }

    private void bindListeners() {
        // Only the left navigation button is bound to this listener, which is why onClick can
        // finish without checking the view.
        navBar.getLeftBn().setOnClickListener(this);

        // This must run after setupAdapter, because the adapter is still null until then.
        adapter.setItemClickListener(this);
    }

    private void setupAdapter() {
        adapter = new FavoriteAdapter(this);
        listView.setAdapter(adapter);
        // friendName has to be set in onCreate before this runs, or the title would start with
        // "null".
        navBar.titleView.setText(friendName + "精选");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // reload the list when coming back from the media browser
        if (27 == requestCode) {
            // The child is chosen the same way as in onCreate, so reloading after the browser
            // keeps showing the same child's favorites.
            if (0 != friendId)
                mediaItems = ShuiDi.controller().getMediaAll().favorMediasWithChild(ShuiDi.controller().getChildManager().childWithId(friendId));
            else
                mediaItems = ShuiDi.controller().getMediaAll().favorMediasWithChild(ShuiDi.controller().getChildManager().getSelectedChild());
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_main);

        Intent intent = getIntent();
        if (intent.hasExtra("friend id")) {
            friendId = intent.getLongExtra("friend id", 0);
            friendName = intent.getStringExtra("friend child name");
            mediaItems = ShuiDi.controller().getMediaAll().favorMediasWithChild(ShuiDi.controller().getChildManager().childWithId(friendId));
        } else {
            friendName = ShuiDi.controller().getChildManager().getSelectedChild().name();
            mediaItems = ShuiDi.controller().getMediaAll().favorMediasWithChild(ShuiDi.controller().getChildManager().getSelectedChild());
        }

        initViews();
        setupAdapter();
        bindListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true allows the options menu to be shown, although nothing is added to it
        // here.
        return true;
    }

    @Override
    public void onItemClicked(View view) {
        IMedia mediaItem = ((MediaItemView) view).media;

        // For the own-child case the id is read at click time from the child that is selected
        // then.
        long childId = 0 != friendId ? friendId : ShuiDi.controller().getChildManager().getSelectedChild().childId();

        int currentIndex = 0;
        for (int i = 0; i < mediaItems.size(); ++i) {
            // Matching uses reference identity: if the tapped view holds the third list entry,
            // currentIndex becomes 2. If no entry matches, the browser opens at index 0.
            if (mediaItems.get(i) == mediaItem) {
                currentIndex = i;
                break;
            }
        }

        ActivityMediaBrowser.open(this, mediaItems, currentIndex, childId, friendName, false);
    }

}
