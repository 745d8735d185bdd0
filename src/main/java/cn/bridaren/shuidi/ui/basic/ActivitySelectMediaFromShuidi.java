/*
 * Shows a list of media for picking, with an optional cap on how many can be checked, and returns
 * the chosen media ids to the caller. The caller passes the cap as "select_count", where 0 means
 * no limit, and a "need_download_image" flag. When the flag is set, confirming first downloads,
 * one at a time, each selected image that has no local path, and only then returns "media_ids". A
 * progress display covers the downloads and blocks the back key.
 */
package cn.bridaren.shuidi.ui.basic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.main.MediaItemView;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.listview.ItemClickListener;
import cn.bridaren.shuidi.ui.widget.listview.ListItemView;

import java.util.LinkedHashSet;

public class ActivitySelectMediaFromShuidi extends BaseActivity implements View.OnClickListener, IFile.FileDownloadListener, ItemClickListener {
    /**
     * A LinkedHashSet, so each media counts once and the returned ids follow the order in which
     * they were checked.
     */
    protected LinkedHashSet<IMedia> selectedMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedMedia = new LinkedHashSet<IMedia>();
        super.onCreate(savedInstanceState);
        setContentView(2130903045);

        selectCount = getIntent().getIntExtra("select_count", 0);
        needDownload = getIntent().getBooleanExtra("need_download_image", false);
        findViews();
        setupList();
        setListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // While the progress display is up a download is running, so back is ignored instead of
        // leaving mid-download.
        if (SDProgressHUD.isShowing(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onItemClicked(View view) {
        ListItemView itemView = (ListItemView) view;
        // 28 is the type of a media item row
        if (itemView.getType() == 28) {
            MediaItemView mediaView = (MediaItemView) view;
            if (selectedMedia.contains(mediaView.media)) {
                mediaView.setChecked(false);
                selectedMedia.remove(mediaView.media);
            } else {
                // At the cap the click is refused with a message and the title is left unchanged:
                // with a cap of 3 and 3 checked, a fourth is rejected, while unchecking one first
                // frees a slot.
                if (selectCount == 0 || selectedMedia.size() < selectCount) {
                    selectedMedia.add(mediaView.media);
                    mediaView.setChecked(true);
                } else {
                    Toast.makeText(this, "您最多可以选择" + selectCount + "张照片", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (selectCount != 0) {
                navigationBar.titleView.setText("选择照片(" + selectedMedia.size() + "/"
                        + selectCount + ")");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_left_nav_button:
                // Closing hands no selection back to the caller.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.id_right_nav_button:
                confirmSelection();
                break;
        }
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean ok) {
        // Unregisters and clears downloadingMedia before continuing, because downloadNext will not
        // start while it is set. On failure the selection stays, and a later confirm resumes with
        // the images still missing a path.
        downloadingMedia.image().unregisterDownloadListener(this);
        downloadingMedia = null;
        if (ok) {
            downloadNext();
        } else {
            SDProgressHUD.dismiss(this);
            Toast.makeText(this, "下载照片失败", Toast.LENGTH_LONG).show();
        }
    }

    private ListView listView;
    private MediaAdapter adapter;
    private SDNavigationBar navigationBar;
    private int selectCount;
    private boolean needDownload;
    private IMedia downloadingMedia;

    private void findViews() {
        navigationBar = (SDNavigationBar) findViewById(R.id.navigation_bar);
        listView = (ListView) findViewById(R.id.list_view);
    }

    private void setupList() {
        adapter = new MediaAdapter(this, this);
        listView.setAdapter(adapter);
        if (selectCount != 0) {
            navigationBar.titleView.setText("选择照片(0/" + selectCount + ")");
            ((TextView) navigationBar.getRightBn()).setText("确定");
        }
    }

    private void setListeners() {
        navigationBar.getLeftBn().setOnClickListener(this);
        navigationBar.getRightBn().setOnClickListener(this);
        adapter.setItemClickListener(this);
    }

    private void confirmSelection() {
        if (needDownload) {
            downloadNext();
        } else {
            returnSelection();
        }
    }

    /**
     * Scans the selection for the first image without a local path and starts its download; the
     * finish callback calls back here, so images download strictly in turn. i counts the items
     * passed over, so with three selected and the first two already present the display reads 2/3.
     * When nothing is left, the display closes and the result is returned.
     */
    private void downloadNext() {
        if (downloadingMedia != null) {
            return;
        }
        int i = 0;
        for (IMedia item : selectedMedia) {
            if (item.image().path() == null) {
                SDProgressHUD.showProgressHUB(this, "下载中：" + i + "/" + selectedMedia.size());
                downloadingMedia = item;
                item.image().registerDownloadListener(this);
                item.image().download();
                return;
            }
            ++i;
        }
        SDProgressHUD.dismiss(this);
        returnSelection();
    }

    /**
     * An empty selection ends as cancelled; otherwise the ids go back in selection order.
     */
    protected void returnSelection() {
        if (selectedMedia.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int[] ids = new int[selectedMedia.size()];
        int i = 0;
        for (IMedia item : selectedMedia) {
            ids[i++] = item.mediaID();
        }
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        intent.putExtra("media_ids", ids);
        finish();
    }
}
