/*
 * Shows one recorded voice clip: its length, creation time and recorder. It plays the local audio
 * file and lists the clip's praise members and comments, which are fetched from and posted to
 * server scripts through HttpUtils, CommentAddRequest, CommentDeleter and HeightDeleteTask.
 * initDatas builds voiceInfo from the intent, fills the header, attaches commentAdapter, then
 * calls loadPraiseMembers and loadComments; every later action reads voiceInfo's server id, so it
 * must be set first. commentList is the shared state: the adapter renders it, and the comment send
 * and delete callbacks edit it and then post message 17 to commentHandler, which refreshes the
 * view. praiseList decides the praise icon and stops the logged-in user from praising twice.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
import cn.bridaren.shuidi.bean.resource.PraiseList;
import cn.bridaren.shuidi.bean.resource.VoiceInfo;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.file.PathManager;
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

import com.zyyoona7.lib.EasyPopup;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音详情
 */

public class VoiceDetailActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {
    /**
     * The fields below are bound by ButterKnife.bind in onCreate; taps on back, praise, comment,
     * edit and play are routed to onViewClicked.
     */
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.praise)
    TextView praise;
    @BindView(R.id.comment)
    TextView comment;
    @BindView(R.id.edit)
    TextView edit;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Each call of showCommentInput replaces commentPopup and commentInput with a new popup and
     * EditText. commentHandler and the adapter's reply path always act on the latest input.
     */
    private PopupWindow commentPopup;
    private EditText commentInput;
    /**
     * voiceInfo is set once in initDatas and read by every request and by togglePlay. praiseList
     * and commentList are replaced as a whole by their load methods, except that sending or
     * deleting a comment edits commentList in place.
     */
    private VoiceInfo voiceInfo;
    private PraiseList praiseList;
    private CommentList commentList;
    /**
     * Non-null only when the screen was opened through the route bundle; modifyVoice passes it on
     * as is, and otherwise looks the record up in NoteDaoImp by server id.
     */
    private NoteBo noteBo;
    private EasyPopup editPopup;


    /**
     * 评论 list adapter
     */
    private RecyclerView.Adapter commentAdapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without a parent, which drops the root layout params from the
            // XML, so the next line sets full width and wrap-content height explicitly.
            View view = LayoutInflater.from(VoiceDetailActivity.this).inflate(R.layout.layout_comment_item, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            // The author's name ends with a full-width colon, so it reads as a label in front of
            // the content.
            viewHolder.creatorText.setText(commentList.getComments().get(position).getAuthorName() + "：");
            String replyName = commentList.getComments().get(position).getReplyName();
            // A reply is shown as @name before the text, the same form the send button parses back
            // into a reply. Items parsed by loadComments have a null reply name when reply_n is
            // absent.
            if (replyName != null) {
                viewHolder.contentText.setText("@" + replyName + " " + commentList.getComments().get(position).getContent());
            } else {
                viewHolder.contentText.setText("" + commentList.getComments().get(position).getContent());
            }
            // The date part is dropped for comments from today and replaced by 昨天 for yesterday;
            // older comments keep yyyy/MM/dd. For example, a comment from today at 09:05:00 shows
            // as " 09:05:00", and one from yesterday shows as "昨天 09:05:00". The leading space of
            // detailTime separates it from the date.
            long createTime = commentList.getComments().get(position).getTime();
            String time = TimeUtil.formatDate(createTime, "yyyy/MM/dd");
            String detailTime = TimeUtil.formatDate(createTime, " HH:mm:ss");
            time = TimeUtil.isSameDay(System.currentTimeMillis(), createTime) ? "" : time;
            Calendar calendar = new GregorianCalendar();
            // A new GregorianCalendar starts at the current instant, so subtracting one day gives
            // the same clock time yesterday; only the day matters for the comparison.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            time = TimeUtil.isSameDay(calendar.getTimeInMillis(), createTime) ? "昨天" : time;
            viewHolder.timeText.setText(time + detailTime);
            // position is the value captured when this row was bound, and the click reads the item
            // at that index from the current list.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentList.CommentItem item = commentList.getComments().get(position);
                    // Ownership is decided by comparing the comment's author id with the logged-in
                    // user id. Own comments open the delete confirmation. Other comments open a
                    // new input prefilled with @name and a space, which is the form the send
                    // handler recognises as a reply.
                    if (item.getAuthorId() == UserInfoManager.getLoginedUserId(VoiceDetailActivity.this)) {
                        //自己的评论，点击删除
                        confirmDeleteComment(position);
                    } else {
                        //别人的评论，点击回复他
                        showCommentInput();
                        final String commentName = item.getAuthorName();
                        commentInput.setText("@" + commentName + " ");
                        // The cursor is moved to the end, so typing continues after the @name
                        // prefix.
                        commentInput.setSelection(commentInput.getText().toString().length());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return commentList != null ? commentList.getComments().size() : 0;
        }
    };


    // -----------  handler ----------------- start -----------
    private Handler commentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The counter text changes only while the comment view is visible. The input is
            // cleared so the next comment starts empty.
            int commentCount = commentList.getCount();
            if (comment.getVisibility() == View.VISIBLE) {
                comment.setText(commentCount + "");
            }
            if (commentInput != null && commentInput.getVisibility() == View.VISIBLE) {
                commentInput.setText("");
            }
            commentAdapter.notifyDataSetChanged();
        }
    };
    // ----------- handler ---------------- end ----------


    /**
     * @param praised 当前用户是否已赞
     */
    private void updatePraiseButton(boolean praised) {
        //设置赞是否选中的图标
        int praiseIcon = R.mipmap.ic_praise;
        // The icon switches between the normal and the selected drawable according to whether the
        // current user has praised.
        if (praised) {
            praiseIcon = R.mipmap.ic_praise_sel;
        }
        Drawable praiseDraw = VoiceDetailActivity.this.getResources().getDrawable(praiseIcon);
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing if the
        // drawable has no bounds, so the bounds are set to the drawable's minimum size first.
        praiseDraw.setBounds(0, 0, praiseDraw.getMinimumWidth(), praiseDraw.getMinimumHeight());
        praise.setCompoundDrawables(praiseDraw, null, null, null);
        String number = "";
        // The number shown is the size of the members list, not the server total: with three
        // members parsed it shows 3, and with no praiseList the text is empty.
        if (praiseList != null) number = "" + praiseList.getMembers().size(); else number = "";
        praise.setText(number);
    }

    /**
     * 展示编辑弹窗
     */
    private void showEditPopup() {
        // Each tap on edit builds a new EasyPopup that spans the full window width and dims
        // rootView with black at 0.5 while it is shown.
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

        //取消
        editPopup.getView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPopup.dismiss();
            }
        });
        //标题
        TextView title = (TextView) editPopup.getView(R.id.title);
        title.setText("编辑");
        //修改
        TextView modify = (TextView) editPopup.getView(R.id.modify);
        modify.setText("修改");
        //删除
        TextView delete = (TextView) editPopup.getView(R.id.delete);
        delete.setText("删除");
        // Each action starts its own flow and then dismisses the popup.
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyVoice();
                editPopup.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteVoice();
                editPopup.dismiss();
            }
        });
        editPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 修改语音
     */
    private void modifyVoice() {
        if (voiceInfo != null) {
            // The edit screen receives a NoteBo: the one from the route if present, otherwise the
            // local record with the same server id. This is the same lookup that
            // confirmDeleteVoice checks for null.
            ARouterConfig.Router("/album/modify_voice_activity", noteBo != null ? noteBo : NoteDaoImp.queryDataById(voiceInfo.getServerId()));
            // finish runs right after routing, so leaving the edit screen does not return to this
            // detail screen.
            finish();
        }
    }

    /**
     * 确认删除语音
     */
    private void confirmDeleteVoice() {
        new AlertDialog.Builder(VoiceDetailActivity.this).setTitle("确定要删除吗？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Progress is shown before the request and hidden in the result callback whether
                // the delete succeeds or fails.
                showProgress(false);
                HeightDeleteTask request = new HeightDeleteTask();
                // The delete task takes a list of ids, so the single voice is sent as a
                // one-element list.
                ArrayList<Long> ids = new ArrayList<>();
                ids.add(voiceInfo.getServerId());
                request.execute("delete_voices.php", ids, new HeightDeleteTask.HeightDeleteListener() {
                    @Override
                    public void onResult(boolean s, String msg) {
                        if (s) {
                            //删除本地记录
                            NoteBo stored = NoteDaoImp.queryDataById(voiceInfo.getServerId());
                            if (stored != null) NoteDaoImp.deleteData(stored);
                            //通知成长相册刷新
                            EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
                            finish();
                        } else {
                            ToastUtils.showToast(VoiceDetailActivity.this, "删除失败：" + msg);
                        }
                        hideProgress();
                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Null until the first tap on play, and null again after onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * 开始/暂停 播放语音
     */
    private void togglePlay() {
        if (mediaPlayer == null) {
            // The path is the sound record directory followed by voiceInfo.getSize() and .amr.
            // When the info was built by toVoiceInfo, that size is the NoteBo audio_id, so an
            // audio_id of 42 names the file 42.amr. A missing file gives a toast and creates no
            // player.
            File voiceFile = new File(PathManager.instance().soundRecordDir(this) + voiceInfo.getSize() + ".amr");
            if (!voiceFile.exists()) {
                ToastUtils.showToast(VoiceDetailActivity.this, "音频文件不存在");
                return;
            }
            // The player is created once and reused. MediaPlayer.create returns null if the file
            // cannot be opened, and then nothing is played.
            mediaPlayer = MediaPlayer.create(VoiceDetailActivity.this, Uri.fromFile(voiceFile));
            if (mediaPlayer != null) mediaPlayer.setOnCompletionListener(this);
        }
        // Each tap toggles between start and pause, and the icon shows the action the next tap
        // performs: pause while playing, play while paused.
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                play.setImageResource(R.mipmap.ic_pause_white);
                mediaPlayer.start();
            } else {
                play.setImageResource(R.mipmap.ic_play_white);
                mediaPlayer.pause();
            }
        }
    }

    /**
     * 语音播放完毕
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the icon is reset; the player is kept. After completion, start on the next tap
        // replays the clip from the beginning.
        play.setImageResource(R.mipmap.ic_play_white);
    }

    @BindView(R.id.time_length)
    TextView timeLength;
    @BindView(R.id.createTime)
    TextView createTime;
    @BindView(R.id.creator)
    TextView creator;
    @BindView(R.id.play)
    ImageView play;

    /**
     * Fills the header from voiceInfo; getThumbSize holds the clip length in seconds.
     */
    protected void showVoiceInfo() {
        title.setText("录音详情");
        edit.setText("编辑");
        edit.setTextColor(BaseApplication.getInstances().getResources().getColor(R.color.shuidiRed));
        //时长
        long timeLen = voiceInfo.getThumbSize();
        // Lengths under 60 are shown as seconds only; otherwise they are split with integer
        // division and remainder. So 45 gives 45秒, 60 gives 1分0秒, and 125 gives 2分5秒.
        if (timeLen < 60) {
            timeLength.setText(timeLen + "秒");
        } else {
            timeLength.setText((timeLen / 60) + "分" + (timeLen % 60) + "秒");
        }
        //时间
        String time = TimeUtil.formatDate(voiceInfo.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
        createTime.setText(time);
        //创建者
        creator.setText(FamilyInfoManager.getMtNameById(this, voiceInfo.getDbId()));
    }

    /**
     * Each call inflates a new input layout and popup and points commentInput at the new EditText.
     * The adapter's reply path calls this first and then prefills the field.
     */
    private void showCommentInput() {
        // 评论输入框
        LinearLayout input = (LinearLayout) LayoutInflater.from(VoiceDetailActivity.this).inflate(R.layout.all_record_comment_input_layout, null);
        commentInput = (EditText) input.findViewById(R.id.et_comment);
        Button commentSend = (Button) input.findViewById(R.id.send);

        commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before parsing, so leading spaces cannot hide an @ prefix
                // and whitespace-only input becomes empty.
                String text = commentInput.getText().toString().trim();
                //排除@名字的情况
                CommentList.CommentItem replyTo = null;
                // Reply detection: the text is split on single spaces. If there are at least two
                // words and the first starts with @, the part after the @ is matched against the
                // author names in commentList. On a match, that comment becomes replyTo and the
                // @name word is removed, so "@Ann see you" is sent as "see you" in reply to Ann's
                // comment.
                String[] textArr = text.split(" ");
                if (textArr.length >= 2 && textArr[0].substring(0, 1).equals("@")) {
                    String[] commentArr = textArr[0].split("@");
                    if (commentArr.length >= 1) {
                        String name = commentArr[1];
                        // The loop does not stop at a match, so when several comments share the
                        // author name, the last one in the list becomes replyTo.
                        for (CommentList.CommentItem item : commentList.getComments()) {
                            if (name.equals(item.getAuthorName())) {
                                replyTo = item;
                                text = "";
                                // The words after the first are joined back together with the
                                // single spaces they were split on.
                                for (int i = 1; i < textArr.length; i++) {
                                    if (i > 1) {
                                        text += " ";
                                    }
                                    text += textArr[i];
                                }
                            }
                        }
                    }
                }
                // Empty text is rejected with a toast before any request or progress indicator.
                if (text.equals("") || text.isEmpty()) {
                    ToastUtils.showToast(VoiceDetailActivity.this, "请先输入内容");
                    return;
                }
                showProgress(false);
                // The target is the voice's server id; replyTo is null for a plain comment.
                new CommentAddRequest().send("comment_voice.php", text, replyTo, voiceInfo.getServerId(), new CommentAddRequest.CommentSendCallback() {
                    @Override
                    public void onResult(boolean success, String msg, CommentList.CommentItem commentItem) {
                        if (success) {
                            // On success with a returned item, the item is appended locally and
                            // the count is raised by one instead of reloading. Message 17 then
                            // refreshes the counter, clears the input and redraws the list. A
                            // success without an item changes nothing.
                            if (commentItem != null) {
                                // 评论成功
                                commentList.setCount(commentList.getCount() + 1);
                                commentList.getComments().add(commentItem);
                                commentHandler.sendEmptyMessage(17);
                            }
                        } else {
                            AppLogUtils.i(msg);
                            ToastUtils.showToast(VoiceDetailActivity.this, msg);
                        }
                        hideProgress();
                    }
                });
            }
        });

        // rootView is faded to half opacity while the popup is shown and restored to full opacity
        // in the dismiss listener.
        rootView.setAlpha(0.5f);
        commentPopup = new PopupWindow(input, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        commentPopup.setAnimationStyle(R.style.popup_window_from_bottom);
        // With a background drawable set and outside touch enabled, a touch outside dismisses the
        // popup; focusable lets the EditText take keyboard input.
        commentPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        commentPopup.setFocusable(true);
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
     * 启动方法
     */
    public static void start(FragmentActivity context, VoiceInfo voiceInfo) {
        // Passes the voice as a Parcelable extra under the key data, which initDatas reads when
        // there is no route bundle.
        Intent intent = new Intent(context, VoiceDetailActivity.class);
        intent.putExtra("data", voiceInfo);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife binds the @BindView fields and the @OnClick handler to this activity's
        // views.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the native player. Setting the field to null means a later togglePlay
        // would create a new player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_voice_detail;
    }

    @Override
    protected void initViews() {
        initListener();
    }

    @Override
    protected void initDatas() {
        // The /album/voice_detail_activity route hands the voice over as a NoteBo in its "object"
        // bundle; start() hands a VoiceInfo under "data". Without either the screen shows a toast
        // and closes before any request is made.
        Bundle bundle = getIntent().getBundleExtra(CommonConstants.OBJECT);
        // A missing bundle, or a bundle without the object entry, leaves noteBo null, so the data
        // extra is used instead.
        noteBo = bundle == null ? null : (NoteBo) bundle.getSerializable(CommonConstants.OBJECT);
        voiceInfo = noteBo != null ? toVoiceInfo(noteBo) : (VoiceInfo) getIntent().getParcelableExtra("data");
        if (voiceInfo == null) {
            ToastUtils.showToast(VoiceDetailActivity.this, "没有找到该录音", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // The header, adapter and both loads all read voiceInfo, so they run only after the null
        // check.
        showVoiceInfo();
        initRecyclerView();
        loadPraiseMembers();
        loadComments();
    }


    /**
     * 确认删除评论
     *
     * @param position 位置
     */
    private void confirmDeleteComment(final int position) {
        // The item at position is read when the user confirms, and the callback uses the same
        // index again to remove it from the list.
        new AlertDialog.Builder(VoiceDetailActivity.this).setTitle("确定要删除该评论吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        showProgress(false);
                        new CommentDeleter().delete("delete_voice_comments.php", commentList.getComments().get(position),
                                voiceInfo.getServerId(), new CommentDeleter.CommentDeleteCallback() {
                            @Override
                            public void onResult(boolean b, String s) {
                                if (b) {
                                    // On success the count and list are updated locally, and
                                    // message 17 refreshes the counter and rows; on failure the
                                    // list is left untouched.
                                    commentList.setCount(commentList.getCount() - 1);
                                    commentList.getComments().remove(commentList.getComments().get(position));
                                    commentHandler.sendEmptyMessage(17);
                                } else {
                                    ToastUtils.showToast(VoiceDetailActivity.this, "删除失败 " + s);
                                }
                                hideProgress();
                            }
                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * recyclerView
     */
    private void initRecyclerView() {
        // The layout is vertical and not reversed, so comments appear in list order and newly sent
        // ones are appended at the bottom.
        LinearLayoutManager firendLayoutManager = new LinearLayoutManager(VoiceDetailActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(firendLayoutManager);
        recyclerView.setAdapter(commentAdapter);
    }

    /**
     * 赞
     */
    private void praiseVoice() {
        //是否已经赞过
        if (praiseList != null) {
            for (PraiseList.FavorMember member : praiseList.getMembers()) {
                if (member.getId() == UserInfoManager.getLoginedUserId(VoiceDetailActivity.this)) {
                    ToastUtils.showToast(VoiceDetailActivity.this, "你已经赞过了~");
                    return;
                }
            }
        }
        showProgress(false);
        JSONObject post = new JSONObject();
        try {
            // Both id and cover_id carry the voice's server id; cover_id is added only when that
            // id is positive.
            post.put("id", voiceInfo.getServerId());
            long coverId = voiceInfo.getServerId();
            if (coverId > 0) {
                post.put("cover_id", coverId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("favor_voice.php", post, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String message, String data) {
                //点赞成功
                hideProgress();
                loadPraiseMembers();
            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                ToastUtils.showToast(VoiceDetailActivity.this, "点赞失败 " + message);
            }
        });
    }

    /**
     * 加载评论
     */
    private void loadComments() {
        // commentList is replaced by an empty list before the request, so the adapter shows no
        // rows until the reply arrives.
        commentList = new CommentList();
        JSONObject post = new JSONObject();
        try {
            post.put("id", voiceInfo.getServerId());
            // offset 0 and update_t 0 request the list from the start; only this one page is
            // requested.
            post.put("offset", 0);
            post.put("update_t", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("query_voice_comments.php", post, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onFinish() {
            }

            // A failure the server reports is shown; transport errors are ignored, leaving the
            // empty list and count as they are.
            @Override
            public void onFail(int code, String message) {
                if (code != 0) {
                    ToastUtils.showToast(VoiceDetailActivity.this, message);
                }
            }

            @Override
            public void onSuccess(String message, String data) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                } catch (JSONException e) {
                    return;
                }
                // commentList is replaced only when the reply has both total and comments. total
                // becomes the count even though entries with ty equal to 1 are left out of the
                // items.
                if (jsonObject.has("total")) {
                    int total = jsonObject.optInt("total");
                    JSONArray objects = jsonObject.optJSONArray("comments");
                    if (objects != null) {
                        CommentList l = new CommentList();
                        l.setCount(total);
                        ArrayList<CommentList.CommentItem> items = new ArrayList<>();
                        for (int index = 0; index < objects.length(); index++) {
                            JSONObject object = objects.optJSONObject(index);
                            if (object.optInt("ty") == 1) {
                                // An entry with "ty" equal to 1 is skipped, and parsing continues
                                // with the next entry.
                                continue;
                            }
                            // Two entry shapes are accepted, told apart by cid. Without cid, or
                            // with cid 0, the fields are id, cn, cmid, t and text; otherwise they
                            // are ct, n, mid and c, with cid as the comment id. Times arrive in
                            // seconds and are multiplied by 1000, so 60 becomes 60000 ms.
                            long commentId = object.optLong("cid", 0);
                            String creatorName;
                            String replyName;
                            long createTime;
                            String commentText;
                            long creatorId;
                            if (commentId == 0) {
                                commentId = object.optLong("id");
                                creatorName = object.optString("cn");
                                creatorId = object.optLong("cmid");
                                replyName = object.optString("reply_n", null);
                                createTime = object.optLong("t") * 1000;
                                commentText = object.optString("text", null);
                            } else {
                                createTime = object.optLong("ct") * 1000;
                                creatorName = object.optString("n");
                                creatorId = object.optLong("mid");
                                replyName = object.optString("reply_n", null);
                                // Missing text defaults to null in the first shape and to an empty
                                // string in this one.
                                commentText = object.optString("c", "");
                            }
                            // reply_mid is read for both shapes and defaults to 0 when absent.
                            long replyId = object.optLong("reply_mid", 0);
                            CommentList.CommentItem item = new CommentList.CommentItem();
                            item.setAuthorId(creatorId);
                            item.setAuthorName(creatorName);
                            item.setCommentId(commentId);
                            item.setTime(createTime);
                            item.setReplyName(replyName);
                            item.setReplyId(replyId);
                            item.setContent(commentText);
                            items.add(item);
                        }
                        l.setComments(items);
                        commentList = l;
                        // The counter is set directly here; later sends and deletes update it
                        // through commentHandler.
                        comment.setText(total + "");
                        commentAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A reply without "total" leaves an empty commentList; the adapter then
                    // reports zero rows.
                    commentList = new CommentList();
                }
            }
        });
    }

    /**
     * Holds the three text views of one comment row; they are looked up once per inflated view and
     * reused on each bind.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView creatorText;
        private TextView contentText;
        private TextView timeText;

        public CommentViewHolder(View view) {
            super(view);
            creatorText = (TextView) view.findViewById(R.id.commentCreator);
            contentText = (TextView) view.findViewById(R.id.commentText);
            timeText = (TextView) view.findViewById(R.id.commentTime);
        }
    }

    /**
     * 获取点赞详情
     */
    private void loadPraiseMembers() {
        // praiseList is reset first, so until the reply arrives praiseVoice sees an empty member
        // list.
        praiseList = new PraiseList();
        JSONObject post = new JSONObject();
        try {
            post.put("id", voiceInfo.getServerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("get_favor_voice_details.php", post, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(int code, String message) {
                // Code 0 gets a fixed message; any other code shows the message from the server.
                if (code == 0) {
                    ToastUtils.showToast(VoiceDetailActivity.this, "请求点赞状态失败");
                } else {
                    ToastUtils.showToast(VoiceDetailActivity.this, message);
                }
            }

            @Override
            public void onSuccess(String message, String data) {
                AppLogUtils.i(data);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                } catch (JSONException e) {
                    return;
                }
                // A reply with total is parsed into a new PraiseList that replaces the field, and
                // refreshPraiseState redraws the icon and count. Without total, praiseList becomes
                // null and the button keeps its current state.
                if (jsonObject.has("total")) {
                    int total = jsonObject.optInt("total");
                    JSONArray objects = jsonObject.optJSONArray("members");
                    PraiseList l = new PraiseList();
                    l.setTotal(total);
                    ArrayList<PraiseList.FavorMember> members = new ArrayList<>();
                    // A reply with "total" but no "members" gives an empty members list.
                    for (int index = 0; objects != null && index < objects.length(); index++) {
                        JSONObject object = objects.optJSONObject(index);
                        long id = object.optLong("id");
                        String name = object.optString("name");
                        PraiseList.FavorMember member = new PraiseList.FavorMember(id, name);
                        members.add(member);
                    }
                    l.setMembers(members);
                    praiseList = l;
                    refreshPraiseState();
                } else {
                    praiseList = null;
                }
            }
        });
    }

    /**
     * Marks the button as praised when the logged-in user's id is among the members, stopping at
     * the first match; a null praiseList counts as not praised.
     */
    private void refreshPraiseState() {
        boolean praised = false;
        if (praiseList != null) {
            for (PraiseList.FavorMember member : praiseList.getMembers()) {
                if (member.getId() == UserInfoManager.getLoginedUserId(VoiceDetailActivity.this)) {
                    praised = true;
                    break;
                }
            }
        }
        updatePraiseButton(praised);
    }

    public void initListener() {
    }

    /**
     * Dispatches each bound view's tap to its action by view id.
     */
    @OnClick({R.id.back, R.id.comment, R.id.edit, R.id.play, R.id.praise})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.comment:
                showCommentInput();
                break;
            case R.id.edit:
                showEditPopup();
                break;
            case R.id.play:
                togglePlay();
                break;
            case R.id.praise:
                praiseVoice();
                break;
        }
    }

    /**
     * The voice as the album stores it: server times in seconds, audio_du the length in seconds,
     * audio_id the name of the recorded file, user_id the member who recorded it.
     */
    private static VoiceInfo toVoiceInfo(NoteBo bo) {
        VoiceInfo info = new VoiceInfo();
        info.setServerId(bo.getId());
        // The L suffix makes the product a long, so large second values do not overflow when
        // scaled to milliseconds.
        info.setCreateTime(bo.getCreate_time() * 1000L);
        info.setThumbSize(bo.getAudio_du());
        info.setSize(bo.getAudio_id());
        info.setDbId(bo.getUser_id());
        return info;
    }
}
