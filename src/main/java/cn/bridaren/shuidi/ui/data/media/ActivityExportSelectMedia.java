/*
 * Lets the user pick media from a family's media groups and copies each chosen item into the
 * DCIM/ShuiDi folder on external storage. open stores the selection limit, the groups and the
 * group to scroll to in static fields, then starts the activity. onCreate takes the target group,
 * adds a bottom save bar and scrolls the list to that group. A tap on the bar calls the base
 * class's confirmSelection. returnSelection, when given a non-empty list, runs an ExportTask,
 * which copies the files on a background thread, reports progress and messages through
 * publishProgress, and closes the screen when done.
 */
package cn.bridaren.shuidi.ui.data.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.util.file.FileEx;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.ui.tools.ActivitySelectMediaFromFamily;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityExportSelectMedia extends ActivitySelectMediaFromFamily{
	private static final int kReqNextStep = 28;
	/**
	 * Hands the group to scroll to from open to onCreate; onCreate clears it right after reading
	 * so a later launch does not reuse it.
	 */
	private static MediaGroup sDestMediaGroup = null;

	/**
	 * The static fields are set before startActivity, so the activity created by this intent can
	 * read them in onCreate; currentMedia must not be null because getIndexByTime calls time() on
	 * it.
	 */
	public static void open(Context ctx, int destSelectCount, List<MediaGroup> medias, MediaGroup currentMedia){
		ActivityExportSelectMedia.preselectLimit = destSelectCount;
		ActivityExportSelectMedia.mediaGroups = medias;
        sDestMediaGroup = currentMedia;

		Intent nt = new Intent(ctx, ActivityExportSelectMedia.class);
        ctx.startActivity(nt);
	}

    private MediaGroup mediaGroup;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without its groups the base has told the user and finished.
        if (isFinishing()) return;

        mediaGroup = sDestMediaGroup;
        sDestMediaGroup = null;
        addBottomTextView();
        navBar.setLeftBn(R.drawable.bar_icon_back_selector, "取消");
        navBar.setRightBn(0, "");

        // Scrolls the list to the header row of the group whose time matches the target group.
        listView.setSelection(getSelection(getIndexByTime()));
    }

    /**
     * Returns the position of the first group whose time() equals the target's, or 0 so the list
     * starts at the top when none matches; mediaGroup must already be set.
     */
    private int getIndexByTime(){
        long desMediaGroupTime = this.mediaGroup.time();
        for (MediaGroup group : groups){
            if (group.time() == desMediaGroupTime){
                return groups.indexOf(group);
            }
        }
        return 0;
    }

    // Each group takes one header row plus one row per four media
    private int getSelection(int index){
        int selection = 0;
        for (int i = 0; i< index; i++){
            // Rounds up to whole rows: groups of 5 and 4 media give 2+1 and 1+1 rows, so index 2
            // selects row 5; an empty group still counts its header row.
            int rows = (groups.get(i).mediaCount() + 3 )/4;
            selection += (rows + 1);
        }
        return selection;
    }

    private void addBottomTextView(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height is 50 dp converted to pixels and truncated, for example 137 px at density 2.75;
        // the bar spans the full width and sits at the bottom.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getintFromfloat(50 * dm.density));
        layoutParams.gravity = Gravity.BOTTOM;

        FrameLayout layout = new FrameLayout(this);
        // Taps anywhere on the bar, padding included, confirm the selection through the base
        // class.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityExportSelectMedia.this.confirmSelection();
            }
        });
        layout.setBackgroundColor(Color.parseColor("#f0f0f0"));

        TextView tv = new TextView(this);
        tv.setBackgroundResource(R.drawable.bn_green_selector);
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setGravity(Gravity.CENTER);
        tv.setMaxLines(1);
        tv.setText("保存到手机");
        tv.setTextSize(16);
        layout.setPadding(10, 10, 10, 10);
        layout.addView(tv);

        // addContentView places the bar over the existing content instead of replacing it.
        this.addContentView(layout, layoutParams);
    }

    private int getintFromfloat(float num){
        // intValue drops the fraction instead of rounding.
        Float f = new Float(num);
        return f.intValue();
    }


    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only kReqNextStep is handled here: a result other than RESULT_OK leaves this screen
        // open, and every other request code goes to the base class.
        if (kReqNextStep == requestCode){
            if (resultCode == RESULT_OK){
                finish();
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
	}

	@Override
	protected void returnSelection(ArrayList<IMedia> imedia) {
		// An empty selection starts no task; the running task is kept in a field and cleared in
		// onPostExecute.
		if (!imedia.isEmpty()) {
            task = new ExportTask(imedia);
            task.execute();
		}
	}

    private ExportTask task;

    public class ExportTask extends AsyncTask{

        private ArrayList<IMedia> medias;

        public ExportTask(ArrayList<IMedia> medias) {
            this.medias = medias;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Publishes the zero-based index before each export, and every media is tried even
            // when an earlier one was skipped.
            int index = 0;
            for(IMedia media : medias){
                publishProgress(new String(index+""));
                doExport(media);
                index++;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SDProgressHUD.showProgressHUB(ActivityExportSelectMedia.this);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            SDProgressHUD.dismiss(ActivityExportSelectMedia.this);
            // This message is longer than two characters, so onProgressUpdate shows it as a toast
            // once the HUD is gone.
            publishProgress(new String("导出成功，存储在DCIM/ShuiDi目录"));
            task = null;
            finish();
        }

        // Short values are progress counts, longer ones are messages to show
        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            String value = (String)(values[0]);
            // For three items the HUD text ends in 0/3, then 1/3, then 2/3.
            if (value.length() > 2){
                Toast.makeText(ActivityExportSelectMedia.this, value, Toast.LENGTH_SHORT).show();
            }else{
                SDProgressHUD.updateMessage(ActivityExportSelectMedia.this, "下载中：" + value + "/" + medias.size());
            }
        }

        private void doExport(IMedia currentMedia) {
            // A photo or video with no local path is not exported in this run: the user is told to
            // wait, its download is started and the loop moves on.
            if (currentMedia.type() == IMedia.kPhoto && currentMedia.image().path() == null){
                publishProgress(new String("请等待图片下载完成后导出"));
                currentMedia.image().download();
                return ;
            }else if (IMedia.kVideo == currentMedia.type() && currentMedia.video().path() == null){
                publishProgress(new String("请等待视频下载完成后导出"));
                currentMedia.video().download();
                return ;
            }

            StringBuilder fileName = new StringBuilder();
            // Names files from the taken time plus the media ID, so exporting the same item again
            // replaces its earlier copy once the old file is deleted below.
            fileName.append(DateFormat.format("yyyyMMdd_kkmmss_", currentMedia.takenTimeMillis()).toString());
            fileName.append(currentMedia.mediaID());
            if (currentMedia.type() == IMedia.kPhoto){
                fileName.append(".jpeg");
            }else {
                fileName.append(".mp4");
            }

            // The target folder is DCIM/ShuiDi under the external storage root; it is created with
            // its parents when missing, and a failure skips this item with a toast.
            String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ShuiDi";
            File destPath = new File(externalPath);
            if (!destPath.exists()){
                if (!destPath.mkdirs()){
                    publishProgress(new String("创建目录失败"));
                    return;
                }
            }

            File destFile = new File(destPath, fileName.toString());
            try {
                // An existing file of the same name is removed and an empty one created before the
                // copy writes into it.
                if (destFile.exists()){
                    destFile.delete();
                }
                destFile.createNewFile();
            } catch (IOException e) {
                publishProgress(new String("导出失败，写入SD卡发生错误"));
                e.printStackTrace();
                return;
            }

            String src = null;
            if (currentMedia.type() == IMedia.kPhoto){
                src = currentMedia.image().path();
            }else{
                src = currentMedia.video().path();
            }
            // Copies from the local cached file; a false return skips the EXIF and media scan
            // steps for this item.
            if (!FileEx.CopyFile(new File(src), destFile)){
                publishProgress(new String("很抱歉，导出失败，拷贝文件发生错误"));
                return ;
            }

            /** 通知系统update*/
            String[] paths = new String[1];
            paths[0] = destFile.getPath();
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(destFile.getPath());
                // Writes the taken time in the colon-separated EXIF date format; an IOException
                // here is only printed, and the scan below still runs.
                String datetime = DateFormat.format("yyyy:MM:dd kk:mm:ss", currentMedia.takenTimeMillis()).toString().trim();
                exif.setAttribute(ExifInterface.TAG_DATETIME, datetime);
                exif.saveAttributes();
                exif.saveAttributes();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Asks the media scanner to index the new file so gallery apps can list it.
            MediaScannerConnection.scanFile(ActivityExportSelectMedia.this, paths, null, null);
        }

    }

}
