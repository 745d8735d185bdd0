/*
 * Collects an album title from the user and builds the album with an IAlbumCreator passed in
 * through open(). open() parks the creator in a static field and starts the activity for a result;
 * onCreate moves it into the instance field and clears the static, so each open() call serves one
 * launch. The right navbar button checks the title, then creates and registers the album, opens
 * the album description screen and returns RESULT_OK. The left button returns RESULT_CANCELED.
 */
package cn.bridaren.shuidi.ui.data.more.album.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.background.data.album.IAlbumCreator;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.data.more.album.ActivityDynamicAlbumDesc;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

public class ActivityCreateInputName extends ActivityClearDrawables implements View.OnClickListener {

    private NavigationBar navbar;
    private EditText editText;

    /**
     * Hand-off slot between open() and onCreate(); it holds a value only in the gap between those
     * two calls.
     */
    private static IAlbumCreator destCreator;
    private IAlbumCreator creator;

    public static void open(Activity activity, IAlbumCreator creator, int requestCode) {
        destCreator = creator;
        Intent intent = new Intent(activity, ActivityCreateInputName.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the static right after reading it stops a later launch that skips open() from
        // picking up a stale creator.
        creator = destCreator;
        destCreator = null;

        super.onCreate(savedInstanceState);
        // Null when the activity was started without open(), for example a second launch after the
        // static was already consumed; the screen cannot work without a creator, so it closes at
        // once.
        if (creator == null) {
            Toast.makeText(this, "错误的creator 请退出后重试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_create_album_input_name);

        getViews();
        initViews();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getViews() {
        editText = (EditText) findViewById(R.id.editAlbumName);
        navbar = (NavigationBar) findViewById(R.id.navBar);
    }

    private void initViews() {
    }

    private void setListener() {
        navbar.getLeftBn().setOnClickListener(this);
        navbar.getRightBn().setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.bnNavbarRight:
                toSubmit();
                break;
            default:
                break;
        }
    }

    private void toSubmit() {
        String title = editText.getText().toString().trim();

        // The check uses the trimmed text, so a title made only of spaces is rejected with a toast
        // and the screen stays open.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "标题不能为空哦！", Toast.LENGTH_SHORT).show();
        } else {
            creator.setTitle(editText.getText().toString());
            IAlbum newAlbum = creator.create();
            ShuiDi.controller().getIAlbumManager().addCreatedAlbum(newAlbum);
            if ( creator.needShow()) {
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
            }
            // The description screen is given the manager's most recently created album, which is
            // the one registered just above.
            ActivityDynamicAlbumDesc.open(this, ShuiDi.controller().getIAlbumManager().recentlyCreatedAlbum());
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from any screen this activity started for a result is passed up, and this
        // screen closes, so the whole create flow ends together.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
