package cn.bridaren.shuidi.widget.imagepicker;

import com.lzy.imagepicker.ui.ImageGridActivity;

/**
 * 从已上传的网络图片中选择：列出随 EXTRAS_IMAGES 传入的图片，按 ImagePicker 的数量限制选取
 */
public class NetImageGridActivity extends ImageGridActivity {
}
