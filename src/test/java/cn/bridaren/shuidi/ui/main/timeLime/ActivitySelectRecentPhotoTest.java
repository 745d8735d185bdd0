/*
 * Opens the recent-photo import screen from a bare host activity, using an importer for a
 * signed-in child and an empty list. It takes the set of thumbnail threads before and after setup
 * and asserts that exactly one new thread appeared; after the screen is destroyed, it waits for
 * that thread to end.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Set;

import cn.bridaren.shuidi.background.data.media.other.MediaImporter;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;

/** The screen that offers the phone's recent photos of the child for import. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectRecentPhotoTest extends DataJobsBase {

    @Test
    public void closingTheScreenStopsItsThumbnailThread() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySelectRecentPhoto.open(host, new MediaImporter(signInWithChild()), new ArrayList<>());
        // The snapshot is taken before the screen is built, so threads that already exist are not
        // counted as the screen's own.
        Set<Thread> before = thumbnailThreads();
        ActivityController<ActivitySelectRecentPhoto> recent = Robolectric.buildActivity(ActivitySelectRecentPhoto.class,
                SocialTestSupport.nextStarted(host, ActivitySelectRecentPhoto.class)).setup();
        Set<Thread> started = thumbnailThreads();
        // What remains are only the threads that started during the screen's setup; exactly one is
        // expected.
        started.removeAll(before);
        assertEquals(1, started.size());
        recent.pause().stop().destroy();
        // Passes once the screen's single thumbnail thread has stopped after destroy.
        waitFor(() -> !started.iterator().next().isAlive());
    }
}
