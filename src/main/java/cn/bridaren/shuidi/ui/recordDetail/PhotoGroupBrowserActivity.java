/*
 * A swipeable photo browser that shows one media item per page, with praise and comment counts, a
 * comment popup, sharing, export to shared storage, a featured flag, date editing and deletion.
 * The list arrives either as a serialized list through start() or as a TimeLineItem in an "object"
 * bundle; readIntent builds the pager from it and setupViews fills the header. Each page's praise
 * details and comments are fetched once and cached in favorMap and commentMap, keyed by page
 * index. Most actions read the shared currentIndex. messageHandler and refreshHandler carry
 * results back to the UI thread, and deletions clear both caches because the indices shift.
 */
package cn.bridaren.shuidi.ui.recordDetail;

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
import cn.bridaren.shuidi.adapter.PhotoPagerAdapter;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.bean.resource.CommentList;
import cn.bridaren.shuidi.bean.resource.ImageInfo;
import cn.bridaren.shuidi.bean.resource.PraiseList;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.GroupBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.entity.other.TimeLineItem;
import cn.bridaren.shuidi.file.DownloadManager;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.mgr.request.CommentAddRequest;
import cn.bridaren.shuidi.mgr.request.CommentDeleter;
import cn.bridaren.shuidi.mgr.request.DateChangeTask;
import cn.bridaren.shuidi.mgr.request.FavorToggleRequest;
import cn.bridaren.shuidi.mgr.request.GroupDeleteTask;
import cn.bridaren.shuidi.mgr.request.MediaDeleteTask;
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

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
 * The activity is its own listener for the date picker, for the featured-flag request and for the
 * date-change task, so those results arrive in onDateSet, onFavorToggled and onDateChanged.
 */
public class PhotoGroupBrowserActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, FavorToggleRequest.FavorToggleCallback, DateChangeTask.DateChangeCallback {

    /**
     * Held as a field so the menu's close button and each menu action can dismiss the popup that
     * showMoreDialog created.
     */
    private PopupWindow moreWindow;
    /**
     * Rebuilt on each showCommentDialog call; the close button dismisses the most recent one.
     */
    private PopupWindow commentWindow;
    @BindView(R.id.overview)
    ImageView overview;
    /**
     * Page index taken from the "pos" extra, or 0 when absent; the pager opens on it and its data
     * is fetched first.
     */
    private int startPosition = 0;
    /**
     * Index of the page on screen, updated on page selection and after returning from full screen.
     * Comment sending, deletion, sharing, praising, date changes and both task callbacks read it.
     * It is clamped to the last index after the list shrinks.
     */
    private int currentIndex;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Backs the pager. Entries are removed after a successful delete or date change, and an empty
     * list closes the screen.
     */
    private List<ImageInfo> images;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.age)
    TextView age;
    @BindView(R.id.more)
    ImageView more;
    @BindView(R.id.part1)
    LinearLayout part1;
    @BindView(R.id.praise)
    TextView praise;
    @BindView(R.id.toComment)
    TextView toComment;
    @BindView(R.id.comment)
    TextView comment;
    @BindView(R.id.share)
    TextView share;
    @BindView(R.id.rootView)
    LinearLayout rootView;

    /**
     * Built in readIntent around images and itemLayouts. Its instantiateItem override also starts
     * the original's download for each page it creates.
     */
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Set only when the screen is opened with the TimeLineItem bundle; when null, setupViews hides
     * the group-editor button, and openModifyGroup routes with it.
     */
    private TimeLineItem timeLineItem;
    /**
     * These three popup views stay null until showCommentDialog runs for the first time, which is
     * why refreshHandler null-checks two of them.
     */
    private TextView noCommentText;
    private RecyclerView commentRecycler;
    private EditText commentInput;
    /**
     * Key is a page index. A missing key means no reply has been cached yet; a null value means
     * the reply had no "total". praise() tells these two cases apart, and refreshCounts shows 0
     * for both.
     */
    Map<Integer, PraiseList> favorMap = new HashMap<>();
    /**
     * Same keying as favorMap. An entry is added when comments load or when the first comment is
     * sent on a page with no entry.
     */
    Map<Integer, CommentList> commentMap = new HashMap<>();
    /**
     * The comment list shown in the open popup, taken from commentMap when the popup opened. It is
     * the same object as the cached entry, so deleting through it also changes the cached count
     * that refreshHandler reads.
     */
    private CommentList commentList;

    /**
     * The photo's create time when the date picker opened; onDateSet compares the picked day
     * against it, and a successful change resets it to null.
     */
    private Calendar calendar;
    /**
     * One inflated page layout per image, in the same order as images; the pager adapter takes the
     * list as given.
     */
    private List<RelativeLayout> itemLayouts = new ArrayList<>();

    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity; the
     * export worker thread posts here to reach the UI. Codes: 2 is a return from full screen, 4
     * follows a removal from images, and 5 and 6 report an export result.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 2) {
                // The page index returned by the full-screen activity, read from the "result"
                // extra, default 0.
                int index = msg.getData().getInt("result", 0);
                viewpager.setCurrentItem(index);
                currentIndex = index;
                // Keeps the index inside the list, for example a returned index of 5 with 3 images
                // becomes 2, before it is used to load data.
                if (currentIndex > images.size() - 1) {
                    currentIndex = images.size() - 1;
                }
                int pos = currentIndex;
                loadComments(pos);
                loadFavorDetails(pos, false);
            } else if (msg.what == 4) {
                // With every image gone, the screen closes.
                if (images.size() == 0) {
                    finish();
                }
                // Both caches are keyed by index, so after a removal the old keys point at the
                // wrong photos. With 3 images and index 1 removed, the photo that was at key 2 is
                // now page 1 while key 1 still holds the removed photo's data. Starting over empty
                // makes each page fetch again.
                favorMap.clear();
                commentMap.clear();
                favorMap = new HashMap<>();
                commentMap = new HashMap<>();
                pagerAdapter.notifyDataSetChanged();
                // After deleting the last of 4 images while on index 3, the index drops to 2 so
                // the loads below target a page that still exists.
                if (currentIndex > images.size() - 1) {
                    currentIndex = images.size() - 1;
                }
                int pos = currentIndex;
                loadComments(pos);
                loadFavorDetails(pos, false);
            } else if (msg.what == 5) {
                ToastUtils.showToast(PhotoGroupBrowserActivity.this, "导出成功！");
            } else if (msg.what == 6) {
                ToastUtils.showToast(PhotoGroupBrowserActivity.this, "导出失败！");
            }
        }
    };
    /**
     * Reads commentList at bind time and reports zero rows while it is null, so the recycler can
     * be attached before any comments are cached.
     */
    private RecyclerView.Adapter commentAdapter = new RecyclerView.Adapter() {
        @Override
        public int getItemCount() {
            return commentList != null ? commentList.getComments().size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row gets explicit full-width, wrap-height layout
            // params; otherwise it would not span the list.
            View itemView = LayoutInflater.from(PhotoGroupBrowserActivity.this).inflate(R.layout.layout_comment_item, null);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new CommentHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CommentHolder commentHolder = (CommentHolder) holder;
            // Shows the author name followed by a full-width colon.
            commentHolder.creatorText.setText(commentList.getComments().get(position).getAuthorName() + "：");
            String replyName = commentList.getComments().get(position).getReplyName();
            // A reply shows "@name " before its text; replyName stays null for plain comments
            // because loadComments reads "reply_n" with a null default.
            if (replyName != null) {
                commentHolder.contentText.setText("@" + replyName + " " + commentList.getComments().get(position).getContent());
            } else {
                commentHolder.contentText.setText("" + commentList.getComments().get(position).getContent());
            }
            // Milliseconds, since loadComments multiplies the server's seconds by 1000.
            long time = commentList.getComments().get(position).getTime();
            String dateStr = TimeUtil.formatDate(time, "yyyy/MM/dd");
            String timeStr = TimeUtil.formatDate(time, " HH:mm:ss");
            //today and yesterday
            {
                // A comment from today shows only the time, for example " 09:05:00". One from
                // yesterday shows the word for yesterday followed by the time. Anything older
                // keeps the full date, such as "2020/01/02 09:05:00".
                if (TimeUtil.isSameDay(System.currentTimeMillis(), time)) dateStr = "";
                Calendar yestday = new GregorianCalendar();
                yestday.add(Calendar.DATE, -1);
                if (TimeUtil.isSameDay(yestday.getTimeInMillis(), time))
                    dateStr = "昨天";
            }
            commentHolder.timeText.setText(dateStr + timeStr);
            // Tapping your own comment asks to delete it. Tapping anyone else's prefills "@name "
            // with the cursor at the end, which the send handler later parses into a reply target.
            commentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up again at click time through commentList, so it reflects the list
                    // that is bound when the row is tapped.
                    CommentList.CommentItem ci = commentList.getComments().get(position);
                    if (ci.getAuthorId() == UserInfoManager.getLoginedUserId(PhotoGroupBrowserActivity.this)) {
                        confirmDeleteComment(position);
                    } else {
                        String commentCreator = ci.getAuthorName();
                        commentInput.setText("@" + commentCreator + " ");
                        commentInput.setSelection(commentInput.getText().toString().length());
                    }
                }
            });
        }
    };
    /**
     * Runs after a comment is added or deleted. It puts the current page's cached count on the
     * comment label, clears the input, hides the empty notice, shows the list and rebinds the
     * rows. The message code itself is not read.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int pos = currentIndex;
            // Takes the count from the cache for the page now on screen, which is the page the add
            // or delete callback just updated.
            int commentQty = commentMap.get(pos).getCount();
            if (comment.getVisibility() == View.VISIBLE) {
                comment.setText("" + commentQty);
            }
            if (commentInput != null && commentInput.getVisibility() == View.VISIBLE) {
                commentInput.setText("");
            }
            if (noCommentText != null && noCommentText.getVisibility() == View.VISIBLE) {
                noCommentText.setVisibility(View.GONE);
            }
            commentRecycler.setVisibility(View.VISIBLE);
            commentAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The list is put in as a Serializable, so the runtime list must be serializable; position
     * becomes the "pos" extra that readIntent reads.
     */
    public static void start(FragmentActivity p, List<ImageInfo> data, int position) {
        Intent itt = new Intent(p, PhotoGroupBrowserActivity.class);
        itt.putExtra("data", (Serializable) data);
        itt.putExtra("pos", position);
        p.startActivity(itt);
    }

    /**
     * Holds the author, text and time views of one comment row, found once per row.
     */
    class CommentHolder extends RecyclerView.ViewHolder {
        private TextView creatorText, contentText, timeText;

        public CommentHolder(View itemView) {
            super(itemView);
            creatorText = (TextView) itemView.findViewById(R.id.commentCreator);
            contentText = (TextView) itemView.findViewById(R.id.commentText);
            timeText = (TextView) itemView.findViewById(R.id.commentTime);
        }
    }

    /**
     * Builds a fresh comment popup for the page on screen. It binds the list to that page's cached
     * comments and wires sending so the new comment goes to that page's server id. The background
     * is dimmed until dismissal.
     */
    private void showCommentDialog() {
        LinearLayout evaluatement = (LinearLayout) LayoutInflater.from(PhotoGroupBrowserActivity.this).
                inflate(R.layout.all_record_sort_detail_bottom_evaluate3, null);
        ImageView close = (ImageView) evaluatement.findViewById(R.id.close);
        noCommentText = (TextView) evaluatement.findViewById(R.id.no_comment);
        commentRecycler = (RecyclerView) evaluatement.findViewById(R.id.recyclerView);
        commentInput = (EditText) evaluatement.findViewById(R.id.et_comment);
        Button commentSend = (Button) evaluatement.findViewById(R.id.send);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentWindow.dismiss();
            }
        });

        // Captured when the popup opens, so the send callback updates the cache entry of the page
        // that was commented on.
        final int position = currentIndex;
        commentList = commentMap.get(position);
        setupCommentList(commentRecycler);

        // A missing entry, a null entry and an empty list all show the empty notice instead of the
        // list.
        if (commentList != null && commentList.getComments().size() > 0) {
            noCommentText.setVisibility(View.GONE);
            commentRecycler.setVisibility(View.VISIBLE);
        } else {
            noCommentText.setVisibility(View.VISIBLE);
            commentRecycler.setVisibility(View.GONE);
        }
        commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is split on single spaces. If there are at least two tokens and the
                // first starts with "@", the rest of that token is matched against comment
                // authors. The last matching author wins, and the content becomes the remaining
                // tokens joined by single spaces. "@Ann nice pic" sends "nice pic" as a reply to
                // Ann's last comment. If no author matches, the text is sent unchanged with no
                // reply target.
                String content = commentInput.getText().toString().trim();
                CommentList.CommentItem toItem = null;
                String[] cArray = content.split(" ");
                // The length check runs first, so a single token such as "@Ann" or an empty input
                // never reaches substring and is sent as plain text.
                if (cArray.length >= 2 && cArray[0].substring(0, 1).equals("@")) {
                    String[] nameArray = cArray[0].split("@");
                    if (nameArray.length >= 1 && commentList != null) {
                        String atName = nameArray[1];
                        // the last comment whose author matches the "@name" prefix is the reply target
                        for (CommentList.CommentItem itm : commentList.getComments()) {
                            if (atName.equals(itm.getAuthorName())) {
                                toItem = itm;
                                content = "";
                                for (int i = 1; i < cArray.length; i++) {
                                    if (i > 1) {
                                        content = content + " ";
                                    }
                                    content = content + cArray[i];
                                }
                            }
                        }
                    }
                }

                // Blank input shows a toast asking for text and sends nothing.
                if (content.equals("") || content.isEmpty()) {
                    ToastUtils.showToast(PhotoGroupBrowserActivity.this, "请先输入内容");
                } else {
                    showProgress(false);
                    CommentAddRequest cmt = new CommentAddRequest();
                    // Sends the text, the optional reply target and the photo's server id; the
                    // callback gets the created comment.
                    cmt.send("comment_media.php",
                            content, toItem,
                            images.get(position).getServerId(),
                            new CommentAddRequest.CommentSendCallback() {
                                @Override
                                public void onResult(boolean result, String errmsg,
                                              CommentList.CommentItem resultItem) {
                                    if (result) {
                                        if (resultItem != null) {
                                            // With no cached entry, a list holding just the new
                                            // comment with count 1 is cached. Otherwise the count
                                            // is raised by one and the comment is appended, so the
                                            // label shows, for example, 4 after 3.
                                            if (commentMap.get(position) == null) {
                                                CommentList clist = new CommentList();
                                                clist.setCount(1);
                                                ArrayList<CommentList.CommentItem> cmiList = new ArrayList<CommentList.CommentItem>();
                                                cmiList.add(resultItem);
                                                clist.setComments(cmiList);
                                                commentMap.put(position, clist);
                                            } else {
                                                commentMap.get(position).setCount(commentMap
                                                        .get(position).getCount() + 1);
                                                commentMap.get(position).getComments().add(resultItem);
                                            }
                                            refreshHandler.sendEmptyMessage(17);
                                        }
                                    } else {
                                        AppLogUtils.i(errmsg);
                                        ToastUtils.showToast(PhotoGroupBrowserActivity.this, errmsg);
                                    }
                                    // The progress shown before sending is hidden on both success
                                    // and failure.
                                    hideProgress();
                                }
                            });
                }
            }
        });
        // Dims the page while the popup is up; the dismiss listener below restores full opacity.
        rootView.setAlpha(0.5f);
        commentWindow = new PopupWindow(evaluatement, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        commentWindow.setAnimationStyle(R.style.popup_window_from_bottom);
        // PopupWindow relies on a background drawable for outside touches and back presses to
        // dismiss it.
        commentWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        commentWindow.setFocusable(true);
        commentWindow.setOutsideTouchable(true);
        commentWindow.update();
        // Shown at the bottom of the window that part1 belongs to, sliding in with the bottom
        // animation style.
        commentWindow.showAtLocation(part1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        commentWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                rootView.setAlpha(1f);
            }
        });
    }

    /**
     * Builds a fresh action menu for the page on screen and shows it as a bottom popup, dimming
     * the background until it is dismissed.
     */
    private void showMoreDialog() {
        LinearLayout morement = (LinearLayout) LayoutInflater.from(PhotoGroupBrowserActivity.this).
                inflate(R.layout.all_record_sort_detail_bottom_evaluate2, null);
        setupMoreMenu(morement);
        rootView.setAlpha(0.5f);
        moreWindow = new PopupWindow(morement, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        moreWindow.setAnimationStyle(R.style.popup_window_from_bottom_more);
        moreWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        moreWindow.setFocusable(true);
        moreWindow.setOutsideTouchable(true);
        moreWindow.update();
        moreWindow.showAtLocation(part1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        moreWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                rootView.setAlpha(1f);
            }
        });
    }

    /**
     * Fetches the praise details for one page when forced (after praising) or when that page has
     * no entry yet. Each request cycle then fills favorMap[position].
     */
    private void loadFavorDetails(final int position, boolean isAfterFavor) {
        if (isAfterFavor || !favorMap.containsKey(position)) {
            JSONObject jo = new JSONObject();
            // Guards the images.get below for an emptied list.
            if (images.size() == 0) return;
            try {
                jo.put("id", images.get(position).getServerId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpUtils.postJson("get_favor_media_details.php", jo, new OnHttpListener() {
                @Override
                public void onStart(String url, JSONObject request) {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onFail(int code, String message) {
                    ToastUtils.showToast(PhotoGroupBrowserActivity.this, message);
                }

                @Override
                public void onSuccess(String message, String data) {
                    JSONObject object;
                    try {
                        object = new JSONObject(data);
                    } catch (JSONException e) {
                        // Unparsable data also leaves no entry, so a later call retries.
                        return;
                    }
                    {
                        // A reply with "total" becomes a PraiseList of the total and the members'
                        // ids and names. The labels are redrawn only if the user is still on that
                        // page, since the reply can arrive after a swipe.
                        if (object.has("total")) {
                            int total = object.optInt("total");
                            JSONArray members = object.optJSONArray("members");
                            PraiseList flist = new PraiseList();
                            flist.setTotal(total);
                            ArrayList<PraiseList.FavorMember> fmList = new ArrayList<PraiseList.FavorMember>();
                            // A missing "members" array is treated as empty while the total is
                            // still kept.
                            for (int i1 = 0; members != null && i1 < members.length(); i1++) {
                                JSONObject mem = members.optJSONObject(i1);
                                long memId = mem.optLong("id");
                                String memName = mem.optString("name");
                                fmList.add(new PraiseList.FavorMember(memId, memName));
                            }
                            flist.setMembers(fmList);
                            favorMap.put(position, flist);
                            if (position == currentIndex) {
                                refreshCounts(position);
                            }
                        } else {
                            // A reply without "total" caches null, which praise() reports as a
                            // sync failure and refreshCounts shows as 0.
                            favorMap.put(position, null);
                        }
                    }

                }
            });
        }
    }

    /**
     * Attaches a vertical layout manager and the shared commentAdapter; it is called for each new
     * popup because each popup has its own RecyclerView.
     */
    private void setupCommentList(RecyclerView commentRecycler) {
        LinearLayoutManager lm = new LinearLayoutManager(PhotoGroupBrowserActivity.this, LinearLayoutManager.VERTICAL, false);
        commentRecycler.setLayoutManager(lm);
        commentRecycler.setAdapter(commentAdapter);
    }

    /**
     * Wires the action menu for the page index captured when it opened. Each action runs for that
     * index and then dismisses the menu.
     */
    private void setupMoreMenu(LinearLayout morement) {
        final int position = currentIndex;
        View closePart2 = morement.findViewById(R.id.closepart2);
        closePart2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreWindow.dismiss();
            }
        });
        final TextView fav = (TextView) morement.findViewById(R.id.collection);
        // The label reflects the current featured flag, offering to clear it when set and to set
        // it otherwise.
        fav.setText(images.get(position).is_isFavor() ? "取消精选" : "设为精选");
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavor(position);
                moreWindow.dismiss();
            }
        });
        morement.findViewById(R.id.edit_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCreateTime(position);
                moreWindow.dismiss();
            }
        });

        morement.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExport(position);
                moreWindow.dismiss();
            }
        });

        morement.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteImage(position);
                moreWindow.dismiss();
            }
        });

    }

    /**
     * Fetches the first page of comments (offset 0, update_t 0) for one page index, once per index
     * until the cache is cleared. There is no forced reload, so added or deleted comments are kept
     * in the cache by the popup callbacks.
     */
    private void loadComments(final int position) {
        if (!commentMap.containsKey(position)) {
            JSONObject jo = new JSONObject();
            if (images.size() == 0) return;
            try {
                jo.put("id", images.get(position).getServerId());
                jo.put("offset", 0);
                jo.put("update_t", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpUtils.postJson("query_media_comments.php", jo, new OnHttpListener() {
                @Override
                public void onStart(String url, JSONObject request) {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onFail(int code, String message) {
                    ToastUtils.showToast(PhotoGroupBrowserActivity.this, message);
                }

                @Override
                public void onSuccess(String message, String data) {
                    JSONObject object;
                    try {
                        object = new JSONObject(data);
                    } catch (JSONException e) {
                        return;
                    }
                    {
                        // "total" becomes the cached count even though entries of type 1 are
                        // skipped below, so the label can exceed the number of listed rows.
                        if (object.has("total")) {
                            int total = object.optInt("total");
                            JSONArray comments = object.optJSONArray("comments");
                            // With "total" but no "comments" array nothing is cached, so the next
                            // call fetches again.
                            if (comments != null) {
                                CommentList comLst = new CommentList();
                                comLst.setCount(total);
                                ArrayList<CommentList.CommentItem> comItmLst = new ArrayList<CommentList.CommentItem>();
                                for (int i1 = 0; i1 < comments.length(); i1++) {
                                    JSONObject com = comments.optJSONObject(i1);
                                    int ty = com.optInt("ty");
                                    // A comment of type 1 is skipped, and parsing continues with
                                    // the next entry.
                                    if (1 == ty) {
                                        continue;
                                    }
                                    // A non-zero "cid" picks the second record layout (cid, n,
                                    // mid, ct, c); otherwise the first is read (id, cn, cmid, t,
                                    // text). Both give times in seconds, so t = 60 becomes 60000
                                    // ms.
                                    long cmId = com.optLong("cid", 0);  //missing means 0
                                    long cTime; String name; long memId; String reply; String text;
                                    if (cmId == 0) {  //ty是0或者不存在(0)，所以不用检查ty
                                        cmId = com.optLong("id");
                                        name = com.optString("cn");
                                        memId = com.optLong("cmid");
                                        // Read with a null default so the adapter adds no "@"
                                        // prefix when the field is absent.
                                        reply = com.optString("reply_n", null);
                                        cTime = com.optLong("t")*1000;
                                        text = com.optString("text", null);
                                    } else {
                                        //ct is in seconds
                                        cTime = com.optLong("ct")*1000;
                                        name = com.optString("n");
                                        memId = com.optLong("mid");
                                        reply = com.optString("reply_n", null);
                                        // In this layout a missing text becomes an empty string.
                                        text = com.optString("c", "");
                                    }
                                    // Missing in either layout means 0.
                                    long replyId = com.optLong("reply_mid", 0);
                                    CommentList.CommentItem cmt = new CommentList.CommentItem();
                                    cmt.setAuthorId(memId);
                                    cmt.setAuthorName(name);
                                    cmt.setCommentId(cmId);
                                    cmt.setTime(cTime);
                                    cmt.setReplyName(reply);
                                    cmt.setReplyId(replyId);
                                    cmt.setContent(text);
                                    comItmLst.add(cmt);
                                }
                                comLst.setComments(comItmLst);
                                commentMap.put(position, comLst);
                                // Only the page on screen gets its labels redrawn; other pages
                                // show the cached values when selected.
                                if (position == currentIndex) {
                                    refreshCounts(position);
                                }
                            }
                        } else {
                            // A reply without "total" caches null, shown as a count of 0 and the
                            // empty notice.
                            commentMap.put(position, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shares the server's URL with the downloaded original as the thumbnail, but only when that
     * local file exists and its size equals the size recorded for the image. Otherwise a toast
     * asks the user to share again later, while the download that the pager starts is still
     * running.
     */
    private void shareImage(final String onlineUrl){
        int index = currentIndex;
        // The local copy is named by server id with no suffix inside the media save directory, the
        // same path exportImage copies from.
        final String localPath = PathManager.instance().mediaSaveDir(this) + images.get(index).getServerId();
        final File file = new File(localPath);
        try {
            if(file.exists() && FileUtils.getFileSizes(file) == images.get(index).getSize()){
                UMWeb web = new UMWeb(onlineUrl);
                web.setTitle("水滴宝宝");
                web.setDescription("(来自#水滴宝宝#" + onlineUrl + ")");
                web.setThumb(new UMImage(this, localPath));

                // 启动分享GUI
                ShareUtils.shareWeb(this, web);
            } else {
                ToastUtils.showToast(PhotoGroupBrowserActivity.this, "图片正在下载，请稍后重新分享！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
     * size first or the icon would not show.
     */
    private void setPraiseIcon(boolean hasPraised) {
        int resId = hasPraised ? R.mipmap.ic_praise_sel : R.mipmap.ic_praise;
        Drawable praiseDrawable = PhotoGroupBrowserActivity.this.getResources().getDrawable(resId);
        praiseDrawable.setBounds(0, 0, praiseDrawable.getMinimumWidth(), praiseDrawable.getMinimumHeight());
        praise.setCompoundDrawables(praiseDrawable, null, null, null);
    }

    /**
     * Redraws both labels from the caches for one page. A missing or null praise entry shows 0
     * with the plain icon, and the selected icon shows only when the logged-in user is among the
     * members. A missing or null comment entry shows 0.
     */
    private void refreshCounts(int p) {
        if (favorMap.containsKey(p)) {
            if (favorMap.get(p) != null) {
                PraiseList flist = favorMap.get(p);
                int favorQty = flist.getTotal();
                praise.setText("" + favorQty);
                if(favorQty > 0) {
                    boolean has = false;
                    for (PraiseList.FavorMember m : flist.getMembers()) {
                        if (m.getId() == UserInfoManager.getLoginedUserId(PhotoGroupBrowserActivity.this)) {
                            has = true;
                            break;
                        }
                    }
                    if (has) {
                        setPraiseIcon(true);
                    } else {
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
        if (commentMap.containsKey(p)) {
            if (commentMap.get(p) != null) {
                CommentList cl = commentMap.get(p);
                int commentQty = cl.getCount();
                cl.getComments();
                comment.setText("" + commentQty);
            } else {
                comment.setText("0");
            }
        } else {
            comment.setText("0");
        }
    }

    /**
     * After confirmation, the photo is removed on the server in one of two ways. If its group info
     * has more than one entry, it is removed from its group with GroupDeleteTask; otherwise it is
     * deleted as media for the family and its stored note row is removed. On success the photo
     * leaves images, the timeline is asked to refresh, and message 4 reloads the pager and the
     * caches.
     */
    private void confirmDeleteImage(final int position) {
        new AlertDialog.Builder(PhotoGroupBrowserActivity.this)
                .setTitle("确定要删除该图片吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgress(false);
                        // The item is taken at confirmation time and removed by reference, so the
                        // removal targets this object even if indices have moved.
                        final ImageInfo info = images.get(position);
                        if (info.getGroupInfo().size() > 1) {
                            final ArrayList<Long> deleteSids = new ArrayList<>();
                            deleteSids.add(info.getServerId());
                            new GroupDeleteTask().delete(info.getGroupServerId(), deleteSids,
                                    new GroupDeleteTask.GroupDeleteCallback() {
                                        @Override
                                        public void onResult(boolean successed, String errinfo) {
                                            if (successed) {
                                                images.remove(info);
                                                EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
                                                messageHandler.sendEmptyMessage(4);
                                            } else {
                                                ToastUtils.showToast(PhotoGroupBrowserActivity.this, errinfo);
                                            }
                                            hideProgress();
                                        }
                                    });
                        } else {
                            final ArrayList<ImageInfo> delItems = new ArrayList<>();
                            delItems.add(info);
                            new MediaDeleteTask().delete(FamilyInfoManager.getFamilyIdByChild(PhotoGroupBrowserActivity.this),
                                    Collections.singletonList(info.getServerId()), new MediaDeleteTask.DeleteCallback() {
                                @Override
                                public void onResult(boolean successed, String errinfo) {
                                    if (successed) {
                                        NoteBo stored = NoteDaoImp.queryDataById(info.getServerId());
                                        // The local row is deleted only if one is stored under the
                                        // same server id.
                                        if (stored != null) NoteDaoImp.deleteData(stored);
                                        images.remove(info);
                                        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
                                        messageHandler.sendEmptyMessage(4);
                                    } else {
                                        ToastUtils.showToast(PhotoGroupBrowserActivity.this, errinfo);
                                    }
                                    hideProgress();
                                }
                            });
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Remembers the photo's create time in calendar for the comparison in onDateSet, and opens the
     * picker on that date. Calendar months are zero-based, as the picker expects.
     */
    private void editCreateTime(int position) {
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(images.get(position).getCreateTime());
        new DatePickerDialog(PhotoGroupBrowserActivity.this, this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .show();
    }

    /**
     * Flips the local featured flag first and then sends the new value; onFavorToggled reads the
     * flag to choose its message.
     */
    private void toggleFavor(int position) {
        ImageInfo item = images.get(position);
        if (item.is_isFavor()) {
            item.set_isFavor(false);
        } else {
            item.set_isFavor(true);
        }
        FavorToggleRequest req = new FavorToggleRequest(FamilyInfoManager.getFamilyIdByChild(this), item.getServerId(), item.is_isFavor());
        req.setCallback(this);
        req.execute();
    }

    /**
     * Deletes the comment at this row of commentList for the photo on screen. On success the count
     * drops by one and the row is removed from that shared list, which refreshHandler then
     * redraws.
     */
    private void confirmDeleteComment(final int postion) {
        new AlertDialog.Builder(PhotoGroupBrowserActivity.this)
                .setTitle("确定要删除该评论吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgress(false);
                        CommentDeleter cmt = new CommentDeleter();
                        int pos = currentIndex;
                        cmt.delete("delete_comments.php",
                                commentList.getComments().get(postion),
                                images.get(pos).getServerId(),
                                new CommentDeleter.CommentDeleteCallback() {
                                    @Override
                                    public void onResult(boolean result, String errmsg) {
                                        if (result) {
                                            commentList.setCount(commentList
                                                    .getCount() - 1);
                                            // Removes by the item at that row, looked up after the
                                            // server has answered.
                                            commentList.getComments().remove(commentList
                                                    .getComments().get(postion));
                                            refreshHandler.sendEmptyMessage(17);
                                        } else {
                                            ToastUtils.showToast(PhotoGroupBrowserActivity.this, "删除失败 " + errmsg);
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
                })
                .show();
    }

    /**
     * Asks before exporting; the message names /shuidi/medias/ as the destination and suggests
     * re-downloading if the image looks wrong.
     */
    private void confirmExport(final int postion) {
        new AlertDialog.Builder(PhotoGroupBrowserActivity.this)
                .setTitle("导出")
                .setMessage("如果图片无法显示或显示不正常，请长按图片重新下载，之后再导出！位置：/shuidi/medias/")
                .setPositiveButton("导出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exportImage(postion);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Copies the downloaded original to shared storage as
     * <root>/shuidi/medias/<serverId>.<suffix>, with ".jpg" when the suffix is null or empty.
     * Server id 42 with suffix "png" gives <root>/shuidi/medias/42.png. Creating folders, clearing
     * an old file and checking the download all happen before the copy.
     */
    private void exportImage(int postion) {
        final ImageInfo info = images.get(postion);
        final String localPath = PathManager.instance().mediaSaveDir(this) + info.getServerId();
        File file = new File(localPath);
        // Falls back to the system root directory when external storage yields null.
        File outputPath = Environment.getExternalStorageDirectory();
        if (outputPath == null) {
            outputPath = Environment.getRootDirectory();
        }
        if (outputPath != null) {
            String fullpath;
            String outPath = outputPath.getPath();
            // Guarantees one slash between the root and the fixed subfolder.
            if (!outPath.endsWith("/")) {
                outPath = outPath + "/";
            }
            outPath = outPath + "shuidi/medias/";
            if (info.getFileSuffix() == null || info.getFileSuffix().equals("")) {
                fullpath = outPath + info.getServerId() + ".jpg";
            } else {
                fullpath = outPath + info.getServerId() + "." + info.getFileSuffix();
            }
            File outFiles = new File(fullpath);
            // The directory is created only when it is missing, and a failed creation stops the
            // export.
            if (!outFiles.getParentFile().exists() && !outFiles.getParentFile().mkdirs()) {
                ToastUtils.showToast(PhotoGroupBrowserActivity.this, "创建位置失败！");
            } else {
                // An old file at the target is deleted first; if that fails, a toast is shown and
                // the export still goes on.
                if (outFiles != null && outFiles.exists() && !outFiles.delete()) {
                    ToastUtils.showToast(PhotoGroupBrowserActivity.this, "初始化导出文件失败！");
                }

                String downloadingId = "" + info.getServerId();
                // Exporting is refused while the original is still downloading, checked by the
                // server id as a string.
                if (new DownloadManager(this).isDownloading(downloadingId)) {
                    ToastUtils.showToast(PhotoGroupBrowserActivity.this, "还在下载中，请稍后导入！");
                } else {
                    if (file.exists()) {
                        final String targetPath = fullpath;
                        // The copy runs on a worker thread, and its result returns through
                        // messageHandler codes 5 and 6 because toasts must be shown on the UI
                        // thread.
                        new Thread() {
                            @Override
                            public void run() {
                                if (FileUtils.copyFile(localPath, targetPath)) {
                                    messageHandler.sendEmptyMessage(5);
                                } else {
                                    messageHandler.sendEmptyMessage(6);
                                }
                            }
                        }.start();
                    } else {
                        // Without a local copy there is nothing to export, and a toast reports the
                        // failed download.
                        ToastUtils.showToast(PhotoGroupBrowserActivity.this, "下载失败。");
                    }
                }
            }
        } else {
            ToastUtils.showToast(PhotoGroupBrowserActivity.this, "获取存储失败！");
        }
    }

    /**
     * A page selection makes that page current, starts both loads (each skipped if cached) and
     * redraws the counts at once from whatever is cached. The loads redraw again when their data
     * arrives. A tap on a photo opens the full-screen viewer with request code 258, whose result
     * comes back through onActivityResult.
     */
    private void bindListeners() {
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                loadFavorDetails(position, false);
                loadComments(position);
                refreshCounts(position);
            }
        });
        pagerAdapter.setOnPhotoClickListener(new PhotoPagerAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(View view) {
                int position = viewpager.getCurrentItem();
                PictureGroupDetailFullScreenActivty.startForResult(PhotoGroupBrowserActivity.this,
                        images, position, 258);
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_media_group_detail;
    }

    @Override
    protected void initViews() {
        // readIntent may finish the activity; initDatas checks isFinishing before building views.
        readIntent();
    }

    @Override
    protected void initDatas() {
        // readIntent has closed the screen when there is nothing to show here
        if (!isFinishing()) {
            setupViews();
        }
    }

    /**
     * Attaches the adapter and opens the start page. The header date and age come from the first
     * image of the list, not from the start page. The age uses the create time in seconds and the
     * birth value of the image's child.
     */
    private void setupViews() {
        viewpager.setAdapter(pagerAdapter);
        viewpager.setCurrentItem(startPosition);
        currentIndex = startPosition;
        // A list handed in through start() has no album group for the group editor.
        if (timeLineItem == null) {
            overview.setVisibility(View.GONE);
        }
        if (images.size() > 0) {
            ImageInfo itm = images.get(0);
            String dateTextShow = TimeUtil.formatDate(itm.getCreateTime(), "yyyy.MM.dd");
            String ageShow = BabyTimeUtils.getTime(itm.getCreateTime() / 1000, FamilyInfoManager.getChildById(this, itm.getChildId()).getB());
            time.setText(dateTextShow);
            age.setText(ageShow);
        }
        bindListeners();
    }

    /**
     * Reads the list from "data", or else builds it from the TimeLineItem bundle. A video group is
     * forwarded to the video browser, and an empty result closes the screen. One page layout is
     * then inflated per image, the adapter is created, and both loads start for the start page.
     */
    private void readIntent() {
        Intent intent = getIntent();
        startPosition = intent.getIntExtra("pos", 0);
        // The extra is cast unchecked; it is null when the screen was opened through the bundle
        // route.
        images = (List<ImageInfo>) intent.getSerializableExtra("data");
        // The /album/media_detail_activity route hands the album's media group over as a
        // TimeLineItem in its "object" bundle (a picture item for photos and videos alike); a group
        // of videos goes on to the video browser.
        Bundle bundle = intent.getBundleExtra(CommonConstants.OBJECT);
        if (images == null && bundle != null) {
            timeLineItem = (TimeLineItem) bundle.getSerializable(CommonConstants.OBJECT);
            // The first item's type decides; the copied intent keeps every extra, so the video
            // browser gets the same bundle.
            if (timeLineItem.getImageInfos().get(0).getSdtype() == NoteType.TYPE_VIDEO.toInt()) {
                startActivity(new Intent(intent).setClass(this, VideoGroupBrowserActivity.class));
                finish();
                return;
            }
            images = toImageInfos(timeLineItem.getImageInfos());
        }
        if (images == null || images.size() == 0) {
            finish();
            return;
        }
        itemLayouts.clear();
        for (int i = 0; i < images.size(); i++) {
            RelativeLayout itm = (RelativeLayout) LayoutInflater.from(
                    this).inflate(R.layout.media_group_detail_item, null);
            itemLayouts.add(itm);
        }
        // Each time the pager builds a page it asks DownloadManager for that photo's original,
        // which shareImage and exportImage later need on disk.
        pagerAdapter = new PhotoPagerAdapter(images, itemLayouts, Glide.with(this)) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // the original of each page shown is downloaded for sharing and export
                new DownloadManager(PhotoGroupBrowserActivity.this).downloadMedia(images.get(position).getServerId());
                return super.instantiateItem(container, position);
            }
        };
        loadFavorDetails(startPosition, false);
        loadComments(startPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the full-screen viewer counts; the index goes through
        // messageHandler as code 2, defaulting to 0.
        if (requestCode == 258 && resultCode == RESULT_OK) {
            int result = data.getIntExtra("result", 0);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("result", result);
            message.setData(bundle);
            message.what = 2;
            messageHandler.sendMessage(message);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views marked @BindView stay null until this bind runs.
        ButterKnife.bind(this);
    }

    /**
     * Uses the current time of day with the picked year, month and day. Nothing happens when the
     * day equals the stored one. Otherwise the date-change task gets the family id, the photo's
     * server id, the new time in milliseconds and the current child id, and its result arrives in
     * onDateChanged.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        int position = currentIndex;
        Calendar cd = Calendar.getInstance();
        cd.set(year, month, day);
        boolean isSame = TimeUtil.isSameDay(calendar.getTimeInMillis(), cd.getTimeInMillis());
        if (!isSame) {
            showProgress(false);
            new DateChangeTask(this).execute(FamilyInfoManager.getFamilyIdByChild(this), images.get(position).getServerId(),
                    cd.getTimeInMillis(), BaseApplication.getInstances().getCurrentChildId());
        }
    }

    /**
     * The comment icon and the comment prompt both open the same popup.
     */
    @OnClick({R.id.back, R.id.more, R.id.praise, R.id.comment, R.id.toComment, R.id.share, R.id.overview})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                showMoreDialog();
                break;
            case R.id.overview:
                openModifyGroup();
                break;
            case R.id.praise:
                praise();
                break;
            case R.id.share:
                shareMediaUrl();
                break;
            case R.id.comment:
            case R.id.toComment:
                showCommentDialog();
                break;
        }
    }

    /**
     * Asks the server for a share URL (type 0) for the photo on screen. The progress is hidden on
     * both outcomes, and an empty or missing URL ends the share silently.
     */
    private void shareMediaUrl() {
        if (images.size() == 0) return;
        showProgress(false);
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", images.get(currentIndex).getServerId());
            jo.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.postJson("get_media_share_url.php", jo, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                ToastUtils.showToast(PhotoGroupBrowserActivity.this, message);
            }

            @Override
            public void onSuccess(String message, String data) {
                hideProgress();
                JSONObject object;
                try {
                    object = new JSONObject(data);
                } catch (JSONException e) {
                    return;
                }
                if (!object.optString("url").equals("")){
                    shareImage(object.optString("url"));
                }
            }
        });
    }

    /**
     * Praise is one-way. It needs a cached entry for the page (a toast asks to retry while
     * syncing), a non-null entry (a toast reports a sync failure) and the user not yet among the
     * members. On success the details are reloaded with the cache bypassed so the count and icon
     * update.
     */
    private void praise() {
        final int position = currentIndex;
        if (!favorMap.containsKey(position)) {
            ToastUtils.showToast(PhotoGroupBrowserActivity.this, "正在同步数据，稍后再试");
            return;
        }
        PraiseList flist = favorMap.get(position);
        if (flist == null) {
            ToastUtils.showToast(PhotoGroupBrowserActivity.this, "同步数据失败");
            return;
        }

        boolean has = false;
        for (PraiseList.FavorMember m : flist.getMembers()) {
            if (m.getId() == UserInfoManager.getLoginedUserId(PhotoGroupBrowserActivity.this)) {
                has = true;
                break;
            }
        }

        if (has) {
            ToastUtils.showToast(PhotoGroupBrowserActivity.this, "你已经赞过了~");
            return;
        }

        showProgress(false);
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", images.get(position).getServerId());
            // cover_id carries the same server id, sent only when it is positive.
            final long groupId = images.get(position).getServerId();
            if (groupId > 0) {
                jo.put("cover_id", groupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.postJson("favor_media.php", jo, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                ToastUtils.showToast(PhotoGroupBrowserActivity.this, "点赞失败 " + message);
            }

            @Override
            public void onSuccess(String message, String data) {
                hideProgress();
                loadFavorDetails(position, true);
            }
        });
    }

    private void openModifyGroup() {
        // Opens the group editor on the album's media group and closes this browser.
        ARouterConfig.Router("/album/modify_mediagroup_activity", timeLineItem);
        finish();
    }

    public void onBackPressedHook() {
    }

    /**
     * The result belongs to the photo on screen at callback time. On success that photo leaves
     * this list, the timeline is asked to refresh, and message 4 reloads the pager. On failure the
     * server's message is shown.
     */
    @Override
    public void onDateChanged(boolean successed, String errmsg) {
        int pos = currentIndex;
        ImageInfo info = images.get(pos);
        if (successed) {
            calendar = null;
            images.remove(info);
            EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
            messageHandler.sendEmptyMessage(4);
        } else {
            ToastUtils.showToast(PhotoGroupBrowserActivity.this, errmsg);
        }
        hideProgress();
    }

    /**
     * The message depends on the flag toggleFavor already flipped and on the photo on screen when
     * the reply arrives.
     */
    @Override
    public void onFavorToggled(boolean successed) {
        int position = currentIndex;
        ImageInfo item = images.get(position);
        if (successed) {
            if (item.is_isFavor()) {
                ToastUtils.showToast(PhotoGroupBrowserActivity.this, "设置精选成功");
            } else {
                ToastUtils.showToast(PhotoGroupBrowserActivity.this, "取消精选成功");
            }
        } else {
            if (item.is_isFavor()) {
                ToastUtils.showToast(PhotoGroupBrowserActivity.this, "设置精选失败");
            } else {
                ToastUtils.showToast(PhotoGroupBrowserActivity.this, "取消精选失败");
            }
        }
    }

    public boolean isSwipeEnabled() {
        return true;
    }

    /**
     * The groups a stored note belongs to, as the album keeps them ("[{cid, gno}]" or one object).
     */
    static List<GroupBo> groupsOf(NoteBo bo) {
        List<GroupBo> groups = new ArrayList<GroupBo>();
        try {
            // The group text is parsed as an array first; if that throws, it is parsed as a single
            // object. "[{cid, gno}]" gives one entry per element, and a lone "{...}" becomes a
            // list of one.
            groups.addAll(JSON.parseArray(bo.getGroup(), GroupBo.class));
        } catch (Exception e) {
            groups.add(JSON.parseObject(bo.getGroup(), GroupBo.class));
        }
        // Removes every null entry, so callers only see parsed groups.
        groups.removeAll(Collections.singleton(null));
        return groups;
    }

    /**
     * The album's photos of one group as this browser shows them (times in milliseconds).
     */
    private static List<ImageInfo> toImageInfos(List<NoteBo> notes) {
        List<ImageInfo> images = new ArrayList<>();
        for (NoteBo bo : notes) {
            ImageInfo image = new ImageInfo(bo.getId());
            // Stored create times are seconds, and the browser works in milliseconds, so 60
            // becomes 60000.
            image.setCreateTime(bo.getCreate_time() * 1000L);
            // Only the value 1 marks a photo as featured.
            image.set_isFavor(bo.getFavor() == 1);
            image.setSize(bo.getSize());
            // Every photo is tagged with the app's current child, not a child read from the note.
            image.setChildId(BaseApplication.getInstances().getCurrentChildId());
            image.setGroupServerId(bo.getGno());
            ArrayList<ImageInfo.GroupInfo> groupInfos = new ArrayList<>();
            // One GroupInfo per parsed group; confirmDeleteImage checks whether there is more than
            // one to choose between group removal and full deletion.
            for (GroupBo groupBo : groupsOf(bo)) {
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
