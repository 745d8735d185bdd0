/*
 * Walks from the main screen's bottom bar to the import bucket list and then to the album screen.
 * It checks that the album's thumbnail loader thread ends when the album is closed. The phone's
 * media store is given one image path in the cache directory. The loader threads are found by
 * name, and comparing the sets taken before and after setup picks out the one the album started.
 */
package cn.bridaren.shuidi.ui.data.media.ingress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Set;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.ActivityMain;
import cn.bridaren.shuidi.ui.PhoneMediaStore;
import cn.bridaren.shuidi.ui.data.DataJobsBase;
import cn.bridaren.shuidi.ui.relationship.SocialTestSupport;

/** The phone album the main screen's import opens, with the album's photos to tick. */
@RunWith(RobolectricTestRunner.class)
public class ActivityImportMediasTest extends DataJobsBase {

    @Test
    public void closingTheAlbumStopsItsThumbnailThread() throws Exception {
        signInWithChild();
        PhoneMediaStore.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg").getPath());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.bottombar).performClick();
        ActivityImportSelectBucket buckets = Robolectric.buildActivity(ActivityImportSelectBucket.class,
                SocialTestSupport.nextStarted(main, ActivityImportSelectBucket.class)).setup().get();
        // The bucket list starts the album screen itself, so its intent is taken here and launched
        // by hand.
        Intent picker = shadowOf(buckets).getNextStartedActivity();

        Set<Thread> before = thumbnailThreads();
        ActivityController<ActivityImportMedias> medias = Robolectric.buildActivity(ActivityImportMedias.class, picker).setup();
        Set<Thread> started = thumbnailThreads();
        started.removeAll(before);
        // Exactly one new thread, so started.iterator().next() below is that thread.
        assertEquals(1, started.size());
        medias.pause().stop().destroy();
        waitFor(() -> !started.iterator().next().isAlive());
    }
}
