package cn.bridaren.shuidi.ui.views;

import android.media.MediaPlayer;

import java.io.File;

/**
 * Plays one voice recording at a time; the listener is told when playback ends or is stopped.
 */
public class VoicePlayer {
    public interface Listener {
        void resetPlayback();
    }

    /**
     * Static, so there is a single player for the whole app. Starting another recording stops the
     * current one.
     */
    private static MediaPlayer player;
    private static Listener listener;

    /**
     * Stops any recording that is playing, then plays the file.
     */
    public static void play(File file, Listener l) {
        // The previous listener gets resetPlayback before the new one is stored.
        stop();
        listener = l;
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the player is released and the listener is told, the same as on
                // stop.
                stop();
            }
        });
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    public static boolean isPlaying() {
        // True from play until stop, completion or a failed start.
        return player != null;
    }

    public static void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (listener != null) {
            // The listener is cleared before the call, so resetPlayback may start another playback
            // without its new listener being wiped.
            Listener l = listener;
            listener = null;
            l.resetPlayback();
        }
    }
}
