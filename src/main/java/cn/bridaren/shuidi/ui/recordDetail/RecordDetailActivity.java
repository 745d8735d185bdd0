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
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.RequestSigner;
import cn.bridaren.shuidi.base.callback.JsonCallback;
import cn.bridaren.shuidi.base.callback.StringCallback;
import cn.bridaren.shuidi.bean.resource.CommentList;
import cn.bridaren.shuidi.bean.resource.CommentList.CommentItem;
import cn.bridaren.shuidi.bean.resource.PraiseList;
import cn.bridaren.shuidi.bean.resource.RecordInfo;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.common.ApiUrl;
import cn.bridaren.shuidi.common.SpacingDecoration;
import cn.bridaren.shuidi.mgr.resource.CommentAddRequest;
import cn.bridaren.shuidi.mgr.resource.CommentDeleter;
import cn.bridaren.shuidi.mgr.resource.deleter.HeightDeleteTask;
import cn.bridaren.shuidi.mgr.resource.image.ImageLoader;
import cn.bridaren.shuidi.net.request.FavorRequest;
import cn.bridaren.shuidi.net.request.JsonRequest;
import cn.bridaren.shuidi.ui.fragment.GrowingAlbumFragment;
import cn.bridaren.shuidi.ui.upload.UploadRecordActivity;
import cn.bridaren.shuidi.util.DateUtil;
import cn.bridaren.shuidi.util.Logger;
import cn.bridaren.shuidi.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen showing one record with its photos, praises and comments. Opened only through start(),
 * which passes the record under the "data" extra.
 */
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
    private RecordInfo recordInfo;
    private CommentList commentList;
    private EditText commentInput;
    private PopupWindow commentPopup;
    private PraiseList praiseList;
    @BindView(R.id.rootView)
    LinearLayout rootView;

    private ImageLoader photoLoader;

    private com.zyyoona7.lib.a editPopup;

    /**
     * Receives the photo viewer's result, posted from onActivityResult. Only messages with what ==
     * 2 are acted on; any other is ignored.
     */
    private Handler photoResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Bundle b = msg.getData();
                    // Number reported by the full-screen viewer under "result"; 0 if the key is
                    // absent.
                    int deleteCount = b.getInt("result", 0);
                    recyclerPhoto.a(deleteCount);
                    break;
                default:
            }
        }
    };

    private RecyclerView.Adapter<RecyclerView.ViewHolder> photoAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemCount() {
            // A record without a photo list shows an empty strip rather than failing.
            return recordInfo.getPhotos() != null ? recordInfo.getPhotos().size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PhotoViewHolder h = (PhotoViewHolder) holder;
            photoLoader.display(true, h.imageView, 0, recordInfo.getPhotos().get(position), 2);
            h.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 16 must match the check in onActivityResult, or the viewer's
                    // result is dropped.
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
            return new PhotoViewHolder(new ImageView(getContext()));
        }

        class PhotoViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView;
                // Each thumbnail is a square a third of the screen wide, so three fit across
                // before the strip scrolls.
                int width = ScreenUtils.getScreenWidth() / 3;
                imageView.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundColor(ShuiDi.getInstance().getResources().getColor(R.color.bgLightGray));
            }
        }
    };


    private RecyclerView.Adapter<RecyclerView.ViewHolder> commentAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemCount() {
            // Null before the first load, or after a reply without "total"; the list then shows no
            // rows.
            return commentList != null ? commentList.getComments().size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CommentViewHolder h = (CommentViewHolder) holder;
            h.authorView.setText(commentList.getComments().get(position).getAuthorName() + "：");
            String replyName = commentList.getComments().get(position).getReplyName();
            // Replies are shown as "@name text". A missing reply name gives plain text.
            if (replyName != null) {
                h.contentView.setText("@" + replyName + " " + commentList.getComments().get(position).getContent());
            } else {
                h.contentView.setText("" + commentList.getComments().get(position).getContent());
            }

            // Times are held in milliseconds; loadComments converts the server's seconds.
            long timer = commentList.getComments().get(position).getTime();
            String day = DateUtil.format(timer, "yyyy/MM/dd");
            String time = DateUtil.format(timer, " HH:mm:ss");
            boolean isToday = DateUtil.isSameDay(System.currentTimeMillis(), timer);
            // Today's comments show only the time, such as " 14:03:22". The leading space in the
            // time pattern is then kept.
            if (isToday) {
                day = "";
            }

            String yesterday = "";
            Calendar calendar = new GregorianCalendar();
            calendar.add(Calendar.DATE, -1); // 前一天
            long timeInMillis = calendar.getTimeInMillis();
            // A comment from the previous calendar day shows as "昨天 14:03:22". Older ones show the
            // full "yyyy/MM/dd HH:mm:ss".
            if (DateUtil.isSameDay(timeInMillis, timer)) {
                day = "昨天";
            }
            h.timeView.setText(day + time);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentList.CommentItem commentItem = commentList.getComments().get(position);
                    long memberId = commentItem.getAuthorId();
                    // Tapping your own comment offers to delete it. Tapping anyone else's opens
                    // the input prefilled with "@name " so the send handler treats it as a reply.
                    if (memberId == ShuiDi.getManager().getAccount().getId()) {
                        confirmDeleteComment(position);
                    } else {
                        showCommentInput();
                        String authorName = commentItem.getAuthorName();
                        commentInput.setText("@" + authorName + " ");
                        // Puts the cursor after the prefilled mention so typing continues the
                        // reply.
                        commentInput.setSelection(commentInput.getText().toString().length());
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_comment_item, null);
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
     * Deletes the whole record after confirmation. On success the local store is updated and the
     * album is flagged to refresh before this screen closes.
     */
    private void showDeleteRecordDialog() {
        new AlertDialog.Builder(getContext())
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
                                    // Removes the record from the local store so lists shown after
                                    // this screen do not still include it.
                                    ShuiDi.getManager().getRelationshipStore().removeRecord(recordInfo.getServerId());
                                    GrowingAlbumFragment.setNeedRefresh(true);
                                    RecordDetailActivity.this.finish();
                                } else {
                                    showMessage("删除失败：" + errMsg);
                                }
                                // The progress indicator is hidden on both outcomes.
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
     * Praise is one per account. If the last loaded praise list already holds the current account
     * id, no request is sent.
     */
    private void favorRecord() {
        if (praiseList != null) {
            for (PraiseList.FavorMember fm : praiseList.getMembers()) {
                if (fm.getId() == ShuiDi.getManager().getAccount().getId()) {
                    showMessage("你已经赞过了~");
                    return;
                }
            }
        }
        showProgress(false);
        String url = ApiUrl.build("favor_record.php");
        JSONObject json = new JSONObject();
        try {
            json.put("id", recordInfo.getServerId());
            // The record's own server id is also sent as "cover_id", but only when it is positive.
            long cvId = recordInfo.getServerId();
            if (cvId > 0) {
                json.put("cover_id", cvId);
            }
            json.put("token", ShuiDi.getManager().getAccount().getToken());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Signed after every field is in place; anything added after signing would not be covered.
        RequestSigner.sign(json);
        FavorRequest favorRequest = new FavorRequest(url, json, new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e, int id) {
                hideProgress();
                showMessage("点赞失败 " + e.getMessage());
            }

            @Override
            public void onSuccess(String str, int id) {
                hideProgress();
                // On success the praise list is reloaded from the server rather than updated
                // locally, so the count and icon come from the server's data.
                loadPraises();
            }
        });
        favorRequest.execute();
    }

    /**
     * 加载评论
     */
    private void loadComments() {
        // Resets to an empty list first, so taps and counts work on an empty list until the reply
        // arrives, and if the request fails.
        commentList = new CommentList();
        String url = ApiUrl.build("query_record_comments.php");
        JSONObject json = new JSONObject();
        try {
            json.put("id", recordInfo.getServerId());

            json.put("offset", 0);
            json.put("update_t", 0);
            json.put("token", ShuiDi.getManager().getAccount().getToken());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestSigner.sign(json);
        JsonRequest getCommentRequest = new JsonRequest(url, json, new JsonCallback() {
            @Override
            public void onFailure(Call call, Exception e, int id) {
            }

            @Override
            public void onSuccess(JSONObject json, int id) {
                String errMsg = json.optString("sd_errmsg");
                // A non-empty "sd_errmsg" means the server refused. It is shown and the current
                // list is kept.
                if (!errMsg.equals("")) {
                    showMessage(json.optString("sd_errmsg"));
                } else {
                    if (json.has("total")) {
                        int total = json.optInt("total");
                        JSONArray commentArray = json.optJSONArray("comments");
                        if (commentArray != null) {
                            CommentList list = new CommentList();
                            list.setCount(total);
                            ArrayList<CommentItem> commentItems = new ArrayList<>();
                            for (int i = 0; i < commentArray.length(); i++) {
                                JSONObject jo = commentArray.optJSONObject(i);
                                int type = jo.optInt("ty");
                                // An entry with type 1 ends parsing at once. The empty list set at
                                // the start stays in place, and the count label and adapter are
                                // not updated.
                                if (1 == type) {
                                    return;
                                }
                                long oldAuthorId = jo.optLong("cid", 0);
                                long oldTime;
                                String oldAuthorName;
                                String oldContent;
                                long oldCommentId;
                                long oldReplyId;
                                String oldReplyName;

                                // Two entry layouts are accepted. A non-zero "cid" selects the
                                // short keys (cid, ct, n, mid, c). Otherwise the author id comes
                                // from "id" and the other fields from t, cn, cmid and text.
                                if (oldAuthorId != 0) {
                                    // Server times are seconds. For example, 1500000000 becomes
                                    // 1500000000000 ms for DateUtil.
                                    oldTime = jo.optLong("ct") * 1000;
                                    oldAuthorName = jo.optString("n");
                                    oldCommentId = jo.optLong("mid");
                                    oldReplyName = jo.optString("reply_n", null);
                                    oldContent = jo.optString("c", "");
                                } else {
                                    oldAuthorId = jo.optLong("id");
                                    oldTime = jo.optLong("t") * 1000;
                                    oldAuthorName = jo.optString("cn");
                                    oldCommentId = jo.optLong("cmid");
                                    oldReplyName = jo.optString("reply_n", null);
                                    oldContent = jo.optString("text", null);
                                }
                                // A missing reply id is read as 0 in both layouts.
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
                            commentList = list;
                            // The label shows the server's "total", which can differ from the
                            // number of entries parsed.
                            comment.setText(total + "");
                            commentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A reply without "total" clears the list, so the comment rows disappear.
                        commentList = null;
                    }
                }
            }
        });
        getCommentRequest.execute();
    }

    /**
     * 加载点赞数据
     */
    private void loadPraises() {
        // Replaced with an empty list before the request. Until the reply arrives, the duplicate
        // check in favorRecord finds no match.
        praiseList = new PraiseList();
        String url = ApiUrl.build("get_favor_record_details.php");
        JSONObject json = new JSONObject();
        try {
            json.put("id", recordInfo.getServerId());
            json.put("token", ShuiDi.getManager().getAccount().getToken());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestSigner.sign(json);
        JsonRequest getPraiseRequest = new JsonRequest(url, json, new JsonCallback() {
            @Override
            public void onFailure(Call call, Exception e, int id) {
                showMessage("请求点赞状态失败");
            }

            @Override
            public void onSuccess(JSONObject json, int id) {
                Logger.log(json.toString());
                String errMsg = json.optString("sd_errmsg");
                if (!errMsg.equals("")) {
                    showMessage(json.optString("sd_errmsg"));
                } else {
                    if (json.has("total")) {
                        int total = json.optInt("total");
                        JSONArray memberArray = json.optJSONArray("members");
                        // Built in a local variable and assigned to the field only when complete.
                        // Readers never see a partly filled list.
                        PraiseList praiseList = new PraiseList();
                        praiseList.setTotal(total);
                        ArrayList<PraiseList.FavorMember> favorMembers = new ArrayList<>();
                        for (int i = 0; i < memberArray.length(); i++) {
                            JSONObject jsonObject = memberArray.optJSONObject(i);
                            long memberId = jsonObject.optLong("id");
                            String memberName = jsonObject.optString("name");
                            PraiseList.FavorMember member = new PraiseList.FavorMember(memberId, memberName);
                            favorMembers.add(member);
                        }
                        praiseList.setMembers(favorMembers);
                        // Assigned before refreshPraiseState, which reads the field.
                        RecordDetailActivity.this.praiseList = praiseList;
                        refreshPraiseState();
                    } else {
                        praiseList = null;
                    }

                }
            }
        });
        getPraiseRequest.execute();
    }

    /**
     * 根据点赞数据更新状态
     */
    private void refreshPraiseState() {
        if (praiseList != null) {
            long myId = ShuiDi.getManager().getAccount().getId();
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
     * Builds a new input popup on each call. commentInput then points at the newest popup's field.
     */
    private void showCommentInput() {
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.all_record_comment_input_layout, null);
        commentInput = (EditText) popView.findViewById(R.id.et_comment);
        Button send = (Button) popView.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = commentInput.getText().toString().trim();
                String commentContent = input;
                CommentItem reply = null;
                String[] strArray = input.split(" ");
                // An input like "@Anna nice photo" is a reply. The text up to the first space is
                // taken as the name. If a loaded comment has that exact author name, the comment
                // becomes the reply target and only "nice photo" is sent.
                if (strArray.length >= 2 && strArray[0].substring(0, 1).equals("@")) {

                    String[] nameArray = strArray[0].split("@");
                    if (nameArray.length >= 1) {
                        String replyName = nameArray[1];
                        // When several comments share the author name, the last one in the list
                        // becomes the reply target.
                        for (CommentItem item : commentList.getComments()) {
                            if (replyName.equals(item.getAuthorName())) {
                                reply = item;
                                // The words after the mention are joined again with single spaces.
                                commentContent = "";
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

                // Empty input, or a mention with nothing after it, is not sent.
                if (!commentContent.equals("") && !commentContent.isEmpty()) {
                    showProgress(false);
                    CommentAddRequest sender = new CommentAddRequest();
                    sender.send("comment_record_v2.php", commentContent, reply, recordInfo.getServerId(), new CommentAddRequest.CommentSendCallback() {
                        @Override
                        public void onResult(boolean success, String errMsg, CommentItem commentItem) {
                            if (success) {
                                // The new comment is appended locally and the count raised by one,
                                // so no reload is needed. A success without an item leaves the
                                // list unchanged.
                                if (commentItem != null) {
                                    commentList.setCount(commentList.getCount() + 1);
                                    commentList.getComments().add(commentItem);
                                    // commentHandler ignores the message code; any message
                                    // refreshes the count, input and list.
                                    commentHandler.sendEmptyMessage(17);
                                }
                            } else {
                                Logger.log(errMsg);
                                showMessage(errMsg);
                            }
                            hideProgress();
                        }
                    });
                } else {
                    showMessage("请先输入内容");
                }
            }
        });
        // Dims the page while the input is open. The dismiss listener sets it back to full
        // opacity.
        rootView.setAlpha(0.5f);
        commentPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        commentPopup.setAnimationStyle(R.style.popup_window_from_bottom);
        commentPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        // Focus is needed for the EditText to receive the soft keyboard. Outside touches dismiss
        // the popup.
        commentPopup.setFocusable(true);// 让popupwindow获取焦点
        commentPopup.setOutsideTouchable(true);
        commentPopup.update();
        commentPopup.showAtLocation(recyclerView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.setAlpha(1f);
            }
        });
    }

    /**
     * The record must be Serializable; initData reads it back under the same "data" key.
     */
    public static void start(FragmentActivity activity, RecordInfo recordInfo) {
        Intent intent = new Intent(activity, RecordDetailActivity.class);
        intent.putExtra("data", recordInfo);
        activity.startActivity(intent);
    }

    /**
     * The position is captured when the row is bound, and the same index is used again once the
     * delete call returns.
     */
    private void confirmDeleteComment(final int position) {
        new AlertDialog.Builder(getContext()).setTitle("确定要删除该评论吗？")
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
                                    // On success the local count is lowered and the item removed,
                                    // rather than reloading from the server.
                                    commentList.setCount(commentList.getCount() - 1);
                                    commentList.getComments().remove(commentList.getComments().get(position));
                                    commentHandler.sendEmptyMessage(17);
                                } else {
                                    showMessage("删除失败 " + errMsg);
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
     * Refreshes the count label, clears the input, and redraws the comment list after a local add
     * or delete. Uses commentList, so it must only be sent while that list is set.
     */
    private Handler commentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int count = commentList.getCount();
            if (comment.getVisibility() == View.VISIBLE) {
                comment.setText("" + count);
            }
            // Clears the input only when it exists and is visible, so a sent comment's text is not
            // left behind.
            if (commentInput != null && commentInput.getVisibility() == View.VISIBLE) {
                commentInput.setText("");
            }
            commentAdapter.notifyDataSetChanged();

        }
    };

    /**
     * The count shown is the number of members loaded, not the server's "total". With no list the
     * label is blank.
     */
    private void updatePraiseView(boolean alreadyPraised) {
        int praiseIconRes = alreadyPraised ? R.mipmap.ic_praise_sel : R.mipmap.ic_praise;
        Drawable drawable = getContext().getResources().getDrawable(praiseIconRes);
        // Bounds must be set, because setCompoundDrawables draws nothing without them.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        praise.setCompoundDrawables(drawable, null, null, null);
        praise.setText(praiseList != null ? praiseList.getMembers().size() + "" : "");
    }

    @Override
    public void initViews() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_detail;
    }

    /**
     * Fills the header fields from recordInfo. The creator name is looked up from the member
     * manager by creator id.
     */
    @Override
    protected void showRecordDetails() {
        title.setText("日记详情");
        edit.setText("编辑");
        edit.setTextColor(ShuiDi.getInstance().getResources().getColor(R.color.shuidiRed));
        content.setText(recordInfo.getTitle() + "");
        String time = DateUtil.format(recordInfo.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
        createTime.setText(time);
        creator.setText(ShuiDi.getManager().getMemberManager().getMembers().getMemberName(recordInfo.getCreaterId()));
    }

    @Override
    protected void initData() {
        // A missing extra closes the screen before any view setup or request, so later code can
        // assume recordInfo is non-null.
        recordInfo = (RecordInfo) getIntent().getSerializableExtra("data");
        if (recordInfo == null) {
            ShuiDi.getInstance().showToast("该日志不存在", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        photoLoader = new ImageLoader(getContext());
        // The adapters are attached before the loads start, so the replies' notifyDataSetChanged
        // calls reach a bound list.
        initCommentList();
        initPhotoList();
        loadPraises();
        loadComments();
    }

    private void initPhotoList() {
        // Photos scroll horizontally in one row.
        recyclerPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false));
        recyclerPhoto.setItemAnimator(new DefaultItemAnimator());
        recyclerPhoto.setAdapter(photoAdapter);

        SpacingDecoration decoration = new SpacingDecoration(0);
        decoration.setSpacing(2);
        decoration.setColor(ShuiDi.getInstance().getResources().getColor(R.color.white));
        recyclerPhoto.a(decoration);
    }


    private void initCommentList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(commentAdapter);
    }

    @Override
    public boolean allowsSwipeBack() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the photo viewer started with request code 16 are handled. Cancelled
        // results are ignored.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            int deleteCount = data.getIntExtra("result", 0);
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("result", deleteCount);
            msg.setData(b);
            // what = 2 is the only code photoResultHandler acts on.
            msg.what = 2;
            photoResultHandler.sendMessage(msg);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views after super.onCreate, which sets the layout from getLayoutId.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen redraws the labels from cached data. No new request is made
        // here.
        if (commentList != null) {
            comment.setText("" + commentList.getCount());
        } else {
            comment.setText("");
        }
        refreshPraiseState();
    }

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

    private void showEditMenu() {
        // The edit menu is rebuilt on every tap, dimmed to 0.5 and as wide as the screen.
        editPopup = new com.zyyoona7.lib.a(this)
                .a(R.layout.layout_record_detail_edite)
                .c(R.style.editePopAnim)
                .a(true)
                .b(true)
                .a(0.5f)
                .d(Color.BLACK)
                .a(rootView)
                .b(ScreenUtils.getScreenWidth())
                .a();

        editPopup.e(R.id.cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editPopup.e();
                    }
                });

        TextView tv_title = (TextView) editPopup.e(R.id.title);
        tv_title.setText("编辑");

        TextView modify = (TextView) editPopup.e(R.id.modify);
        modify.setText("修改");

        TextView delete = (TextView) editPopup.e(R.id.delete);
        delete.setText("删除");

        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditRecord();
                // The menu is closed after the action starts, in both the modify and delete
                // handlers.
                editPopup.e();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteRecordDialog();
                editPopup.e();
            }
        });

        editPopup.a(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Opens the upload screen in mode 1 with this record, then closes this screen so its details
     * are not left showing after editing.
     */
    private void openEditRecord() {
        UploadRecordActivity.start(this, 1, recordInfo);
        finish();
    }
}
