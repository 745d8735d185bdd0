/*
 * Holding screen that runs VersionUpdateManager's update while looping a progress bar and showing
 * status text from the manager. A weakly referenced handler re-posts itself every tick to move the
 * bar. When the manager reports completion, it routes to the main screen if logged in, or to login
 * otherwise. Back presses are ignored.
 */
package cn.bridaren.shuidi.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.versionUpdate.VersionUpdateManager;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;

import java.lang.ref.WeakReference;

public class ActivityUpdateVersion extends ActivityClearDrawables implements VersionUpdateManager.UpdateVersionListener {
    /**
     * With +2 per tick and a wrap past 100, one sweep takes 51 ticks, about 2.04 s at 40 ms.
     */
    private static int kUpdateProgressTime = 40; //ms
    private static final int kMsgUpdate = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_version);

        handler = new MyHandler(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        textStatus = (TextView) findViewById(R.id.labelStatus);
        progress = 0;
        // This activity is passed as the listener, so status text and completion arrive through
        // the overrides below.
        VersionUpdateManager.update(this);
        handler.sendEmptyMessageDelayed(kMsgUpdate, kUpdateProgressTime);
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the activity alive; once it is
     * collected, the loop stops re-posting.
     */
    static class MyHandler extends Handler {
        WeakReference<ActivityUpdateVersion> mActivity;

        MyHandler(ActivityUpdateVersion activity) {
            mActivity = new WeakReference<ActivityUpdateVersion>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ActivityUpdateVersion theActivity = mActivity.get();
            if (theActivity != null){
                theActivity.updateProgress();
                sendEmptyMessageDelayed(kMsgUpdate, kUpdateProgressTime);
            }
        }
    }

    /**
     * Empty so the user cannot leave while the update runs.
     */
    @Override
    public void onBackPressed() {

    }

    public void updateProgress(){

        // Starting from 0: after 50 ticks the value is 100, and on tick 51 it reaches 102, which
        // is past 100, so it resets to 0.
        progress += 2;
        if(progress>100){
            progress = 0;
        }
        progressBar.setProgress(progress);
    }

    @Override
    public void onVersionUpdateFinished() {
        Toast.makeText(this, "升级数据成功", Toast.LENGTH_SHORT).show();
        if (ShuiDi.controller().getAccount().isLogined()) {
            ActivityRoot.toMain(this);
        } else {
            ActivityRoot.toLogin(this);
        }
    }

    @Override
    public void updateProgressUpdate(String str) {
        textStatus.setText(str);
    }

    private Handler handler;
    private ProgressBar progressBar;
    private TextView textStatus;
    private int progress;
}
