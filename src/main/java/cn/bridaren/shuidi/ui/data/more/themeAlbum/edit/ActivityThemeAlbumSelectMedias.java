/*
 * Lets the user pick family medias for a theme album and adds them through the album editor.
 * open() fills static inputs (editor, preselect limit, the family's media groups, create flag)
 * before starting this screen for a result. returnSelection checks the picks, adds them and, in
 * create mode, commits and opens the edit screen.
 */
package cn.bridaren.shuidi.ui.data.more.themeAlbum.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbum;
import cn.bridaren.shuidi.ui.tools.ActivitySelectMediaFromFamily;

import java.util.ArrayList;

public class ActivityThemeAlbumSelectMedias extends ActivitySelectMediaFromFamily {
    private ThemeAlbum.Editor editor;
    private static boolean forCreate = false;

    private static ThemeAlbum.Editor destAlbumEditor;

    public static void open(Activity activity, ThemeAlbum.Editor albumEditor, int requestCode, boolean forCreate, int limit, long familyId) {
        Intent intent = new Intent(activity, ActivityThemeAlbumSelectMedias.class);
        destAlbumEditor = albumEditor;
        // preselectLimit and mediaGroups are set statically for the inherited picker, which this
        // class reads nowhere else; the groups come from the given family's media manager.
        preselectLimit = limit;
        mediaGroups = ShuiDi.controller().getIMediaManager(familyId).getMediaGroupManager().allGroups();
        // Kept statically like the editor; a later open() call resets it each time.
        ActivityThemeAlbumSelectMedias.forCreate = forCreate;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editor = destAlbumEditor;
        if (editor == null) {
            Toast.makeText(this, "无效的editor 无法编辑", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void returnSelection(ArrayList<IMedia> medias) {
        // An empty pick is refused only for an album with no pages yet. With existing pages it
        // falls through, and the result stays unset.
        if (medias.isEmpty() && editor.pageCount() == 0) {
            Toast.makeText(this, "请选择几张照片吧！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!medias.isEmpty()) {
            editor.addMedias(medias);
            // RESULT_OK is set only when medias were added, so the edit screen rebuilds its rows
            // only then.
            setResult(RESULT_OK);
        }

        // In create mode the editor is committed and handed to a new edit screen flagged for
        // create.
        if (forCreate) {
            editor.commit();
            ActivityThemAlbumEdit.open(this, editor, forCreate);
        }

        finish();
    }

}
