/*
 * Edits or creates one moment album, taken from the static pendingMoment that the opener sets
 * before starting this screen. ViewMomentContainer displays the moment and asks for photos through
 * onWantPhoto. That opens the Shuidi media picker with request 28, and the picked ids come back as
 * photos through deliverPhotos. Save requires at least one photo and writes the container's edits
 * into the moment. In creation mode it also stores the moment and opens the browser.
 */
package cn.bridaren.shuidi.ui.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.logic.album.Album;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.basic.ActivitySelectMediaFromShuidi;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

import java.util.ArrayList;
import java.util.List;

public class ActivityAlbumMomentEdit extends BaseActivity implements
        View.OnClickListener, WantPhotoListener {
    /**
     * One-shot hand-off slot. onCreate takes the value and clears it, so a stale moment is never
     * reused by a later launch.
     */
    public static Album pendingMoment;
    private SDNavigationBar navBar;
    private ViewMomentContainer momentContainer;
    private Album moment;
    private boolean isCreating;

    private void findViews() {
        navBar = (SDNavigationBar) findViewById(R.id.navigationBar);
        momentContainer = (ViewMomentContainer) findViewById(R.id.moment_container);
    }

    private void showMoment() {
        momentContainer.loadMoments(moment);
    }

    private void bindListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
        momentContainer.setOnWantPhotoListener(this);
    }

    /**
     * The count is passed to the picker as "select_count"; its result comes back under request
     * code 28.
     */
    @Override
    public void onWantPhoto(int count) {
        Intent intent = new Intent(this, ActivitySelectMediaFromShuidi.class);
        intent.putExtra("select_count", count);
        startActivityForResult(intent, 28);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 28) {
            // A cancelled pick still calls deliverPhotos with null, so the container learns the
            // request ended without photos.
            if (resultCode == RESULT_CANCELED) {
                momentContainer.deliverPhotos((List) null);
            } else {
                int[] mediaIds = data.getIntArrayExtra("media_ids");
                ArrayList photos = new ArrayList<>();
                // Each returned media id is turned into a photo object through the shared photo
                // model, keeping the picker's order.
                for (int i = 0; i != mediaIds.length; ++i) {
                    photos.add(ShuiDi.getInstance().getPhotoModel().getPhoto(mediaIds[i]));
                }
                momentContainer.deliverPhotos(photos);
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v == navBar.getRightBn() ? R.id.button_save
                : v == navBar.getLeftBn() ? R.id.button_back : v.getId()) {
            case R.id.button_save:
                if (!momentContainer.hasPhotos()) {
                    Toast.makeText(this, "请至少添加一张照片!", Toast.LENGTH_SHORT).show();
                    return;
                }
                momentContainer.collectMoments(moment);
                // Only a new moment is saved to the album source and opened for viewing; an edited
                // one is only updated in memory by collectMoments.
                if (isCreating) {
                    ShuiDi.getInstance().getAlbumSource().saveMoment(moment);
                    ActivityBrowser.start(this, moment);
                }
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.button_back:
                // Back finishes without setResult, so the caller receives RESULT_CANCELED.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MomentItem is initialised with this context before the layout that uses it is inflated.
        MomentItem.init(this);
        super.onCreate(savedInstanceState);
        isCreating = getIntent().getBooleanExtra("is_creating_edit", false);

        moment = pendingMoment;
        pendingMoment = null;

        // Without a pending moment there is nothing to edit, so the screen closes before any
        // layout is set.
        if (moment == null)
            finish();
        else {
            setContentView(R.layout.activity_album_moment_edit_create);
            findViews();
            showMoment();
            bindListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
