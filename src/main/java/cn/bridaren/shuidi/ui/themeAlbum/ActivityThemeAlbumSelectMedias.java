/*
 * Picks media for a theme album editor and adds them to it. launchForSelection passes the editor
 * and the open-edit flag through static fields rather than the intent, and onCreate copies the
 * editor. returnSelection then appends the picked items and may go on to the edit screen.
 */
package cn.bridaren.shuidi.ui.themeAlbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.bridaren.shuidi.core.theme.ThemeAlbumEditor;
import cn.bridaren.shuidi.data.media.MediaItem;
import cn.bridaren.shuidi.ui.basic.ActivitySelectMediaFromShuidi;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 主题日记相册选择图片Activity
 */

public class ActivityThemeAlbumSelectMedias extends ActivitySelectMediaFromShuidi {
    private ThemeAlbumEditor selection;
    private static ThemeAlbumEditor pendingSelection = null;
    private static boolean pendingOpenEdit = false;
    /**
     * Only the count travels in the intent, under "select_count".
     */
    public static void launchForSelection(Activity from, ThemeAlbumEditor selection, int requestCode, boolean openEditWhenReturn, int countToSelect) {
        Intent it = new Intent(from, ActivityThemeAlbumSelectMedias.class);
        pendingSelection = selection;
        it.putExtra("select_count", countToSelect);
        pendingOpenEdit = openEditWhenReturn;
        from.startActivityForResult(it, requestCode);
    }

    @Override
    protected void returnSelection() {
        // Returning is blocked only when nothing new is picked and the editor holds no media yet;
        // an editor that already has media may return with nothing added.
        if (selectedMedia.isEmpty() && selection.getMediaCount() == 0) {
            Toast.makeText(this, "请选择几张照片吧！", Toast.LENGTH_SHORT).show();
            return;
        }

        final ArrayList<MediaItem> images = new ArrayList<MediaItem>();
        // The cast to LinkedHashSet keeps the order in which items were picked.
        for(MediaItem item : (LinkedHashSet<MediaItem>) selectedMedia) {
            images.add(item);
        }

        if (! images.isEmpty()) {
            selection.addMedias(images);
            // RESULT_OK is set only when items were added.
            setResult(Activity.RESULT_OK);
        }
        if (pendingOpenEdit) {
            selection.prepareForEdit();
            ActivityThemAlbumEdit.start(this, selection, pendingOpenEdit);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selection = pendingSelection;
        if (selection == null) {
            finish();
        }
    }
}
