/*
 * Specializes the family media picker for building an album. start stores the album draft, the
 * selection limit and a filtered copy of the family's media groups in statics, then launches the
 * screen. onCreate takes the draft and clears the static. When the picker hands back a selection,
 * returnSelection puts it on the draft, creates the album and opens the album editor with request
 * code 28. An OK result from the editor closes this screen as well.
 */
package cn.bridaren.shuidi.ui.data.more.album.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.album.IAlbumCreator;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupImp;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.ui.tools.ActivitySelectMediaFromFamily;

import java.util.ArrayList;

public class ActivityAlbumSelectMedia extends ActivitySelectMediaFromFamily {
    /**
     * Hands the draft from start to onCreate. It is cleared there, so a launch that did not go
     * through start finishes at once.
     */
    private static IAlbumCreator pendingAlbum;
    private IAlbumCreator album;

    public static void start(Context context, IAlbumCreator draft, int maxSelect, long familyId) {
        ActivitySelectMediaFromFamily.preselectLimit = maxSelect;
        ActivityAlbumSelectMedia.pendingAlbum = draft;
        // The groups loaded here are replaced by the filtered list from bindViews before the
        // activity starts.
        ActivitySelectMediaFromFamily.mediaGroups = ShuiDi.controller().getIMediaManager(familyId).getMediaGroupManager().allGroups();
        bindViews();
        context.startActivity(new Intent(context, ActivityAlbumSelectMedia.class));
    }

    // Keeps only media with a nonzero remote id and drops groups left empty.
    private static void bindViews() {
        ArrayList<MediaGroup> groups = new ArrayList<>();
        for (MediaGroup group : ActivitySelectMediaFromFamily.mediaGroups) {
            // Items are added to g, which is built from the source group's info, rather than to
            // the source group.
            MediaGroup g = MediaGroupImp.createMediaGroupByInfo(group.info());
            for (IMedia item : group.medias()) {
                if (item.serverID() != 0L) {
                    g.medias().add(item);
                }
            }
            // For example, a group with three items, two of which have serverID 0, is kept with
            // one item. A group whose items all have serverID 0 is dropped.
            if (g.mediaCount() > 0) {
                groups.add(g);
            }
        }
        ActivitySelectMediaFromFamily.mediaGroups = groups;
    }

    private void setupViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The bar height is 50 times the screen density, truncated. At density 1.5 it is 75 px; at
        // 2.75 it is 137 px.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50 * dm.density));
        lp.gravity = Gravity.BOTTOM;

        TextView label = new TextView(this);
        label.setBackgroundColor(Color.argb(255, 247, 247, 247));
        label.setTextColor(Color.argb(255, 178, 178, 178));
        label.setGravity(Gravity.CENTER);
        label.setMaxLines(1);
        label.setText(getString(R.string.best_effect_after_fifteen_above));
        label.setTextSize(16);

        addContentView(label, lp);
    }

    private int dpToPx(float dp)
    {
        // Converts by truncation toward zero, with no rounding, so 137.5 becomes 137.
        return new Float(dp).intValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        album = pendingAlbum;
        pendingAlbum = null;
        // pendingAlbum was null, for example on a second onCreate after start consumed it. The
        // static groups are dropped and the screen closes without building its views.
        if (album == null) {
            ActivitySelectMediaFromFamily.mediaGroups = null;
            finish();
        } else {
            setupViews();
            navBar.setRightBn(0, "完成");
            navBar.setLeftBn(cn.bridaren.shuidi.R.drawable.bar_icon_back_selector, "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 28) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void returnSelection(ArrayList<IMedia> selection) {
        // An empty selection only shows a message; the screen stays open so the user can pick
        // again.
        if (selection.isEmpty()) {
            Toast.makeText(this, getString(R.string.can_not_build_film_if_no_img), Toast.LENGTH_SHORT).show();
        } else {
            album.setMedias(selection);
            // The album built from the draft is opened with request code 28, which
            // onActivityResult uses to close this screen on success.
            ActivityShowAndEditAlbum.start(this, album.create(), 28, false);
        }
    }
}
