/*
 * Opens a photo's description screen from a plain host activity, using the Intent that
 * ActivityMediaDesc.open starts, the same way in both tests. One test picks the QZone entry of the
 * share sheet and checks the share editor's text. The other recreates the description screen and
 * expects it to finish.
 */
package cn.bridaren.shuidi.ui.data.media;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.ActivityShareEdit;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.main.ActivityMainTab;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;

/**
 * A parent shares a photo from its description screen to QZone: the server gives the photo a
 * share link, and the share editor opens with the text about the child.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDescShareJobTest extends DataJobsBase {

    @Test
    public void sharingAPhotoToQZone() {
        // Wi-Fi is set before sign-in so the photo gets uploaded and receives the server id that
        // sharing waits for.
        onWifi();
        ChildInfo child = signInWithChild();
        addPhotos(child, 1);
        Robolectric.buildActivity(ActivityMainTab.class).setup();
        IMedia photo = ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId()).get(0);
        // Sharing is only driven once the photo has a server id.
        waitFor(() -> photo.serverID() != 0);
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
        // The group passed along is the child's media group that holds this photo.
        ActivityMediaDesc.open(browser, photo, ShuiDi.controller().getMediaAll().groupForChildMedia(child.childId(), photo));
        ActivityMediaDesc desc = Robolectric.buildActivity(ActivityMediaDesc.class,
                SocialTestSupport.nextStarted(browser, ActivityMediaDesc.class)).setup().get();

        // "QQ空间" in the share sheet.
        desc.onEditSheetItemSelected(25);
        ActivityShareEdit edit = Robolectric.buildActivity(ActivityShareEdit.class,
                SocialTestSupport.nextStarted(desc, ActivityShareEdit.class)).setup().get();
        // The share text must mention the child by name.
        assertTrue(((EditText) edit.findViewById(R.id.editShareText)).getText().toString().contains(child.name()));
    }

    @Test
    public void aRecreatedPhotoScreenClosesInsteadOfCrashing() {
        ChildInfo child = signInWithChild();
        addPhotos(child, 1);
        IMedia photo = ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId()).get(0);
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityMediaDesc.open(browser, photo, ShuiDi.controller().getMediaAll().groupForChildMedia(child.childId(), photo));
        // The controller is kept instead of the activity so the screen can be recreated below.
        ActivityController<ActivityMediaDesc> desc = Robolectric.buildActivity(ActivityMediaDesc.class,
                SocialTestSupport.nextStarted(browser, ActivityMediaDesc.class)).setup();

        // A turn of the screen builds the page again.
        desc.recreate();
        // After recreation the screen is expected to be finishing.
        assertTrue(desc.get().isFinishing());
    }
}
