/*
 * Media item from a friend's timeline, built from server JSON. Along with the server id, type and
 * creation time, it keeps a map from child id to gno taken from the "g" array. The image, video
 * and thumbnail files are cache files named by server id.
 */
package cn.bridaren.shuidi.background.data.friend;

import android.util.SparseArray;

import cn.bridaren.shuidi.background.base.file.FileBuilder;
import cn.bridaren.shuidi.background.data.media.IMedia;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendMedia extends IMedia {
    /**
     * Keyed by cid cast to int; null when the server sent no "g" array.
     */
    private SparseArray<Long> gnos;

    protected FriendMedia(long serverId, long takeTime, int type) {
        super(serverId, takeTime, type);
    }

    @Override
    public long gnoForChid(long cid) {
        if (gnos != null) {
            Long gno = gnos.get((int) cid);
            // 0 stands for no gno, both for an unknown child and when no map was built.
            return gno == null ? 0 : gno;
        }
        return 0;
    }

    @Override
    public long anyGno() {
        // SparseArray keeps keys sorted, so this is the gno of the smallest child id, or 0 if
        // there is none.
        return gnos == null || gnos.size() == 0 ? 0 : gnos.valueAt(0);
    }

    public static FriendMedia buildFromServerInfo(JSONObject jsonInfo) {
        long serverId = jsonInfo.optLong("i");
        int type = jsonInfo.optInt("ty");
        // The server sends seconds; for example 1500 becomes 1500000 milliseconds.
        long ct = jsonInfo.optLong("ct") * 1000L;
        JSONArray jsonGnos = jsonInfo.optJSONArray("g");

        FriendMedia media = new FriendMedia(serverId, ct, type);
        if (jsonGnos != null) {
            media.gnos = new SparseArray<Long>();
            int size = jsonGnos.length();
            for (int i = 0; i != size; ++i) {
                JSONObject jsonG = jsonGnos.optJSONObject(i);
                int cid = jsonG.optInt("cid");
                long gno = jsonG.optLong("gno");
                media.gnos.put(cid, gno);
            }
        }
        return media;
    }

    public static FriendMedia buildFromServerInfo(JSONObject jsonInfo, long serverId) {
        FriendMedia media = buildFromServerInfo(jsonInfo);
        // Replaces whatever id the "i" field gave with the caller's id.
        media._serverId = serverId;
        return media;
    }

    @Override
    protected boolean needCacheComment() {
        return false;
    }

    @Override
    protected void buildImageFile() {
        _image = FileBuilder.buildCacheLargePhotoFile(_serverId);
    }

    @Override
    protected void buildVideoFile() {
        _video = FileBuilder.buildCacheVideoFile(_serverId);
    }

    @Override
    protected void buildThumbnailFile() {
        _thumbnail = FileBuilder.buildCacheThumbnailFile(_serverId);
    }

    @Override
    public int mediaID() {
        return 0;
    }
}
