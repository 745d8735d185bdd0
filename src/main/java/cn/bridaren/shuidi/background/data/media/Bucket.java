/*
 * Describes one media folder from the device's media store, counting its items and keeping the
 * latest scanned one, with a one-time relabelling of the camera folder.
 */
package cn.bridaren.shuidi.background.data.media;

import android.graphics.Bitmap;

public class Bucket {
    private static final String kMatchCamera = "(?i)Camera";
    private static final String kMatchDcim = "(?i).*/DCIM/Camera/.*";
    public int bucketId;
    public String displayName;
    public boolean isDcimPath = false;
    public int count;
    public boolean hasFixDisplayName = false;

    /**
     * Runs once per bucket: a name equal to Camera in any case, with a path under DCIM/Camera,
     * gets a fixed label and the DCIM flag.
     */
    public void fixDiaplayName() {
        if (!hasFixDisplayName) {
            if (displayName != null && lastMediaPath != null) {
                if (displayName.matches(kMatchCamera) && lastMediaPath.matches(kMatchDcim)) {
                    displayName = "相机";
                    isDcimPath = true;
                }
            }
            hasFixDisplayName = true;
        }
    }

    public int lastMediaId;
    public Bitmap lastMediaBmp;
    public String lastMediaPath;
    public boolean lastIsVideo;
}
