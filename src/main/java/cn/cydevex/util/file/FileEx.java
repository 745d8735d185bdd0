package cn.cydevex.util.file;

import android.content.res.AssetManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.cydevex.util.IOUtils;
import cn.cydevex.util.LogEx;
import cn.cydevex.util.StrUtil;

/**
 * File copies (from files and from the app's assets) and JSON files.
 */
public class FileEx {

    /** Copies src over dst, making dst's folder; false when src can't be read or dst written. */
    public static boolean CopyFile(File src, File dst) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            // copy makes dst's parent folder and overwrites any existing dst.
            return copy(in, dst);
        } catch (IOException e) {
            LogEx.e("copy " + src + " to " + dst + " failed: " + e);
            return false;
        } finally {
            // Closed whether the copy succeeded or threw.
            close(in);
        }
    }

    /**
     * Copies the asset file or folder assetPath, with everything below it, into the folder destDir.
     * A file already at the destination is kept unless overwrite.
     */
    public static boolean CopyAssets(AssetManager assets, String assetPath, String destDir, boolean overwrite) {
        try {
            String[] children = assets.list(assetPath);
            File dir = new File(destDir);
            // No listed children means assetPath is copied as a single file into destDir, under
            // its own name.
            if (children == null || children.length == 0) {
                File dst = new File(dir, new File(assetPath).getName());
                // An existing file is left as it is unless overwrite is set; this still counts as
                // success.
                if (dst.exists() && !overwrite) {
                    return true;
                }
                InputStream in = assets.open(assetPath);
                try {
                    return copy(in, dst);
                } finally {
                    close(in);
                }
            }
            dir.mkdirs();
            for (String child : children) {
                // Asset paths always use '/' as the separator.
                String childPath = assetPath + "/" + child;
                String[] grandChildren = assets.list(childPath);
                // A child folder gets its own subfolder of dir; a child file goes into destDir
                // itself, where the file branch names it.
                String childDest = grandChildren != null && grandChildren.length > 0
                        ? new File(dir, child).getAbsolutePath() : destDir;
                // Stops at the first failing child; files copied before it stay in place.
                if (!CopyAssets(assets, childPath, childDest, overwrite)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            LogEx.e("copy assets " + assetPath + " failed: " + e);
            return false;
        }
    }

    public static String getExtensionName(String path) {
        return StrUtil.getExtensionName(path);
    }

    /** The JSON object a text file holds, or null when it can't be read or parsed. */
    public static JSONObject loadFromFile(File file, String enc) {
        try {
            // enc names the charset used to read the file; a null text gives null rather than a
            // parse error.
            String text = IOUtils.InputStreamToString(new FileInputStream(file), enc);
            return text == null ? null : new JSONObject(text);
        } catch (IOException e) {
            LogEx.e("load " + file + " failed: " + e);
        } catch (JSONException e) {
            LogEx.e("parse " + file + " failed: " + e);
        }
        return null;
    }

    private static boolean copy(InputStream in, File dst) throws IOException {
        File dir = dst.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream and never 0 for a non-empty buffer, so the
            // loop ends there.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } finally {
            close(out);
        }
    }

    /**
     * A close that accepts null and swallows its own failure, so it can sit in a finally without
     * replacing the real result.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
