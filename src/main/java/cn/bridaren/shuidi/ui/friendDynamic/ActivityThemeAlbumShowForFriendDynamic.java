/*
 * Shows a theme album shared in the friend feed. The intent carries the album id, name, publisher
 * and publish time, and an id of -1 closes the screen. A ThemeAlbumNeedQuery fetches the album; on
 * success the loader becomes themeAlbumInfo and bindData shows its overview cover. The cover comes
 * from a local file, or is downloaded first and loaded when onFileDownloadFinish reports success.
 * Tapping the cover opens the album browser. onDestroy unregisters the download listener, recycles
 * the cover bitmap and cancels the query.
 */
package cn.bridaren.shuidi.ui.friendDynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbum;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbumNeedQuery;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.data.more.themeAlbum.ActivityThemeAlbumBrowserTwo;
import cn.bridaren.shuidi.widget.FixedWHRatioFrameLayout;
import cn.bridaren.shuidi.ui.views.ViewLoadFailNew;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

public class ActivityThemeAlbumShowForFriendDynamic extends BaseActivity implements View.OnClickListener, IFile.FileDownloadListener, ThemeAlbumNeedQuery.OnThemeAlbumQueryFinishedListener  {
    /**
     * Extra keys written by start and read back in onCreate; both sides must use the same key.
     */
    private static String EXTRA_THEME_ALBUM_ID = "theme_album_id",EXTRA_ALBUM_NAME="album_name",EXTRA_WHO_PUBLISH="who_publish",EXTRA_PUBLISH_TIME="publish_time";

    private SDNavigationBar navigationBar;
    private FixedWHRatioFrameLayout coverLayout;
    private ImageView coverImage;

    private TextView nameText,timeText;

    private long albumId;
    private String whoPublish;
    private  long publishTime;
    private String albumName;

    /**
     * The overview cover file, not the album; it is kept so onDestroy can unregister from its
     * downloads.
     */
    private IFile themeAlbum;
    private Bitmap coverBitmap;

    ThemeAlbumNeedQuery albumLoader;
    private ThemeAlbum themeAlbumInfo;

    ViewLoadFailNew loadFailView;

    private void initViews() {
        navigationBar=(SDNavigationBar)findViewById(R.id.share_navigation_bar);
        coverLayout=(FixedWHRatioFrameLayout)findViewById(R.id.theme_album_layout);
        coverImage=(ImageView)findViewById(R.id.theme_album_cover);
        nameText=(TextView)findViewById(R.id.from_text);
        timeText=(TextView)findViewById(R.id.create_time);
        loadFailView = (ViewLoadFailNew) findViewById(R.id.load_fail);
    }

    public static void  start(Activity activity, long albumId, String albumName, String whoPublish
            , long publishTime){
        Intent i=new Intent(activity,ActivityThemeAlbumShowForFriendDynamic.class);
        i.putExtra(EXTRA_THEME_ALBUM_ID,albumId);
        i.putExtra(EXTRA_ALBUM_NAME,albumName);
        i.putExtra(EXTRA_WHO_PUBLISH,whoPublish);
        i.putExtra(EXTRA_PUBLISH_TIME,publishTime);

        activity.startActivity(i);
    }

    private void bindListeners(){
        navigationBar.getLeftBn().setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        loadFailView.setOnLoadFailRetryClickedListener(new ThemeAlbumRetryListener(this));
    }

    private void setCoverRatio(){
        // 1.25 gives the cover layout a 5:4 shape.
        coverLayout.setWHRatio(1.25f);
    }

    private void bindData(){
        navigationBar.titleView.setText(albumName);

        // Runs only after a successful query, so themeAlbumInfo is set here.
        themeAlbum=themeAlbumInfo.getOverViewCover();
        String localPath = themeAlbum.path();
        // A null path means the cover is not on disk yet, so this activity listens for its
        // download instead.
        if (localPath != null) {
            coverBitmap = Util.loadImage(localPath, 1024);
            coverImage.setImageBitmap(coverBitmap);
        } else {
            themeAlbum.registerDownloadListener(this);
            themeAlbum.download();
        }

        nameText .setText(whoPublish);
        // publishTime comes from the intent, so it shows 0 if the caller left it out.
        timeText.setText(DateFormat.format("M\u6708dd\u65e5 kk:mm",publishTime));
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean success) {
        // Unregisters at once, so only one finish is handled for this download.
        themeAlbumInfo.getOverViewCover().unregisterDownloadListener(this);
        if (success) {
            // On failure the cover image simply stays empty.
            coverBitmap = Util.loadImage(themeAlbumInfo.getOverViewCover().path(), 1024);
            coverImage.setImageBitmap(coverBitmap);
        }
    }


    @Override
    public void onThemeAlbumQueryFinished(boolean success, String des, int errCode) {
        SDProgressHUD.dismiss(this);
        if(success) {
            // The loader is itself the ThemeAlbum, so the queried object becomes the album info.
            themeAlbumInfo = albumLoader;
            bindData();
        }else {
            Toast.makeText(this, des, Toast.LENGTH_SHORT).show();
            loadFailView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.theme_album_layout:
                // themeAlbumInfo is still null if the cover is tapped before the query succeeds.
                ActivityThemeAlbumBrowserTwo.open(this,themeAlbumInfo);
                break;
            case R.id.id_left_nav_button:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        albumId= this.getIntent().getLongExtra(EXTRA_THEME_ALBUM_ID,-1);
        albumName = this.getIntent().getStringExtra(EXTRA_ALBUM_NAME);
        whoPublish = this.getIntent().getStringExtra(EXTRA_WHO_PUBLISH);
        // Defaults to 0 when the extra is absent.
        publishTime = this.getIntent().getLongExtra(EXTRA_PUBLISH_TIME,0);
        if (-1 == albumId) {
            finish();
        } else {
            setContentView(R.layout.activity_share_theme_album);
            initViews();
            setCoverRatio();
            bindListeners();

            SDProgressHUD.showProgressHUB(this);
            // The loader is kept in a field so onQueryFinished can use it and onDestroy can cancel
            // it.
            albumLoader = new ThemeAlbumNeedQuery(albumId);
            albumLoader.query(this);
        }
    }

    @Override
    protected void onDestroy() {
        // themeAlbum is set only in bindData, so it is null if the query never succeeded.
        if(themeAlbum!=null){
            themeAlbum.unregisterDownloadListener(this);
        }

        if (coverBitmap!=null) {
            // Frees the bitmap's pixel memory; the field is cleared so it is not used again.
            coverBitmap.recycle();
            coverBitmap=null;
        }

        if (albumLoader!=null) {
            // Cancels a query that may still be running when the screen closes.
            albumLoader.cancelQuery();
        }

        super.onDestroy();
    }
}
