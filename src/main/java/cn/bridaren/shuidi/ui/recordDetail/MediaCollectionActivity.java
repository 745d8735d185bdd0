/*
 * Shows a grid of the favorite photos and videos tagged with one child and opens a browser on the
 * tapped item. launch puts the child id in the intent, and initData looks up that member and calls
 * loadMedia. loadMedia rebuilds the parallel lists itemIds and itemIsImage and fills imageMap and
 * videoMap, both keyed by server id. The anonymous adapter reads those lists by position and asks
 * mediaLoader for each thumbnail. When the user comes back, onRestart reloads the lists, refreshes
 * the adapter and restores the scroll offset saved at the tap.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.bean.resource.ImageInfo;
import cn.bridaren.shuidi.bean.resource.VideoInfo;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.mgr.media.loader.ImageLoader;
import cn.bridaren.shuidi.mgr.member.Member;
import cn.bridaren.shuidi.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaCollectionActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.gridView)
    GridView gridView;
    private ImageLoader mediaLoader;

    /**
     * Parallel to itemIsImage: index i holds the server id shown in grid cell i, and
     * itemIsImage.get(i) says whether that id is looked up in imageMap or in videoMap.
     */
    private List<Long> itemIds = new ArrayList<>();
    private List<Boolean> itemIsImage = new ArrayList<>();

    private Map<Long,ImageInfo> imageMap = new HashMap<>();
    private Map<Long,VideoInfo> videoMap = new HashMap<>();

    private Member childMember;

    @BindView(R.id.edit)
    TextView edit;

    /**
     * Offsets saved just before the browser opens and reapplied by scrollHandler after onRestart.
     */
    private int scrollX = 0;
    private int scrollY = 0;

    // restores the grid's scroll position when returning from the browser
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 16 is the what code that onRestart sends; messages with any other code are ignored.
            if (msg.what == 16) {
                gridView.scrollTo(scrollX, scrollY);
            }
        }
    };

    /**
     * The child id travels as the "childId" extra, and initData treats 0 as absent.
     */
    public static void launch(Activity activity, long childId) {
        Intent intent = new Intent(activity, MediaCollectionActivity.class);
        intent.putExtra("childId",childId);
        activity.startActivity(intent);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_media_collection;
    }

    @Override
    protected void initViews() {
        title.setText("照片精选");
        edit.setVisibility(View.GONE);
        gridView.setAdapter(mediaAdapter);
        setItemClickListener();
    }

    @Override
    protected void initData() {
        // getLongExtra returns the default 0 when the extra is missing, so a missing id and an id
        // of 0 both close the screen.
        long chilId = getIntent().getLongExtra("childId",0);
        if (chilId == 0) {
            finish();
        }
        childMember = ShuiDi.getManager().getFamilyManager().getMemberManager().getMember(chilId);
        mediaLoader = new ImageLoader(getContext());
        loadMedia();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Favorites may have changed in the browser, so the lists are rebuilt and the adapter
        // notified first; the scroll restore is then posted to the handler, so it runs on a later
        // main-looper pass instead of inside onRestart.
        loadMedia();
        mediaAdapter.notifyDataSetChanged();
        scrollHandler.sendEmptyMessage(16);
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @OnClick({R.id.back, R.id.edit})
    public void onViewClicked(View view) {
        // Only back is handled; the edit view also routes here but initViews hides it.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


    private void setItemClickListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The offsets are saved before leaving so onRestart can put the grid back where it
                // was.
                scrollX = gridView.getScrollX();
                scrollY = gridView.getScrollY();
                // position indexes the merged list, in which every image comes before every video.
                FavorMediaBrowserActivity.start(MediaCollectionActivity.this, position ,childMember.getId());
            }
        });
    }

    public void loadMedia() {
        // Only the two lists are reset; entries already in imageMap and videoMap stay and are
        // overwritten by server id on the next match.
        itemIds.clear();
        itemIsImage.clear();
        List<ImageInfo> imageList = ShuiDi.getManager().getResourceManager().getImageList();
        List<ImageInfo> tempImageList = new ArrayList<>();
        if (imageList != null && imageList.size() > 0) {
            // Iterates over a copy of the manager's list rather than the list itself.
            tempImageList.addAll(imageList);
            for (ImageInfo info : tempImageList) {
                // An item is kept only if it is a favorite and some group entry names this child.
                // The break stops at the first match, so groups with child ids 7, 3, 3 for child 3
                // add the item once.
                if (info.is_isFavor()) {
                    List<ImageInfo.GroupInfo> groupInfoList = info.getGroupInfo();
                    for (ImageInfo.GroupInfo groupInfo : groupInfoList) {
                        if (groupInfo.getChildId() == childMember.getId()) {
                            itemIds.add(info.getServerId());
                            itemIsImage.add(true);
                            imageMap.put(info.getServerId(),info);
                            break;
                        }
                    }
                }
            }
        }
        // Videos are appended after all images, so with 4 images the first matching video lands at
        // index 4.
        List<VideoInfo> videoList = ShuiDi.getManager().getResourceManager().getVideoList();
        List<VideoInfo> tempVideoList = new ArrayList<>();
        if (videoList != null && videoList.size() > 0) {
            tempVideoList.addAll(videoList);
            for (VideoInfo info : tempVideoList) {
                if (info.is_isFavor()) {
                    List<VideoInfo.GroupInfo> groupInfoList = info.getGroupInfo();
                    for (VideoInfo.GroupInfo groupInfo : groupInfoList) {
                        if (groupInfo.getChildId() == childMember.getId()) {
                            itemIds.add(info.getServerId());
                            itemIsImage.add(false);
                            videoMap.put(info.getServerId(),info);
                            break;
                        }
                    }
                }
            }
        }
    }

    private BaseAdapter mediaAdapter = new BaseAdapter(){

        @Override
        public int getCount() {
            return itemIds.size();
        }

        @Override
        public Object getItem(int i) {
            return itemIds.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MediaThumbHolder holder;
            // A view is inflated only when there is none to recycle; recycled views bring their
            // holder back through the tag.
            if (view == null) {
                holder = new MediaThumbHolder();

                view = LayoutInflater.from(getContext()).inflate(R.layout.collect_media_group_grid_item, null);

                holder.image = view.findViewById(R.id.image);
                holder.playIcon = view.findViewById(R.id.image2);

                // Four square cells fit across after 25dp is taken off. For example, a 1080 px
                // screen where 25dp is 75 px gives (1080 - 75) / 4 = 251 px, with integer division
                // dropping the remainder.
                int screenWidth = ScreenUtils.getScreenWidth();
                int paddingPx = ScreenUtils.dpToPx(25.0F);
                int width = (screenWidth - paddingPx) / 4;
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
                view.setLayoutParams(params);

                view.setTag(holder);
            }else {
                holder = (MediaThumbHolder) view.getTag();
            }
            long item = itemIds.get(i);

            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The play icon shows only on video cells. Images are loaded from imageMap with 0 as
            // the third argument, and videos from videoMap with 1.
            if (itemIsImage.get(i)) {
                holder.playIcon.setVisibility(View.GONE);
                mediaLoader.load(true, holder.image, 0, imageMap.get(item), 2);
            } else {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setImageResource(R.mipmap.ic_play_white);
                mediaLoader.load(true, holder.image, 1, videoMap.get(item), 2);
            }

            return view;
        }
        class MediaThumbHolder {
            public ImageView image;
            public ImageView playIcon;
        }
    };
}
