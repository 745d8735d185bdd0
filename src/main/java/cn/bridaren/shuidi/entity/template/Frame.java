/*
 * Keeps the media of one frame as a list of numeric keys and a list of local file paths. Both are
 * derived either from ids, a JSON array string, or from keys added through addMedia. getKeys
 * reparses ids on each call, setFiles turns ids or keys into paths in the auto-clear directory,
 * and hasDownloaded reports whether those paths exist. setFiles has to run before hasDownloaded
 * can return true.
 */
package cn.bridaren.shuidi.entity.template;

import android.text.TextUtils;

import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.entity.Entity;
import cn.bridaren.shuidi.file.PathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Frame extends Entity {

    private List<Long> keys = new ArrayList<>();
    private List<String> files=new ArrayList<>();
    private long music;
    private String ids;
    private String text;

    public List<Long> getKeys() {
        try {
            // When ids is set, keys is cleared and rebuilt from it, which discards keys added with
            // addMedia. If ids is malformed, the clear has already happened, so an empty list
            // comes back. When ids is empty, the current keys are returned unchanged.
            if (!TextUtils.isEmpty(ids)) {
                keys.clear();
                JSONArray array = new JSONArray(ids);
                for (int i = 0; i < array.length(); i++) {
                    keys.add(array.optLong(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keys;
    }

    public void addMedia(long mediaId) {
        keys.add(mediaId);
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles() {
        // Each array entry is used as a file name under the auto-clear directory.
        if (!TextUtils.isEmpty(ids)) {
            String tempDir = PathManager.instance().autoClearDir(BaseApplication.getInstances());
            try {
                files.clear();
                JSONArray array = new JSONArray(ids);
                for (int i = 0; i < array.length(); i++) {
                    files.add(tempDir + array.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Non-empty keys override the paths built from ids. Key 123 gives the temp dir plus "123".
        // keys is not reparsed here, so it holds whatever the last getKeys or addMedia call left.
        if (keys.size() != 0) {
            String tempDir = PathManager.instance().autoClearDir(BaseApplication.getInstances());
            files.clear();
            for (int i = 0; i < keys.size(); i++) {
                files.add(tempDir + String.valueOf(keys.get(i)));
            }
        }
    }

    /**
     * Returns true only if files is non-empty and every path in it is non-empty and exists. An
     * empty list returns false because the flag starts false and the loop never runs, and one
     * missing path stops the loop with false.
     */
    public boolean hasDownloaded() {
        boolean downloaded = false;
        if (files != null) {
            for (String path : files) {
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    downloaded = true;
                } else {
                    downloaded = false;
                    break;
                }
            }
        } else {
            downloaded = false;
        }
        return downloaded;
    }

    public long getMusic() {
        return music;
    }

    public void setMusic(long music) {
        this.music = music;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
