/*
 * Shows the user's feedback conversation as a chat list and sends new messages. Static helpers
 * also keep a count of unread developer replies in the common preferences: queryFeedbackMsg syncs
 * the default conversation and adds any newly received developer replies to the stored count,
 * getNewMsgCount reads the count, and clearNewMsgCount sets it to zero. In the activity, onCreate
 * must get the conversation before the views are built, because the adapter reads its reply list
 * on every call. Each send or sync ends in the SyncListener callbacks, which refresh the list and
 * scroll to the last reply.
 */
package cn.bridaren.shuidi.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

public class ActivityFeedback extends ActivityClearDrawables
        implements View.OnClickListener, Conversation.SyncListener {
    /**
     * Preference key for the running total of developer replies not yet seen; queryFeedbackMsg,
     * getNewMsgCount and clearNewMsgCount all share it.
     */
    private static final String kKeyFeedbackNewDevReplyCount = "dev_new_reply";

    /**
     * Uses its own agent, so it works without this activity being open; l is called from
     * onReceiveDevReply whether or not new replies arrived, and never from onSendUserReply.
     */
    public static void queryFeedbackMsg(final OnQueryFeedbacMsgFinishListener l, Context context) {
        FeedbackAgent agent = new FeedbackAgent(context);
        agent.getDefaultConversation().sync(new Conversation.SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> list) {
                // do nothing
            }

            @Override
            public void onReceiveDevReply(List<DevReply> list) {
                SharedPreferences sp = ShuiDi.controller().getCommonPreference();
                // A null or empty list leaves the count as it is. Example: the stored count is 2
                // and three replies arrive, so 5 is written.
                if (list != null && !list.isEmpty()) {
                    int count = sp.getInt(kKeyFeedbackNewDevReplyCount, 0);
                    count += list.size();
                    SharedPreferences.Editor e = sp.edit();
                    e.putInt(kKeyFeedbackNewDevReplyCount, count);
                    // commit writes synchronously, so a getNewMsgCount call made from the listener
                    // already sees the new total.
                    e.commit();
                }

                // Runs after the preference update, so the listener can read the updated count.
                l.onQueryFeedbackMsgFinish();
            }
        });
    }

    public interface OnQueryFeedbacMsgFinishListener {
        void onQueryFeedbackMsgFinish();
    }

    public static int getNewMsgCount() {
        return ShuiDi.controller().getCommonPreference().getInt(kKeyFeedbackNewDevReplyCount, 0);
    }

    public static void clearNewMsgCount() {
        SharedPreferences sp = ShuiDi.controller().getCommonPreference();
        SharedPreferences.Editor e = sp.edit();
        e.putInt(kKeyFeedbackNewDevReplyCount, 0);
        e.commit();
    }

    /**
     * Horizontal bubble padding in pixels; the big side pushes a bubble away from the opposite
     * edge.
     */
    private static final int kReplayPaddingBig = 30;
    private static final int kReplayPaddingSmall = 10;


    private FeedbackAgent agent;
    private Conversation defaultConversation;

    private NavigationBar navbar;
    private ListView listView;
    private FeedbackListAdapter adapter;
    private EditText messageEdit;
    private TextView textFeedbackNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        // The conversation must be set before initViews, because the adapter reads
        // defaultConversation.getReplyList().
        agent = new FeedbackAgent(this);
        defaultConversation = agent.getDefaultConversation();

        getViews();
        setListener();
        initViews();
        // The first sync pulls in any waiting developer replies; the result arrives in
        // onReceiveDevReply.
        sync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void getViews() {
        navbar = (NavigationBar) findViewById(R.id.navBar);
        listView = (ListView) findViewById(R.id.listFeedback);
        messageEdit = (EditText) findViewById(R.id.editFeedback);
        textFeedbackNotify = (TextView) findViewById(R.id.textFeedNotify);
    }

    private void initViews() {
        adapter = new FeedbackListAdapter();
        listView.setAdapter(adapter);
        textFeedbackNotify.setText(ShuiDi.controller().getIOnlineConfig().feedbackTips());
    }


    private void setListener() {
        navbar.getLeftBn().setOnClickListener(this);
        findViewById(R.id.bnSend).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.bnSend:
                trySendFeedback();
                break;
            default:
                break;
        }
    }

    private void trySendFeedback() {
        String contentText = messageEdit.getEditableText().toString().trim();
        // Input that is only whitespace trims to empty and is ignored. Otherwise the box is
        // cleared, the reply is added locally and then synced, so onSendUserReply refreshes the
        // list.
        if (contentText.length() != 0) {
            messageEdit.getEditableText().clear();

            defaultConversation.addUserReply(contentText);
            sync();

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
            }
        }
    }

    private void sync() {
        // This activity is the listener, so both callbacks below run after each sync.
        defaultConversation.sync(this);
    }

    @Override
    public void onReceiveDevReply(List<DevReply> list) {
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(adapter.getCount() - 1);
    }

    @Override
    public void onSendUserReply(List<Reply> list) {
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(adapter.getCount() - 1);
    }

    /**
     * Holds no data of its own: each call reads the conversation's current reply list, so
     * notifyDataSetChanged is enough to show new replies.
     */
    private class  FeedbackListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            List<Reply> replyList = defaultConversation.getReplyList();
            // A null reply list counts as empty.
            return replyList == null ? 0 : replyList.size();
        }

        @Override
        public Object getItem(int i) {
            return defaultConversation.getReplyList().get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ReplayView replayView;
            // Reuses the recycled row when the list passes one; every row this adapter makes is a
            // ReplayView, so the cast holds.
            if (view == null) {
                replayView = new ReplayView(ActivityFeedback.this);
            }
            else {
                replayView = (ReplayView) view;
            }

            replayView.updateReply(defaultConversation.getReplyList().get(i));
            return replayView;
        }
    }

    /**
     * One chat bubble row; updateReply restyles a recycled row for either sender.
     */
    private class ReplayView extends FrameLayout {
        private TextView textReply;

        public ReplayView(Context context) {
            super(context);

            textReply = new TextView(context);
            textReply.setTextColor(Color.BLACK);
            textReply.setGravity(0x13);

            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(textReply, params);
        }

        public void updateReply(Reply reply) {
            // Developer replies sit on the left with the small padding on the left, and the user's
            // own replies mirror this on the right. Both branches set padding, background and
            // gravity, so a recycled row never keeps the other side's styling.
            if (reply instanceof DevReply) {
                setPadding(kReplayPaddingSmall, 0, kReplayPaddingBig, 0);
                textReply.setBackgroundResource(R.drawable.bg_feedback_message_dev);

                ((LayoutParams) textReply.getLayoutParams()).gravity = Gravity.LEFT;
            }
            else {
                setPadding(kReplayPaddingBig, 0, kReplayPaddingSmall, 0);
                textReply.setBackgroundResource(R.drawable.bg_feedback_message_mine);

                ((LayoutParams) textReply.getLayoutParams()).gravity = Gravity.RIGHT;
            }
            textReply.setText(reply.getContent());
        }
    }
}
