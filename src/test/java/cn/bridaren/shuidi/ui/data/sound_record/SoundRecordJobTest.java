/*
 * Robolectric tests that record, publish, edit and play family sound records, checking each step
 * in the `store` from `DataJobsBase` or through `FamilySoundRecordManager`. Records come in two
 * ways: `publishRecordedSound` drives `ActivityAudioRecord` with touch events and writes the
 * recording file itself, while `publishSoundWithoutPicture` writes a small AMR file and opens the
 * editor on its path. Uploaded sounds are found in the voice table, with their bytes in
 * `store.files`, keyed by `audio_id`. Every test here except `publishRecordedSound` and
 * `anEditorOpenedWithoutASoundClosesCleanly` clears the voice table at its end, because
 * `publishRecordedSound` expects exactly one row.
 */
package cn.bridaren.shuidi.ui.data.sound_record;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.sound_record.FamilySoundRecordManager;
import cn.bridaren.shuidi.background.data.sound_record.ISoundRecord;
import cn.bridaren.shuidi.background.data.sound_record.SoundRecordOfMine;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.ui.data.DataJobsBase;

@RunWith(RobolectricTestRunner.class)
public class SoundRecordJobTest extends DataJobsBase {

    @Test
    public void publishRecordedSound() throws Exception {
        ChildInfo child = signInWithChild();

        // Hold the record button for over a second; the microphone's output is a short AMR file
        // the test writes where the recorder was told to put it.
        ActivityAudioRecord rec = Robolectric.buildActivity(ActivityAudioRecord.class).setup().get();
        RecordButton button = (RecordButton) rec.findViewById(R.id.recordButton);
        // Touches go to the `descTextView` inside the record button.
        View hold = button.findViewById(R.id.descTextView);
        // The file is written after the press, at the path the button reports, and before the
        // release.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        byte[] sound = new byte[2048];
        // Six header bytes from the ASCII text `#!AMR\n`, then `(byte)(i * 7)` for the rest; byte
        // 6 is 42 and byte 7 is 49. This gives 2048 known bytes to compare after upload.
        System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, sound, 0, 6);
        for (int i = 6; i < sound.length; ++i) sound[i] = (byte) (i * 7);
        try (FileOutputStream out = new FileOutputStream(button.getRecordSoundPath())) {
            out.write(sound);
        }
        // A real 1100 ms wait, matching the 1100 event time of the release, so the hold lasts just
        // over a second.
        Thread.sleep(1100);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs the main-looper tasks posted by the release before finishing the recording.
        ShadowLooper.idleMainLooper();
        rec.findViewById(R.id.finishBn).performClick();

        // The editor it opens publishes the sound with its description.
        ActivitySoundRecordEdit edit = Robolectric.buildActivity(ActivitySoundRecordEdit.class,
                Shadows.shadowOf(rec).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.descEditText)).setText("宝宝在唱歌");
        // Publishing finishes the editor at once, while the row appears later, so the store is
        // polled.
        edit.findViewById(R.id.bnNavbarRight).performClick();
        assertTrue(edit.isFinishing());

        // The stand-in holds the record with its text and the uploaded sound.
        waitFor(() -> store.table("voice").size() == 1);
        // With exactly one row, `firstEntry` is that row.
        Map<String, Object> row = store.table("voice").firstEntry().getValue();
        assertEquals("宝宝在唱歌", row.get("text"));
        long audioId = ((Number) row.get("audio_id")).longValue();
        // The stored bytes under `audio_id` must equal all 2048 bytes written, header included.
        assertArrayEquals(sound, store.files.get(audioId));

        // Its detail page plays it to its end.
        ISoundRecord record = ShuiDi.controller().getSoundRecordManager()
                .familySoundRecordManager(child.familyId()).getOneChildSoundRecords(child.childId()).get(0);
        // Registers a 3000 ms duration for the record's local path, so play ends within the four
        // seconds idled below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.soundPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivitySoundRecordDesc.open(edit, record);
        ActivitySoundRecordDesc desc = Robolectric.buildActivity(ActivitySoundRecordDesc.class,
                Shadows.shadowOf(edit).getNextStartedActivity()).setup().get();
        View bnPlay = desc.findViewById(R.id.sRView).findViewById(R.id.bnPlay);
        // The button shows the pause icon while playing and returns to the play icon once the
        // sound has ended.
        bnPlay.performClick();
        assertEquals(R.drawable.bn_voice_pause_icon, Shadows.shadowOf(bnPlay.getBackground()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(R.drawable.bn_voice_play_icon, Shadows.shadowOf(bnPlay.getBackground()).getCreatedFromResId());
    }

    @Test
    public void editTextOfPublishedSoundWithoutPicture() throws Exception {
        ChildInfo child = signInWithChild();
        // A bare Activity only used as caller, so the editor's Intent can be read from its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FamilySoundRecordManager records = publishSoundWithoutPicture(host, child);

        // The edited text of a sound that has no picture reaches the stand-in.
        ActivitySoundRecordEdit.openForResult(host, (SoundRecordOfMine) records.getOneChildSoundRecords(child.childId()).get(0), 1);
        // Opened for result with request code 1 on the record just published.
        ActivitySoundRecordEdit edit = Robolectric.buildActivity(ActivitySoundRecordEdit.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.descEditText)).setText("宝宝在笑");
        edit.findViewById(R.id.bnNavbarRight).performClick();
        // Any voice row holding the new text passes the wait.
        waitFor(() -> store.table("voice").values().stream().anyMatch(v -> "宝宝在笑".equals(v.get("text"))));
        // The other case of this class counts the stand-in's records.
        store.table("voice").clear();
    }

    @Test
    public void aSentSoundIsNotHeldOpen() throws Exception {
        ChildInfo child = signInWithChild();
        // The sound is published without a picture and has finished uploading before its path is
        // checked.
        FamilySoundRecordManager records = publishSoundWithoutPicture(Robolectric.buildActivity(Activity.class).setup().get(), child);

        // The sent file, kept under the sound's id, is no longer open.
        String sent = new File(records.getOneChildSoundRecords(child.childId()).get(0).soundPath()).getCanonicalPath();
        // Each entry in `/proc/self/fd` links to a file this process holds open; canonical paths
        // resolve the links so they compare with the sent file's canonical path.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(sent, fd.getCanonicalPath());
        }
        store.table("voice").clear();
    }

    /**
     * Writes a 16-byte file (the 6-byte AMR header plus ten digits) into the cache dir. It opens
     * the editor on that path with request code 2 and publishes it with text. It returns the
     * family's record manager only once the child's first record reports `UploadStatus.kYes`.
     */
    private FamilySoundRecordManager publishSoundWithoutPicture(Activity host, ChildInfo child) throws Exception {
        String path = ShuiDi.instance().getCacheDir() + "/voice.amr";
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n0123456789".getBytes("US-ASCII"));
        }
        ActivitySoundRecordEdit.open(host, path, 2);
        ActivitySoundRecordEdit edit = Robolectric.buildActivity(ActivitySoundRecordEdit.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.descEditText)).setText("宝宝在唱歌");
        edit.findViewById(R.id.bnNavbarRight).performClick();
        FamilySoundRecordManager records = ShuiDi.controller().getSoundRecordManager().familySoundRecordManager(child.familyId());
        waitFor(() -> ((SoundRecordOfMine) records.getOneChildSoundRecords(child.childId()).get(0)).uploadStatus() == SoundRecordOfMine.UploadStatus.kYes);
        return records;
    }

    @Test
    public void anEditorOpenedWithoutASoundClosesCleanly() throws Exception {
        signInWithChild();
        // Created and destroyed with no Intent extras, so the editor never had a sound; it must
        // have finished itself.
        ActivitySoundRecordEdit edit = Robolectric.buildActivity(ActivitySoundRecordEdit.class).create().destroy().get();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aFamilyRefreshPullsEveryPage() {
        ChildInfo child = signInWithChild();
        synchronized (store) {
            // 101 rows for this child, each with its own `mt` from `store.nextId`; the refresh
            // must bring back every one of them.
            for (int i = 0; i < 101; i++) {
                store.insert("voice", Json.obj("fid", child.familyId(), "mid", child.childId(), "cids", Arrays.asList(child.childId()),
                        "text", "歌", "audio_id", 1, "audio_du", 3, "ct", Store.now(), "mt", store.nextId()));
            }
        }
        FamilySoundRecordManager records = ShuiDi.controller().getSoundRecordManager().familySoundRecordManager(child.familyId());
        final boolean[] done = new boolean[1];
        // Only a true `res` ends the wait; a failed refresh leaves the flag false.
        records.refresh((res, tips) -> done[0] = res);
        waitFor(() -> done[0]);
        assertEquals(101, records.getOneChildSoundRecords(child.childId()).size());
        store.table("voice").clear();
    }
}
