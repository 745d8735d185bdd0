/*
 * Shows a list of videos in a full-screen pager, one page per video, with the like count, the
 * comment count, a comment popup and a "more" popup for featuring, changing the date, exporting
 * and deleting the current video. The list comes either as a serialized list passed through
 * start() or as a bundled TimeLineItem that toVideoInfos converts, and initData builds one page
 * layout per video before initView wires the pager. Like and comment lists are fetched lazily per
 * page index into praiseMap and commentMap, and refreshCounts shows them only while that page is
 * still current. A server-side delete or date change removes the video locally, posts a timeline
 * refresh event and sends message 4, which clears both caches and refetches for the current page.
 * currentPos is the shared cursor that most actions read when they run or capture into a final
 * local.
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
import cn.bridaren.shuidi.adapter.MediaGroupAdapter2;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.bean.resource.CommentList;
import cn.bridaren.shuidi.bean.resource.CommentList.CommentItem;
import cn.bridaren.shuidi.bean.resource.PraiseList;
import cn.bridaren.shuidi.bean.resource.PraiseList.FavorMember;
import cn.bridaren.shuidi.bean.resource.VideoInfo;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.GroupBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.entity.other.TimeLineItem;
import cn.bridaren.shuidi.file.DownloadManager;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.mgr.request.CommentAddRequest;
import cn.bridaren.shuidi.mgr.request.CommentAddRequest.CommentSendCallback;
import cn.bridaren.shuidi.mgr.request.CommentDeleter;
import cn.bridaren.shuidi.mgr.request.CommentDeleter.CommentDeleteCallback;
import cn.bridaren.shuidi.mgr.request.FavorToggleRequest;
import cn.bridaren.shuidi.mgr.request.FavorToggleRequest.FavorToggleCallback;
import cn.bridaren.shuidi.mgr.request.DateChangeTask;
import cn.bridaren.shuidi.mgr.request.DateChangeTask.DateChangeCallback;
import cn.bridaren.shuidi.mgr.request.GroupDeleteTask;
import cn.bridaren.shuidi.mgr.request.GroupDeleteTask.GroupDeleteCallback;
import cn.bridaren.shuidi.mgr.request.MediaDeleteTask;
import cn.bridaren.shuidi.mgr.request.MediaDeleteTask.DeleteCallback;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.AppLogUtils;
import cn.bridaren.shuidi.utils.BabyTimeUtils;
import cn.bridaren.shuidi.utils.FileUtils;
import cn.bridaren.shuidi.utils.ShareUtils;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the screen itself, this activity is the date picker's listener (onDateSet) and the
 * callback for FavorToggleRequest (onFavorToggled) and DateChangeTask (onDateChanged), so those
 * results always come back to this instance.
 */
public class VideoGroupBrowserActivity extends BaseActivity implements
        DatePickerDialog.OnDateSetListener, FavorToggleCallback, DateChangeCallback {
    @BindView(R.id.back)
    ImageView back;
    /**
     * Index-aligned with the pager pages, with itemLayouts and with the keys of praiseMap and
     * commentMap; removing an entry shifts every later index, which is why message 4 drops both
     * caches.
     */
    private List<VideoInfo> videoList;
    /**
     * Page to open first, from the "pos" extra, 0 when absent.
     */
    private int startPos = 0;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.part1)
    LinearLayout part1;
    private MediaGroupAdapter2 pagerAdapter;
    /**
     * Set only when the screen is opened with a bundled TimeLineItem; while it is null the
     * overview button is hidden, because openGroupEditor routes with it.
     */
    private TimeLineItem timeLineItem;

    /**
     * Keyed by page index. A missing key means the like list has not arrived yet, and likeVideo
     * then asks the user to wait; a key mapped to null means the reply lacked "total", and
     * likeVideo reports a sync failure.
     */
    Map<Integer, PraiseList> praiseMap = new HashMap<>();
    /**
     * Keyed by page index like praiseMap: missing means not fetched yet, null means the reply
     * lacked "total". An entry, once present, stops loadComments from fetching that page again
     * until message 4 clears the map.
     */
    Map<Integer, CommentList> commentMap = new HashMap<>();
    @BindView(R.id.age)
    TextView age;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.overview)
    ImageView overview;
    @BindView(R.id.praise)
    TextView praise;
    @BindView(R.id.toComment)
    TextView toComment;
    @BindView(R.id.comment)
    TextView comment;
    @BindView(R.id.more)
    ImageView more;
    @BindView(R.id.share)
    TextView share;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    private PopupWindow commentWindow;
    private PopupWindow moreWindow;
    /**
     * Index of the page on screen; set by initView, by the pager listener and by message 2, and
     * clamped to the last index by message 2 and message 4.
     */
    private int currentPos;
    /**
     * This field and the next three belong to the most recent comment popup; showCommentWindow
     * replaces them each time it builds a new one.
     */
    private TextView noCommentView;
    private RecyclerView commentList;
    /**
     * Creation date of the video when the date picker was opened, used by onDateSet to ignore a
     * pick of the same day.
     */
    private Calendar editCalendar;
    private EditText commentInput;

    /**
     * Asks the server for a share link for the current video (type 1) and passes it on to
     * shareVideo. The progress indicator is shown first and hidden on both failure and success; an
     * empty list returns before any request.
     */
    private void shareVideoUrl() {
        if (videoList.size() == 0) {
            return;
        }
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses currentPos as it is when the request is built.
            jsonObject.put("id", videoList.get(currentPos).getServerId());
            jsonObject.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("get_media_share_url.php", jsonObject,
                new OnHttpListener() {
                    @Override
                    public void onStart(String url, JSONObject request) {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFail(int code, String message) {
                        hideProgress();
                        ToastUtils.showToast(VideoGroupBrowserActivity.this, message);
                    }

                    @Override
                    public void onSuccess(String message, String data) {
                        hideProgress();
                        JSONObject response;
                        try {
                            response = new JSONObject(data);
                        } catch (JSONException e) {
                            return;
                        }
                        // A reply with no "url" key or an empty one ends here without sharing and
                        // without a toast.
                        if (!response.optString("url").equals("")) {
                            shareVideo(response.optString("url"));
                        }
                    }
                });
    }

    /**
     * Shares the link only when the video is fully downloaded: the local file must exist and its
     * size must equal the size recorded in VideoInfo; otherwise a toast asks the user to share
     * again after the download finishes.
     */
    private void shareVideo(final String shareUrl) {
        int pos = currentPos;
        // The same path that exportVideo copies from: the media save directory followed by the
        // server id.
        final String localPath = PathManager.instance().mediaSaveDir(this) + videoList.get(pos).getServerId();
        // The thumbnail is looked up in the thumbnail cache under the server id with a "_c"
        // suffix.
        final String localIconPath = PathManager.instance().thumbnailCacheDir(this) + videoList.get(pos).getServerId() + "_c";
        File videoFile = new File(localPath);
        try {
            // For example a recorded size of 5000 bytes with a partial file of 3000 bytes on disk
            // takes the else branch.
            if (videoFile.exists() && FileUtils.getFileSizes(videoFile) == videoList.get(pos).getSize()) {
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle("晨星相册");
                web.setDescription("(来自#晨星相册#" + shareUrl + ")");
                web.setThumb(new UMImage(this, localIconPath));
                ShareUtils.shareWeb(this, web);
            } else {
                ToastUtils.showToast(VideoGroupBrowserActivity.this, "视频正在下载，请稍后重新分享！");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both comment buttons open the same popup; the handler dispatches on the clicked view's id.
     */
    @OnClick({R.id.back, R.id.overview, R.id.toComment, R.id.comment, R.id.more, R.id.praise, R.id.share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.overview:
                openGroupEditor();
                break;
            case R.id.toComment:
                showCommentWindow();
                break;
            case R.id.comment:
                showCommentWindow();
                break;
            case R.id.more:
                showMoreWindow();
                break;
            case R.id.praise:
                likeVideo();
                break;
            case R.id.share:
                shareVideoUrl();
                break;
        }
    }

    /**
     * Runs on the main thread. Message 2 jumps to a page index delivered by onActivityResult,
     * message 4 reloads after the list changed, and 5 and 6 report the export result from the copy
     * thread so the toasts are shown on the main thread.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 2) {
                // The index comes in the "result" key of the message data, 0 if missing.
                int pos = message.getData().getInt("result", 0);
                viewpager.setCurrentItem(pos);
                currentPos = pos;
                // Clamps to the last valid index, for example a result of 7 with five videos gives
                // currentPos 4.
                if (currentPos > videoList.size() - 1) {
                    currentPos = videoList.size() - 1;
                }
                int pos2 = currentPos;
                loadComments(pos2);
                loadPraiseDetails(pos2, false);
            } else if (message.what == 4) {
                //刷新相册
                if (videoList.size() == 0) {
                    // finish() does not stop the rest of this branch; with an empty list
                    // currentPos becomes -1 and both loaders send nothing because they check for
                    // an empty list first.
                    finish();
                }
                // Entries are keyed by index, and the index of every video after a removed one has
                // shifted, so both caches start over as new maps.
                praiseMap.clear();
                commentMap.clear();
                praiseMap = new HashMap<>();
                commentMap = new HashMap<>();
                // Lets the adapter rebuild its pages from the shortened videoList it shares with
                // this activity.
                pagerAdapter.refresh();
                if (currentPos > videoList.size() - 1) {
                    currentPos = videoList.size() - 1;
                }
                // Fetches like and comment data again for the page now on screen, because the
                // caches were just dropped.
                final int pos = currentPos;
                loadComments(pos);
                loadPraiseDetails(pos, false);
            } else if (message.what == 5) {
                ToastUtils.showToast(VideoGroupBrowserActivity.this, "导出成功！");
            } else if (message.what == 6) {
                ToastUtils.showToast(VideoGroupBrowserActivity.this, "导出失败！");
            }
        }
    };

    /**
     * Opens the browser on a given list; the list is put into the intent as Serializable, so the
     * cast requires the runtime list class to be serializable, and pos is the starting page index.
     */
    public static void start(FragmentActivity fragmentActivity
            , List<VideoInfo> data, int pos) {
        Intent intent = new Intent(fragmentActivity, VideoGroupBrowserActivity.class);
        intent.putExtra("data", (Serializable) data);
        intent.putExtra("pos", pos);
        fragmentActivity.startActivity(intent);
    }

    /**
     * Fetches the like total and liker list for one page into praiseMap. Without forceRefresh a
     * page that already has a key, even a null one, is skipped; likeVideo forces a reload after a
     * successful like. A failed request only toasts and leaves the key absent, so visiting the
     * page again retries.
     */
    private void loadPraiseDetails(final int pos, boolean forceRefresh) {
        if (!forceRefresh && praiseMap.containsKey(pos)) {
            return;
        }
        JSONObject requestParams = new JSONObject();
        // With an empty list no request is sent and nothing is cached.
        if (videoList.size() != 0) {
            try {
                VideoInfo videoInfo = videoList.get(pos);
                requestParams.put("id", videoInfo.getServerId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils.postJson("get_favor_media_details.php", requestParams,
                    new OnHttpListener() {
                        @Override
                        public void onStart(String url, JSONObject request) {
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onFail(int code, String message) {
                            ToastUtils.showToast(VideoGroupBrowserActivity.this, message);
                        }

                        @Override
                        public void onSuccess(String message, String data) {
                            JSONObject response;
                            try {
                                response = new JSONObject(data);
                            } catch (JSONException e) {
                                return;
                            }
                            // A reply with "total" becomes a PraiseList; any other reply caches
                            // null for the page.
                            if (response.has("total")) {
                                int total = response.optInt("total");
                                JSONArray userList = response.optJSONArray("members");
                                PraiseList list = new PraiseList();
                                list.setTotal(total);
                                ArrayList<FavorMember> praiseMembers = new ArrayList<>();
                                // A reply with "total" but no "members" gives an empty list.
                                for (int index = 0; userList != null && index < userList.length(); index++) {
                                    JSONObject detailObj = userList.optJSONObject(index);
                                    long creator = detailObj.optLong("id");
                                    String nickName = detailObj.optString("name");
                                    praiseMembers.add(new FavorMember(creator, nickName));
                                }
                                list.setMembers(praiseMembers);
                                // Stored under the pos captured at request time, so a reply for
                                // another page still fills the cache for that page.
                                praiseMap.put(pos, list);
                                // The labels are refreshed only when the reply belongs to the page
                                // still on screen; otherwise the pager listener shows it later
                                // from the cache.
                                if (pos == currentPos) {
                                    refreshCounts(pos);
                                }
                            } else {
                                praiseMap.put(pos, null);
                            }
                        }
                    });
        }
    }

    /**
     * Builds a new comment popup for the current page each time it is opened. currentComments is
     * taken from commentMap at this moment and shared with commentAdapter, the send button and
     * confirmDeleteComment; when nothing is cached yet the empty-state text is shown instead of
     * the list.
     */
    private void showCommentWindow() {
        LinearLayout content = (LinearLayout) LayoutInflater.from(VideoGroupBrowserActivity.this).
                inflate(R.layout.all_record_sort_detail_bottom_evaluate3, null);
        ImageView close = (ImageView) content.findViewById(R.id.close);
        noCommentView = (TextView) content.findViewById(R.id.no_comment);
        commentList = (RecyclerView) content.findViewById(R.id.recyclerView);
        commentInput = (EditText) content.findViewById(R.id.et_comment);
        Button send = (Button) content.findViewById(R.id.send);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentWindow.dismiss();
            }
        });
        // The page is captured here so a sent comment goes to the video the popup was opened for.
        final int pos = currentPos;
        currentComments = commentMap.get(pos);
        initCommentList(commentList);
        if (currentComments == null || currentComments.getComments().size() <= 0) {
            noCommentView.setVisibility(View.VISIBLE);
            commentList.setVisibility(View.GONE);
        } else {
            noCommentView.setVisibility(View.GONE);
            commentList.setVisibility(View.VISIBLE);
        }
        // Text shaped like "@name words" becomes a reply when name matches the author of a loaded
        // comment. For "@Ann hi there", s is ["@Ann", "hi", "there"], "@Ann" splits into ["",
        // "Ann"], and the message sent is "hi there" with Ann's comment as toItem. With no
        // matching author the whole text is sent as an ordinary comment.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentItem toItem = null;
                String content = commentInput.getText().toString().trim();
                // After trim the first character is never a space, so whenever s has two or more
                // parts s[0] is non-empty and substring(0, 1) does not throw.
                String[] s = content.split(" ");
                if (currentComments != null && s.length >= 2 && s[0].substring(0, 1).equals("@")) {
                    String[] split = s[0].split("@");
                    if (split.length >= 1) {
                        String name = split[1];
                        // The loop does not stop at the first match, so with several comments by
                        // the same name the last one becomes the reply target.
                        for (CommentItem item : currentComments.getComments()) {
                            if (name.equals(item.getAuthorName())) {
                                toItem = item;
                                content = "";
                                for (int l = 1; l < s.length; l++) {
                                    if (l > 1) {
                                        content += " ";
                                    }
                                    content += s[l];
                                }
                            }
                        }
                    }
                }
                // Empty text, including text that becomes empty after a reply prefix is taken off,
                // is rejected with a toast before any request.
                if (content.equals("") || content.isEmpty()) {
                    ToastUtils.showToast(VideoGroupBrowserActivity.this, "请先输入内容");
                    return;
                }
                showProgress(false);
                CommentAddRequest sender = new CommentAddRequest();
                sender.send("comment_media.php", content, toItem,
                        videoList.get(pos).getServerId(), new CommentSendCallback() {
                            @Override
                            public void onResult(boolean success, String errorMessage, CommentItem newComment) {
                                if (success) {
                                    if (newComment != null) {
                                        // When the page has no cached list, either not loaded yet
                                        // or cached as null, a new list holding only this comment
                                        // with count 1 is stored, and loadComments will not fetch
                                        // that page again until message 4.
                                        if (null == commentMap.get(pos)) {
                                            CommentList item1 = new CommentList();
                                            item1.setCount(1);
                                            ArrayList<CommentItem> lis = new ArrayList<>();
                                            lis.add(newComment);
                                            item1.setComments(lis);
                                            commentMap.put(pos, item1);
                                            currentComments = item1;
                                        } else {
                                            //最新的评论
                                            commentMap.get(pos).setCount(commentMap.get(pos).getCount() + 1);
                                            commentMap.get(pos).getComments().add(newComment);
                                        }
                                        // commentHandler updates the count label, clears the input
                                        // and refreshes the list.
                                        commentHandler.sendEmptyMessage(17);
                                    }
                                } else {
                                    AppLogUtils.i(errorMessage);
                                    ToastUtils.showToast(VideoGroupBrowserActivity.this, errorMessage);
                                }
                                // Reached on success and failure alike, so the progress indicator
                                // never stays on after a reply.
                                hideProgress();
                            }
                        });
            }
        });
        //让父背景变暗
        rootView.setAlpha(0.5f);//透明度
        // Focusable lets the input in the popup receive the keyboard, outside touches dismiss it,
        // and the dismiss listener undoes the dimming of rootView.
        commentWindow = new PopupWindow(content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        commentWindow.setAnimationStyle(R.style.popup_window_from_bottom);//动画
        commentWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));//背景
        commentWindow.setFocusable(true);
        commentWindow.setOutsideTouchable(true);
        commentWindow.update();
        // part1 only serves as the anchor whose window the popup is shown in; the popup itself
        // sits at the bottom of the screen.
        commentWindow.showAtLocation(part1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        commentWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.setAlpha(1.0f);
            }
        });
    }

    /**
     * Builds the "more" popup the same way as the comment popup; bindMoreMenu wires its actions to
     * the page current when it opens.
     */
    private void showMoreWindow() {
        LinearLayout content = (LinearLayout) LayoutInflater.from(VideoGroupBrowserActivity.this).
                inflate(R.layout.all_record_sort_detail_bottom_evaluate2, null);
        bindMoreMenu(content);
        //让父背景变暗
        rootView.setAlpha(0.5f);//透明度
        moreWindow = new PopupWindow(content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        moreWindow.setAnimationStyle(R.style.popup_window_from_bottom_more);//动画
        moreWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));//背景
        moreWindow.setFocusable(true);
        moreWindow.setOutsideTouchable(true);
        moreWindow.update();
        moreWindow.showAtLocation(part1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        moreWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.setAlpha(1.0f);
            }
        });
    }

    /**
     * The single commentAdapter instance is attached to each new RecyclerView that
     * showCommentWindow creates, always vertical.
     */
    private void initCommentList(RecyclerView commentList) {
        LinearLayoutManager manager = new LinearLayoutManager(VideoGroupBrowserActivity.this, LinearLayoutManager.VERTICAL, false);
        commentList.setLayoutManager(manager);
        commentList.setAdapter(commentAdapter);
    }

    /**
     * Comment list shown in the open popup, or null when the page had nothing cached; the adapter,
     * the send button and confirmDeleteComment all read this field.
     */
    private CommentList currentComments;
    private RecyclerView.Adapter commentAdapter = new RecyclerView.Adapter() {
        @Override
        public int getItemCount() {
            // A null list shows no rows instead of failing.
            return currentComments != null ? currentComments.getComments().size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final CommentHolder holder1 = (CommentHolder) holder;
            // The author name is followed by a full-width colon.
            holder1.commentCreator.setText(currentComments.getComments().get(position).getAuthorName() + "：");
            String s = currentComments.getComments().get(position).getReplyName();
            // Replies are shown with "@" and the replied-to name in front of the text.
            if (s != null) {
                holder1.commentText.setText("@" + s + " " + currentComments.getComments().get(position).getContent());
            } else {
                holder1.commentText.setText("" + currentComments.getComments().get(position).getContent());
            }
            // Builds the time label: a comment from today shows only " HH:mm:ss", one from
            // yesterday shows "昨天" before the time, any other shows "yyyy/MM/dd" before it. hhmm
            // starts with a space, so today's label begins with a space.
            long te = currentComments.getComments().get(position).getTime();
            String yymmdd = TimeUtil.formatDate(te, "yyyy/MM/dd");
            String hhmm = TimeUtil.formatDate(te, " HH:mm:ss");
            String time = TimeUtil.isSameDay(System.currentTimeMillis(), te) ? "" : yymmdd;
            Calendar calendar = new GregorianCalendar();
            // One day is subtracted from now so the same-day check below matches yesterday.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            time = TimeUtil.isSameDay(calendar.getTimeInMillis(), te) ? "昨天" : time;
            holder1.commentTime.setText("" + time + hhmm);
            // Tapping one's own comment asks to delete it; tapping someone else's fills the input
            // with "@name " and moves the cursor to the end, which the send button then treats as
            // a reply.
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentItem item = currentComments.getComments().get(position);
                    // Ownership is decided by comparing the author id with the logged-in user id.
                    if (item.getAuthorId() == UserInfoManager.getLoginedUserId(VideoGroupBrowserActivity.this)) {
                        confirmDeleteComment(position);
                    } else {
                        String name = item.getAuthorName();
                        commentInput.setText("@" + name + " ");
                        commentInput.setSelection(commentInput.getText().toString().length());
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so layout params are set by hand to make each row full
            // width.
            View item = LayoutInflater.from(VideoGroupBrowserActivity.this).inflate(R.layout.layout_comment_item, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(params);
            return new CommentHolder(item);
        }
    };

    /**
     * Holds the three text views of one comment row so onBindViewHolder does not look them up
     * again.
     */
    class CommentHolder extends RecyclerView.ViewHolder {
        private TextView commentCreator;
        private TextView commentText;
        private TextView commentTime;

        public CommentHolder(View itemView) {
            super(itemView);
            commentCreator = itemView.findViewById(R.id.commentCreator);
            commentText = itemView.findViewById(R.id.commentText);
            commentTime = itemView.findViewById(R.id.commentTime);
        }
    }

    /**
     * Wires the "more" popup to the page current when it opens: the feature label shows the action
     * the toggle would take, and each action starts its work and then dismisses the popup.
     */
    private void bindMoreMenu(LinearLayout content) {
        final int pos = currentPos;
        content.findViewById(R.id.closepart2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreWindow.dismiss();
            }
        });
        TextView collection = (TextView) content.findViewById(R.id.collection);
        if (videoList.get(pos).is_isFavor()) {
            collection.setText("取消精选");
        } else {
            collection.setText("设为精选");
        }
        collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavor(pos);
                moreWindow.dismiss();
            }
        });
        content.findViewById(R.id.edit_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editVideoTime(pos);
                moreWindow.dismiss();
            }
        });
        content.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExport(pos);
                moreWindow.dismiss();
            }
        });
        content.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteVideo(pos);
                moreWindow.dismiss();
            }
        });
    }

    /**
     * Refreshes the comment UI after a comment was added or deleted; it does not look at the
     * message code. It reads commentMap for currentPos at handling time, and the add path puts an
     * entry for its page before it sends message 17.
     */
    private Handler commentHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            final int pos = currentPos;
            int count = commentMap.get(pos).getCount();
            // The count label is only changed while it is visible.
            if (comment.getVisibility() == View.VISIBLE) {
                comment.setText("" + count);
            }
            // The input and the empty-state view are null until a comment popup has been built,
            // hence the checks.
            if (commentInput != null && commentInput.getVisibility() == View.VISIBLE) {
                commentInput.setText("");
            }
            if (noCommentView != null && noCommentView.getVisibility() == View.VISIBLE) {
                noCommentView.setVisibility(View.GONE);
            }
            // Shown unconditionally, because after an add the list is no longer empty.
            commentList.setVisibility(View.VISIBLE);
            commentAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Opens a date picker set to the video's creation date; the choice arrives in onDateSet, which
     * compares it against editCalendar.
     */
    private void editVideoTime(final int pos) {
        editCalendar = Calendar.getInstance();
        editCalendar.setTimeInMillis(videoList.get(pos).getCreateTime());
        DatePickerDialog dialog = new DatePickerDialog(VideoGroupBrowserActivity.this, VideoGroupBrowserActivity.this, editCalendar.get(Calendar.YEAR),
                editCalendar.get(Calendar.MONTH), editCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Result of DateChangeTask. A true flag is handled as success: the video is taken out of this
     * list, the timeline is told to refresh and message 4 reloads the pager. Any other result
     * shows the error; the progress indicator is hidden either way.
     */
    @Override
    public void onDateChanged(boolean isTimeout, final String errorMessage) {
        // Uses the page current when the reply arrives.
        final int pos = currentPos;
        VideoInfo img = videoList.get(pos);
        if (isTimeout) {
            //刷新
            editCalendar = null;
            videoList.remove(img);
            EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
            mainHandler.sendEmptyMessage(4);
        } else {
            ToastUtils.showToast(VideoGroupBrowserActivity.this, errorMessage);
        }
        hideProgress();
    }

    public void initEvent() {

    }

    /**
     * Layout used as the content view of this screen.
     */
    @Override
    public int getContentView() {
        return R.layout.activity_media_group_detail;
    }

    /**
     * Reads the intent and builds the adapter; initData may finish the screen when there is
     * nothing to show.
     */
    @Override
    protected void initViews() {
        initData();
    }

    @Override
    protected void initDatas() {
        // initData has closed the screen when there is nothing to show here
        if (!isFinishing()) {
            initView();
        }
    }

    /**
     * Attaches the adapter, opens the start page and fills the header. The date and age in the
     * header come from the first video of the list, not the start page; the age is computed from
     * the creation time in seconds (milliseconds divided by 1000) and the child the video belongs
     * to.
     */
    private void initView() {
        viewpager.setAdapter(pagerAdapter);
        viewpager.setCurrentItem(startPos);
        currentPos = startPos;
        // A list handed in through start() has no album group for the group editor.
        if (timeLineItem == null) {
            overview.setVisibility(View.GONE);
        }
        if (videoList.size() > 0) {
            VideoInfo v = videoList.get(0);
            String date = TimeUtil.formatDate(v.getCreateTime(), "yyyy.MM.dd");
            String ageText = BabyTimeUtils.getTime(v.getCreateTime() / 1000, FamilyInfoManager.getChildById(this, v.getChidId()).getB());
            time.setText(date);
            age.setText(ageText);
        }
        // Listeners are attached last, after the adapter is set on the pager.
        bindListeners();
    }

    /**
     * Loads the videos from the intent: the "data" list takes precedence, otherwise the bundled
     * TimeLineItem is converted. With no videos the screen finishes. Otherwise one page layout is
     * inflated per video, the adapter is built over the list and layouts, and the like and comment
     * data of the start page are requested.
     */
    private void initData() {
        Intent intent = getIntent();
        startPos = intent.getIntExtra("pos", 0);
        videoList = (List<VideoInfo>) intent.getSerializableExtra("data");
        // Handed on from the /album/media_detail_activity route: the album's group of videos as
        // a TimeLineItem in the "object" bundle, which holds them as its imageInfos.
        Bundle bundle = intent.getBundleExtra(CommonConstants.OBJECT);
        if (videoList == null && bundle != null) {
            timeLineItem = (TimeLineItem) bundle.getSerializable(CommonConstants.OBJECT);
            videoList = toVideoInfos(timeLineItem.getImageInfos());
        }
        // Covers both a missing list and an empty one.
        if (videoList == null || videoList.size() == 0) {
            finish();
            return;
        }
        // Layouts must match the videos one to one, so any earlier layouts are dropped first.
        itemLayouts.clear();
        for (int i = 0; i < videoList.size(); i++) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.media_group_detail_item, null);
            itemLayouts.add(layout);
        }
        pagerAdapter = new MediaGroupAdapter2(videoList, itemLayouts, VideoGroupBrowserActivity.this);
        // The first fetch is made for startPos, the page initView opens.
        loadPraiseDetails(startPos, false);
        loadComments(startPos);
    }

    /**
     * One inflated page layout per video, in list order, handed to the adapter.
     */
    private List<RelativeLayout> itemLayouts = new ArrayList<>();

    /**
     * A result for request 258 carrying an index in "result" is passed through message 2 to move
     * the pager to that page and load its data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if (requestCode == 258) {
            if (resultCode == Activity.RESULT_OK) {
                int pos = resultIntent.getIntExtra("result", 0);
                Message handlerMsg = new Message();
                Bundle data = new Bundle();
                data.putInt("result", pos);
                handlerMsg.setData(data);
                handlerMsg.what = 2;
                // 主线程Handler刷新界面
                mainHandler.sendMessage(handlerMsg);
            }
        }
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated view fields and click handlers to this activity.
        ButterKnife.bind(this);
    }

    /**
     * Receives the picked date; month is zero-based from the picker, as Calendar.set expects.
     * Picking the same day as the video's current date sends nothing. Otherwise DateChangeTask is
     * started with the family id, the video's server id, the new time in milliseconds and the
     * current child id, and its result arrives in onDateChanged. Only the date is set, so the time
     * of day is the moment of picking.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        final int pos = currentPos;
        Calendar editTime = Calendar.getInstance();
        editTime.set(year, month, dayOfMonth);

        if (TimeUtil.isSameDay(editCalendar.getTimeInMillis(), editTime.getTimeInMillis())) {
            return;
        }

        showProgress(false);
        DateChangeTask changeTask = new DateChangeTask(VideoGroupBrowserActivity.this);
        changeTask.execute(FamilyInfoManager.getFamilyIdByChild(this), videoList.get(pos).getServerId(),
                editTime.getTimeInMillis(), BaseApplication.getInstances().getCurrentChildId());
    }

    public boolean isFeatureEnabled() {
        return true;
    }

    /**
     * Reports the result of FavorToggleRequest. toggleFavor already flipped the local flag before
     * the request, so the message is picked by the new state: featured means setting succeeded or
     * failed, not featured means clearing did. The flag is left as toggleFavor set it either way.
     */
    @Override
    public void onFavorToggled(boolean isSucceed) {
        final int pos = currentPos;
        VideoInfo v = videoList.get(pos);
        if (isSucceed) {
            if (v.is_isFavor()) {
                ToastUtils.showToast(VideoGroupBrowserActivity.this, "设置精选成功");
            } else {
                ToastUtils.showToast(VideoGroupBrowserActivity.this, "取消精选成功");
            }
        } else {
            if (v.is_isFavor()) {
                ToastUtils.showToast(VideoGroupBrowserActivity.this, "设置精选失败");
            } else {
                ToastUtils.showToast(VideoGroupBrowserActivity.this, "取消精选失败");
            }
        }
    }

    /**
     * Asks before deleting the video at position. A video that belongs to more than one group is
     * only removed from its group with GroupDeleteTask; otherwise MediaDeleteTask deletes it for
     * the family and its local database row is removed too. In both paths a true flag is handled
     * as success: the video leaves the list, the timeline is told to refresh and message 4 reloads
     * the pager.
     */
    private void confirmDeleteVideo(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoGroupBrowserActivity.this);
        builder.setTitle("确定要删除该图片吗？").setPositiveButton("删除",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgress(false);
                        final VideoInfo info = videoList.get(position);
                        // The group count comes from groupInfo, which toVideoInfos fills for
                        // bundled lists.
                        if (info.getGroupInfo().size() > 1) {
                            final ArrayList<Long> list = new ArrayList<Long>();
                            list.add(info.getServerId());
                            // 删除分组中的这唯一的一个记录
                            GroupDeleteTask task = new GroupDeleteTask();
                            task.delete(info.getPicGroupId(), list, new GroupDeleteCallback() {
                                @Override
                                public void onResult(boolean isTimeOut, String errorMsg) {
                                    if (isTimeOut) {
                                        // 如果服务器端删除成功，那么删除关系里面对应记录,桌面的heade需要更新
                                        videoList.remove(info);
                                        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
                                        mainHandler.sendEmptyMessage(4);
                                    } else {
                                        ToastUtils.showToast(VideoGroupBrowserActivity.this, errorMsg);
                                    }
                                    hideProgress();
                                }
                            });
                        } else {
                            final ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();
                            list.add(info);
                            // 直接删除图片
                            MediaDeleteTask task = new MediaDeleteTask();
                            // The server takes a list of ids; this sends just the one video.
                            task.delete(FamilyInfoManager.getFamilyIdByChild(VideoGroupBrowserActivity.this), Collections.singletonList(info.getServerId()), new DeleteCallback() {
                                @Override
                                public void onResult(boolean isTimeOut, String errorMsg) {
                                    if (isTimeOut) {
                                        // 如果服务器端删除成功，那么删除本地对应记录,桌面的heade需要更新
                                        NoteBo stored = NoteDaoImp.queryDataById(info.getServerId());
                                        if (stored != null) NoteDaoImp.deleteData(stored);
                                        videoList.remove(info);
                                        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
                                        mainHandler.sendEmptyMessage(4);
                                    } else {
                                        ToastUtils.showToast(VideoGroupBrowserActivity.this, errorMsg);
                                    }
                                    hideProgress();
                                }
                            });
                        }
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Flips the feature flag locally first, then sends the new state to the server; the outcome is
     * reported to onFavorToggled on this activity.
     */
    private void toggleFavor(final int pos) {
        VideoInfo info = videoList.get(pos);
        // 修改本地数据
        if (info.is_isFavor()) {
            info.set_isFavor(false);
        } else {
            info.set_isFavor(true);
        }
        // 通知服务器端修改数据
        FavorToggleRequest r = new FavorToggleRequest(FamilyInfoManager.getFamilyIdByChild(this), info.getServerId(), info.is_isFavor());
        r.setCallback(this);
        r.execute();
    }

    /**
     * Asks before deleting a comment; pos here is the row index in currentComments, not a page
     * index, while the video id comes from currentPos. On success the count is decreased, that
     * comment is removed and commentHandler refreshes the popup.
     */
    private void confirmDeleteComment(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoGroupBrowserActivity.this);
        builder.setTitle("确定要删除该评论吗？").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgress(false);
                        CommentDeleter commentDeleter = new CommentDeleter();
                        final int pos2 = currentPos;
                        commentDeleter.delete("delete_comments.php", currentComments.getComments().get(pos),
                                videoList.get(pos2).getServerId(), new CommentDeleteCallback() {
                                    @Override
                                    public void onResult(boolean isTimeOut, String errorMsg) {
                                        if (isTimeOut) {
                                            currentComments.setCount(currentComments.getCount() - 1);
                                            // Removes by the object at pos, which removes the
                                            // first element equal to it.
                                            currentComments.getComments().remove(currentComments.getComments().get(pos));
                                            commentHandler.sendEmptyMessage(17);
                                        } else {
                                            ToastUtils.showToast(VideoGroupBrowserActivity.this, "删除失败 " + errorMsg);
                                        }
                                        hideProgress();
                                    }
                                });
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Confirms the export of the video at the given index and names the target folder in the
     * message; the work happens in exportVideo.
     */
    private void confirmExport(final int postion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoGroupBrowserActivity.this);
        builder.setTitle("导出")
                .setMessage("如果视频无法播放，请长按图片重新下载，之后再导出！位置：/chenxing/medias/videos")
                .setPositiveButton("导出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exportVideo(postion);
                        dialog.dismiss();
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Copies the downloaded file to a public folder. The source is the media save directory plus
     * the server id; the target is external storage, or the system root when that is null, plus
     * "chenxing/medias/videos/" and the server id with the video's suffix, "mp4" when none is set.
     * For server id 42 with no suffix this gives ".../chenxing/medias/videos/42.mp4".
     */
    private void exportVideo(int postion) {
        final VideoInfo video = videoList.get(postion);

        final String localPath = PathManager.instance().mediaSaveDir(this) + video.getServerId();
        final File f = new File(localPath);

        File dest = Environment.getExternalStorageDirectory();
        if (null == dest) {
            dest = Environment.getRootDirectory();
        }
        if (null != dest) {
            String path = dest.getPath();
            if (!path.endsWith("/")) {
                path += "/";
            }
            path += "chenxing/medias/videos/";
            if (video.getFileSuffix() == null || video.getFileSuffix().equals("")) {
                path += video.getServerId() + ".mp4";
            } else {
                path += video.getServerId() + "." + video.getFileSuffix();
            }
            File destFile = new File(path);
            // The folder is created when missing; if creating it fails the export stops with a
            // toast.
            if (!destFile.getParentFile().exists() && !destFile.getParentFile().mkdirs()) {
                ToastUtils.showToast(VideoGroupBrowserActivity.this, "创建位置失败！");
            } else {
                // An earlier export is deleted first; if that fails only a toast is shown and the
                // export goes on.
                if (null != destFile && destFile.exists()) {
                    if (!destFile.delete()) {
                        ToastUtils.showToast(VideoGroupBrowserActivity.this, "初始化导出文件失败！");
                    }
                }
                String id = video.getServerId() + "";
                // A file still being downloaded under this id string is not exported.
                if (new DownloadManager(this).isDownloading(id)) {
                    ToastUtils.showToast(VideoGroupBrowserActivity.this, "还在下载中，请稍后导入！");
                    return;
                } else if (f.exists()) {
                    final String exportPath = path;
                    // The copy runs off the main thread and reports success or failure through
                    // messages 5 and 6.
                    new Thread() {
                        @Override
                        public void run() {
                            if (FileUtils.copyFile(localPath, exportPath)) {
                                mainHandler.sendEmptyMessage(5);
                            } else {
                                mainHandler.sendEmptyMessage(6);
                            }
                        }
                    }.start();
                } else {
                    ToastUtils.showToast(VideoGroupBrowserActivity.this, "下载失败。");
                }
            }
        } else {
            ToastUtils.showToast(VideoGroupBrowserActivity.this, "获取存储失败！");
            return;
        }
    }

    /**
     * On each page change currentPos follows the pager, the loaders request whatever is not
     * cached, and refreshCounts shows the cached values or zeros right away; late replies update
     * the labels again while their page is still current. Tapping a page opens the player with the
     * video's download URL and its id.
     */
    private void bindListeners() {
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {                                                                       //实现监听

            //当前页变化触发的事件
            @Override
            public void onPageSelected(int page) {
                currentPos = page;
                loadPraiseDetails(page, false);
                loadComments(page);
                refreshCounts(page);

            }

            @Override
            public void onPageScrollStateChanged(int page) {

            }

            @Override
            public void onPageScrolled(int page, float percentOffset, int offset) {

            }
        });
        pagerAdapter.setOnItemClickListener(new MediaGroupAdapter2.MediaItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ARouterConfig.Router("/main/player_activity", DownloadUrl.getUrl(true, videoList.get(position).getServerId()),
                        String.valueOf(videoList.get(position).getServerId()));
            }
        });
    }

    /**
     * Likes the current video. It refuses while the like list is not loaded, when the load cached
     * null, or when the logged-in user is already among the likers. After a successful request the
     * like list is fetched again with forceRefresh, which updates the count and icon if the page
     * is still current.
     */
    private void likeVideo() {
        final int pos = currentPos;
        if (!praiseMap.containsKey(pos)) {
            ToastUtils.showToast(VideoGroupBrowserActivity.this, "正在同步数据，稍后再试");
            return;
        }
        PraiseList praiseList = praiseMap.get(pos);
        if (praiseList == null) {
            ToastUtils.showToast(VideoGroupBrowserActivity.this, "同步数据失败");
            return;
        }
        for (FavorMember praiser : praiseList.getMembers()) {
            if (praiser.getId() == UserInfoManager.getLoginedUserId(VideoGroupBrowserActivity.this)) {
                ToastUtils.showToast(VideoGroupBrowserActivity.this, "你已经赞过了~");
                return;
            }
        }
        showProgress(false);
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("id", videoList.get(pos).getServerId());
            // "cover_id" is added only for a positive server id and carries the same value as
            // "id".
            if (videoList.get(pos).getServerId() > 0) {
                requestJson.put("cover_id", videoList.get(pos).getServerId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("favor_media.php", requestJson, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                ToastUtils.showToast(VideoGroupBrowserActivity.this, "点赞失败 " + message);
            }

            @Override
            public void onSuccess(String message, String data) {
                hideProgress();
                loadPraiseDetails(pos, true);
            }
        });
    }

    /**
     * Opens the group editor with the bundled group and closes this screen; the button is hidden
     * when no group was passed in.
     */
    private void openGroupEditor() {
        ARouterConfig.Router("/album/modify_mediagroup_activity", timeLineItem);
        finish();
    }

    /**
     * Fetches the comments of one page into commentMap unless the page already has a key; there is
     * no forced reload. A reply with "total" and a "comments" array is cached; one with "total"
     * but no array caches nothing, so the page is fetched again later; one without "total" caches
     * null.
     */
    private void loadComments(final int pos) {
        if (!commentMap.containsKey(pos)) {
            JSONObject requestParams = new JSONObject();
            if (videoList.size() != 0) {
                try {
                    VideoInfo videoInfo = videoList.get(pos);
                    requestParams.put("id", videoInfo.getServerId());
                    requestParams.put("offset", 0);//起始
                    requestParams.put("update_t", 0);//时间
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpUtils.postJson("query_media_comments.php", requestParams,
                        new OnHttpListener() {
                            @Override
                            public void onStart(String url, JSONObject request) {
                            }

                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onFail(int code, String message) {
                                ToastUtils.showToast(VideoGroupBrowserActivity.this, message);
                            }

                            @Override
                            public void onSuccess(String message, String data) {
                                JSONObject response;
                                try {
                                    response = new JSONObject(data);
                                } catch (JSONException e) {
                                    return;
                                }
                                // The cached count is the server's total, which can differ from
                                // the number of parsed entries because entries of type 1 are
                                // dropped.
                                if (response.has("total")) {
                                    int total = response.optInt("total");
                                    JSONArray userList = response.optJSONArray("comments");
                                    if (userList != null) {
                                        CommentList list = new CommentList();
                                        list.setCount(total);
                                        ArrayList<CommentItem> comments = new ArrayList<>();
                                        for (int index = 0; index < userList.length(); index++) {
                                            long timestamp;
                                            String creatorName;
                                            long creatorId;
                                            String token;
                                            long commentId;
                                            String body;
                                            JSONObject detailObj = userList.optJSONObject(index);
                                            int type = detailObj.optInt("ty");
                                            // An entry of type 1 is skipped, and parsing continues
                                            // with the next entry.
                                            if (1 == type) {
                                                continue;
                                            } else {
                                                // Two entry shapes are read. With no "cid" or a zero
                                                // one, the fields are id, cn, cmid, t and text;
                                                // otherwise cid, n, mid, ct and c. Times arrive in
                                                // seconds and are turned into milliseconds, for
                                                // example t = 1500 becomes 1500000.
                                                commentId = detailObj.optLong("cid", 0l);
                                                if (commentId == 0) {
                                                    commentId = detailObj.optLong("id");
                                                    creatorName = detailObj.optString("cn");
                                                    creatorId = detailObj.optLong("cmid");
                                                    token = detailObj.optString("reply_n", null);
                                                    timestamp = detailObj.optLong("t") * 1000L;
                                                    body = detailObj.optString("text", null);
                                                } else {
                                                    timestamp = detailObj.optLong("ct") * 1000L;
                                                    creatorName = detailObj.optString("n");
                                                    creatorId = detailObj.optLong("mid");
                                                    token = detailObj.optString("reply_n", null);
                                                    body = detailObj.optString("c", "");
                                                }
                                                // The replied-to member id, 0 when the entry has
                                                // none.
                                                long token1 = detailObj.optLong("reply_mid", 0l);
                                                CommentItem item = new CommentItem();
                                                item.setAuthorId(creatorId);
                                                item.setAuthorName(creatorName);
                                                item.setCommentId(commentId);
                                                item.setTime(timestamp);
                                                item.setReplyName(token);
                                                item.setReplyId(token1);
                                                item.setContent(body);
                                                comments.add(item);
                                            }
                                        }
                                        list.setComments(comments);
                                        // Stored under the captured page index, so a reply for a
                                        // page the user has left still fills the cache.
                                        commentMap.put(pos, list);
                                        if (pos == currentPos) {
                                            refreshCounts(pos);
                                        }
                                    }
                                } else {
                                    commentMap.put(pos, null);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Shows the cached like and comment counts of a page. A missing or null entry shows "0" with
     * the plain icon; the liked icon appears only when the total is positive and the logged-in
     * user is in the member list.
     */
    private void refreshCounts(int pos) {
        if (praiseMap.containsKey(pos)) {
            if (praiseMap.get(pos) != null) {
                PraiseList list = praiseMap.get(pos);
                praise.setText("" + list.getTotal());
                if (list.getTotal() > 0) {
                    boolean praised = false;
                    for (FavorMember praiser : list.getMembers()) {
                        if (praiser.getId() == UserInfoManager.getLoginedUserId(VideoGroupBrowserActivity.this)) {
                            praised = true;
                            break;
                        }
                    }
                    setPraiseIcon(praised);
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
        if (commentMap.containsKey(pos)) {
            if (commentMap.get(pos) != null) {
                CommentList list = commentMap.get(pos);
                int count = list.getCount();
                list.getComments();
                comment.setText("" + count);
            } else {
                comment.setText("0");
            }
        } else {
            comment.setText("0");
        }
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so the icon is given its minimum size
     * before it is attached on the left of the like label.
     */
    private void setPraiseIcon(boolean isPraised) {
        int drawableId = isPraised ? R.mipmap.ic_praise_sel : R.mipmap.ic_praise;
        Drawable icon = VideoGroupBrowserActivity.this.getResources().getDrawable(drawableId);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        praise.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * The album's videos of one group as this browser shows them (times in milliseconds).
     */
    private static List<VideoInfo> toVideoInfos(List<NoteBo> notes) {
        // Builds one VideoInfo per note, in the same order.
        List<VideoInfo> videos = new ArrayList<>();
        for (NoteBo bo : notes) {
            VideoInfo video = new VideoInfo();
            video.setServerId(bo.getId());
            // Note creation times are in seconds; VideoInfo keeps milliseconds.
            video.setCreateTime(bo.getCreate_time() * 1000L);
            // A favor value of exactly 1 marks the video as featured.
            video.set_isFavor(bo.getFavor() == 1);
            video.setSize(bo.getSize());
            // The child id is the application's current child, not a value read from the note.
            video.setChidId(BaseApplication.getInstances().getCurrentChildId());
            video.setPicGroupId(bo.getGno());
            ArrayList<VideoInfo.GroupInfo> groupInfos = new ArrayList<>();
            // The groups come from PhotoGroupBrowserActivity.groupsOf; their count later decides
            // whether confirmDeleteVideo removes the video from a group or deletes it outright.
            for (GroupBo groupBo : PhotoGroupBrowserActivity.groupsOf(bo)) {
                VideoInfo.GroupInfo groupInfo = new VideoInfo.GroupInfo();
                groupInfo.setChildId(groupBo.getCid());
                groupInfo.setGroupServerId(groupBo.getGno());
                groupInfos.add(groupInfo);
            }
            video.setGroupInfo(groupInfos);
            videos.add(video);
        }
        return videos;
    }
}
