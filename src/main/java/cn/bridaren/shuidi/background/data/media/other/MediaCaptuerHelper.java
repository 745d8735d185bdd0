/*
 * Collects photos captured for one child into a single new local media group. asyncAddPhoto
 * creates a Media up front and hands the bitmaps to a background MessageThread, which scales the
 * image, writes thumbnail and image as JPEG files, and posts the outcome to a Handler. That
 * handler adds each successful media to _medias and notifies the listener. submit later creates a
 * group stamped with the current time, moves the collected medias into it, registers them with the
 * family media manager and signals a timeline update.
 */
package cn.bridaren.shuidi.background.data.media.other;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.util.LogEx;
import cn.cydevex.util.MessageThread;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.MediaGroupNoGenerator;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.Media;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupImp;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupInfo;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupsForChildImp;
import cn.bridaren.shuidi.background.data.media.manager.FamilyMediaManager;
import cn.bridaren.shuidi.background.data.media.manager.MediaManager;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.io.File;
import java.util.ArrayList;

public class MediaCaptuerHelper {
    /**
     * Grows only from CallbackHandler; medias() hands out this live list itself, not a copy.
     */
    private final ArrayList<Media> _medias = new ArrayList<>();
    private MediaGroupsForChildImp _childMediaGroupImp;
    private ChildInfo _childInfo;
    private MediaManager _mediaManager;
    private FamilyMediaManager _familyMediaManager;
    /**
     * Generated once per helper and passed to every Media it creates.
     */
    private String _groupNo;
    public MediaCaptuerHelper(MediaGroupsForChildImp childMediaGroups){
        _childMediaGroupImp = childMediaGroups;
        _childInfo = childMediaGroups.child();
        _mediaManager = ShuiDi.instance().getMediaManager();
        _familyMediaManager = _mediaManager.getFamilyMediaManager(_childInfo.familyId());
        _groupNo = MediaGroupNoGenerator.generateGroupNo();
    }

    public ArrayList<? extends IMedia> medias(){
        return _medias;
    }

    public void submit(){
        // Only medias whose save callback has already run are in _medias, so photos still being
        // saved are not included.
        MediaGroupImp mgi = _childMediaGroupImp.addNewLocalGroup(new MediaGroupInfo(_childInfo, System.currentTimeMillis()));
        mgi.moveInMedias(_medias);
        _familyMediaManager.addMedias(_medias);
        ShuiDi.controller().getTimeLineManager().onTimelineDataUpdate(_childInfo);
    }

    public interface IAsyncAddPhotoListener{
        void onAddPhotoFinish(boolean ok);
    }

    private IAsyncAddPhotoListener _asyncAddPhotoListener;
    public void setAsyncAddPhotoListener(IAsyncAddPhotoListener listener){
        _asyncAddPhotoListener = listener;
    }
    private AsyncAddPhotoThread _asyncAddPhotoThread;
    public void asyncAddPhoto(SDBitmap thumbnail, SDBitmap image){
        Media media = _mediaManager.newMedia(0, 0, _groupNo, _childInfo);
        // The worker thread is started lazily on the first call and reused for later photos.
        if (_asyncAddPhotoThread == null){
            _asyncAddPhotoThread = new AsyncAddPhotoThread();
            _asyncAddPhotoThread.start();
        }
        _asyncAddPhotoThread.addPhoto(media, thumbnail, image);
    }

    private class AsyncAddPhotoThread extends MessageThread {
        public void addPhoto(Media m, SDBitmap in_t, SDBitmap in_i){
            Info i = new Info();
            i.media = m;
            i.thumbnail = in_t;
            i.image = in_i;
            i.start = System.currentTimeMillis();
            Message msg = Message.obtain();
            msg.obj = i;
            sendMessage(msg);
        }

        @Override
        protected void handleMessage(Message msg) {
            Info info = (Info)msg.obj;
            Media media = info.media;
            SDBitmap oi = info.image;
            // The image is replaced by its scaled version and the original is released at once.
            // From here info.image refers to the scaled bitmap, which the callback releases.
            info.image = info.image.scale(1600f);
            oi.release();

            // The do-while(false) lets either failed save break out with succ still false. The
            // image file is written only if the thumbnail was saved.
            do {
                if (!Util.saveBitmap2file(info.thumbnail.bitmap(), new File(media.thumbnailSavePath()), Bitmap.CompressFormat.JPEG, 80)){
                    LogEx.e("save thumbnail fail");
                    break;
                }
                if (!Util.saveBitmap2file(info.image.bitmap(), media.imageSaveFile(), Bitmap.CompressFormat.JPEG, 80)){
                    LogEx.e("save image fail");
                    break;
                }
                info.succ = true;
            }while (false);

            // Posting to callbackHandler moves the list update and the listener call off the
            // worker thread onto the handler's thread.
            callbackHandler.obtainMessage(0, info).sendToTarget();
        }

        @SuppressLint("HandlerLeak")
        private class CallbackHandler extends Handler{
            @Override
            public void handleMessage(Message msg) {
                Info info= (Info)msg.obj;
                LogEx.i("cost time: " + (System.currentTimeMillis() - info.start) + ", succ: " + info.succ);
                if (info.succ){
                    // Orientation comes from the scaled image: 900x1600 is vertical, while a
                    // square or wider image counts as horizontal. This read must happen before the
                    // release below.
                    info.media.setScreenOrientation((info.image.bitmap().getHeight() > info.image.bitmap().getWidth())? IMedia.kVerticalScreen : IMedia.kHorizontalScreen);
                    _medias.add(info.media);
                }
                // Both bitmaps are released whether or not saving succeeded.
                info.thumbnail.release();
                info.image.release();
                if (_asyncAddPhotoListener != null){
                    _asyncAddPhotoListener.onAddPhotoFinish(info.succ);
                }
            }
        }
        private class Info{
            boolean succ;
            Media media;
            SDBitmap thumbnail;
            SDBitmap image;
            long start;
        }
        /**
         * A Handler built with no explicit Looper binds to the Looper of the thread constructing
         * this AsyncAddPhotoThread. That is the first caller of asyncAddPhoto, which must have a
         * Looper.
         */
        private final CallbackHandler callbackHandler = new CallbackHandler();
    }
}
