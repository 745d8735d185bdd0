/*
 * Shows the user's favourite photos and videos in a two-column staggered grid. initViews builds
 * the adapter over noteInfos; initDatas then posts sync_favors.php with empty add and delete lists
 * for the current family. The returned favourite ids are resolved to local notes, which refill the
 * grid. A separate photo-only preview list is built from the same notes. A click opens the player
 * for a video, or the image preview at the matching photo index.
 */
package cn.bridaren.shuidi.ui.my;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.MediaDetailAdapter;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/my/mycollection_activity")
public class MyCollectionActivity extends BaseActivity implements InterfaceManager.OnItemClickListener<NoteBo>{
    @BindView(R.id.headview_nomal_back)
    ImageView back;
    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.headview_nomal_edit)
    TextView edit;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * The adapter is created over this same list, so both work on one set of notes.
     */
    private List<NoteBo> noteInfos = new ArrayList<>();
    private MediaDetailAdapter adapter;
    /**
     * Holds photos only, so its indices differ from grid positions whenever a video sits before a
     * photo.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<>();

    @Override
    public int getContentView() {
        return R.layout.activity_my_collection;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.my_collect);
        initRecyclerView();// 初始化recyclerView
    }

    @Override
    protected void initDatas() {
        getCollectionData();
    }

//    获取收藏的照片及视频
    private void getCollectionData() {
//        封装请求数据
        JSONObject param = getCollectionJson(null,null);
        HttpUtils.postJson("sync_favors.php", param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject params) {
                showProgress(); //开启进度
            }

            @Override
            public void onSuccess(String cmd, String response) {
                try {
                    noteInfos.clear();
                    JSONArray jsonArray = new JSONObject(response).optJSONArray("favor");
                    // A missing "favor" key makes optJSONArray return null, which is treated as
                    // an empty favourites list.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        // getLong throws JSONException for a non-numeric entry. The catch below
                        // then skips setNewData, leaving the list only partly refilled.
                        long id = jsonArray.getLong(i);
                        // Ids without a local note are dropped, so the grid shows only favourites
                        // stored in the local database.
                        NoteBo bo = NoteDaoImp.queryDataById(id);
                        if (bo != null){
                            noteInfos.add(bo);
                        }
                    }
                    initImageItems();// 初始化预览时需要的list对象
                    adapter.setNewData(noteInfos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ToastUtils.showToast(MyCollectionActivity.this,errorMsg);
            }

            @Override
            public void onFinish() {
                // Hides the progress shown in onStart.
                hideProgress();//取消进度
            }
        });
    }

//    收藏上传json
    private JSONObject getCollectionJson(NoteBo addNote, NoteBo delNote) {
        // With both arguments null the request is {"familys":[{"add":[],"del":[],"fid":<current
        // family>}]}. Passing a note with id 5 as addNote puts 5 in add.
        JSONObject object = new JSONObject();
        JSONArray adds = new JSONArray();
        if (addNote != null){
            adds.put(addNote.getId());
        }
        JSONArray dels = new JSONArray();
        if (delNote != null){
            dels.put(delNote.getId());
        }
        try {
            JSONObject family = new JSONObject();
            family.put("add",adds);
            family.put("del",dels);
            //家庭
            JSONArray familys = new JSONArray();
            // family already holds the add and del keys here, so the family id from
            // getFamilyIdByChild is attached and the entry is sent.
            if (family.length() > 0){
                long familyId = FamilyInfoManager.getFamilyIdByChild(this);
                family.put("fid",familyId);
                familys.put(family);
            }
            object.put("familys",familys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

//    初始化RecyclerView
    private void initRecyclerView() {
        StaggeredGridLayoutManager recyclerViewLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        adapter = new MediaDetailAdapter(R.layout.item_media_detail, noteInfos,this);
        recyclerView.setAdapter(adapter);
        // Inflated against the RecyclerView's parent to get layout params, without attaching, then
        // added as a footer.
        View noDataView = LayoutInflater.from(this).inflate(R.layout.time_line_baby_bottompadding_item, (ViewGroup) recyclerView.getParent(),false);
        adapter.addFooterView(noDataView);
    }

    private void initImageItems() {
        for (int i = 0; i < noteInfos.size(); i++) {
            NoteBo noteBo = noteInfos.get(i);
            // Videos and null notes are skipped, so only photos become preview items, keyed by
            // note id in name.
            if (noteBo == null || noteBo.getSdtype() == NoteType.TYPE_VIDEO.toInt()) continue;
            String imageUrl = DownloadUrl.getUrl(true, noteBo.getId());
            ImageItem imageItem = new ImageItem();
            imageItem.name = String.valueOf(noteBo.getId());
            imageItem.addTime = noteBo.getCreate_time();
            imageItem.path = imageUrl;
            imageItems.add(imageItem);
        }
    }

    @OnClick({R.id.headview_nomal_back, R.id.headview_nomal_edit})
    public void onViewClicked(View view) {
        // Only the back button has a case; it closes the screen.
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
        }
    }

    /**看照片或者视频*/
    @Override
    public void onItemClick(NoteBo bean,int position) {
        //跳转到媒体详情
        if (bean.getSdtype() == NoteType.TYPE_VIDEO.toInt()){
            String url = DownloadUrl.getUrl(true, bean.getId());
            ARouterConfig.Router("/main/player_activity",
                    url,String.valueOf(bean.getId()));
        }else{
            // Maps the grid position to the preview index by matching note id. For example, in a
            // grid of [video, photo A, photo B], clicking B at position 2 gives index 1. If
            // nothing matches, the grid position is passed through unchanged.
            for (int i = 0; i < imageItems.size(); i++) {
                ImageItem imageItem = imageItems.get(i);
                if (imageItem != null && TextUtils.equals(imageItem.name,String.valueOf(bean.getId()))){
                    position = i;
                }
            }
            ARouterConfig.RouterImagePreview(this,imageItems,position,false);
        }
    }
}
