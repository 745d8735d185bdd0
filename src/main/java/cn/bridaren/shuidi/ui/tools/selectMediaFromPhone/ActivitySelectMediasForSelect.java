/*
 * Picker that accepts every file, shows a loading title until the scan ends, and returns the
 * chosen file paths to the caller.
 */
package cn.bridaren.shuidi.ui.tools.selectMediaFromPhone;

import android.content.Intent;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.media.other.IMediaImporter;

import java.util.ArrayList;

public class ActivitySelectMediasForSelect extends ActivitySelectMedias {
    @Override
    protected boolean isPathAccepted(String path) {
        return true;
    }

    @Override
    protected void showLoadingTitle() {
        navBar.setTitle(getString(R.string.loading));
    }

    @Override
    protected void onMediasLoaded() {
        updateTitle(0, selectLimit, 0);
    }

    @Override
    protected void onSelectionSubmitted(ArrayList<IMediaImporter.MediaInfo> localItems) {
        // An empty selection finishes without calling setResult.
        if (localItems == null || localItems.isEmpty()) {
            finish();
        } else {
            // Paths are copied in list order, newest first, into the select_path string array.
            String[] strArray = new String[localItems.size()];
            for(int i = 0; i != strArray.length; ++i) {
                IMediaImporter.MediaInfo item = localItems.get(i);
                strArray[i] = item.path;
            }
            Intent data = new Intent();
            data.putExtra("select_path", strArray);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
