package cn.bridaren.shuidi.ui.comment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.bridaren.shuidi.ui.views.VoicePlayer;

/**
 * Message 27 steps the play image of the voice comment that is playing, every 500 ms while it
 * plays.
 */
class CommentEventHandler extends Handler {
    CommentEventHandler() {
        // Runs on the main looper, so the view updates in handleMessage happen on the UI thread.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        ActivityMediaComment screen = ActivityMediaComment.instance;
        // The loop stops itself by not rescheduling once the screen is gone, no row is playing, or
        // playback has stopped.
        if (msg.what != 27 || screen == null || screen.currentPlayingItem == null || !VoicePlayer.isPlaying())
            return;
        // Cycles 0, 1, 2, then back to 0 (2 + 1 = 3, 3 % 3 = 0). Index 3, the image at rest, is
        // never reached here.
        screen.playImgIndex = (screen.playImgIndex + 1) % 3;
        screen.currentPlayingItem.setViewVoicePlayImgIndex(screen.playImgIndex);
        sendEmptyMessageDelayed(27, 500);
    }
}
