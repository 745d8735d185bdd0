/*
 * Shows a child's favourite images and videos in a full-screen pager, one page per item. Each page
 * shows a like count and a comment thread fetched from the server. A menu lets the user unfavour,
 * re-date, export or delete the item. reloadFavorites fills two index-aligned lists (server ids in
 * pager order, and an image/video flag) plus two maps from server id to media info; every other
 * method finds the current item through them by pager position. Like and comment results are
 * cached per position and loaded lazily as pages are selected. Any change that removes items edits
 * the lists and posts message 4 to mainHandler, which drops both caches and reloads the current
 * page; initData must build the lists and adapter before initViews attaches them.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.MediaPagerAdapter;
import cn.bridaren.shuidi.api.ApiUrl;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.RequestSigner;
import cn.bridaren.shuidi.base.callback.JsonCallback;
import cn.bridaren.shuidi.base.callback.StringCallback;
import cn.bridaren.shuidi.bean.resource.CommentList;
import cn.bridaren.shuidi.bean.resource.ImageInfo;
import cn.bridaren.shuidi.bean.resource.PraiseList;
import cn.bridaren.shuidi.bean.resource.VideoInfo;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.mgr.DownloadManager;
import cn.bridaren.shuidi.mgr.StorageManager;
import cn.bridaren.shuidi.mgr.media.CommentAddRequest;
import cn.bridaren.shuidi.mgr.media.CommentDeleter;
import cn.bridaren.shuidi.mgr.media.favor.FavorToggleRequest;
import cn.bridaren.shuidi.mgr.media.task.DateChangeTask;
import cn.bridaren.shuidi.mgr.media.task.GroupDeleteTask;
import cn.bridaren.shuidi.mgr.media.task.MediaDeleteTask;
import cn.bridaren.shuidi.mgr.member.Member;
import cn.bridaren.shuidi.net.request.FavorRequest;
import cn.bridaren.shuidi.net.request.JsonPostRequest;
import cn.bridaren.shuidi.net.request.JsonRequest;
import cn.bridaren.shuidi.ui.fragment.GrowingAlbumFragment;
import cn.bridaren.shuidi.util.DateUtil;
import cn.bridaren.shuidi.util.FileUtil;
import cn.bridaren.shuidi.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own date-picker listener, favour-toggle callback and date-change callback,
 * so those results come back to methods below; the methods read currentPosition when the result
 * arrives.
 */
public class FavorMediaBrowserActivity extends BaseActivity implements  DatePickerDialog.OnDateSetListener, FavorToggleRequest.FavorToggleCallback, DateChangeTask.DateChangeCallback{
    /**
     * ButterKnife fills these view fields in onCreate, so each is null until ButterKnife.bind has
     * run.
     */
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.part1)
    LinearLayout part1;
    @BindView(R.id.more)
    ImageView more;
    @BindView(R.id.share)
    TextView share;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.overview)
    ImageView overview;
    @BindView(R.id.praise)
    TextView praise;
    @BindView(R.id.comment)
    TextView comment;
    @BindView(R.id.toComment)
    TextView toComment;
    @BindView(R.id.age)
    TextView age;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.rootView)
    LinearLayout rootView;

    /**
     * A new popup is built every time a menu opens; the field keeps the latest one so its close
     * and action handlers can dismiss it.
     */
    private PopupWindow morePopup;
    private PopupWindow commentPopup;
    /**
     * Built in initData from the lists and maps below; initViews attaches it to the pager, and
     * message 4 calls refresh() on it after items are removed.
     */
    private MediaPagerAdapter pagerAdapter;
    /**
     * Keyed by server id, the same values stored in mediaIds; only entries whose flag in
     * isImageFlags is true are looked up here, the rest in videoInfos.
     */
    private Map<Long, ImageInfo> imageInfos = new HashMap<>();
    private Map<Long, VideoInfo> videoInfos = new HashMap<>();
    /**
     * Server ids in pager order. isImageFlags holds one entry per id at the same index, true for
     * an image, and that flag picks which map to read. Any removal must take the same index out of
     * both lists, or every later position points at the wrong item.
     */
    private List<Long> mediaIds = new ArrayList<>();
    private List<Boolean> isImageFlags = new ArrayList<>();
    /**
     * Page to open first, read from the "position" extra; defaults to 0.
     */
    private int startPosition;

    /**
     * Key: position of the media.
     * Value: null means this media has no favor or comment.
     */
    Map<Integer, PraiseList> likeLists = new HashMap<>();
    /**
     * The comment list shown in the open comment popup. It is the same object stored in
     * commentLists for that page when the popup opened, or null if none was stored then.
     */
    private CommentList comments;
    /**
     * Uses the same key rule as likeLists: an absent key means the page has not been loaded yet,
     * and a null value means the server answered without a total.
     */
    Map<Integer, CommentList> commentLists = new HashMap<>();

    /**
     * Child whose favourites are listed; reloadFavorites keeps only media with a group belonging
     * to this child's id.
     */
    private Member childMember;

    /**
     * Page currently on screen. Popups, callbacks and handlers read it to decide which item they
     * act on.
     */
    private int currentPosition;

    /**
     * These comment popup views are replaced each time showCommentPopup runs and stay null until
     * the popup first opens, which is why the refresh handler null-checks two of them.
     */
    private EditText commentInput;
    private TextView noCommentView;
    private RecyclerView commentList;
    /**
     * Creation date of the item being re-dated. showDatePicker sets it, onDateSet compares against
     * it, a failed change restores it, and a successful change sets it back to null.
     */
    private Calendar mediaDate;

    /**
     * One inflated page layout per media item, created in initData and handed to the pager
     * adapter.
     */
    private List<RelativeLayout> itemViews = new ArrayList<>();

    // 2: activity result, 4: media list changed, 5/6: export succeeded/failed
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                Bundle extras = msg.getData();
                int currentPosition = extras.getInt("result", 0);
            } else if (msg.what == 4) {
                // finish() does not stop the rest of this branch. With an empty list the clamp
                // below sets currentPosition to -1, and both loaders then return at their
                // empty-list checks before touching the lists.
                if(mediaIds.size()==0){
                    finish();
                }
                // Both caches are keyed by pager position. After an item is removed or the list is
                // rebuilt, an old key may name a different item, so all cached likes and comments
                // are discarded and fetched again.
                likeLists.clear();
                commentLists.clear();
                likeLists = new HashMap<>();
                commentLists = new HashMap<>();

                pagerAdapter.refresh();
                // Keeps the index inside the shrunken list: with 5 items and the last (index 4)
                // removed, size is 4 and currentPosition drops from 4 to 3.
                if(currentPosition > mediaIds.size()-1){
                    currentPosition = mediaIds.size()-1;
                }
                int position = currentPosition;
                loadComments(position);
                loadMediaDetails(position,false);
            } else if (msg.what == 5) {
                showToast("导出成功！");
            } else if (msg.what == 6) {
                showToast("导出失败！");
            }
        }
    };

    /**
     * Launches the browser at a pager position for one child. initData reads both extras, and a
     * childId of 0 makes the new activity finish at once.
     */
    public static void start(FragmentActivity self,int position,long childId){
        Intent intent = new Intent(self, FavorMediaBrowserActivity.class);
        intent.putExtra("position",position);
        intent.putExtra("childId",childId);
        self.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_media_group_detail;
    }

    @Override
    protected void initViews() {
        // Relies on initData having already created pagerAdapter and read startPosition. The
        // overview button and the age label are hidden, and the time label shows a fixed title in
        // place of a date.
        overview.setVisibility(View.GONE);
        viewpager.setAdapter(pagerAdapter);
        viewpager.setCurrentItem(startPosition);
        currentPosition = startPosition;
        time.setText("宝宝精选");
        age.setVisibility(View.GONE);
        setListeners();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // startPosition is used as an index without a range check, so the caller's position must
        // fit the favourites list built below.
        startPosition = intent.getIntExtra("position",0);
        long childId = intent.getLongExtra("childId",0);
        if(childId == 0){
            finish();
            return;
        }
        // Must be resolved before reloadFavorites, which compares each media group's child id with
        // this member's id.
        childMember = ShuiDi.getManager().getMemberManager().getChildren().findById(childId);

        reloadFavorites();

        // The page count equals the list size at this point; the views are inflated once and not
        // rebuilt when items are later removed.
        itemViews.clear();
        for (int i = 0;i<mediaIds.size();i++){
            RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.media_group_detail_item, null);
            itemViews.add(itemView);
        }

        pagerAdapter = new MediaPagerAdapter(imageInfos, videoInfos, mediaIds, isImageFlags, itemViews,getActivity());
        // Fetches likes and comments for the opening page; later pages load from onPageSelected.
        loadMediaDetails(startPosition, false);
        loadComments(startPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the returned "result" extra to mainHandler as a message of type 2.
        if (requestCode == 258 && resultCode == Activity.RESULT_OK) {
            int currentPosition = data.getIntExtra("result", 0);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("result", currentPosition);
            message.setData(bundle);
            message.what = 2;
            mainHandler.sendMessage(message);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick handler to the inflated layout; view access
        // must come after this call.
        ButterKnife.bind(this);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Works on the page that was current when the date was picked; showDatePicker must have
        // set mediaDate, since it is read here.
        final int position = currentPosition;
        // Calendar.getInstance() carries the current clock time, and set() changes only the year,
        // month and day. The new creation time is therefore the picked day at the current time of
        // day.
        Calendar date = Calendar.getInstance();
        date.set(year, monthOfYear, dayOfMonth);

        // Picking the same day does nothing: no loading indicator, no write, no task.
        if (!DateUtil.isSameDay(mediaDate.getTimeInMillis(), date.getTimeInMillis())) {
            showLoading(false);
            // The new time goes into the media manager before the task runs; onDateChanged puts
            // back the old value from mediaDate if the task fails.
            ShuiDi.getManager().getMediaManager().setCreateTime(mediaIds.get(position), date.getTimeInMillis());
            new DateChangeTask(this).execute();
        }

    }

    @Override
    public void onDateChanged(boolean success, String error) {
        final int position = currentPosition;
        // Changes are saved in both outcomes, after the failure branch below has restored the old
        // time.
        ShuiDi.getManager().getMediaManager().saveChanges();
        if (success) {
            mediaDate = null;
            // A new date can change which items match, so the lists are rebuilt from the manager
            // before message 4 refreshes the pager and caches.
            reloadFavorites();

            GrowingAlbumFragment.setNeedRefresh(true);
            mainHandler.sendEmptyMessage(4);
        }else{
            showToast(error);
            // Puts the creation time captured in showDatePicker back into the manager for the item
            // at the current page.
            ShuiDi.getManager().getMediaManager().restoreCreateTime(mediaIds.get(position),mediaDate.getTimeInMillis());

        }
        hideLoading();
    }


    /**
     * Holds the creator, text and time views of one comment row so onBindViewHolder does not
     * search for them again.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {

        private TextView creator;
        private TextView content;
        private TextView time;

        public CommentViewHolder(View itemView) {
            super(itemView);
            creator = (TextView) itemView.findViewById(R.id.commentCreator);
            content = (TextView) itemView.findViewById(R.id.commentText);
            time = (TextView) itemView.findViewById(R.id.commentTime);
        }
    }

    /**
     * Both the comment count and the comment prompt open the same popup; other bound ids have no
     * case and do nothing.
     */
    @OnClick({R.id.back, R.id.comment, R.id.more, R.id.praise, R.id.share, R.id.toComment, 2131296685})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.comment:
                showCommentPopup();
                break;
            case R.id.more:
                showMorePopup();
                break;
            case R.id.praise:
                praise();
                break;
            case R.id.share:
                shareMedia();
                break;
            case R.id.toComment:
                showCommentPopup();
                break;
        }
    }

    /**
     * Refreshes the comment popup after a comment is added or deleted. The message code is
     * ignored, and callers post only after the current page has a non-null entry in commentLists.
     * It updates the count, clears the input and shows the list.
     */
    private Handler commentRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = currentPosition;
            int total = commentLists.get(position).getTotal();
            if (comment.getVisibility() == View.VISIBLE) {
                comment.setText(total + "");
            }
            if (commentInput != null && commentInput.getVisibility() == View.VISIBLE) {
                commentInput.setText("");
            }
            if (noCommentView != null && noCommentView.getVisibility() == View.VISIBLE) {
                noCommentView.setVisibility(View.GONE);
            }
            commentList.setVisibility(View.VISIBLE);
            commentAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Reads the comments field, not commentLists. New items appended to the shared list object
     * appear once notifyDataSetChanged runs.
     */
    private RecyclerView.Adapter commentAdapter = new RecyclerView.Adapter() {

        @Override
        public int getItemCount() {
            return (FavorMediaBrowserActivity.this.comments != null) ? FavorMediaBrowserActivity.this.comments.getItems().size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CommentViewHolder vh = (CommentViewHolder) holder;
            // The creator name is followed by a full-width colon, and a reply is shown as "@name
            // text".
            vh.creator.setText(comments.getItems().get(position).getCreatorName() + "：");
            String replyTo = comments.getItems().get(position).getReplyName();
            if (replyTo != null) {
                vh.content.setText("@" + replyTo + " " + comments.getItems().get(position).getText());
            } else {
                vh.content.setText(comments.getItems().get(position).getText() + "");
            }

            // Today's comments show only the time, yesterday's show the word for yesterday plus
            // the time, and older ones show the full date. For example, a comment from the
            // previous day at 08:05:09 renders as that word followed by " 08:05:09"; the time
            // string already starts with a space.
            long originTime = comments.getItems().get(position).getTime();
            String yyyy_mm_dd = DateUtil.format(originTime, "yyyy/MM/dd");
            String hh_mm_ss = DateUtil.format(originTime, " HH:mm:ss");
            String pre = DateUtil.isSameDay(System.currentTimeMillis(), originTime) ? "" : yyyy_mm_dd;
            Calendar cal = new GregorianCalendar();
            // Moves a calendar set to now back one day; isSameDay then tests whether the comment
            // falls on yesterday's date.
            cal.add(Calendar.DATE, -1);
            pre = DateUtil.isSameDay(cal.getTimeInMillis(), originTime) ? "昨天" : pre;
            vh.time.setText(pre + hh_mm_ss);

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentList.CommentItem comment = FavorMediaBrowserActivity.this.comments.getItems().get(position);
                    // Tapping one's own comment (creator id equals the account's member id) asks
                    // to delete it. Tapping anyone else's puts "@name " in the input with the
                    // cursor at the end, which the send handler turns into a reply.
                    if (comment.getCreatorId() == (ShuiDi.getManager().getAccount().getMemberId())) {
                        confirmDeleteComment(position);
                    } else {
                        String name = comment.getCreatorName();
                        commentInput.setText("@" + name + " ");
                        commentInput.setSelection(commentInput.getText().toString().length());
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_comment_item, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CommentViewHolder(view);
        }
    };

    /**
     * Uses a vertical list with the shared commentAdapter; called on every popup open because the
     * RecyclerView is freshly inflated each time.
     */
    private void setupCommentList(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(commentAdapter);
    }

    /**
     * Inflates a new comment sheet, binds it to the cached comments of the current page, and shows
     * it at the bottom. The sheet shows the "no comments" view when the page has no loaded list or
     * an empty one.
     */
    private void showCommentPopup() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.all_record_sort_detail_bottom_evaluate3, null);
        ImageView close = (ImageView) linearLayout.findViewById(R.id.close);
        noCommentView = (TextView) linearLayout.findViewById(R.id.no_comment);
        commentList = (RecyclerView) linearLayout.findViewById(R.id.recyclerView);
        commentInput = (EditText) linearLayout.findViewById(R.id.et_comment);
        Button send = (Button) linearLayout.findViewById(R.id.send);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentPopup.dismiss();
            }
        });

        // The send handler captures this position, so a comment is attached to the page that was
        // current when the popup opened.
        final int position = currentPosition;
        comments = commentLists.get(position);
        setupCommentList(commentList);
        if (comments != null && comments.getItems().size() > 0) {
            noCommentView.setVisibility(View.GONE);
            commentList.setVisibility(View.VISIBLE);
        } else {
            noCommentView.setVisibility(View.VISIBLE);
            commentList.setVisibility(View.GONE);
        }

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String trim = commentInput.getText().toString().trim();
                CommentList.CommentItem commentItem = null;
                // With "@Amy hi there", split gives ["@Amy", "hi", "there"] and the name is "Amy".
                // If a comment by Amy exists, the text is rebuilt from the remaining tokens as "hi
                // there" and that comment becomes the reply target. With no match, the full "@Amy
                // hi there" is sent as a plain comment.
                String[] split = trim.split(" ");
                // a leading "@name" replies to the last comment written by that name
                if (split.length >= 2 && split[0].substring(0, 1).equals("@")) {
                    // Splitting "@Amy" on "@" gives ["", "Amy"], so the name is at index 1.
                    String[] subStrings = split[0].split("@");
                    if (subStrings.length >= 1 && comments != null) {
                        String string = subStrings[1];
                        // The loop does not break, so when a name has several comments the later
                        // one in list order wins.
                        for (CommentList.CommentItem itemTemp : comments.getItems()) {
                            if (string.equals(itemTemp.getCreatorName())) {
                                commentItem = itemTemp;
                                trim = "";
                                for (int i = 1; i < split.length; i++) {
                                    if (i > 1) {
                                        trim += " ";
                                    }
                                    trim += split[i];
                                }
                            }
                        }
                    }
                }
                // Blocks an empty message, including one that held only "@name" and a space, which
                // trim() has already reduced to "@name"... and one whose rebuilt text is empty.
                if (trim.equals("") || trim.isEmpty()) {
                    showToast("请先输入内容");
                    return;
                }
                showLoading(false);

                // The server id comes from the image map or the video map, as chosen by the page's
                // flag.
                long mediaServerId = isImageFlags.get(position) ? imageInfos.get(mediaIds.get(position)).getServerId() : videoInfos.get(mediaIds.get(position)).getServerId();
                new CommentAddRequest()
                        .send("comment_media.php", trim, commentItem, mediaServerId, new CommentAddRequest.CommentSendCallback() {
                            @Override
                            public void onCommentSent(boolean success, String errorMessage, CommentList.CommentItem commentItem) {
                                if (success) {
                                    // A success without a returned item changes nothing locally;
                                    // only the loading indicator is hidden.
                                    if (commentItem != null) {
                                        // When the page had no list yet (absent or null), a new
                                        // one with total 1 is stored. Otherwise the server total
                                        // is increased by one and the item is appended, which the
                                        // open adapter sees because it shares that list object.
                                        if (commentLists.get(position) == null) {
                                            CommentList commentListTemp = new CommentList();
                                            commentListTemp.setTotal(1);
                                            List<CommentList.CommentItem> commentItems = new ArrayList<>();
                                            commentItems.add(commentItem);
                                            commentListTemp.setItems(commentItems);
                                            commentLists.put(position, commentListTemp);
                                        } else {
                                            commentLists.get(position).setTotal(commentLists.get(position).getTotal() + 1);
                                            commentLists.get(position).getItems().add(commentItem);
                                        }
                                        commentRefreshHandler.sendEmptyMessage(17);
                                    }
                                } else {
                                    Logger.debug(errorMessage);
                                    showToast(errorMessage);
                                }
                                hideLoading();
                            }
                        });
            }
        });
        // Dims the activity while the sheet is open; the dismiss listener restores full opacity.
        rootView.setAlpha(0.5f);
        commentPopup = new PopupWindow(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        commentPopup.setAnimationStyle(R.style.popup_window_from_bottom);
        // A background drawable plus outside-touchable lets a tap outside the sheet dismiss it.
        // Being focusable lets the EditText receive the keyboard.
        commentPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        commentPopup.setFocusable(true);
        commentPopup.setOutsideTouchable(true);
        commentPopup.update();
        commentPopup.showAtLocation(part1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.setAlpha(1f);

            }
        });
    }

    /**
     * Builds a fresh "more" sheet for the current item, dims the screen and shows it from the
     * bottom like the comment sheet.
     */
    private void showMorePopup() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.all_record_sort_detail_bottom_evaluate2, null);
        setupMorePopupItems(linearLayout);
        rootView.setAlpha(0.5f);
        morePopup = new PopupWindow(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopup.setAnimationStyle(R.style.popup_window_from_bottom_more);
        morePopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(true);
        morePopup.update();
        morePopup.showAtLocation(part1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.setAlpha(1f);

            }
        });
    }

    private void setupMorePopupItems(LinearLayout linearLayout) {
        // Every action below works on this captured position, the item shown when the sheet
        // opened.
        final int position = currentPosition;
        linearLayout.findViewById(R.id.closepart2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                morePopup.dismiss();
            }
        });
        TextView btnCollection = (TextView) linearLayout.findViewById(R.id.collection);
        // The first action's label reflects the item's current favourite flag: one text for
        // removing from favourites, another for adding.
        boolean isFavor = isImageFlags.get(position) ? imageInfos.get(mediaIds.get(position)).is_isFavor() : videoInfos.get(mediaIds.get(position)).is_isFavor();
        btnCollection.setText(isFavor ? "取消精选" : "设为精选");

        linearLayout.findViewById(R.id.collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each action starts its work and then closes the sheet; the favourite, date,
                // export and delete flows continue in their own dialogs or callbacks.
                toggleFavor(position);
                morePopup.dismiss();
            }
        });
        linearLayout.findViewById(R.id.edit_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(position);
                morePopup.dismiss();
            }
        });

        linearLayout.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExport(position);
                morePopup.dismiss();
            }
        });
        linearLayout.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteMedia(position);
                morePopup.dismiss();
            }
        });
    }

    /**
     * Must run after pagerAdapter exists, since it registers a listener on the adapter.
     */
    private void setListeners() {
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page updates currentPosition first, so responses that arrive later
                // can tell whether their page is still on screen. Each loader returns at once if
                // that position is already cached, and refreshCounts shows cached values or zeros
                // meanwhile.
                currentPosition = position;
                loadMediaDetails(position, false);
                loadComments(position);
                refreshCounts(position);
            }
        });

        pagerAdapter.setOnItemClickListener(new MediaPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {

            }
        });
    }

    /**
     * Asks the server for a share link for the current item and only logs the returned url. Unlike
     * the other requests it is posted as JSON and is not signed.
     */
    private void shareMedia() {
        if(mediaIds.size() == 0){
            return;
        }
        int currentPosition = this.currentPosition;
        showLoading(false);
        String shareMediaUrl = ApiUrl.build("get_media_share_url.php");
        JSONObject content = new JSONObject();
        try {
            content.put("id", isImageFlags.get(currentPosition) ? imageInfos.get(mediaIds.get(currentPosition)).getServerId() : videoInfos.get(mediaIds.get(currentPosition)).getServerId());
            // type is 0 for an image and 1 for a video.
            content.put("type", isImageFlags.get(currentPosition) ? 0 : 1);
            content.put("token", ShuiDi.getManager().getAccount().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonPostRequest jsonRequest = new JsonPostRequest(shareMediaUrl, content, new JsonCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                hideLoading();
                showToast(e.getMessage());
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                hideLoading();
                // optString returns "" for a missing key, so any non-empty sd_errmsg counts as a
                // server error and is shown as a toast.
                if (!response.optString("sd_errmsg").equals("")) {
                    showToast(response.optString("sd_errmsg"));
                } else {
                    if (!response.optString("url").equals("")) {
                        String url = response.optString("url");
                        logShareUrl(url);
                    }
                }
            }
        });
        jsonRequest.execute();
    }

    private void logShareUrl(String url) {
        Logger.debug("url: " + url);
    }

    /**
     * Likes the current item once per member. It refuses while the page's likes are not loaded,
     * when they loaded as null, or when the account's member id is already in the members list.
     */
    private void praise() {
        int position = currentPosition;
        // Three cases: an absent key means the request is still pending, a null value means the
        // load returned no total, and a list is checked for the account's own id.
        if (!likeLists.containsKey(position)) {
            showToast("正在同步数据，稍后再试");
            return;
        }

        PraiseList likeList = likeLists.get(position);
        if (likeList != null) {
            List<PraiseList.FavorMember> members = likeList.getMembers();
            for (PraiseList.FavorMember member : members) {
                if (member.getId() == ShuiDi.getManager().getAccount().getMemberId()) {
                    showToast("你已经赞过了~");
                    return;
                }
            }
        } else {
            showToast("同步数据失败");
            return;
        }

        showLoading(false);
        final int currentPosition = position;
        JSONObject content = new JSONObject();
        try {
            long serverId = isImageFlags.get(currentPosition) ?
                    imageInfos.get(mediaIds.get(currentPosition)).getServerId() : videoInfos.get(mediaIds.get(currentPosition)).getServerId();
            content.put("id", serverId);
            // cover_id is sent with the same value as id, and only when that id is positive.
            if (serverId > 0) {
                content.put("cover_id", serverId);
            }
            content.put("token", ShuiDi.getManager().getAccount().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Signing is the last step on the request body, after every field has been added.
        RequestSigner.sign(content);
        String url = ApiUrl.build("favor_media.php");

        FavorRequest likeRequest = new FavorRequest(url, content, new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                hideLoading();
                showToast("点赞失败 " + e.getMessage());
            }

            @Override
            public void onResponse(String body, int id) {
                hideLoading();
                // Success is taken from the callback alone; the body is not read. The page's
                // details are then re-fetched with force so the count and icon update.
                loadMediaDetails(currentPosition, true);
            }
        });
        likeRequest.execute();
    }

    /**
     * Fetches the like total and liker list for one position into likeLists. Unless force is set,
     * an existing key, even one holding null, means nothing is sent.
     */
    private void loadMediaDetails(final int position, boolean force) {
        if (!force && likeLists.containsKey(position))
            return;

        String url = ApiUrl.build("get_favor_media_details.php");
        JSONObject content = new JSONObject();
        // An empty list has no item to query. This check comes after the cache test, so a cached
        // position returns earlier.
        if(mediaIds.size()==0){
            return;
        }

        try {
            content.put("id", isImageFlags.get(position) ? imageInfos.get(mediaIds.get(position)).getServerId() : videoInfos.get(mediaIds.get(position)).getServerId());
            content.put("token", ShuiDi.getManager().getAccount().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestSigner.sign(content);

        JsonRequest jsonRequest = new JsonRequest(url, content, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                if (!response.optString("sd_errmsg").equals("")) {
                    showToast(response.optString("sd_errmsg"));
                } else {
                    // A response with a total becomes a PraiseList. A response without one is
                    // stored as null, which marks the page as loaded with no likes.
                    if (response.has("total")) {
                        int total = response.optInt("total");
                        JSONArray members = response.optJSONArray("members");
                        PraiseList likes = new PraiseList();
                        likes.setTotal(total);
                        ArrayList<PraiseList.FavorMember> favorMembers = new ArrayList<>();
                        // A missing members array leaves an empty member list while the total is
                        // still kept.
                        for (int i = 0; members != null && i < members.length(); i++) {
                            JSONObject member = members.optJSONObject(i);
                            long memberId = member.optLong("id");
                            String name = member.optString("name");
                            PraiseList.FavorMember likeMember = new PraiseList.FavorMember(memberId, name);
                            favorMembers.add(likeMember);
                        }
                        likes.setMembers(favorMembers);

                        likeLists.put(position, likes);

                        // The counts on screen are redrawn only if the user is still on this page;
                        // otherwise the cached value is used when the page is selected again.
                        if (position == currentPosition) {
                            refreshCounts(position);
                        }
                    } else {
                        likeLists.put(position, null);
                    }
                }
            }

            // A failed request stores nothing, so the key stays absent and the next call for this
            // position tries again.
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {

            }
        });
        jsonRequest.execute();
    }

    /**
     * Loads one page's comments into commentLists. It has no force flag: once a key exists, even
     * with a null value, the page is not fetched again until message 4 clears the cache.
     */
    private void loadComments(final int position) {
        if (commentLists.containsKey(position))
            return;

        String url = ApiUrl.build("query_media_comments.php");
        JSONObject content = new JSONObject();
        if(mediaIds.size() == 0){
            return;
        }

        try {
            content.put("id", isImageFlags.get(position) ? imageInfos.get(mediaIds.get(position)).getServerId() : videoInfos.get(mediaIds.get(position)).getServerId());
            // Requests from offset 0 with update time 0.
            content.put("offset", 0);
            content.put("update_t", 0);
            content.put("token", ShuiDi.getManager().getAccount().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestSigner.sign(content);
        JsonRequest jsonRequest = new JsonRequest(url, content, new JsonCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (!response.optString("sd_errmsg").equals("")) {
                    showToast(response.optString("sd_errmsg"));
                } else {
                    if (response.has("total")) {
                        int total = response.optInt("total");

                        // A response with a total but no comments array stores nothing, so the
                        // position is fetched again next time.
                        JSONArray array = response.optJSONArray("comments");
                        if (array != null) {
                            CommentList comments = new CommentList();
                            // The server total is stored as given, so it can exceed the item count
                            // when entries of type 1 are skipped below.
                            comments.setTotal(total);
                            ArrayList<CommentList.CommentItem> commentItems = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                int type = item.optInt("ty");
                                // An entry of type 1 is skipped, and parsing continues with the
                                // next entry.
                                if (1 == type) {
                                    continue;
                                }
                                // entries without "cid" use the other field layout
                                long commentId = item.optLong("cid", 0);
                                String name;
                                long creatorId;
                                String replyTo;
                                long time;
                                String text;
                                if (commentId == 0) {
                                    commentId = item.optLong("id");
                                    name = item.optString("cn");
                                    creatorId = item.optLong("cmid");
                                    replyTo = item.optString("reply_n", null);
                                    // Times arrive in seconds and are kept in milliseconds: a
                                    // value of 60 becomes 60000.
                                    time = item.optLong("t") * 1000;
                                    text = item.optString("text", null);
                                } else {
                                    time = item.optLong("ct") * 1000;
                                    name = item.optString("n");
                                    creatorId = item.optLong("mid");
                                    replyTo = item.optString("reply_n", null);
                                    text = item.optString("c", "");
                                }
                                // reply_mid defaults to 0 when missing, and reply_n defaults to
                                // null, which the adapter shows as a comment with no "@" prefix.
                                long replyId = item.optLong("reply_mid", 0);
                                CommentList.CommentItem commentItem = new CommentList.CommentItem();
                                commentItem.setCreatorId(creatorId);
                                commentItem.setCreatorName(name);
                                commentItem.setId(commentId);
                                commentItem.setTime(time);
                                commentItem.setReplyName(replyTo);
                                commentItem.setReplyMemberId(replyId);
                                commentItem.setText(text);
                                commentItems.add(commentItem);
                            }
                            comments.setItems(commentItems);
                            commentLists.put(position, comments);

                            if (position == currentPosition) {
                                refreshCounts(position);
                            }
                        }
                    } else {
                        // No total stores null, marking the page as loaded with no comments.
                        commentLists.put(position, null);
                    }
                }
            }
        });
        jsonRequest.execute();
    }

    /**
     * setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to its
     * minimum size first; without them the icon would not be drawn.
     */
    private void setPraiseIcon(boolean isPraised) {
        int drawableRes = isPraised ? R.mipmap.ic_praise_sel : R.mipmap.ic_praise;
        Drawable drawableLeft = getActivity().getResources().getDrawable(drawableRes);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        praise.setCompoundDrawables(drawableLeft, null, null, null);
    }

    /**
     * Redraws the like count, the like icon and the comment count for one position. A missing or
     * null cache entry shows "0", and the icon is highlighted only when the account's member id is
     * among the likers.
     */
    private void refreshCounts(int position) {
        if (likeLists.containsKey(position)) {
            if (likeLists.get(position) != null) {
                PraiseList praiseList = likeLists.get(position);
                praise.setText(praiseList.getTotal() + "");
                boolean isFavored = false;
                if (praiseList.getTotal() > 0) {
                    // Membership is checked only when the total is positive; a total of 0 goes
                    // straight to the plain icon.
                    for (PraiseList.FavorMember member : praiseList.getMembers()) {
                        if (member.getId() == ShuiDi.getManager().getAccount().getMemberId()) {
                            setPraiseIcon(true);
                            isFavored = true;
                            break;
                        }
                    }
                    if (!isFavored) {
                        setPraiseIcon(false);
                    }
                } else {
                    setPraiseIcon(false);
                }
            } else {
                praise.setText("0");
                setPraiseIcon(false);
            }
        } else {
            praise.setText("0");
            setPraiseIcon(false);
        }
        if (commentLists.containsKey(position)) {
            if (commentLists.get(position) != null) {
                CommentList commentList = commentLists.get(position);
                int total = commentList.getTotal();
                List<CommentList.CommentItem> items = commentList.getItems();
                comment.setText(total + "");
            } else {
                comment.setText("0");
            }
        } else {
            comment.setText("0");
        }
    }

    /**
     * Confirms, then deletes the item at the given position. Media in more than one group is
     * removed from its own group through GroupDeleteTask, otherwise it is deleted outright through
     * MediaDeleteTask. On success the manager, both index lists and the info map are updated, the
     * album fragment is flagged for refresh, and message 4 refreshes the pager.
     */
    private void confirmDeleteMedia(final int position) {
        new AlertDialog.Builder(getActivity()).setTitle("确定要删除该图片吗？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                showLoading(false);
                if (isImageFlags.get(position)) {
                    final ImageInfo image = imageInfos.get(mediaIds.get(position));
                    // media shared by several groups is only removed from its own group
                    if (image.getGroupInfo().size() > 1) {
                        final ArrayList<Long> serverIds = new ArrayList<>();
                        serverIds.add(image.getServerId());
                        GroupDeleteTask mediaDeleteTask = new GroupDeleteTask();
                        mediaDeleteTask.delete(image.getGroupServerId(), serverIds, new GroupDeleteTask.GroupDeleteCallback() {
                            @Override
                            public void onDeleted(boolean success, String error) {
                                if (success) {
                                    ShuiDi.getManager().getMediaManager().removeImagesFromGroup(GrowingAlbumFragment.currentBabyId, image.getGroupServerId(), serverIds);
                                    // The index lists lose the same position together to stay
                                    // aligned, and the map entry is removed by server id.
                                    mediaIds.remove(position);
                                    isImageFlags.remove(position);
                                    imageInfos.remove(image.getServerId());
                                    GrowingAlbumFragment.setNeedRefresh(true);
                                    mainHandler.sendEmptyMessage(4);

                                } else {
                                    showToast(error);
                                }
                                hideLoading();
                            }
                        });
                    } else {
                        // This local list shadows the imageInfos field, which is why the success
                        // path below names the field through FavorMediaBrowserActivity.this.
                        final ArrayList<ImageInfo> imageInfos = new ArrayList<>();
                        imageInfos.add(image);
                        MediaDeleteTask mediaDeleteTask = new MediaDeleteTask();
                        mediaDeleteTask.deleteImages(imageInfos, new MediaDeleteTask.DeleteCallback() {
                            @Override
                            public void onDeleted(boolean success, String error) {
                                if (success) {
                                    ShuiDi.getManager().getMediaManager().removeImages(imageInfos);
                                    mediaIds.remove(position);
                                    isImageFlags.remove(position);
                                    FavorMediaBrowserActivity.this.imageInfos.remove(image.getServerId());
                                    GrowingAlbumFragment.setNeedRefresh(true);
                                    mainHandler.sendEmptyMessage(4);
                                } else {
                                    showToast(error);
                                }
                                hideLoading();
                            }
                        });
                    }
                } else {
                    final VideoInfo video = videoInfos.get(mediaIds.get(position));
                    if (video.getGroupInfo().size() > 1) {
                        final ArrayList<Long> serverIds = new ArrayList<>();
                        serverIds.add(video.getServerId());
                        GroupDeleteTask mediaDeleteTask = new GroupDeleteTask();
                        mediaDeleteTask.delete(video.getPicGroupId(), serverIds, new GroupDeleteTask.GroupDeleteCallback() {
                            @Override
                            public void onDeleted(boolean success, String error) {
                                if (success) {
                                    ShuiDi.getManager().getMediaManager().removeVideosFromGroup(GrowingAlbumFragment.currentBabyId, video.getPicGroupId(), serverIds);
                                    mediaIds.remove(position);
                                    isImageFlags.remove(position);
                                    videoInfos.remove(video.getServerId());
                                    GrowingAlbumFragment.setNeedRefresh(true);
                                    mainHandler.sendEmptyMessage(4);
                                } else {
                                    showToast(error);
                                }
                                hideLoading();
                            }
                        });
                    } else {
                        // The same shadowing applies here to videoInfos.
                        final ArrayList<VideoInfo> videoInfos = new ArrayList<>();
                        videoInfos.add(video);
                        MediaDeleteTask mediaDeleteTask = new MediaDeleteTask();
                        mediaDeleteTask.deleteVideos(videoInfos, new MediaDeleteTask.DeleteCallback() {
                            @Override
                            public void onDeleted(boolean success, String error) {
                                if (success) {
                                    ShuiDi.getManager().getMediaManager().removeVideos(videoInfos);
                                    mediaIds.remove(position);
                                    isImageFlags.remove(position);
                                    FavorMediaBrowserActivity.this.videoInfos.remove(video.getServerId());
                                    GrowingAlbumFragment.setNeedRefresh(true);
                                    mainHandler.sendEmptyMessage(4);
                                } else {
                                    showToast(error);
                                }
                                hideLoading();
                            }
                        });
                    }
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * Saves the item's current creation time in mediaDate and opens a date picker on that day,
     * with this activity as the listener.
     */
    private void showDatePicker(int position) {
        mediaDate = Calendar.getInstance();
        long date = isImageFlags.get(position) ? imageInfos.get(mediaIds.get(position)).getCreateTime() : videoInfos.get(mediaIds.get(position)).getCreateTime();
        mediaDate.setTimeInMillis(date);
        // Calendar.MONTH is zero-based, as the DatePickerDialog expects; the zero-based month it
        // returns goes straight back into Calendar.set in onDateSet.
        new DatePickerDialog(getActivity(), this, mediaDate.get(Calendar.YEAR), mediaDate.get(Calendar.MONTH),
                mediaDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Flips the item's favourite flag in the local info object and in the media manager, then runs
     * a FavorToggleRequest whose result reaches onFavorToggled.
     */
    private void toggleFavor(final int position) {
        boolean isFavor = isImageFlags.get(position) ? imageInfos.get(mediaIds.get(position)).is_isFavor() : videoInfos.get(mediaIds.get(position)).is_isFavor();
        if (isFavor) {
            if (isImageFlags.get(position)) {
                imageInfos.get(mediaIds.get(position)).set_isFavor(false);
            } else {
                videoInfos.get(mediaIds.get(position)).set_isFavor(false);
            }
            ShuiDi.getManager().getMediaManager().setFavor(mediaIds.get(position), false);
        } else {
            if (isImageFlags.get(position)) {
                imageInfos.get(mediaIds.get(position)).set_isFavor(true);
            } else {
                videoInfos.get(mediaIds.get(position)).set_isFavor(true);
            }
            ShuiDi.getManager().getMediaManager().setFavor(mediaIds.get(position), true);
        }
        // The request is given no item or flag; this activity only sets itself as the callback.
        FavorToggleRequest favorToggleRequest = new FavorToggleRequest();
        favorToggleRequest.setCallback(this);
        favorToggleRequest.execute();
    }

    @Override
    public void onFavorToggled(boolean success) {
        int position = currentPosition;
        // The flag has already been flipped, so true here means the item has just been added to
        // favourites.
        boolean isFavor = isImageFlags.get(position) ? imageInfos.get(mediaIds.get(position)).is_isFavor() : videoInfos.get(mediaIds.get(position)).is_isFavor();
        if (success) {
            if (isFavor) {
                showToast("设置精选成功");
            } else {
                showToast("取消精选成功");
                // An item taken out of favourites no longer belongs in this browser, so on success
                // it is removed from its map and from both index lists at the current position,
                // and the pager is rebuilt through message 4.
                if (isImageFlags.get(position)) {
                    imageInfos.remove(mediaIds.get(position));
                } else {
                    videoInfos.remove(mediaIds.get(position));
                }
                isImageFlags.remove(position);
                mediaIds.remove(position);
                GrowingAlbumFragment.setNeedRefresh(true);
                mainHandler.sendEmptyMessage(4);
            }
        } else {
            if (isFavor) {
                showToast("设置精选失败");
            } else {
                showToast("取消精选失败");
            }
        }
    }

    /**
     * Confirms, then deletes comment number position from the open popup's list. The request uses
     * the current page's server id from mediaIds.
     */
    private void confirmDeleteComment(final int position) {

        new AlertDialog.Builder(getActivity()).setTitle("确定要删除该评论吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                showLoading(false);
                CommentDeleter commentDeleter = new CommentDeleter();
                int currentPositionTemp = currentPosition;
                commentDeleter.delete("delete_comments.php", comments.getItems().get(position), mediaIds.get(currentPositionTemp), new CommentDeleter.CommentDeleteCallback() {
                    @Override
                    public void onCommentDeleted(boolean success, String error) {
                        if (success) {
                            // On success the server total drops by one and the item is removed by
                            // object: get(position) finds it and remove(Object) drops the first
                            // equal element. The popup is then refreshed.
                            comments.setTotal(comments.getTotal() - 1);
                            comments.getItems().remove(comments.getItems().get(position));
                            commentRefreshHandler.sendEmptyMessage(17);
                        } else {
                            showToast("删除失败 " + error);
                        }
                        hideLoading();
                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * Shows the export notice with the target folder and exports the item on confirmation.
     */
    private void confirmExport(final int position) {
        new AlertDialog.Builder(getActivity()).setTitle("导出").setMessage("如果图片无法显示或显示不正常，请长按图片重新下载，之后再导出！位置：/shuidi/medias/").setPositiveButton("导出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                exportMedia(position);
                dialogInterface.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * Chooses the image or video exporter from the page's flag.
     */
    private void exportMedia(int position) {
        if (isImageFlags.get(position)) {
            exportImage(position);
        } else {
            exportVideo(position);
        }
    }

    /**
     * Copies a downloaded image from the app's media directory to a public folder. It stops with a
     * toast if the item is still downloading or its local file is missing.
     */
    private void exportImage(int position) {
        ImageInfo imageInfo = imageInfos.get(mediaIds.get(position));
        if (imageInfo != null) {
            // The source file is named by the bare server id, with no extension.
            String path = StorageManager.getInstance().getMediaDir() + imageInfo.getServerId();
            final String sourcePath = path;
            final File source = new File(sourcePath);
            // Falls back to the system root directory when external storage returns null.
            File exportFolder = Environment.getExternalStorageDirectory();
            if (exportFolder == null) {
                exportFolder = Environment.getRootDirectory();
            }
            if (exportFolder != null) {
                String targetPath = exportFolder.getPath();
                if (!targetPath.endsWith("/")) {
                    targetPath += "/";
                }
                // For server id 42 with suffix "png" under "/sdcard", the target is
                // "/sdcard/shuidi/medias/42.png"; with no suffix it would be
                // "/sdcard/shuidi/medias/42.jpg".
                targetPath += "shuidi/medias/";
                if (imageInfo.getFileSuffix() != null && !imageInfo.getFileSuffix().equals("")) {
                    path = targetPath + imageInfo.getServerId() + "." + imageInfo.getFileSuffix();
                } else {
                    path = targetPath + imageInfo.getServerId() + ".jpg";
                }
                final String targetFilePath = path;
                File targetFile = new File(path);
                if (!targetFile.getParentFile().exists()) {
                    if (!targetFile.getParentFile().mkdirs()) {
                        showToast("创建位置失败！");
                        return;
                    }
                }

                // An older export of the same item is deleted first. A failed delete only shows a
                // toast, and the export still goes on.
                if (targetFile != null && targetFile.exists()) {
                    if (!targetFile.delete()) {
                        showToast("初始化导出文件失败！");
                    }
                }

                // The download key is the server id as a string.
                String downloadKey = imageInfo.getServerId() + "";

                if (DownloadManager.getInstance().isDownloading(downloadKey)) {
                    showToast("还在下载中，请稍后导入！");
                } else if (source.exists()) {
                    // The copy runs off the main thread; its outcome is posted to mainHandler as 5
                    // or 6 so the toast is shown on the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            if (FileUtil.copy(sourcePath, targetFilePath)) {
                                mainHandler.sendEmptyMessage(5);
                            } else {
                                mainHandler.sendEmptyMessage(6);
                            }
                        }
                    }.start();
                } else {
                    showToast("下载失败。");
                }
            } else {
                showToast("获取存储失败！");
            }
        }
    }

    /**
     * Does the same as exportImage for a video, writing into a videos subfolder and defaulting to
     * the mp4 extension when the suffix is empty.
     */
    private void exportVideo(int position) {
        VideoInfo videoInfo = videoInfos.get(mediaIds.get(position));
        String path = StorageManager.getInstance().getMediaDir() + videoInfo.getServerId();
        final String sourceFilePath = path;
        final File source = new File(sourceFilePath);
        File exportFolder = Environment.getExternalStorageDirectory();
        if (exportFolder == null) {
            exportFolder = Environment.getRootDirectory();
        }
        if (exportFolder != null) {
            String targetPath = exportFolder.getPath();
            if (!targetPath.endsWith("/")) {
                targetPath += "/";
            }
            targetPath += "shuidi/medias/videos/";
            if (videoInfo.getFileSuffix() != null && !videoInfo.getFileSuffix().equals("")) {
                path = targetPath + videoInfo.getServerId() + "." + videoInfo.getFileSuffix();
            } else {
                path = targetPath + videoInfo.getServerId() + ".mp4";
            }
            final String targetFilePath = path;
            File targetFile = new File(path);
            if (!targetFile.getParentFile().exists()) {
                if (!targetFile.getParentFile().mkdirs()) {
                    showToast("创建位置失败！");
                    return;
                }
            }
            if (targetFile != null && targetFile.exists()) {
                if (!targetFile.delete()) {
                    showToast("初始化导出文件失败！");
                }
            }

            String downloadKey = videoInfo.getServerId() + "";

            if (DownloadManager.getInstance().isDownloading(downloadKey)) {
                showToast("还在下载中，请稍后导入！");
            } else if (source.exists()) {
                new Thread() {
                    @Override
                    public void run() {
                        if (FileUtil.copy(sourceFilePath, targetFilePath)) {
                            mainHandler.sendEmptyMessage(5);
                        } else {
                            mainHandler.sendEmptyMessage(6);
                        }
                    }
                }.start();
            } else {
                showToast("下载失败。");
            }
        } else {
            showToast("获取存储失败！");
        }
    }

    @Override
    public void initEvents() {

    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Rebuilds the pager's lists and maps from the media manager's local images and videos. It
     * keeps only favourites with at least one group whose child id matches childMember, and needs
     * childMember to be set.
     */
    public void reloadFavorites(){
        mediaIds.clear();
        isImageFlags.clear();
        imageInfos.clear();
        videoInfos.clear();

        List<ImageInfo> localImages = ShuiDi.getManager().getMediaManager().getImages();
        // The loop walks a copy of the manager's list, not the manager's own list.
        List<ImageInfo> localImagesTemp = new ArrayList<>();
        if (localImages != null && localImages.size() > 0) {
            localImagesTemp.addAll(localImages);

            for (ImageInfo imageInfo : localImagesTemp) {
                if(!imageInfo.is_isFavor()){
                    continue;
                }
                for(ImageInfo.GroupInfo groupInfo : imageInfo.getGroupInfo()){
                    if(groupInfo.getChildId() == childMember.getId()){
                        mediaIds.add(imageInfo.getServerId());
                        isImageFlags.add(true);
                        imageInfos.put(imageInfo.getServerId(),imageInfo);
                        // break adds an item once even when several of its groups belong to the
                        // same child.
                        break;
                    }
                }
            }
        }

        // Videos are added after all images, so every favourite image comes before any favourite
        // video in pager order.
        List<VideoInfo> localVideos = ShuiDi.getManager().getMediaManager().getVideos();
        List<VideoInfo> localVideosTemp = new ArrayList<>();
        if (localVideos != null && localVideos.size() > 0) {
            localVideosTemp.addAll(localVideos);

            for (VideoInfo videoInfo : localVideosTemp) {
                if(!videoInfo.is_isFavor()){
                    continue;
                }
                for(VideoInfo.GroupInfo groupInfo : videoInfo.getGroupInfo()){
                    if(groupInfo.getChildId() == childMember.getId()){
                        mediaIds.add(videoInfo.getServerId());
                        isImageFlags.add(false);
                        videoInfos.put(videoInfo.getServerId(),videoInfo);
                        break;
                    }
                }
            }
        }
    }
}
