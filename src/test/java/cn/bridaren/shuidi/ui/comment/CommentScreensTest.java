/*
 * Each voice or text test first gets a photo with a server id from uploadedPhoto, then drives
 * ActivityMediaComment or ActivityAllComment and checks the outcome in the server's store. The
 * store is shared with the server's threads, so every read or write of it here holds its lock. The
 * last test only round-trips a Comment through its JSON form.
 */
package cn.bridaren.shuidi.ui.comment;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.common.comment.Comment;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

/**
 * Comments on a photo: one written on the media comment screen reaches the server and the list, a
 * recorded one is sent with its voice and fetched to play; a family member's comment shows in all
 * comments and opens the photo's comments.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentScreensTest extends DataJobsBase {

    /**
     * Signs in, adds one photo, starts the upload and returns once the photo has a nonzero server
     * id, the id the comment screens are opened with.
     */
    private IMedia uploadedPhoto() {
        ChildInfo child = signInWithChild();
        addPhotos(child, 1);
        IMedia photo = ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId()).get(0);
        ShuiDi.instance().getUploadManager().startUpload();
        waitFor(() -> photo.serverID() != 0);
        return photo;
    }

    @Test
    public void commentWrittenOnAPhotoIsPosted() throws Exception {
        IMedia photo = uploadedPhoto();

        Intent i = new Intent().putExtra("media_server_id", photo.serverID());
        ActivityMediaComment screen = Robolectric.buildActivity(ActivityMediaComment.class, i).setup().get();
        ((EditText) screen.findViewById(R.id.media_comment_input)).setText("真可爱");
        screen.findViewById(R.id.media_comment_send_bn).performClick();
        // The progress HUD going away marks the end of the post.
        waitFor(() -> !SDProgressHUD.isShowing(screen));

        boolean onServer = false;
        synchronized (store) {
            for (Map<String, Object> c : store.table("comment").values())
                onServer |= "真可爱".equals(c.get("c")) && Long.valueOf(photo.serverID()).equals(c.get("target"));
        }
        assertTrue(onServer);
        ListView list = (ListView) screen.findViewById(R.id.media_comment_list);
        // Header and footer views are subtracted so that only comment rows are counted: exactly
        // one.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The input is emptied after a successful send.
        assertEquals("", ((EditText) screen.findViewById(R.id.media_comment_input)).getText().toString());
    }

    @Test
    public void familyCommentShowsInAllComments() throws Exception {
        IMedia photo = uploadedPhoto();
        synchronized (store) {
            Store.User me = null;
            // The signed-in user is found by the account's number; the message below is added to
            // that user.
            for (Store.User u : store.users.values())
                if (u.mid == ShuiDi.controller().getAccount().getShuidiNum()) me = u;
            // A type 3 message whose owner_id and thumbnail are both the photo's server id, which
            // is what the all comments list shows and opens.
            me.messages.add(Json.obj("type", 3, "t", Store.now(), "owner_id", photo.serverID(),
                    "thumbnail", photo.serverID(), "content", "妈妈评论了：真可爱"));
        }

        ActivityAllComment screen = Robolectric.buildActivity(ActivityAllComment.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.all_comment_list);
        // The list fills after the messages are fetched, so the test waits for its one row.
        waitFor(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = SocialTestSupport.nextStarted(screen, ActivityMediaComment.class);
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(photo.serverID(), opened.getLongExtra("media_server_id", -1));
    }

    @Test
    public void voiceCommentIsPostedAndFetchedToPlay() throws Exception {
        IMedia photo = uploadedPhoto();

        Intent i = new Intent().putExtra("media_server_id", photo.serverID());
        ActivityMediaComment screen = Robolectric.buildActivity(ActivityMediaComment.class, i).setup().get();
        // Switches the input to voice, which makes the voice button the control that records.
        screen.findViewById(R.id.media_comment_input_method).performClick();
        View voiceButton = screen.findViewById(R.id.btn_media_comment_voice_input);
        long t = SystemClock.uptimeMillis();
        // Pressing the voice button starts a recording.
        voiceButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // what the microphone records, over the two seconds of wall-clock time a recording must last
        Files.write(new File(Environment.getExternalStorageDirectory(), "123.amr").toPath(), new byte[]{35, 33, 65, 77, 82});
        // The sleep is real time, 100 ms past two seconds, before the button is released.
        Thread.sleep(2100);
        voiceButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> !SDProgressHUD.isShowing(screen));

        boolean onServer = false;
        synchronized (store) {
            for (Map<String, Object> c : store.table("comment").values())
                onServer |= c.containsKey("voice") && Long.valueOf(photo.serverID()).equals(c.get("target"));
        }
        assertTrue(onServer);
        // The voice comment is the photo's only comment, so it sits at index 0.
        Comment voice = (Comment) photo.comments().get(0);
        assertNotNull(voice.voice());

        ListView list = (ListView) screen.findViewById(R.id.media_comment_list);
        // Rows come after the header views, so the header count is the position of the first
        // comment.
        CommentItemView row = (CommentItemView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        ActivityMediaComment.playVoiceComment(row);
        // The voice file is fetched in the background; a non-null path marks it downloaded.
        waitFor(() -> voice.voice().path() != null);
    }

    @Test
    public void aCachedCommentKeepsItsTime() throws Exception {
        // A comment built from server JSON is written out with toJson and read back; its
        // _commentTime must come through unchanged.
        Comment posted = Comment.createComment(new JSONObject().put("cid", 1).put("ct", 1600000000L).put("c", "真可爱"));
        assertEquals(posted._commentTime, Comment.createComment(posted.toJson())._commentTime);
    }
}
