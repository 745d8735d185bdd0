/*
 * Shows the photos linked to one child as a vertical list of groups, each row a dated grid of
 * thumbnails. Images come from stored picture notes (getAllImages), are kept only if they have a
 * group entry for the child, and are split into groups by group server id (loadImageGroups,
 * groupImages). The result lives in imageGroups, which both the RecyclerView adapter and the
 * date-picker dialog read. Grid adapters are cached per group id in groupAdapters; onRestart
 * reloads the data, empties that cache and posts a refresh message so every row is rebound.
 * Tapping a thumbnail opens a preview of its whole group, and the date picker scrolls to a chosen
 * group.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.PhotoGroupAdapter;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.bean.resource.ImageInfo;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.GroupBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.PixelUtil;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.widget.MyGridView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllPictureGroupActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.edit)
    TextView edit;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private MBo child;
    /**
     * Grid adapter per group, keyed by the group server id of the group's first image, so a
     * rebound row reuses its adapter instead of building a new one.
     */
    private HashMap<Long, PhotoGroupAdapter> groupAdapters = new HashMap<>();
    /**
     * Current groups in display order; each inner list holds at least one image, which is why
     * list.get(0) is read for the date and the cache key.
     */
    private List<List<ImageInfo>> imageGroups = new ArrayList<>();
    /**
     * Row position whose thumbnail was last tapped, or -1 for none; that row's grid adapter is
     * rebuilt on its next bind.
     */
    private int expandedPosition = -1;

    public void onBackPressedHook() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_all_picture_group;
    }

    @Override
    protected void initViews() {
        edit.setVisibility(View.VISIBLE);
        edit.setText("选择日期");
        title.setText("照片分组");
        initScrollListener();
    }


    // 按 groupServerId 递归分组，空列表返回 null
    private List<List<ImageInfo>> groupImages(List<ImageInfo> data) {
        // Takes the first image as the seed of a group, collects every later image with the same
        // group server id, strips them all from data and recurses on the rest, so groups come out
        // in order of first appearance. Example: ids [7, 3, 7, 5, 3] give [[7, 7], [3, 3], [5]].
        // The input list is emptied as a side effect, and the recursion goes one level deeper per
        // group.
        List<List<ImageInfo>> result = null;
        if (data.size() > 0) {
            ImageInfo throwPhotoResource = data.get(0);
            data.remove(0);
            result = new ArrayList<>();

            List<ImageInfo> list = new ArrayList<>();
            List<ImageInfo> remove = new ArrayList<>();
            list.add(throwPhotoResource);

            for (ImageInfo image : data) {
                if (throwPhotoResource.getGroupServerId() == image.getGroupServerId()) {
                    list.add(image);
                    remove.add(image);
                }
            }
            // Removing after the loop rather than inside it avoids changing data while it is being
            // iterated.
            data.removeAll(remove);
            result.add(list);
            // The guard matters because the recursive call returns null for an empty list, and
            // addAll(null) would throw.
            if (data.size() > 0) {
                result.addAll(groupImages(data));
            }
        }

        return result;
    }

    /**
     * The extra key "childId" must match the one read in initDatas.
     */
    public static void start(Activity context, long chidId) {
        Intent intent = new Intent(context, AllPictureGroupActivity.class);
        intent.putExtra("childId", chidId);
        context.startActivity(intent);
    }

    private RecyclerView.Adapter groupAdapter = new RecyclerView.Adapter() {
        class GroupViewHolder extends RecyclerView.ViewHolder {
            private TextView timeView;
            private MyGridView gridView;

            public GroupViewHolder(View itemView) {
                super(itemView);
                timeView = (TextView) itemView.findViewById(R.id.time);
                gridView = (MyGridView) itemView.findViewById(R.id.myGridView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(AllPictureGroupActivity.this).inflate(R.layout.photo_thumb_grid_item, parent, false);
            return new GroupViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final List<ImageInfo> list = imageGroups.get(position);
            GroupViewHolder gh = (GroupViewHolder) holder;

            String dateString = TimeUtil.formatDate(list.get(0).getCreateTime(), "yyyy-MM-dd");
            gh.timeView.setText(dateString);

            // First bind of a group creates and caches its adapter; later binds reuse it.
            if (groupAdapters.get(list.get(0).getGroupServerId()) == null) {
                PhotoGroupAdapter adapter = new PhotoGroupAdapter(AllPictureGroupActivity.this, list);
                groupAdapters.put(list.get(0).getGroupServerId(), adapter);
            }
            // After a thumbnail in this row was tapped, the row gets a fresh adapter on its next
            // bind and the flag is cleared, so only that one rebind is affected.
            if (expandedPosition == position) {
                expandedPosition = -1;
                PhotoGroupAdapter adapter = new PhotoGroupAdapter(AllPictureGroupActivity.this, list);
                groupAdapters.remove(list.get(0).getGroupServerId());
                groupAdapters.put(list.get(0).getGroupServerId(), adapter);
            }
            gh.gridView.setAdapter(groupAdapters.get(list.get(0).getGroupServerId()));
            gh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Remembers the row so its grid adapter is replaced the next time it binds.
                    expandedPosition = position;
                    ArrayList<ImageItem> imageItems = new ArrayList<>();
                    for (ImageInfo image : list) {
                        ImageItem imageItem = new ImageItem();
                        imageItem.name = String.valueOf(image.getServerId());
                        // createTime is in milliseconds (getAllImages multiplies the stored
                        // seconds by 1000), so dividing by 1000 gives seconds again.
                        imageItem.addTime = image.getCreateTime() / 1000;
                        imageItem.path = DownloadUrl.getUrl(true, image.getServerId());
                        imageItems.add(imageItem);
                    }
                    // The preview receives every image of the group and starts at the tapped index
                    // pos.
                    ARouterConfig.RouterImagePreview(AllPictureGroupActivity.this, imageItems, pos, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return imageGroups.size();
        }
    };

    @Override
    protected void initDatas() {
        // 0 is both the default and the value treated as no child id.
        long childId = getIntent().getLongExtra("childId", 0);
        if (childId == 0) finish();
        child = FamilyInfoManager.getChildById(this, childId);

        // imageGroups is filled before the adapter is attached, so the first layout already shows
        // the groups.
        loadImageGroups();

        recyclerView.setLayoutManager(new LinearLayoutManager(AllPictureGroupActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(groupAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide requests are paused only while a fling settles and resumed when the list
                // is idle or dragged by hand, so thumbnails flying past are not loaded.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //停止滚动
                        Glide.with(BaseApplication.getInstances().getApplicationContext()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        //拖动
                        Glide.with(BaseApplication.getInstances().getApplicationContext()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        //惯性滑动
                        Glide.with(BaseApplication.getInstances().getApplicationContext()).pauseRequests();
                        break;
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Data is reloaded and the adapter cache cleared before the refresh, so every row rebinds
        // against the new lists with new grid adapters.
        loadImageGroups();
        groupAdapters.clear();
        // 16 is the only message code handleMessage acts on.
        refreshHandler.sendEmptyMessage(16);
    }

    /**
     * Built without a Looper argument, so handleMessage runs on the thread that created the
     * activity, after onRestart has returned.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 16) {
                groupAdapter.notifyDataSetChanged();
            }
        }
    };

    @OnClick({R.id.back, R.id.edit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit:
                showDatePicker();
                break;
        }
    }

    private void showDatePicker() {
        // Lists one date per group, taken from the first image's creation time, in the same order
        // as the RecyclerView rows, so a dialog index is also a row position.
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return imageGroups.size();
            }

            @Override
            public Object getItem(int position) {
                return imageGroups.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DateViewHolder holder;
                // The TextView is built once and kept in a holder tag; recycled views only get new
                // text.
                if (convertView == null) {
                    holder = new DateViewHolder();
                    TextView textView = new TextView(AllPictureGroupActivity.this);
                    convertView = textView;
                    convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    textView.setTextColor(BaseApplication.getInstances().getResources().getColor(R.color.fontLightBlack));
                    textView.setTextSize(14);
                    textView.setGravity(Gravity.CENTER);
                    textView.setMaxLines(1);
                    textView.setSingleLine();
                    int padding = PixelUtil.dp2px(AllPictureGroupActivity.this, 10.0F);
                    textView.setPadding(padding * 3, padding, padding * 3, padding);
                    holder.textView = textView;
                    convertView.setTag(holder);
                } else {
                    holder = (DateViewHolder) convertView.getTag();
                }
                String time = TimeUtil.formatDate((imageGroups.get(position).get(0).getCreateTime()), "yyyy-MM-dd");
                // An empty string is shown if formatting returns null.
                holder.textView.setText(time == null ? "" : time);
                return convertView;
            }

            class DateViewHolder {
                public TextView textView;
            }
        };

        // Preselects the group at the top of the screen; findFirstVisibleItemPosition returns -1
        // when no row is visible, which leaves nothing checked.
        int checkedItem = 0;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            checkedItem = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }
        AlertDialog dialog = new AlertDialog.Builder(AllPictureGroupActivity.this).setTitle("选择日期").setSingleChoiceItems(adapter, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recyclerView.scrollToPosition(which);
                dialog.dismiss();
            }
        }).show();
        // Window attributes are read and changed only after show() has returned.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setGravity(Gravity.CENTER);

        lp.width = PixelUtil.getWindowWidth(this) / 2; // 宽度为屏幕宽度的一半
        dialog.getWindow().setAttributes(lp);
    }

    private void loadImageGroups() {
        // Works on a copy of the stored images. An image joins childImages at most once, through
        // its first group entry for this child, whose child id and group server id are copied onto
        // the image for grouping.
        List<ImageInfo> allImages = getAllImages();
        List<ImageInfo> list = new ArrayList<>();
        List<ImageInfo> childImages = new ArrayList<>();

        list.addAll(allImages);
        for (ImageInfo image : list) {
            for (ImageInfo.GroupInfo groupInfo : image.getGroupInfo()) {
                if (groupInfo.getChildId() == child.getI()) {
                    image.setChildId(groupInfo.getChildId());
                    image.setGroupServerId(groupInfo.getGroupServerId());
                    childImages.add(image);
                    break;
                }
            }
        }
        List<List<ImageInfo>> groupResults = groupImages(childImages);
        // imageGroups is cleared in place rather than replaced, because the RecyclerView and
        // picker adapters read this same list.
        imageGroups.clear();
        // 没有照片时分组结果为 null
        if (groupResults != null) {
            imageGroups.addAll(groupResults);
        }
    }

    /**
     * The photos the album has stored, each with the child and group of every group entry.
     */
    private static List<ImageInfo> getAllImages() {
        List<ImageInfo> images = new ArrayList<>();
        for (NoteBo bo : NoteDaoImp.queryDatasByType(NoteType.TYPE_PICTURE.toInt())) {
            ImageInfo image = new ImageInfo(bo.getId());
            // Stored creation time is in seconds, while ImageInfo keeps milliseconds.
            image.setCreateTime(bo.getCreate_time() * 1000L);
            // Only a stored favor value of 1 counts as a favourite.
            image.set_isFavor(bo.getFavor() == 1);
            ArrayList<ImageInfo.GroupInfo> groupInfos = new ArrayList<>();
            List<GroupBo> groupBoList = new ArrayList<GroupBo>();
            // The group field may hold a JSON array of group entries; if array parsing throws, the
            // field is read as a single object instead.
            try {
                groupBoList.addAll(JSON.parseArray(bo.getGroup(), GroupBo.class));
            } catch (Exception e) {
                groupBoList.add(JSON.parseObject(bo.getGroup(), GroupBo.class));
            }
            for (GroupBo groupBo : groupBoList) {
                // Null entries, from either parse path, are skipped.
                if (groupBo == null) continue;
                ImageInfo.GroupInfo groupInfo = new ImageInfo.GroupInfo();
                groupInfo.setChildId(groupBo.getCid());
                groupInfo.setGroupServerId(groupBo.getGno());
                groupInfos.add(groupInfo);
            }
            image.setGroupInfo(groupInfos);
            images.add(image);
        }
        return images;
    }
}
