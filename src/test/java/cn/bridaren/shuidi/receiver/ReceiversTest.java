package cn.bridaren.shuidi.receiver;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.DataJobsBase;

/**
 * The manifest's receivers run on the broadcasts their code listens for: a reconnect sends the
 * photos that waited for the network; an invitation SMS's sent notice shows its toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends DataJobsBase {

    @Test
    public void aReconnectUploadsThePhotosThatWaited() {
        ChildInfo child = signInWithChild();
        addPhotos(child, 1);
        List<IMedia> medias = ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId());
        // serverID 0: the photo has not been uploaded yet.
        assertEquals(0, medias.get(0).serverID());

        // The connection is up before the broadcast, as after a real reconnect.
        onWifi();
        ShuiDi.instance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The upload has finished once the photo carries a server id.
        waitFor(() -> medias.get(0).serverID() != 0);
    }

    @Test
    public void anSmsSentNoticeShowsItsToast() {
        // what the platform broadcasts for ActivitySendSMS's sent PendingIntent
        Intent sent = new Intent("SMS_SENT_SUCCESS").putExtra("bcNumber", "13900000001").putExtra("kcIdentify", "kCommon");
        // Sent ordered with RESULT_OK as the initial result code, which is what a successful send
        // reports to the receiver.
        ShuiDi.instance().sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
        waitFor(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
