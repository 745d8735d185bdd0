/*
 * Wraps a RecordPhotoData as a thumbnail and a large-image file object. With a positive file id,
 * both objects get the id and the data's stored paths as their last argument. Otherwise both get
 * the local photo path as their third argument and null as their last.
 */
package cn.bridaren.shuidi.background.data.record;

import cn.bridaren.shuidi.background.base.file.FileBase;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.base.file.Thumbnail;

public class  RecordPhoto {
    private Thumbnail thumbnail;
    private FileBase photoFile;
    private RecordPhotoData data;

    public IThumbnail getThumbnail(){
        return thumbnail;
    }

    public IFile getPhoto(){
        return photoFile;
    }

    RecordPhoto(RecordPhotoData data){
        this.data = data;
        // A new local photo has fileId -1 and takes the else branch.
        if (data.fileId > 0) {
            // 服务器已经有了
            thumbnail = new Thumbnail(data.fileId, null, data.thumbnailPath);
            photoFile = new FileBase(IFile.FileType.kFileLargeImage,data.fileId, null, data.photoPath);
        }else {
            thumbnail = new Thumbnail(data.fileId, getPicPath(), null);
            photoFile = new FileBase(IFile.FileType.kFileLargeImage,data.fileId, getPicPath(), null);
        }
    }

    public long getPicId(){
        return data.fileId;
    }

    public String getPicPath(){
        return data.photoPath;
    }

    public String getPicThumbnailPath(){
        return data.thumbnailPath;
    }

}
