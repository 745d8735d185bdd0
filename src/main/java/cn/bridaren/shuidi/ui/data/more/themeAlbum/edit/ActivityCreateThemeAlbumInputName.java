/*
 * Collects the name for a new theme album. open() parks the album editor and family id in static
 * fields, since neither is put in the intent, and onCreate copies them into the instance. A
 * non-empty name is written through the editor and committed. The media selector then opens in
 * create mode, and this screen finishes so the selector takes its place.
 */
package cn.bridaren.shuidi.ui.data.more.themeAlbum.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbum;
import cn.bridaren.shuidi.ui.ActivityEditText;

public class ActivityCreateThemeAlbumInputName extends ActivityEditText {
    private ThemeAlbum.Editor editor;
    private long familyId;
    @Override
    protected boolean trySubmitText(String text) {
        // Empty input only shows a prompt and keeps the screen open. Otherwise the name is saved
        // before the selector opens, so the selector and the edit screen it leads to get an editor
        // that already carries it.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "请输入主题相册名", Toast.LENGTH_SHORT).show();
        } else {
            editor.setName(text);
            editor.commit();
            // The limit of 0 and true for create make the selector commit and open the edit screen
            // once medias are picked.
            ActivityThemeAlbumSelectMedias.open(this, editor, kReqSelectMedia, true, 0, familyId);
            finish();
        }
        return false;
    }

    private static ThemeAlbum.Editor destEditor;
    private static long destFamilyId;
    public static void open(Activity activity, ThemeAlbum.Editor albumEditor, long familyId) {
        Intent intent = new Intent(activity, ActivityCreateThemeAlbumInputName.class);
        ActivityEditText.initOpenIntent(intent, "新建主题相册", null, null, null, "请输入主题相册名", false);
        // Static hand-off: the next instance's onCreate reads these, so a second open() before
        // then overwrites the first editor and id.
        destEditor = albumEditor;
        destFamilyId = familyId;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navbar.setRightBn(0, "确定");
        editor = destEditor;
        familyId = destFamilyId;
    }

    @Override
    protected void onDestroy() {
        // The editor stays pending until this screen closes for good, so an instance recreated
        // after a rotation picks it up again; the family id keeps its last value.
        if (isFinishing() && destEditor == editor)
            destEditor = null;
        super.onDestroy();
    }

    private static final int kReqSelectMedia = 28;
}
