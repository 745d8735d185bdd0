/*
 * Abstract base for albums that can carry comments and likes; it reports its source type as a
 * dynamic album. Subclasses supply the title, author, frames, cover, music, template and the
 * asynchronous play and share preparation, which report back through the listener interfaces
 * declared here. Editing is opt-in: editable() is false and getEditor() returns null unless a
 * subclass overrides them.
 */
package cn.bridaren.shuidi.background.data.album;

import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLikeBaseImp;
import cn.bridaren.shuidi.background.data.media.IMedia;

import java.util.ArrayList;

public abstract class IAlbum extends SrcWithCommentAndLikeBaseImp {
    public static final int kAlbumMediaGroup = 0;
    public static final int kAlbumGrowth = 1;
    public static final int kAlbumUserCreate = 2;
    /**
     * Set by subclasses; QueryAlbum fills it from the server reply's "tpl_id".
     */
    protected long _templateId;
    protected String _title;

    public abstract String title();
    public abstract String getAuthor();
    public abstract long getPublishTime();
    public abstract ArrayList<IAlbumFrame> frames();

    public boolean editable(){return false;}

    @Override
    protected SrcWithCommentAndLike.SrcType srcType() {
        return SrcWithCommentAndLike.SrcType.kDynamicAlbum;
    }

    public interface Editor {
        long familyId();

        /**
         * 更新相册名
         *
         * @param title
         */
        void resetTitle(String title);

        /**
         * 使用新的媒体
         *
         * @param moments
         */
        void resetMoments(ArrayList<MomentInfo> moments);

        /**
         * 更新相册音乐
         *
         * @param musicID
         */
        void resetMusicID(int musicID);

        /**
         * 更新相册模版
         *
         * @param albumTemplateId
         */
        void resetTemplateID(int albumTemplateId);
    }

    /**
     * Null in the base class, so callers must null-check; only a subclass that overrides this
     * hands out an Editor.
     */
    public Editor getEditor() { return null;}

    public interface AlbumPreparePlayListener {
        /**
         * Upper end of the progress value passed to albumPreparePlayProgressUpdate.
         */
        public static final int kMaxProgress = 100;

        void albumPreparePlayProgressUpdate(int progress);

        void albumPreparePlayFinish(boolean ok);
    }

    public abstract boolean isReadyToPlay();
    public abstract void preparePlay(AlbumPreparePlayListener l);
    public abstract void cancelPreparePlay();

    public abstract IThumbnail thumbnail();
    public abstract IFile cover();
    public abstract String coverUrl();

    public abstract int getMusicId();
    public abstract long getTemplateId();
    public abstract DAlbumTemplate getTemplate();

    public abstract boolean canShare();


    public interface AlbumPrepareShareListener {
        void albumPrepareShareFinish(boolean isSucc, String path);
    }

    public abstract void prepareShare(AlbumPrepareShareListener l);
    public abstract void cancelPrepareShare();


    /**
     * Groups media with a description; a list of these is the input to Editor.resetMoments.
     */
    public static class MomentInfo {
        public ArrayList<IMedia> medias;
        public String desc;
    }
}
