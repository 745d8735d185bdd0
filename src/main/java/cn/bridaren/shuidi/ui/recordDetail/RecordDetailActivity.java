/*
 * Displays one diary record with its text, creator, creation time, a horizontal strip of photo
 * thumbnails, a praise count and a comment list. It lets the user praise the record, add or delete
 * comments, and edit or delete the record. initDatas takes the record from the intent, fills the
 * header views, attaches the two adapters, then requests praises and comments from the server.
 * Each response replaces the praiseList or commentList field, which the adapters,
 * refreshPraiseState and onResume read. Adding or deleting a comment changes commentList in place,
 * then posts to commentHandler, which redraws the count and the list.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.bean.resource.CommentList;
import cn.bridaren.shuidi.bean.resource.CommentList.CommentItem;
import cn.bridaren.shuidi.bean.resource.ImageInfo;
import cn.bridaren.shuidi.bean.resource.PraiseList;
import cn.bridaren.shuidi.bean.resource.RecordInfo;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.mgr.request.CommentAddRequest;
import cn.bridaren.shuidi.mgr.request.CommentDeleter;
import cn.bridaren.shuidi.mgr.request.delete.HeightDeleteTask;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.AppLogUtils;
import cn.bridaren.shuidi.utils.PixelUtil;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.SpacingItemDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zyyoona7.lib.EasyPopup;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordDetailActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.edit)
    TextView edit;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.createTime)
    TextView createTime;
    @BindView(R.id.recyclerPhoto)
    RecyclerView recyclerPhoto;
    @BindView(R.id.creator)
    TextView creator;
    @BindView(R.id.praise)
    TextView praise;
    @BindView(R.id.comment)
    TextView comment;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Record being shown, set in initDatas; every server request here sends its server id as "id".
     */
    private RecordInfo recordInfo;
    /**
     * Comments from the last query reply; null when that reply had no "total", in which case the
     * comment adapter reports zero rows and onResume blanks the count.
     */
    private CommentList commentList;
    /**
     * Input field of the comment popup; null until showCommentInput first runs, and replaced with
     * a new field each time it runs.
     */
    private EditText commentInput;
    private PopupWindow commentPopup;
    /**
     * Members who praised the record; favorRecord and refreshPraiseState search it for the
     * logged-in user's id.
     */
    private PraiseList praiseList;
    @BindView(R.id.rootView)
    LinearLayout rootView;

    /**
     * Set only when the record arrived as a NoteBo; openEditRecord hands it to the editor instead
     * of querying the local database.
     */
    private NoteBo noteBo;

    private EasyPopup editPopup;

    /**
     * Receives the photo viewer's result, relayed by onActivityResult as message 2, and scrolls
     * the thumbnail strip to the position carried in the "result" integer, 0 when absent.
     */
    private Handler photoResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Bundle b = msg.getData();
                    int deleteCount = b.getInt("result", 0);
                    recyclerPhoto.scrollToPosition(deleteCount);
                    break;
                default:
            }
        }
    };

    /**
     * Photo strip adapter; it reads recordInfo directly, so recordInfo must be set before
     * initPhotoList attaches it.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> photoAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemCount() {
            // A record with no photo list shows an empty strip instead of failing.
            return recordInfo.getPhotos() != null ? recordInfo.getPhotos().size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PhotoViewHolder h = (PhotoViewHolder) holder;
            // Loads the thumbnail for the photo's server id; DiskCacheStrategy.RESULT keeps the
            // transformed image in the disk cache for later binds.
            Glide.with(RecordDetailActivity.this)
                    .load(DownloadUrl.getThumbUrl(true, recordInfo.getPhotos().get(position).getServerId()))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(h.imageView);
            h.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full-screen viewer at the tapped photo with request code 16, which
                    // onActivityResult matches to pick up the viewer's result.
                    PictureGroupDetailFullScreenActivty.startForResult(
                            RecordDetailActivity.this,
                            recordInfo.getPhotos(),
                            position,
                            16);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Items are bare ImageViews created in code; the holder sizes and styles them, so no
            // layout file is inflated.
            return new PhotoViewHolder(new ImageView(RecordDetailActivity.this));
        }

        class PhotoViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView;
                // Each thumbnail is a square one third of the window width; for example a 1080 px
                // wide window gives 360 x 360 px cells, three across.
                int width = PixelUtil.getWindowWidth(RecordDetailActivity.this) / 3;
                imageView.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The light gray background shows while the image is still loading.
                imageView.setBackgroundColor(BaseApplication.getInstances().getResources().getColor(R.color.bgLightGray));
            }
        }
    };


    /**
     * Comment list adapter; it reads commentList on every call, so a list assigned to the field
     * appears only after notifyDataSetChanged.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> commentAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemCount() {
            return commentList != null ? commentList.getComments().size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CommentViewHolder h = (CommentViewHolder) holder;
            h.authorView.setText(commentList.getComments().get(position).getAuthorName() + "：");
            String replyName = commentList.getComments().get(position).getReplyName();
            // A reply is shown as "@name content"; replyName is null when the entry had no
            // "reply_n", the default loadComments passes.
            if (replyName != null) {
                h.contentView.setText("@" + replyName + " " + commentList.getComments().get(position).getContent());
            } else {
                h.contentView.setText("" + commentList.getComments().get(position).getContent());
            }

            // Comment times are milliseconds, since loadComments multiplies server seconds by
            // 1000.
            long timer = commentList.getComments().get(position).getTime();
            String day = TimeUtil.formatDate(timer, "yyyy/MM/dd");
            String time = TimeUtil.formatDate(timer, " HH:mm:ss");
            // Chooses the date part: empty for today, the label for yesterday, otherwise
            // yyyy/MM/dd. The time part starts with a space, so older comments read "yyyy/MM/dd
            // HH:mm:ss" and today's only " HH:mm:ss".
            boolean isToday = TimeUtil.isSameDay(System.currentTimeMillis(), timer);
            if (isToday) {
                day = "";
            }

            String yesterday = "";
            // Yesterday is found by stepping the current local time back one day and comparing
            // calendar days, so any hour of that day matches.
            Calendar calendar = new GregorianCalendar();
            calendar.add(Calendar.DATE, -1); // 前一天
            long timeInMillis = calendar.getTimeInMillis();
            if (TimeUtil.isSameDay(timeInMillis, timer)) {
                day = "昨天";
            }
            h.timeView.setText(day + time);
            // Tapping your own comment offers to delete it; tapping anyone else's opens the input
            // prefilled with "@author " so the send handler treats the text as a reply.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentList.CommentItem commentItem = commentList.getComments().get(position);
                    long memberId = commentItem.getAuthorId();
                    if (memberId == UserInfoManager.getLoginedUserId(RecordDetailActivity.this)) {
                        confirmDeleteComment(position);
                    } else {
                        showCommentInput();
                        String authorName = commentItem.getAuthorName();
                        commentInput.setText("@" + authorName + " ");
                        // The cursor moves to the end so typing continues after the mention.
                        commentInput.setSelection(commentInput.getText().toString().length());
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            // Inflated without a parent, so the layout root's own params are not applied; explicit
            // full-width, wrap-height params are set instead.
            View view = LayoutInflater.from(RecordDetailActivity.this).inflate(R.layout.layout_comment_item, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CommentViewHolder(view);
        }

        class CommentViewHolder extends RecyclerView.ViewHolder {

            private TextView authorView;
            private TextView contentView;
            private TextView timeView;

            public CommentViewHolder(View itemView) {
                super(itemView);
                authorView = (TextView) itemView.findViewById(R.id.commentCreator);
                contentView = (TextView) itemView.findViewById(R.id.commentText);
                timeView = (TextView) itemView.findViewById(R.id.commentTime);
            }
        }
    };

    /**
     * Asks for confirmation, then deletes this record on the server through HeightDeleteTask with
     * a one-element id list.
     */
    private void showDeleteRecordDialog() {
        new AlertDialog.Builder(RecordDetailActivity.this)
                .setTitle("确定要删除吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgress(false);
                        HeightDeleteTask deleteTask = new HeightDeleteTask();
                        ArrayList<Long> idList = new ArrayList<>();
                        idList.add(recordInfo.getServerId());
                        deleteTask.execute("delete_records.php", idList, new HeightDeleteTask.HeightDeleteListener() {
                            @Override
                            public void onResult(boolean success, String errMsg) {
                                if (success) {
                                    // After the server delete succeeds, the local copy with the
                                    // same id is removed if there is one, and a timeline refresh
                                    // event is posted before this screen closes.
                                    NoteBo stored = NoteDaoImp.queryDataById(recordInfo.getServerId());
                                    if (stored != null) NoteDaoImp.deleteData(stored);
                                    EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
                                    RecordDetailActivity.this.finish();
                                } else {
                                    ToastUtils.showToast(RecordDetailActivity.this, "删除失败：" + errMsg);
                                }
                                // Progress is hidden on both outcomes.
                                hideProgress();
                            }
                        });


                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Sends a praise unless the loaded praise list already holds the logged-in user; when
     * praiseList is null the request is sent without that check.
     */
    private void favorRecord() {
        if (praiseList != null) {
            for (PraiseList.FavorMember fm : praiseList.getMembers()) {
                if (fm.getId() == UserInfoManager.getLoginedUserId(RecordDetailActivity.this)) {
                    ToastUtils.showToast(RecordDetailActivity.this, "你已经赞过了~");
                    return;
                }
            }
        }
        showProgress(false);
        JSONObject json = new JSONObject();
        try {
            // The record's server id is sent both as "id" and, when positive, as "cover_id".
            json.put("id", recordInfo.getServerId());
            long cvId = recordInfo.getServerId();
            if (cvId > 0) {
                json.put("cover_id", cvId);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpUtils.postJson("favor_record.php", json, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                ToastUtils.showToast(RecordDetailActivity.this, "点赞失败 " + message);
            }

            @Override
            public void onSuccess(String message, String data) {
                // Instead of updating locally, praises are reloaded from the server, and
                // loadPraises then refreshes the icon and count.
                hideProgress();
                loadPraises();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 加载评论
     */
    private void loadComments() {
        // A fresh CommentList replaces the old one before the request; the query is sent with
        // offset 0 and update_t 0.
        commentList = new CommentList();
        JSONObject json = new JSONObject();
        try {
            json.put("id", recordInfo.getServerId());

            json.put("offset", 0);
            json.put("update_t", 0);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpUtils.postJson("query_record_comments.php", json, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(int code, String message) {
                // The server refused. It is shown and the current list is kept.
                ToastUtils.showToast(RecordDetailActivity.this, message);
            }

            @Override
            public void onSuccess(String message, String data) {
                JSONObject json;
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                    // A reply that is not JSON is dropped, leaving commentList as set above.
                    return;
                }
                {
                    // Without "total" the list becomes null; with "total" but no "comments" array
                    // nothing is changed.
                    if (json.has("total")) {
                        int total = json.optInt("total");
                        JSONArray commentArray = json.optJSONArray("comments");
                        if (commentArray != null) {
                            CommentList list = new CommentList();
                            // The shown count comes from the server's "total", not from the number
                            // of entries kept below.
                            list.setCount(total);
                            ArrayList<CommentItem> commentItems = new ArrayList<>();
                            for (int i = 0; i < commentArray.length(); i++) {
                                JSONObject jo = commentArray.optJSONObject(i);
                                int type = jo.optInt("ty");
                                // An entry with type 1 is skipped, and parsing continues with the
                                // next entry.
                                if (1 == type) {
                                    continue;
                                }
                                // 0 when "cid" is missing, which selects the second layout.
                                long oldCommentId = jo.optLong("cid", 0);
                                long oldTime;
                                String oldAuthorName;
                                String oldContent;
                                long oldAuthorId;
                                long oldReplyId;
                                String oldReplyName;

                                // Two entry layouts are accepted. A non-zero comment id "cid"
                                // selects the short keys (cid, ct, n, mid, c). Otherwise the
                                // comment id comes from "id" and the other fields from t, cn,
                                // cmid and text.
                                if (oldCommentId != 0) {
                                    // Server times are seconds. For example, 1500000000 becomes
                                    // 1500000000000 ms for TimeUtil.
                                    oldTime = jo.optLong("ct") * 1000;
                                    oldAuthorName = jo.optString("n");
                                    oldAuthorId = jo.optLong("mid");
                                    oldReplyName = jo.optString("reply_n", null);
                                    oldContent = jo.optString("c", "");
                                } else {
                                    oldCommentId = jo.optLong("id");
                                    oldTime = jo.optLong("t") * 1000;
                                    oldAuthorName = jo.optString("cn");
                                    oldAuthorId = jo.optLong("cmid");
                                    oldReplyName = jo.optString("reply_n", null);
                                    // In this layout a missing text gives null content, while the
                                    // short layout falls back to an empty string.
                                    oldContent = jo.optString("text", null);
                                }
                                // The reply member id is read the same way for both layouts, 0
                                // when absent.
                                oldReplyId = jo.optLong("reply_mid", 0);

                                CommentItem item = new CommentItem();
                                item.setCommentId(oldCommentId);
                                item.setAuthorName(oldAuthorName);
                                item.setAuthorId(oldAuthorId);
                                item.setTime(oldTime);
                                item.setReplyName(oldReplyName);
                                item.setReplyId(oldReplyId);
                                item.setContent(oldContent);
                                commentItems.add(item);
                            }
                            list.setComments(commentItems);
                            // The list is swapped in only after every entry is parsed, so the
                            // adapter never sees a half-built list.
                            commentList = list;
                            comment.setText(total + "");
                            commentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        commentList = null;
                    }
                }
            }
        });

    }

    /**
     * 加载点赞数据
     */
    private void loadPraises() {
        // As in loadComments, the field is reset before the request is sent.
        praiseList = new PraiseList();
        JSONObject json = new JSONObject();
        try {
            json.put("id", recordInfo.getServerId());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpUtils.postJson("get_favor_record_details.php", json, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(int code, String message) {
                // Failure code 0 shows a fixed toast saying the praise status request failed; any
                // other code shows the server's message.
                if (code == 0) {
                    ToastUtils.showToast(RecordDetailActivity.this, "请求点赞状态失败");
                } else {
                    ToastUtils.showToast(RecordDetailActivity.this, message);
                }
            }

            @Override
            public void onSuccess(String message, String data) {
                AppLogUtils.i(data);
                JSONObject json;
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                    return;
                }
                {
                    if (json.has("total")) {
                        int total = json.optInt("total");
                        JSONArray memberArray = json.optJSONArray("members");
                        // This local shadows the field; the field is assigned explicitly below,
                        // and the else branch assigns the field because the local is out of scope
                        // there.
                        PraiseList praiseList = new PraiseList();
                        praiseList.setTotal(total);
                        ArrayList<PraiseList.FavorMember> favorMembers = new ArrayList<>();
                        // A missing "members" array gives an empty member list, with the server's
                        // total still recorded.
                        for (int i = 0; memberArray != null && i < memberArray.length(); i++) {
                            JSONObject jsonObject = memberArray.optJSONObject(i);
                            long memberId = jsonObject.optLong("id");
                            String memberName = jsonObject.optString("name");
                            PraiseList.FavorMember member = new PraiseList.FavorMember(memberId, memberName);
                            favorMembers.add(member);
                        }
                        praiseList.setMembers(favorMembers);
                        RecordDetailActivity.this.praiseList = praiseList;
                        refreshPraiseState();
                    } else {
                        praiseList = null;
                    }

                }
            }
        });

    }

    /**
     * 根据点赞数据更新状态
     */
    private void refreshPraiseState() {
        // Selects the praise icon when the logged-in user's id is among the members; a null list
        // shows the plain icon with empty count text.
        if (praiseList != null) {
            long myId = UserInfoManager.getLoginedUserId(RecordDetailActivity.this);
            for (PraiseList.FavorMember member : praiseList.getMembers()) {
                if (member.getId() == myId) {
                    updatePraiseView(true);
                    return;
                }
            }
            updatePraiseView(false);
        } else {
            updatePraiseView(false);
        }
    }

    /**
     * Builds a new popup on every call, holding the comment field and send button.
     */
    private void showCommentInput() {
        View popView = LayoutInflater.from(RecordDetailActivity.this).inflate(R.layout.all_record_comment_input_layout, null);
        commentInput = (EditText) popView.findViewById(R.id.et_comment);
        Button send = (Button) popView.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text of the form "@name rest" is treated as a reply when name equals an author
                // in commentList: that comment becomes the reply target and only the words after
                // the mention are sent. For example "@name nice photo" splits into "@name",
                // "nice", "photo"; on a match the content becomes "nice photo".
                String input = commentInput.getText().toString().trim();
                String commentContent = input;
                CommentItem reply = null;
                String[] strArray = input.split(" ");
                if (strArray.length >= 2 && strArray[0].substring(0, 1).equals("@") && commentList != null) {

                    String[] nameArray = strArray[0].split("@");
                    if (nameArray.length >= 1) {
                        String replyName = nameArray[1];
                        // The loop does not stop at a match, so if that author wrote several
                        // comments the last one in the list becomes the reply target.
                        for (CommentItem item : commentList.getComments()) {
                            if (replyName.equals(item.getAuthorName())) {
                                reply = item;
                                commentContent = "";
                                // Tokens after the mention are rejoined with single spaces.
                                for (int i = 1; i < strArray.length; i++) {
                                    if (i > 1) {
                                        commentContent = commentContent + " ";
                                    }
                                    commentContent = commentContent + strArray[i];
                                }
                            }
                        }
                    }
                }

                // Nothing is sent when the content is empty, for example input of only spaces,
                // which trim reduces to an empty string.
                if (!commentContent.equals("") && !commentContent.isEmpty()) {
                    showProgress(false);
                    CommentAddRequest sender = new CommentAddRequest();
                    sender.send("comment_record_v2.php", commentContent, reply, recordInfo.getServerId(), new CommentAddRequest.CommentSendCallback() {
                        @Override
                        public void onResult(boolean success, String errMsg, CommentItem commentItem) {
                            if (success) {
                                // The comment returned by the server is appended locally instead
                                // of reloading the list; message 17 then redraws the count, clears
                                // the input and refreshes the adapter.
                                if (commentItem != null) {
                                    commentList.setCount(commentList.getCount() + 1);
                                    commentList.getComments().add(commentItem);
                                    commentHandler.sendEmptyMessage(17);
                                }
                            } else {
                                AppLogUtils.i(errMsg);
                                ToastUtils.showToast(RecordDetailActivity.this, errMsg);
                            }
                            hideProgress();
                        }
                    });
                } else {
                    ToastUtils.showToast(RecordDetailActivity.this, "请先输入内容");
                }
            }
        });
        // The page fades to half opacity while the popup shows; the dismiss listener restores it.
        rootView.setAlpha(0.5f);
        commentPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        commentPopup.setAnimationStyle(R.style.popup_window_from_bottom);
        commentPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        commentPopup.setFocusable(true);// 让popupwindow获取焦点
        // Touching outside the popup dismisses it, which also runs the alpha reset below.
        commentPopup.setOutsideTouchable(true);
        commentPopup.update();
        // Shown at the bottom centre of the window; recyclerView only supplies the window to
        // attach to.
        commentPopup.showAtLocation(recyclerView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.setAlpha(1f);
            }
        });
    }

    /**
     * Entry point for callers holding a RecordInfo; it travels as the serializable "data" extra,
     * which initDatas reads when no NoteBo bundle is present.
     */
    public static void start(FragmentActivity activity, RecordInfo recordInfo) {
        Intent intent = new Intent(activity, RecordDetailActivity.class);
        intent.putExtra("data", recordInfo);
        activity.startActivity(intent);
    }

    /**
     * The position is the one captured when the row was bound; on success that comment is removed
     * from commentList and the stored count drops by one.
     */
    private void confirmDeleteComment(final int position) {
        new AlertDialog.Builder(RecordDetailActivity.this).setTitle("确定要删除该评论吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgress(false);
                        CommentDeleter deleter = new CommentDeleter();
                        CommentItem item = commentList.getComments().get(position);
                        deleter.delete("delete_record_comments.php", item, recordInfo.getServerId(), new CommentDeleter.CommentDeleteCallback() {
                            @Override
                            public void onResult(boolean success, String errMsg) {
                                if (success) {
                                    commentList.setCount(commentList.getCount() - 1);
                                    // The item is looked up again at the same position after the
                                    // request returns.
                                    commentList.getComments().remove(commentList.getComments().get(position));
                                    commentHandler.sendEmptyMessage(17);
                                } else {
                                    ToastUtils.showToast(RecordDetailActivity.this, "删除失败 " + errMsg);
                                }
                                hideProgress();
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Every message is handled the same way, without checking what; it is posted with 17 after a
     * comment is added or deleted.
     */
    private Handler commentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The count shown is commentList's stored count, which add and delete adjust by one,
            // not the list size.
            int count = commentList.getCount();
            if (comment.getVisibility() == View.VISIBLE) {
                comment.setText("" + count);
            }
            // Clears the most recent popup's field so a sent comment is not left in it.
            if (commentInput != null && commentInput.getVisibility() == View.VISIBLE) {
                commentInput.setText("");
            }
            commentAdapter.notifyDataSetChanged();

        }
    };

    /**
     * Swaps the praise icon and shows how many members praised, or empty text when praiseList is
     * null.
     */
    private void updatePraiseView(boolean alreadyPraised) {
        int praiseIconRes = alreadyPraised ? R.mipmap.ic_praise_sel : R.mipmap.ic_praise;
        Drawable drawable = getResources().getDrawable(praiseIconRes);
        // setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
        // size first; without bounds the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        praise.setCompoundDrawables(drawable, null, null, null);
        praise.setText(praiseList != null ? praiseList.getMembers().size() + "" : "");
    }

    /**
     * Empty; view setup is done in initDatas.
     */
    @Override
    public void initViews() {
    }

    @Override
    public int getContentView() {
        return R.layout.activity_record_detail;
    }

    /**
     * Fills the header: fixed title, a red edit action, the record text, creation time as
     * yyyy-MM-dd HH:mm:ss, and the creator name looked up among family members by creator id.
     */
    protected void showRecordDetails() {
        title.setText("日记详情");
        edit.setText("编辑");
        edit.setTextColor(BaseApplication.getInstances().getResources().getColor(R.color.shuidiRed));
        content.setText(recordInfo.getTitle() + "");
        String time = TimeUtil.formatDate(recordInfo.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
        createTime.setText(time);
        creator.setText(FamilyInfoManager.getMtNameById(this, recordInfo.getCreaterId()));
    }

    @Override
    protected void initDatas() {
        // The /album/record_detail_activity route hands the record over as a NoteBo in its
        // "object" bundle; start() hands a RecordInfo under "data".
        Bundle bundle = getIntent().getBundleExtra(CommonConstants.OBJECT);
        noteBo = bundle == null ? null : (NoteBo) bundle.getSerializable(CommonConstants.OBJECT);
        recordInfo = noteBo != null ? toRecordInfo(noteBo) : (RecordInfo) getIntent().getSerializableExtra("data");
        // Neither source supplied a record, so the screen closes before any view or request
        // touches recordInfo.
        if (recordInfo == null) {
            ToastUtils.showToast(this, "该日志不存在", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // Adapters are attached before the requests start, so the replies can notify them.
        showRecordDetails();
        initCommentList();
        initPhotoList();
        loadPraises();
        loadComments();
    }

    private void initPhotoList() {
        // Thumbnails scroll horizontally; SpacingItemDecoration adds the gaps between them.
        recyclerPhoto.setLayoutManager(new LinearLayoutManager(RecordDetailActivity.this, LinearLayout.HORIZONTAL, false));
        recyclerPhoto.setItemAnimator(new DefaultItemAnimator());
        recyclerPhoto.setAdapter(photoAdapter);

        SpacingItemDecoration decoration = new SpacingItemDecoration(1, 2, false);
        recyclerPhoto.addItemDecoration(decoration);
    }


    private void initCommentList() {
        // Comments are listed vertically.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(RecordDetailActivity.this, LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(commentAdapter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the photo viewer's OK result is handled; its "result" integer is passed on through
        // photoResultHandler.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            int deleteCount = data.getIntExtra("result", 0);
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("result", deleteCount);
            msg.setData(b);
            msg.what = 2;
            photoResultHandler.sendMessage(msg);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick handler to this activity's layout.
        ButterKnife.bind(this);
    }

    /**
     * Each return to the screen redraws the comment count from commentList, blank when null, and
     * the praise state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (commentList != null) {
            comment.setText("" + commentList.getCount());
        } else {
            comment.setText("");
        }
        refreshPraiseState();
    }

    /**
     * Dispatches taps on back, edit, praise and comment.
     */
    @OnClick({R.id.back, R.id.edit, R.id.praise, R.id.comment})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit:
                showEditMenu();
                break;
            case R.id.praise:
                favorRecord();
                break;
            case R.id.comment:
                showCommentInput();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new bottom popup each time, full window width, dimming rootView with black at half
     * strength while it shows.
     */
    private void showEditMenu() {
        editPopup = new EasyPopup(this)
                .setContentView(R.layout.layout_record_detail_edite)
                .setAnimationStyle(R.style.editePopAnim)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK)
                .setDimView(rootView)
                .setWidth(PixelUtil.getWindowWidth(this))
                .createPopup();

        editPopup.getView(R.id.cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editPopup.dismiss();
                    }
                });

        TextView tv_title = (TextView) editPopup.getView(R.id.title);
        tv_title.setText("编辑");

        TextView modify = (TextView) editPopup.getView(R.id.modify);
        modify.setText("修改");

        TextView delete = (TextView) editPopup.getView(R.id.delete);
        delete.setText("删除");

        // Both actions dismiss the popup after starting their work.
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditRecord();
                editPopup.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteRecordDialog();
                editPopup.dismiss();
            }
        });

        editPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Opens the record editor with the NoteBo this screen received, or the one stored locally
     * under the record's server id, then closes this screen.
     */
    private void openEditRecord() {
        ARouterConfig.Router("/album/add_record_activity",
                noteBo != null ? noteBo : NoteDaoImp.queryDataById(recordInfo.getServerId()), true);
        finish();
    }

    /**
     * The record as the album stores it: server times in seconds, photo ids as a JSON array.
     */
    private static RecordInfo toRecordInfo(NoteBo bo) {
        // The server id is the NoteBo id, and creation time goes from seconds to milliseconds; for
        // example 1500000000 becomes 1500000000000.
        RecordInfo info = new RecordInfo();
        info.setServerId(bo.getId());
        info.setTitle(bo.getText());
        info.setCreateTime(bo.getCreate_time() * 1000L);
        info.setCreaterId(bo.getUser_id());
        ArrayList<ImageInfo> photos = new ArrayList<>();
        if (bo.getPics() != null) {
            try {
                // A pics value that does not parse as a JSON array leaves the photo list empty;
                // each element is read as a long photo id, 0 when not numeric.
                JSONArray pics = new JSONArray(bo.getPics());
                for (int i = 0; i < pics.length(); i++) {
                    photos.add(new ImageInfo(pics.optLong(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        info.setPhotos(photos);
        return info;
    }
}
