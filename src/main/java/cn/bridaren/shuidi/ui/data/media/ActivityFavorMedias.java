/*
 * Shows the favoured media of one child as a list of square thumbnails, marking videos with a play
 * icon, and opens an animated viewer when one is tapped. open passes the child through a static
 * field. initData copies it and builds a FavorMediaList, which loads its items from the shared
 * controller there and again on every onResume. Each row view loads its thumbnail, registering for
 * the download when no bitmap is ready. Every created row view is tracked so that onDestroy can
 * drop its listener.
 */
package cn.bridaren.shuidi.ui.data.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDImageView;
import cn.cydevex.ui.widget.ViewClearable;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.basic.ActivityItemList;

import java.util.ArrayList;

public class ActivityFavorMedias extends ActivityItemList implements View.OnClickListener {
    /**
     * Carries the child from open to initData; it is not cleared after reading, so it stays set
     * for later launches.
     */
    private static ChildInfo sChildInfo;

    private ChildInfo childInfo;
    /**
     * favorMedias stays null until update runs, so itemCount and itemAt depend on update having
     * been called first.
     */
    private class FavorMediaList extends BaseList<IMedia>{
        ArrayList<IMedia> favorMedias;
        public void update(){
            favorMedias = ShuiDi.controller().getMediaAll().favorMediasWithChild(childInfo);
            notifyListUpdate();
        }
        @Override
        public int itemCount() {
            return favorMedias.size();
        }

        @Override
        public IMedia itemAt(int index) {
            return favorMedias.get(index);
        }
    }

    public static void open(Context ctx, ChildInfo childInfo){
        sChildInfo =childInfo;
        Intent nt = new Intent(ctx, ActivityFavorMedias.class);
        ctx.startActivity(nt);
    }

    /**
     * Every item view made by getItemView is kept here so onDestroy can unregister each one's
     * thumbnail listener.
     */
    private final ArrayList<FavorMediaView> mediaViews = new ArrayList<FavorMediaView>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no child handed over, the screen closes straight away.
        if (childInfo == null) {
            finish();
        }else {
            navbar.getLeftBn().setOnClickListener(this);
            navbar.setLeftBn(R.drawable.bar_icon_back_selector, "");
        }
    }

    @Override
    protected void initData() {
        childInfo = sChildInfo;
        dataList = new FavorMediaList();
        if (childInfo != null) {
            ((FavorMediaList)dataList).update();
        }
    }

    @Override
    protected void initNavbar() {
        navbar.setTitle("照片精选");
    }

    @Override
    protected void onResume() {
        // Reloads from the controller on every resume, after the first load in initData.
        super.onResume();
        ((FavorMediaList)dataList).update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (FavorMediaView itemView : mediaViews){
            itemView.unregisterDownloadListener();
        }
    }

    @Override
    protected View getItemView() {
        FavorMediaView itemView = new FavorMediaView(this);
        mediaViews.add(itemView);
        return itemView;
    }

    @Override
    protected void setItemViewData(View itemView, Object itemData, int itemIndex) {
        FavorMediaView iv = (FavorMediaView)itemView;
        // The index is stored so that a tap can open the viewer at this item.
        iv.updateData((IMedia)itemData, itemIndex);
    }

    @Override
    public void onItemClicked(View v) {
        toActivityMediaAnimation(v);
    }

    private void toActivityMediaAnimation(View v) {
        FavorMediaView mediaView = (FavorMediaView) v;
        FavorMediaList mediaList = (FavorMediaList) dataList;

        Rect rect = new Rect();
        // The cell's rect in screen coordinates and the status bar height, taken as the top of the
        // visible window frame, let the viewer start its zoom over the tapped thumbnail.
        mediaView.getGlobalVisibleRect(rect);

        Rect rect1 = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect1);
        int stateBarHeight = rect1.top;

        // Passes the same favorMedias list object with showToast false; the viewer later shifts
        // this rect up by the status bar height.
        ActivityMediaAnimation.open(rect, stateBarHeight, mediaList.favorMedias, mediaView.index, childInfo.childId(), childInfo.name(), this, false);
    }

    /**
     * Square cell with a centre-cropped thumbnail and a centred play icon; it listens for its own
     * thumbnail download.
     */
    private class FavorMediaView extends ViewGroup implements ViewClearable, IFile.FileDownloadListener {
        private SDImageView imageView;
        private ImageView icon;
        private IMedia media;
        private int index;
        private IThumbnail thumbnail;

        public FavorMediaView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context){
            imageView = new SDImageView(context);
            addView(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            icon = new ImageView(context);
            icon.setImageResource(R.drawable.bn_player_play);
            addView(icon);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Height copies the width, so cells are square whatever height the parent offers.
            int h = w;

            int ms = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int heightMs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            imageView.measure(ms, heightMs);

            // UNSPECIFIED lets the icon take the natural size of its drawable.
            ms = MeasureSpec.makeMeasureSpec(w, MeasureSpec.UNSPECIFIED);
            heightMs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED);
            icon.measure(ms, heightMs);

            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());

            int w = r - l;
            int h = b - t;
            // Centres the icon: in a 240 px cell, a 64 px icon gets left and top of 88.
            int cl = (w - icon.getMeasuredWidth())/2;
            int ct = (h - icon.getMeasuredHeight())/2;
            int cr = cl + icon.getMeasuredWidth();
            int cb = ct + icon.getMeasuredHeight();
            icon.layout(cl, ct, cr, cb);
            if (icon.getVisibility() == VISIBLE){
                LogEx.e("w:" + imageView.getMeasuredWidth()+", h:" + imageView.getMeasuredHeight()+", i l:"+cl +"t:"+ct);
            }
        }

        @Override
        public void clear() {
            // Has the same effect as unregisterDownloadListener and serves as the ViewClearable
            // hook.
            if (thumbnail != null){
                thumbnail.unregisterDownloadListener(this);
                thumbnail = null;
            }
        }

        public void updateData(IMedia media, int index){
            this.index = index;
            // The index is refreshed on every call, but the image and listener are reset only when
            // a different media object arrives, so rebinding the same item keeps its bitmap.
            if(this.media != media){
                this.clear();
                this.media = media;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(null);
                unregisterDownloadListener();
                if (this.media != null){
                    thumbnail = media.thumbnail();
                    SDBitmap bmp = media.thumbnail().bitmap();
                    // With no bitmap yet, the view listens and starts a download;
                    // onFileDownloadFinish then fills the image.
                    if (bmp == null){
                        thumbnail.registerDownloadListener(this);
                        thumbnail.download();
                    }else{
                        imageView.setSdBitmap(bmp);
                    }
                    // Videos show the play icon; every other type hides it.
                    updateShowIcon(media);
                }
            }
        }

        private void updateShowIcon(IMedia media) {
            if (media.type() == IMedia.kVideo){
                icon.setVisibility(View.VISIBLE);
            }else{
                icon.setVisibility(View.GONE);
            }
        }

        public void unregisterDownloadListener(){
            if (thumbnail != null){
                thumbnail.unregisterDownloadListener(this);
                thumbnail = null;
            }
        }
        /**
         * On success the bitmap is read again from the media's thumbnail; either way the listener
         * is dropped, so this view does not retry a failed download.
         */
        @Override
        public void onFileDownloadFinish(IFile.FileType fileType, boolean succ) {
            if (succ){
                SDBitmap bmp = media.thumbnail().bitmap();
                imageView.setSdBitmap(bmp);
            }
            unregisterDownloadListener();
        }
    }


    @Override
    public void onClick(View v) {
        // Only the nav bar's back button is handled; it closes the screen.
        switch(v.getId()){
            case R.id.bnNavbarLeft:
                this.finish();
                break;
        }
    }
}
