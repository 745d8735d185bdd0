/*
 * Base for sticker data: it holds the fields shared by sticker types and lazily builds the
 * large-image file and thumbnail objects. Both are keyed by server id, with local paths taken from
 * PathManager. It plugs into the comment-and-like base by reporting the server id as source id and
 * kSticker as source type.
 */
package cn.bridaren.shuidi.background.data.sticker.my_sticker;

import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.base.file.FileBase;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.base.file.Thumbnail;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLikeBaseImp;

public class ISticker extends SrcWithCommentAndLikeBaseImp {

    protected long familyId;
    protected long childId;
    protected long serverId;
    protected long createTime;
    protected String title;
    protected String bigPicPath;
    protected String thumbPicPath;

    protected FileBase file;
    protected IThumbnail thumbnail;

    /**
     * Built on the first call and reused after that, so a serverId or bigPicPath set later does
     * not reach it; thumbnail behaves the same way.
     */
    public FileBase file(){
        if(file == null)
            file = new FileBase(IFile.FileType.kFileLargeImage,serverId(),bigPicPath, PathManager.instance().myStickerImgPath(serverId));

        return file;
    }

    public IThumbnail thumbnail(){
        if(thumbnail == null)
            thumbnail = new Thumbnail(serverId(),thumbPicPath,PathManager.instance().myStickerThumbnailPath(serverId));

        return thumbnail;
    }

    public long familyId(){return familyId;}
    public long childId(){return childId;}
    public long createTime(){return createTime;}
    public long serverId(){return serverId;}
    public String title(){return title;}

    /**
     * The base never allows editing; subclasses may override this.
     */
    public boolean editable() {
        return false;
    }

    /**
     * Comments on stickers are not cached.
     */
    @Override
    protected boolean needCacheComment(){
        return false;
    }

    @Override
    protected long srcId() { return serverId; }

    @Override
    protected SrcWithCommentAndLike.SrcType srcType() {return SrcWithCommentAndLike.SrcType.kSticker;}
}
