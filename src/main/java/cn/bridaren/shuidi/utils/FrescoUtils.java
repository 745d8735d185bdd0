/*
 * Loads images into Fresco SimpleDraweeViews: remote URLs, downsampled local files, and avatars
 * whose placeholder and failure images are chosen by family role or by gender. getBitmap instead
 * reads an already downloaded image straight from Fresco's main disk cache. An empty URL clears
 * the view rather than leaving the previous image in place.
 */
package cn.bridaren.shuidi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.entity.other.MemberType;
import cn.bridaren.shuidi.file.DownloadUrl;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Fresco 图片加载
 */
public class FrescoUtils {

    /**
     * 网络图片；tag 为图片的服务器标识，只用于日志
     */
    public static void setImageURI(Context context, SimpleDraweeView view, String url, String tag) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // A null Uri clears the view, so a reused view does not keep showing an earlier image.
            view.setImageURI((Uri) null);
            return;
        }
        view.setImageURI(Uri.parse(url));
    }

    /**
     * 本地图片或视频的缩略图
     */
    public static void loadLocalThumb(SimpleDraweeView view, String path) {
        if (view == null || TextUtils.isEmpty(path)) {
            return;
        }
        // Decoding is downsampled to about 200×200 to keep memory low for thumbnails.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                .setResizeOptions(new ResizeOptions(200, 200))
                .build();
        // Passing the old controller lets Fresco reuse it instead of building a new one on each
        // bind.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build());
    }

    /**
     * 已缓存到磁盘的网络图片，没有时返回 null
     */
    public static Bitmap getBitmap(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The lookup key is a SimpleCacheKey of the raw URL string. The result is null when
        // nothing is cached or the entry is not file-backed, and the file is decoded at full size
        // on the calling thread.
        BinaryResource resource = Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(url));
        if (resource instanceof FileBinaryResource) {
            return BitmapFactory.decodeFile(((FileBinaryResource) resource).getFile().getAbsolutePath());
        }
        return null;
    }

    /**
     * 家人头像，没有头像时按身份显示默认头像
     */
    public static void setOtherAvatar(Context context, SimpleDraweeView view, String avatar, MemberType mt) {
        // Used for a null member type and for any type not listed below.
        int resId = R.drawable.default_avatar_common;
        if (mt != null) {
            switch (mt) {
                case kFather:
                    resId = R.drawable.default_avatar_father;
                    break;
                case kMother:
                    resId = R.drawable.default_avatar_mother;
                    break;
                case kGrandPa:
                    resId = R.drawable.default_avatar_grandpa;
                    break;
                case kGrandMa:
                    resId = R.drawable.default_avatar_grandma;
                    break;
                case kMaternalGrandPa:
                    resId = R.drawable.default_avatar_maternal_grandpa;
                    break;
                case kMaternalGrandMa:
                    resId = R.drawable.default_avatar_maternal_grandma;
                    break;
                default:
                    break;
            }
        }
        // The same default serves as the image while loading and after a failed download.
        view.getHierarchy().setPlaceholderImage(resId);
        view.getHierarchy().setFailureImage(resId);
        if (!TextUtils.isEmpty(avatar)) {
            // The avatar value is passed through DownloadUrl.getUrl first, unlike setChildAvatar,
            // which uses its URL as given.
            view.setImageURI(Uri.parse(DownloadUrl.getUrl(true, avatar)));
        } else {
            // With no avatar only the default image shows.
            view.setImageURI((Uri) null);
        }
    }

    /**
     * 孩子头像，默认头像分男女
     */
    public static void setChildAvatar(Context context, SimpleDraweeView view, String url, boolean girl) {
        int resId = girl ? R.drawable.default_avatar_girl : R.drawable.default_avatar_boy;
        view.getHierarchy().setPlaceholderImage(resId);
        view.getHierarchy().setFailureImage(resId);
        // TextUtils.isEmpty covers both null and "", and either case leaves only the gender
        // default.
        view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    /**
     * 公告图片
     */
    public static void setNoticeImageURI(Context context, SimpleDraweeView view, String url) {
        // Same empty-URL handling as setImageURI, with an empty tag.
        setImageURI(context, view, url, "");
    }
}
