/*
 * Abstract base for a theme album. It holds a ThemeAlbumData and a list of ThemeAlbumPage objects.
 * The constructor sets only `data`, so `pages` must be set by a subclass before itemCount, itemAt
 * or removePage are used. The cover methods read the items of `data`, not `pages`. The class plugs
 * into the comment-and-like base by reporting data's id and the kThemeAlbum type. It also has
 * static helpers that build voice and photo paths under directories from PathManager, and
 * createEditor starts an editor for a new album.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.SDReport;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLikeBaseImp;
import cn.bridaren.shuidi.background.data.media.IMedia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThemeAlbum extends SrcWithCommentAndLikeBaseImp {
    public static final int kThemeDefault = 1;
    protected ThemeAlbumData data;
    protected ArrayList<ThemeAlbumPage> pages;

    // first page whose media is already on the server
    @Override
    protected long getCoverId() {
        if (data.itemCount() != 0) {
            int size = data.itemCount();
            // For example, if the items' media server ids are 0, 0 and 57, the loop returns 57. If
            // no id is above 0, the method returns 0.
            for (int i = 0; i != size; ++i) {
                long id = data.itemAt(i).getMediaServerId();
                if (id > 0) {
                    return id;
                }
            }
        }
        return 0;
    }

    /**
     * This uses the first item's server id whether or not it has been uploaded. It casts that item
     * to ThemeAlbumPageDataImp and returns null when there are no items.
     */
    public String getCoverUrl() {
        String url = null;
        if (data.itemCount() != 0) {
            ThemeAlbumPageDataImp pd = (ThemeAlbumPageDataImp) data.itemAt(0);
            url = ServerConfig.thumbnailUrl(pd.getServerId());
        }
        return url;
    }

    public IFile getOverViewCover() {
        // Returns null, and logs it, when there is no data or no item. Otherwise it returns the
        // first item's media.
        if (data == null || data.itemCount() == 0) {
            LogEx.v("theme album have no page");
            return null;
        }
        return data.itemAt(0).getMedia();
    }

    public IThumbnail getCover() {
        if (data == null || data.itemCount() == 0) {
            LogEx.v("theme album have no page");
            return null;
        }
        return data.itemAt(0).getThumbnail();
    }

    protected ThemeAlbum(ThemeAlbumData data) {
        this.data = data;
    }

    /**
     * Removes the page only from the list in memory. The stored data and the database rows stay as
     * they are.
     */
    public void removePage(ThemeAlbumPage page) {
        pages.remove(page);
    }

    /**
     * Sends {"id": data.id} to the share-report endpoint. If building the JSON fails, the error is
     * only printed and the report is still sent.
     */
    public void reportShared() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", data.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDReport.report(ServerConfig.urlWithSuffix("report_share_theme_album.php"), params, null);
    }

    public interface OnPrepareShareFinishedListeher {
        void onPrepareShardFinished(boolean ok, String tip, String userData);
    }

    /**
     * By default, sharing is refused: the listener is called right away with false and a fixed tip
     * string, and no user data is passed.
     */
    public void prepareShare(OnPrepareShareFinishedListeher lis) {
        lis.onPrepareShardFinished(false, "这个相册不能分享", null);
    }

    public long getDbId() {
        // Only ThemeAlbumDataImp carries a local database id. Other data types give 0.
        if (data instanceof ThemeAlbumDataImp) {
            return ((ThemeAlbumDataImp) data).dbId;
        }
        return 0;
    }

    @Override
    protected long srcId() {
        return data.getId();
    }

    @Override
    protected SrcWithCommentAndLike.SrcType srcType() {
        return SrcWithCommentAndLike.SrcType.kThemeAlbum;
    }

    public boolean sharedToShow() {
        return data.sharedToShow();
    }

    public void setShareToShow(boolean show) {
        data.setShareToShow(show);
    }

    public int getType() {
        return data.getType();
    }

    public String getName() {
        return data.getName();
    }

    public int itemCount() {
        return pages.size();
    }

    public long getCreateTime() {
        return data.getCreateTime();
    }

    public ThemeAlbumPage itemAt(int index) {
        return pages.get(index);
    }

    public boolean editable() {
        return data.editAble();
    }

    /**
     * The file name is the current time in milliseconds, so two calls in the same millisecond give
     * the same path.
     */
    public static String creeateVoicePath() {
        return PathManager.instance().themeAlbumDir() + System.currentTimeMillis() + ".amr";
    }

    public static String buildVoicePath(long voiceSevierId) {
        return PathManager.instance().themeAlbumDir() + voiceSevierId + ".amr";
    }

    /**
     * Permanent paths in the album directory are keyed by the server id. The two temporary
     * variants below go in the auto-clear directory instead.
     */
    public static String buildPhotoPath(long mediaServerId) {
        return PathManager.instance().themeAlbumDir() + mediaServerId + ".jpgm";
    }

    public static String buildTmpPhotoPath(long mediaServerId) {
        return PathManager.instance().autoClearDir() + mediaServerId + "ta.jpegi";
    }

    public static String buildTmpThumbnailPath(long mediaServerId) {
        return PathManager.instance().autoClearDir() + mediaServerId + "ta.jpegt";
    }

    /**
     * Starts an editor for a new album of the current user, with 1 as the last argument.
     */
    public static Editor createEditor(long familyId, long createMemberId, String createMemberName,
                                      long createTime, String name) {
        return new ThemeAlbumOfMine.ThemeAlbumEditor(familyId, createMemberId, createMemberName, createTime, name, 1);
    }

    /**
     * The base class has no editor. Callers have to handle null unless a subclass overrides this
     * method.
     */
    public Editor getEditor() {
        return null;
    }

    /**
     * Editing operations on an album's pages, name and visibility. `commit` is the final step and
     * `remove` deletes the album.
     */
    public interface Editor {
        long familyId();

        int pageCount();

        ThemeAlbumPage getPageAt(int index);

        ThemeAlbum getAlbum();

        void addMedias(final List<IMedia> medias);

        void removeOnePage(ThemeAlbumPage page);

        void setName(String name);

        void setPageMedia(ThemeAlbumPage page, IMedia media);

        void setNeedShow();

        boolean needShow();

        void remove();

        void commit();
    }
}
