/*
 * Tests the voice-input screen for one theme-album page end to end under Robolectric. A plain host
 * activity opens the screen with a stub file pointing at a small JPEG written to the cache
 * directory. The intent it starts is replayed into a real instance of the screen. The test then
 * holds and releases the voice button, submits, and reads the file path and duration back out of
 * the result intent through the screen's own static getters. The shared test server is started
 * once per class, and a session rule wraps each test.
 */
package cn.bridaren.shuidi.ui.data.more.themeAlbum.edit;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.cydevex.netlib.DownloadTask;

@RunWith(RobolectricTestRunner.class)
public class ThemeAlbumVoiceInputTest {
    @BeforeClass
    public static void startServer() throws IOException {
        // Runs once before any test in the class, so every test shares one running server.
        TestServer.start();
    }

    /**
     * JUnit applies this rule around each test method, so each test gets its own session on the
     * shared server.
     */
    @Rule
    public final TestServer.Session session = new TestServer.Session();


    /** The page's photo, already on disk. */
    private static IFile photoOnDisk(final String path) {
        // The stub's path() returns the given path, download() returns false, and the listener and
        // cancel methods ignore their calls.
        return new IFile() {
            public String path() { return path; }
            public boolean download() { return false; }
            public void setDownloadProgressListener(DownloadTask.ProgressListener listener) { }
            public void registerDownloadListener(IFile.FileDownloadListener listener) { }
            public void unregisterDownloadListener(IFile.FileDownloadListener listener) { }
            public void cancelDownload() { }
        };
    }

    @Test
    public void recordVoiceForAPage() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 40x30 JPEG at quality 80, so the path handed to the screen names an
            // existing image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityThemeAlbumVoiceInput.open(editor, photoOnDisk(photo.getAbsolutePath()), 7);
        // open() starts the screen for a result, so the intent it sent is taken from the host's
        // shadow and used to build the screen.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        ActivityThemeAlbumVoiceInput input = Robolectric.buildActivity(ActivityThemeAlbumVoiceInput.class,
                started.intent).setup().get();

        // Hold the voice button for over a second, then release it on the button.
        View bn = input.findViewById(R.id.bnVoiceInput);
        bn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A real wall-clock wait of 1.1 s between press and release; the duration asserted below
        // is 1.
        Thread.sleep(1100);
        bn.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 5, 5, 0));
        // After a long enough hold, the submit button is expected to be visible.
        assertEquals(View.VISIBLE, input.findViewById(R.id.bnSubmit).getVisibility());

        input.findViewById(R.id.bnSubmit).performClick();
        assertTrue(input.isFinishing());
        Intent result = Shadows.shadowOf(input).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(input).getResultCode());
        // The result intent carries the recorded file's path, which must exist on disk, and a
        // duration of 1 for the 1.1 s hold.
        assertTrue(new File(ActivityThemeAlbumVoiceInput.getVoiceFilePath(result)).exists());
        assertEquals(1, ActivityThemeAlbumVoiceInput.getVoiceDuration(result));
    }
}
