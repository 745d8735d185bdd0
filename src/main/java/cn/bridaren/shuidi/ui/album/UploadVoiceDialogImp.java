/*
 * Shows a dialog for recording a voice clip by press-and-hold, playing it back, and uploading it.
 * show() builds the dialog and creates a recorder bound to one new .amr file; touch events on the
 * record button start and stop that recorder. Its callbacks then swap the record button for a play
 * button backed by a MediaPlayer. The file, player and dialog are shared fields that cancel,
 * reset, finish and the dismiss listener all act on. Finish checks the file and the network, wraps
 * the clip in a MediaResource, and hands it to UploadMediaMgr, asking first when not on Wi-Fi.
 */
package cn.bridaren.shuidi.ui.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.other.MediaResource;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.file.UploadMediaMgr;
import cn.bridaren.shuidi.utils.AppNetworkUtils;
import cn.bridaren.shuidi.utils.AudioRecoderUtils;
import cn.bridaren.shuidi.utils.DialogUtils;
import cn.bridaren.shuidi.utils.FileUtils;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.AudioRecoderDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadVoiceDialogImp implements InterfaceManager.UploadAllFinishedListener, View.OnTouchListener,
        AudioRecoderUtils.OnAudioStatusUpdateListener, MediaPlayer.OnCompletionListener {
    private BaseActivity activity;
    private AlertDialog alertDialog_voice;
    private View bg;
    private TextView startRecord;
    private AudioRecoderUtils recoderUtils;
    private AudioRecoderDialog recoderDialog;
    private MediaPlayer mPlayer;
    private ImageView play;
    /**
     * The single recording target; it is created in show() and deleted on cancel or reset, but the
     * field keeps pointing at the same path.
     */
    private File voiceFile;
    private long downT;
    /**
     * Time of the last ACTION_DOWN, used to show elapsed recording time in onUpdate.
     */
    private int requestCode;
    private final List<String> localIDs;


    /**
     * The local IDs are read once here, so the upload attaches the IDs as they were when this
     * object was built.
     */
    public UploadVoiceDialogImp(BaseActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        localIDs = NoteDaoImp.queryAllLocalID();
    }

    public void show() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_add_voice, null);
        TextView titleView = view.findViewById(R.id.btn_title);
        bg = view.findViewById(R.id.backgroud);
        Button cancel = view.findViewById(R.id.cancel);
        Button finish = view.findViewById(R.id.finish);
        Button reset = view.findViewById(R.id.reset);
        startRecord = view.findViewById(R.id.btn_title);
        play = view.findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is possible only after onStop has created mPlayer for a non-empty file;
                // the icon shows what the next tap will do.
                if (voiceFile != null && voiceFile.exists()) {
                    if (mPlayer != null) {
                        if (!mPlayer.isPlaying()) {
                            play.setImageResource(R.mipmap.ic_pause_white);
                            mPlayer.start();
                        } else {
                            play.setImageResource(R.drawable.ic_play_white);
                            mPlayer.pause();
                        }
                    }
                }
            }
        });
        //取消按钮的监听
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recording is thrown away before closing, so a cancelled dialog leaves no
                // file behind.
                playStopAndDelFile();
                alertDialog_voice.dismiss();
            }
        });
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitUpload();
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset deletes the clip and brings back the record button, so the user can record
                // again with the same recorder and path.
                playStopAndDelFile();
            }
        });
        // Play stays hidden until onStop confirms a non-empty recording.
        play.setVisibility(View.GONE);
        startRecord.setOnTouchListener(this);
        recoderDialog = new AudioRecoderDialog(activity);
        recoderDialog.setShowAlpha(0.98f);
        // If show() is called again on the same object, the previous file is removed before a new
        // name is chosen.
        if (voiceFile != null && voiceFile.exists()) {
            voiceFile.delete();
        }
        // The file name is the current time in milliseconds, which keeps each dialog's file
        // distinct within the record directory.
        voiceFile = new File(PathManager.instance().soundRecordDir(activity) + System.currentTimeMillis() + ".amr");
        // The recorder is given this path only here, so every later recording in this dialog
        // writes to the same file.
        recoderUtils = new AudioRecoderUtils(voiceFile.getAbsolutePath());
        recoderUtils.setOnAudioStatusUpdateListener(this);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setView(view);
        dialog.setTitle(R.string.press_to_record);
        // With cancelling off, the dialog closes only through cancel, a started upload, or the
        // upload callback, and each close runs the dismiss listener that frees the player.
        dialog.setCancelable(false);
        alertDialog_voice = dialog.create();
        alertDialog_voice.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
            }
        });
        alertDialog_voice.getWindow().setGravity(Gravity.CENTER);
        alertDialog_voice.show();
    }

    private void commitUpload() {
        // A missing or zero-length file means nothing was recorded, so only a toast is shown.
        if (voiceFile == null || !voiceFile.exists() || voiceFile.length() == 0) {
            ToastUtils.showToast(activity, R.string.no_voice);
        } else {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            handleUpload();
        }
    }

    private void handleUpload() {
        //如果网络不通直接return掉
        if (!AppNetworkUtils.isNetworkConnected(activity)) {
            ToastUtils.showToast(activity, R.string.no_network);
            return;
        }
        final MediaResource voice = new MediaResource();
        long size = voiceFile.getUsableSpace();
        voice.setLocal_fileName(voiceFile.getName());
        voice.setLocal_filePath(voiceFile.getAbsolutePath());
        voice.setTime(voiceFile.lastModified());
        voice.setLocal_fileSize(FileUtils.getFileSizes(voiceFile));
        voice.setLocalID(localIDs);
        voice.setDate(TimeUtil.formatDate(voiceFile.lastModified(), "yyyy.MM.dd"));

        voice.setType(2);

        final List<MediaResource> mediaResources = new ArrayList<>();
        mediaResources.add(voice);
        // The upload manager takes groups of resources; here it gets one group holding the single
        // clip.
        final List<List<MediaResource>> uploadLists = new ArrayList<>();
        uploadLists.add(mediaResources);
        // On Wi-Fi the upload starts at once; otherwise a confirm dialog starts it only on the
        // positive button, and the other two callbacks leave the voice dialog open.
        if (AppNetworkUtils.isWifiByType(activity)) {
            UploadMediaMgr uploadMediaMgr = new UploadMediaMgr(activity, true);
            uploadMediaMgr.uploadTask(false, uploadLists, this);
            // The dialog closes as soon as the task is started; the result arrives later through
            // OnUploadAlllFinished.
            if (alertDialog_voice != null) {
                alertDialog_voice.dismiss();
            }
        } else {
            //未开wifi提示dialog
            DialogUtils.showDialog(activity, R.string.no_wifi, 0, null, new DialogUtils.OnDialogClickLister() {
                @Override
                public void positiveButton() {
                    UploadMediaMgr uploadMediaMgr = new UploadMediaMgr(activity, true);
                    uploadMediaMgr.uploadTask(false, uploadLists, UploadVoiceDialogImp.this);
                    if (alertDialog_voice != null) {
                        alertDialog_voice.dismiss();
                    }
                }

                @Override
                public void negativeButton() {

                }

                @Override
                public void dismiss() {

                }
            });
        }
    }

    @Override
    public void OnUploadAlllFinished(boolean success) {
        if (success) {
            alertDialog_voice.dismiss();
        } else {
            ToastUtils.showToast(activity, R.string.upload_failed);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Holding the button records: down starts the recorder and the level popup, up stops both.
        // The stop then leads to onStop.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recoderUtils.startRecord();
                downT = System.currentTimeMillis();
                recoderDialog.showAtLocation(v, Gravity.CENTER, 0, 0);
                bg.setBackgroundResource(R.drawable.horizontal_progressbar_audio_shape_pressed);
                break;
            case MotionEvent.ACTION_UP:
                recoderUtils.stopRecord();
                recoderDialog.dismiss();
                bg.setBackgroundResource(R.drawable.horizontal_progressbar_audio_shape_unpressed);
                break;
            default:
                // Other actions, such as moves, are not consumed and do not affect recording.
                return false;
        }
        return true;
    }

    @Override
    public void onUpdate(double db, long time) {
        if (recoderDialog != null) {
            int level = (int) db;
            recoderDialog.setLevel((int) db);
            recoderDialog.setTime(System.currentTimeMillis() - downT);
        }
    }

    @Override
    public void onStop(String filePath) {
        // Only a non-empty recording switches the dialog into playback mode.
        if (voiceFile != null && voiceFile.exists() && voiceFile.length() > 0) {
            startRecord.setVisibility(View.GONE);
            // Any earlier player is released before a new one is created for the fresh recording.
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = MediaPlayer.create(activity, Uri.fromFile(voiceFile));
            mPlayer.setOnCompletionListener(this);
            play.setImageResource(R.drawable.ic_play_white);
            play.setVisibility(View.VISIBLE);
        }
    }

    private void playStopAndDelFile() {
        // Only a playing player is stopped and released here; a paused or finished one is kept
        // until the next onStop or the dismiss listener.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (voiceFile != null && voiceFile.exists()) {
            voiceFile.delete();
            // The UI is switched back only when it is in playback mode, so a reset before any
            // recording changes nothing visible.
            if (play.getVisibility() == View.VISIBLE) {
                startRecord.setVisibility(View.VISIBLE);
                play.setVisibility(View.GONE);
                play.setImageResource(R.drawable.ic_play_white);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        play.setImageResource(R.drawable.ic_play_white);
        play.setVisibility(View.VISIBLE);
    }
}
