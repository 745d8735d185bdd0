/*
 * Base for a photo or video item that has a server id, a taken time and a type. It builds its
 * thumbnail, image and video files lazily through hooks that subclasses implement. Each accessor
 * calls the matching build method only while its field is null, so a file is built on first use.
 * It also offers helpers that compress a copy of the image for sharing and write a JPEG thumbnail
 * from an original file.
 */
package cn.bridaren.shuidi.background.data.media;

import android.graphics.Bitmap;

import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.base.file.FileBase;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.base.file.Thumbnail;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLikeBaseImp;

import java.io.File;

public abstract class IMedia extends SrcWithCommentAndLikeBaseImp {
    /**
     * BucketLoadTask skips media store folders with this name, compared without case.
     */
    public static final String kIgnoreBucketName = "ShuiDi";
    public static final int kThumbnailMaxSideLen = 600;
    public static final int kThumbnailQuality = 80;
    public static final int kPhotoMaxDisplaySideLen = 1280;
    public static final int kPhotoMaxSaveSideLen = 1600;
    public static final int kImageQuality = 80;

    protected Thumbnail _thumbnail;
    protected FileBase _image;
    protected FileBase _video;
    /**
     * Holds kVerticalScreen or kHorizontalScreen; isHorizontalScreen is true only for the latter.
     */
    protected short _screenOrientation;//竖屏、横屏

    public static final int kPhoto = 0;
    public static final int kVideo = 1;

    protected IMedia(long mediaID, long takenTime, int mediaType) {
        super();
        this._serverId = mediaID;
        this._type = mediaType;
        this._takeTime = takenTime;
    }

    protected long _serverId;

    protected long _takeTime;

    public abstract int mediaID();

    public abstract long anyGno();

    public abstract long gnoForChid(long chid);

    @Override
    protected long srcId() {
        return _serverId;
    }

    public long serverID() {
        return _serverId;
    }

    protected int _type;

    public int type() {
        return _type;
    }

    public long takenTimeMillis() {
        return _takeTime;
    }

    @Override
    protected SrcWithCommentAndLike.SrcType srcType() {
        return SrcWithCommentAndLike.SrcType.kMedia;
    }

    @Override
    protected long getCoverId() {
        return srcId();
    }

    protected abstract void buildThumbnailFile();

    /**
     * buildThumbnailFile must assign _thumbnail; if it leaves the field null, the next call builds
     * again and null is returned.
     */
    public IThumbnail thumbnail() {
        if (null == _thumbnail) {
            buildThumbnailFile();
        }
        return _thumbnail;
    }

    protected abstract void buildImageFile();

    public IFile image() {
        if (null == _image) {
            buildImageFile();
        }
        return _image;
    }

    protected abstract void buildVideoFile();

    public IFile video() {
        if (null == _video) {
            buildVideoFile();
        }
        return _video;
    }

    public static final short kVerticalScreen = 1;
    public static final short kHorizontalScreen = 2;

    public boolean isHorizontalScreen() {
        return _screenOrientation == kHorizontalScreen;
    }

    /**
     * Reads _image directly, so it must already be built. Returns null when the path is null or
     * the file is missing. On success it returns a copy compressed at kImageQuality with
     * maxSideLen as the size limit, written to the auto-clear directory. If compression fails it
     * returns the original path.
     */
    public String shareImagePath(int maxSideLen) {
        String imgPath = null;
        String path = _image.path();
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                String outputPath = PathManager.instance().autoClearDir()
                        + System.currentTimeMillis() + ".jpegs";
                boolean compressSucc = Util.compressPicture(file,
                        new File(outputPath), kImageQuality, maxSideLen);
                if (compressSucc) {
                    imgPath = outputPath;
                } else {
                    imgPath = file.getPath();
                }
            }
        }
        return imgPath;
    }

    public String thumbnailUrl() {
        return ServerConfig.thumbnailUrl(this.serverID());
    }

    /**
     * A non-zero local mediaID decides the match; otherwise server ids are compared, so this with
     * mediaID 0 and serverID 42 equals any r with serverID 42.
     */
    public boolean equalMedia(IMedia r) {
        if (this.mediaID() != 0) {
            return this.mediaID() == r.mediaID();
        } else {
            return this.serverID() == r.serverID();
        }
    }


    /**
     * Loads the original with kThumbnailMaxSideLen as the size limit passed to the loader, saves
     * it as JPEG at kThumbnailQuality, then recycles the bitmap; when loading returns null no file
     * is written.
     */
    public static void buildThumbnail(File orgFile, File tbnFile) {
        Bitmap bmp = Util.loadImage(orgFile.getAbsolutePath(), IMedia.kThumbnailMaxSideLen);
        if (null != bmp) {
            Util.saveBitmap2file(bmp, tbnFile, Bitmap.CompressFormat.JPEG, IMedia.kThumbnailQuality);
            bmp.recycle();
        }
    }


    @Override
    public boolean canComment() {
        // Comments need a server id, so an item whose serverID is 0 cannot be commented on.
        return 0 != serverID();
    }

    public boolean isFavor() {
        return false;
    }

    public void setFavor(boolean favor) {
    }
}
