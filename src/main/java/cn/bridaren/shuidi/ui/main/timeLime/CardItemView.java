/*
 * A tile that shows one media's thumbnail, with a centered play icon for videos, and passes taps
 * on it to a listener. setMediaInfo drops the previous media's download listener, registers on the
 * new thumbnail, and either shows the cached bitmap or starts a download. onFileDownloadFinish
 * fills the image when that download succeeds. The image fills the tile, and the icon keeps its
 * own size, centered.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDImageView;
import cn.cydevex.ui.widget.ViewClearable;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.media.IMedia;

public class CardItemView extends ViewGroup implements ViewClearable,IFile.FileDownloadListener,View.OnClickListener{
    private SDImageView imageView;
    private ImageView icon;
    private IMedia media ;
    private MediaCardViewClickedListener listener;


    public interface MediaCardViewClickedListener {
        /** 点击单个 card
         * */
        public void onPhotoItemClicked(View view, IMedia media);
    }


    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean succ) {
        // On failure the loading background set in downLoad stays.
        if(succ){
            SDBitmap bitmap = media.thumbnail().bitmap();
            imageView.setSdBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View view)
     {
        // Listener may be null after unRegisterListnener; taps are then dropped.
        if (listener != null)
            listener.onPhotoItemClicked(this, media);
    }

    public void setOnPhotoItemClickedListener(MediaCardViewClickedListener listener)
     {
        this.listener = listener;
    }

    /** 取消注册监听器
     * */
    public void unRegisterListnener()
     {
        this.listener = null;
    }

    public void setMediaInfo(IMedia media)
     {
        // Clears first so the old media's listener is removed. Otherwise a late download for that
        // media could draw into this reused tile.
        clear();
        this.media = media;
        // Registered before any download starts, so the completion callback is received.
        media.thumbnail().registerDownloadListener(this);
        SDBitmap bitmap = media.thumbnail().bitmap();
        if(bitmap == null){
            downLoad();
        }
        else{
            imageView.setSdBitmap(bitmap);
        }
        if(media.type() == IMedia.kVideo){
            icon.setVisibility(VISIBLE);
        }
        else{
            icon.setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //imageView铺满整个控件，icon按自身大小测量
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        //测量 imageView
        imageView.measure(widthMeasureSpec,heightMeasureSpec);
        // UNSPECIFIED lets the icon take its own image size rather than stretching to the tile.
        int wMs  = MeasureSpec.makeMeasureSpec(w, MeasureSpec.UNSPECIFIED);
        int hMs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED);

        icon.measure(wMs,hMs);

        setMeasuredDimension(w,h);
    }

    public void downLoad(){

        imageView.setBackgroundResource(R.drawable.loading_icon);
        media.thumbnail().download();
    }
    public CardItemView(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        imageView.layout(0,0,imageView.getMeasuredWidth(),imageView.getMeasuredHeight());
        int w = r - l;
        int h = b - t;
        // Centers the icon. For example, a 300x200 tile with a 60x60 icon gives left
        // (300-60)/2=120 and top (200-60)/2=70.
        int imageLeft = (w - icon.getMeasuredWidth()) / 2;
        int imageTop = (h - icon.getMeasuredHeight()) / 2;
        icon.layout(imageLeft, imageTop, imageLeft + icon.getMeasuredWidth(),
                imageTop + icon.getMeasuredHeight());
    }

    private void init(Context context){
        setOnClickListener(this);
        imageView = new SDImageView(context);
        addView(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon = new ImageView(context);
        icon.setImageResource(R.drawable.bn_player_play);
        addView(icon);
    }


    @Override
    public void clear() {
        // The guard makes a second clear, or a clear before any media is set, do no harm.
        if(media != null) {
            media.thumbnail().unregisterDownloadListener(this);
            media = null;
        }
        imageView.clear();
    }
}
