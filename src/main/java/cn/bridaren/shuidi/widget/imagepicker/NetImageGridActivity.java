package cn.bridaren.shuidi.widget.imagepicker;

import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.file.DownloadUrl;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

/**
 * 从已上传的照片中选择：列出本地库中的照片 (name 为照片id，path 为缩略图地址)，按 ImagePicker 的数量限制选取
 */
public class NetImageGridActivity extends ImageGridActivity {

    @Override
    protected void loadImages() {
        // Photos come from the local database, so uploaded photos not yet stored there do not
        // appear.
        for (NoteBo noteBo : NoteDaoImp.queryDatasByType(NoteType.TYPE_PICTURE.toInt())) {
            ImageItem item = new ImageItem();
            // name carries the photo id as a string, and path is a network thumbnail url rather
            // than a file.
            item.name = String.valueOf(noteBo.getId());
            item.path = DownloadUrl.getThumbUrl(true, noteBo.getId());
            images.add(item);
        }
    }
}
