/*
 * Wraps a MediaPlayer for one voice clip at a time and reports start and end through a listener.
 * startPlaying plays a local path from a seek offset. tryStartPlaying first asks its FileBase for
 * a local path and, if there is none, registers a download listener and downloads before playing;
 * it needs the three-argument constructor, since otherwise voiceFile is null. Each stop increments
 * playRequestId, so a download that ends after a stop does not start playback.
 */
package cn.bridaren.shuidi.ui.data.sound_record;

import android.media.MediaPlayer;
import android.widget.Toast;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.FileBase;
import cn.bridaren.shuidi.background.base.file.IFile;

import java.io.IOException;

public class SoundRecordMediaPlayer {
    public static interface SoundRecordMediaPlayerStartPlayListener {
        public void startPlay();

        public void endPlay();
    }

    private SoundRecordMediaPlayerStartPlayListener listener;
    private MediaPlayer mPlayer = null;
    private FileBase voiceFile = null;
    /**
     * Set while a download runs, so repeat calls to tryStartPlaying do not start a second one.
     */
    private boolean isDownloading = false;
    private boolean isPause = false;
    private boolean isPlaying = false;
    /**
     * Generation counter compared with the value captured when a download was requested.
     */
    private int playRequestId = 0;

    public SoundRecordMediaPlayer() {
    }

    public SoundRecordMediaPlayer(long ownerServerId, String saveDirectery, String tableName) {
        voiceFile = new FileBase(IFile.FileType.kFileVoice, ownerServerId, saveDirectery, tableName);
    }

    public void setListener(SoundRecordMediaPlayerStartPlayListener l) {
        listener = l;
    }

    /**
     * Reuses one player. Nothing happens if the path is null or the player is already playing;
     * reset clears the old source first. Completion calls stopPlaying, which releases the player
     * and notifies endPlay.
     */
    public void startPlaying(final String soundFilePath, int seekto) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        try {
            if (soundFilePath != null && !mPlayer.isPlaying()) {
                mPlayer.reset();
                mPlayer.setDataSource(soundFilePath);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        stopPlaying();
                    }
                });
                mPlayer.prepare();
                mPlayer.start();
                // The seek is applied after start, so a nonzero offset begins a moment from the
                // clip start.
                mPlayer.seekTo(seekto);

                isPlaying = true;
                if (listener != null) {
                    listener.startPlay();
                }
            }
        } catch (IOException e) { // 如果发现音频损坏的话，就不进行播放
        }
    }

    public void tryStartPlaying(final int seekto) {
        if (!isDownloading) {
            String path = voiceFile.path();
            if (path == null) {
                // Captured now; a stop before the download ends increments playRequestId, so the
                // mismatch skips playback.
                final int requestId = playRequestId;
                voiceFile.registerDownloadListener(new IFile.FileDownloadListener() {
                    public void onFileDownloadFinish(IFile.FileType type, boolean succ) {
                        if (succ) {
                            if (requestId == playRequestId) {
                                startPlaying(voiceFile.path(), seekto);
                            }
                        } else {
                            Toast.makeText(ShuiDi.instance().getBaseContext(), "音频下载失败", Toast.LENGTH_LONG).show();
                        }
                        // Cleared on success and on failure, so a later call can try again.
                        isDownloading = false;
                    }
                });
                voiceFile.download();
                isDownloading = true;
            } else {
                startPlaying(path, seekto);
            }

        }
    }

    /**
     * Increments the request id, resets both flags, releases the player and notifies endPlay; the
     * next startPlaying creates a new player.
     */
    public void stopPlaying() {
        playRequestId++;
        isPlaying = false;
        isPause = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (listener != null) {
            listener.endPlay();
        }
    }

    /**
     * Same as stopPlaying but without the endPlay callback.
     */
    public void stopPlayingWithoutListener() {
        playRequestId++;
        isPlaying = false;
        isPause = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * isPlaying becomes false while paused; continuePlay restores both flags.
     */
    public void pause() {
        if (mPlayer != null) {
            isPause = true;
            isPlaying = false;
            mPlayer.pause();
        }
    }

    public void continuePlay() {
        if (mPlayer != null) {
            isPause = false;
            isPlaying = true;
            mPlayer.start();
        }
    }

    public int getDuration() {
        // Returns 0 when no player exists, before the first play and after any stop.
        return mPlayer == null ? 0 : mPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    public boolean isPause() {
        return isPause;
    }
}
