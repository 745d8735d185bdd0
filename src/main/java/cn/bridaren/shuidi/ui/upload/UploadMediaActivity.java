/*
 * Lets the user pick local images or videos, grouped by the date each file was last modified, and
 * upload the chosen ones. The spinner position taken from the launching intent picks the source. A
 * background thread queries MediaStore and then posts message 1 to the handler. For images the
 * handler opens a folder picker; for videos it groups every video by date and starts making
 * thumbnails. showGroups turns the shared groups list into a date header plus a four-column grid
 * per group, and taps flip the selected flags kept on the MediaGroup and MediaResource objects
 * themselves. Upload collects the selected items group by group and hands them to UploadMediaMgr,
 * finishing with RESULT_OK on success.
 */
package cn.bridaren.shuidi.ui.upload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.FolderAdapter;
import cn.bridaren.shuidi.adapter.MediaSelectorGridAdapter;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.bean.resource.MediaFolder;
import cn.bridaren.shuidi.bean.resource.MediaGroup;
import cn.bridaren.shuidi.entity.other.MediaResource;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.file.UploadMediaMgr;
import cn.bridaren.shuidi.utils.AppNetworkUtils;
import cn.bridaren.shuidi.utils.FileUtils;
import cn.bridaren.shuidi.utils.PixelUtil;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.MediaSelectorGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UploadMediaActivity extends BaseActivity {

    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.spinner)
    Spinner spinner;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.select_all)
    LinearLayout selectAll;
    @BindView(R.id.select_all_image)
    ImageView selectAllImage;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.upload)
    Button upload;
    @BindView(R.id.title)
    TextView title;

    /**
     * Date groups currently on screen. showGroups, refreshSelectionViews and collectSelected all
     * walk it, and refreshSelectionViews relies on its order matching the order of the views.
     */
    private List<MediaGroup> groups = new ArrayList<>();                            // 相册资源，按日期组织
    /**
     * Keyed by group object and emptied at the start of every showGroups call, so the adapters
     * always belong to the grids last built. The thumbnail message refreshes every adapter in it.
     */
    private HashMap<MediaGroup, MediaSelectorGridAdapter> groupAdapters = new HashMap<>();  // 相册日期组-网格组件对应表
    /**
     * Mirrors the select-all icon. updateSelectAllState and the select-all tap set it, and the
     * next select-all tap reads it to choose which way to toggle.
     */
    private boolean allSelected;                                                    // 是否全选
    /**
     * Holds one inner list per date group that has at least one selected item, and is rebuilt on
     * each upload.
     */
    private List<List<MediaResource>> selectedLists = new ArrayList<>();            // 用户选中的所有待上传图片
    private int selectedCount;                                                      // 选中图片的数量
    /**
     * Keeps the upload button from starting a second upload. startUpload sets it; it is cleared
     * when the progress dialog is dismissed or when nothing was selected.
     */
    private boolean uploading;                                                      // 是否正在上传
    private ProgressDialog progressDialog;
    /**
     * Image paths from the last scan, keyed only by the name of each file's parent directory, with
     * each list in the query's date-modified order.
     */
    private HashMap<String, List<String>> folderPaths = new HashMap<>();
    private List<MediaFolder> folders = new ArrayList<>();
    private UploadMediaMgr uploadTask;
    private Thread scanThread;
    private MediaResource currentResource;

    /**
     * Built with no Looper argument on the thread that constructs the activity, so handleMessage
     * runs on the main thread and may touch views. The scan and thumbnail threads reach the UI
     * only through it. Message 1 means a scan finished; 10000 means a thumbnail file was written.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideProgress();
                    // The spinner's current position, not the message, decides which kind of scan
                    // is treated as finished.
                    switch (spinner.getSelectedItemPosition()) {
                        case 0: // 从图片来的
                            folders.clear();
                            folders = buildFolders(folderPaths);
                            showFolderDialog();
                            break;
                        case 1: // 从视频来的
                            loadAllVideos();
                            break;
                    }
                    break;
                case 10000: // 缩略图生成完成
                    // Every grid is refreshed for each thumbnail written, so with 20 videos the
                    // grids redraw up to 20 times.
                    for(Map.Entry<MediaGroup, MediaSelectorGridAdapter> entry : groupAdapters.entrySet()) {
                        MediaSelectorGridAdapter mediaGridAdapter = entry.getValue();
                        if (mediaGridAdapter != null) {
                            mediaGridAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 展示分层资源
     *
     */
    private void showGroups() {
        // Because the map is cleared first, each call builds new adapters for the groups it shows.
        groupAdapters.clear();
        scrollView.removeAllViews();
        scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
        scrollView.setBackgroundColor(Color.WHITE);
        // Child order matters: each group adds its header and then its grid, so the header of
        // group i sits at index 2*i, which refreshSelectionViews depends on.
        LinearLayout linearLayout = new LinearLayout(this);
        ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearParams); //使设定好的布局参数应用到LinearLayout
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // 遍历资源组
        for (int i = 0; i < groups.size(); i++) {
            List<MediaResource> resources = groups.get(i).getResources();    // 遍历中拿到的当前资源数组
            final MediaGroup ownerGroup = groups.get(i);
            RelativeLayout item = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.upload_media_recycle_item_header, null);   // 资源头item
            TextView date = (TextView) item.findViewById(R.id.time);         // 日期组件
            // The date comes from the group's first resource, so each group must hold at least one
            // item; groupByDate always seeds a group with one.
            date.setText(groups.get(i).getResources().get(0).getDate());                // 设置item的日期
            ImageView select_part = (ImageView) item.findViewById(R.id.select_part);            // 选中组件
            if (groups.get(i).isSelected()) select_part.setImageResource(R.mipmap.ic_select_selected);
            else select_part.setImageResource(R.mipmap.ic_select_normal);
            MediaSelectorGridView item_recycle = new MediaSelectorGridView(this);    // 实例化一个GridView控件
            item_recycle.setNumColumns(4);                          // 设置GridView控件每行显示的数量
            item_recycle.setVerticalSpacing(PixelUtil.dp2px(this, 5));
            item_recycle.setHorizontalSpacing(PixelUtil.dp2px(this, 5));
            item_recycle.setPadding(PixelUtil.dp2px(this, 12), PixelUtil.dp2px(this, 12), PixelUtil.dp2px(this, 12), PixelUtil.dp2px(this, 12));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            item_recycle.setLayoutParams(params); //使设定好的布局参数应用到GridView控件
            if (groupAdapters.get(groups.get(i)) == null) {
                MediaSelectorGridAdapter adapter = new MediaSelectorGridAdapter(this, resources);
                groupAdapters.put(groups.get(i), adapter);
            }
            item_recycle.setAdapter(groupAdapters.get(groups.get(i)));                 // 设置适配器

            // Image grids react to a tap anywhere on a cell. Video grids react only to the
            // adapter's selector icon. Any other spinner position gets no item selection at all.
            if (spinner.getSelectedItemPosition() == 0) {
                // 如果从图片中来
                item_recycle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Deselecting an item clears its group's flag, but selecting one never
                        // sets it, even when it completes the group. Only the header toggle and
                        // select-all set a group flag.
                        if (resources.get(position).isSelected()) {
                            resources.get(position).setSelected(false);
                            ownerGroup.setSelected(false);
                        } else {
                            resources.get(position).setSelected(true);
                        }
                        updateSelectAllState();
                    }
                });
            }

            if (spinner.getSelectedItemPosition() == 1) {
                // 如果是从视频中来
                groupAdapters.get(groups.get(i)).setOnItemSeletorOnclickListener(new MediaSelectorGridAdapter.OnItemSeletorOnclickListener() {
                    @Override
                    public void onSelectorClick(ImageView imageView, int position) {
                        if (resources.get(position).isSelected()) {
                            resources.get(position).setSelected(false);
                            ownerGroup.setSelected(false);
                        } else {
                            resources.get(position).setSelected(true);
                        }
                        updateSelectAllState();
                    }
                });
            }

            // This is the same object as ownerGroup. The header toggle flips every item in the
            // group together with the group flag and its own icon.
            final MediaGroup group = groups.get(i);
            select_part.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (group.isSelected()) {
                        for (MediaResource resource : group.getResources()) {
                            resource.setSelected(false);
                        }
                        group.setSelected(false);
                        select_part.setImageResource(R.mipmap.ic_select_normal);
                    } else {
                        for (MediaResource resource : group.getResources()) {
                            resource.setSelected(true);
                        }
                        group.setSelected(true);
                        select_part.setImageResource(R.mipmap.ic_select_selected);
                    }
                    updateSelectAllState();
                }
            });

            // The first header is made focusable in touch mode and asked for focus, so focus
            // starts on the top header once the list is built.
            if (i == 0) {
                item.setFocusable(true);
                item.setFocusableInTouchMode(true);
                item.requestFocus();
            }

            linearLayout.addView(item); // 将该头添加到布局中
            linearLayout.addView(item_recycle); // 将该GridView添加到布局中
        }

        scrollView.addView(linearLayout);               //将布局添加到ScrollView中去
    }

    // 设置Spinner监听器
    private void setSpinnerListener() {

        // Each selection the spinner reports restarts loading through switchSource, which discards
        // the current groups and views.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                parent.setVisibility(View.VISIBLE); // 设置可见性。
                switchSource(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE); // Set the visibility.
            }
        });
    }

    // 判断群组资源是否已经全被选中
    private boolean isAllSelected() {
        // Only the group flags are checked, not the item flags, so a group whose items were all
        // tapped one by one still counts as unselected. With no groups the loop is skipped and the
        // method returns true.
        for (MediaGroup group : groups) {
            if (!group.isSelected()) {
                return false;
            }
        }
        // The field is set only on this path; updateSelectAllState assigns it in both cases
        // anyway.
        allSelected = true;
        return true;
    }

    // 开始上传
    private synchronized void startUpload() {
        uploading = true;
        // The dialog is shown before the emptiness check, so an empty selection shows it briefly
        // and then dismisses it.
        showProgressDialog();
        selectedLists.clear();
        selectedLists.addAll(collectSelected()); // 收集选中的媒体资源
        // Counts items across all groups; for example, lists of 3 and 2 items give 5.
        selectedCount = 0; // 选中资源的数量
        for (List<MediaResource> resources : selectedLists) {
            for (MediaResource resource : resources) {
                selectedCount++;
            }
        }

        // This is empty only when no item at all is selected, because collectSelected leaves out
        // groups with no selected items.
        if (selectedLists.size() == 0) {
            ToastUtils.showToast(this, "请选择要上传的内容！");
            uploading = false;
            progressDialog.dismiss();
            return;
        }

        // Each date group is uploaded as one media group; the album screen underneath shows the
        // upload's progress.
        uploadTask = new UploadMediaMgr(UploadMediaActivity.this, true);
        uploadTask.uploadTask(true, selectedLists, new InterfaceManager.UploadAllFinishedListener() {
            @Override
            public void OnUploadAlllFinished(boolean success) {
                // On failure the activity stays open with the selection intact; the dismiss
                // listener clears uploading in either case.
                uploadTask = null;
                progressDialog.dismiss();
                if (success) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void showProgressDialog() {
        // Built once and then reused. Its horizontal bar runs from 0 to 100, and it cannot be
        // closed by Back or by tapping outside, so only code dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(UploadMediaActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在处理媒体文件...");
        }
        // The listener is set on every call, even when the dialog is reused. Dismissing the dialog
        // interrupts scanThread if it is still running.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                uploading = false;
                if (scanThread != null && scanThread.isAlive()) {
                    if (!scanThread.isInterrupted()) {
                        scanThread.interrupt();
                    }
                    scanThread = null;
                }
            }
        });
        progressDialog.show();
    }

    // 收集选中的内容
    private List<List<MediaResource>> collectSelected() {
        // Keeps both the group order and each group's item order. Selection is read from the
        // resource flags alone, not from the group flag.
        List<List<MediaResource>> lists = new ArrayList<>();
        for (MediaGroup group : groups) {
            List<MediaResource> mediaResources = new ArrayList<>();
            List<MediaResource> resources = group.getResources();
            for (MediaResource mediaResource : resources) {
                if (mediaResource.isSelected()) {
                    mediaResources.add(mediaResource);
                }
            }
            if (mediaResources.size() > 0) {
                lists.add(mediaResources);
            }
        }
        return lists;
    }

    // 扫描所有的本地图片
    private void scanImages() {
        // showProgress and hideProgress are inherited and are separate from the upload
        // progressDialog.
        showProgress("正在扫描...");
        // Cleared on the main thread before the worker refills it; the handler reads it only after
        // message 1.
        folderPaths.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = UploadMediaActivity.this.getContentResolver();

                //只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

                // A null cursor ends the scan without posting message 1, so no folder dialog
                // appears.
                if (mCursor == null) {
                    hideProgress();
                } else {
                    while (mCursor.moveToNext()) {
                        //获取图片的路径
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        //获取该图片的父路径名
                        String parentName = new File(path).getParentFile().getName();

                        //根据父路径名将图片放入到folderPaths中
                        if (!folderPaths.containsKey(parentName)) {
                            List<String> childList = new ArrayList<>();
                            childList.add(path);
                            folderPaths.put(parentName, childList);
                        } else {
                            folderPaths.get(parentName).add(path);
                        }
                    }
                    // Posted before the cursor is closed; the handler works from folderPaths, not
                    // from the cursor.
                    handler.sendEmptyMessage(1);
                    //通知Handler扫描图片完成
                    mCursor.close();
                }
            }
        }).start();
    }

    // 扫描其他媒体文件
    private void scanOtherMedia() {


    }

    // 扫描视频
    private void scanVideos() {
        showProgress("正在扫描...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = UploadMediaActivity.this.getContentResolver();
                // Queries every video, ordered by title, with no MIME filter.
                Cursor mCursor = mContentResolver.query(mVideoUri, null,
                        null, null, MediaStore.Video.Media.TITLE);

                if (mCursor == null) {
                    hideProgress();
                } else {
                    List<MediaResource> resources = new ArrayList<>();

                    while (mCursor.moveToNext()) {
                        MediaResource resource = new MediaResource();
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        File videoFile = new File(path);
                        videoFile.getUsableSpace();
                        resource.setLocal_fileName(videoFile.getName());
                        resource.setLocal_filePath(videoFile.getAbsolutePath());
                        // No date is set here; loadAllVideos rebuilds each resource with its date,
                        // size and type.
                        resource.setTime(videoFile.lastModified());
                        resources.add(resource);
                    }
                    mCursor.close();

                    MediaGroup group = new MediaGroup();
                    group.setResources(resources);
                    group.setSelected(false);

                    // groups is replaced from this worker thread before message 1, and
                    // loadAllVideos in the handler expects exactly this one group.
                    groups.clear();
                    groups.add(group);

                    handler.sendEmptyMessage(1);
                    //通知Handler扫描视频完成
                }
            }
        }).start();

    }

    /**
     * 显示文件夹弹窗
     */
    private void showFolderDialog() {
        View viewDialog = LayoutInflater.from(UploadMediaActivity.this).inflate(R.layout.media_hold_select_dialog_view, null);
        GridView mGrid = (GridView) viewDialog.findViewById(R.id.grid_view);

        // If the scan found nothing, the null from buildFolders becomes an empty list and no
        // dialog is shown, which leaves the screen empty.
        folders = buildFolders(folderPaths);
        if (folders == null || folders.size() == 0) {
            folders = new ArrayList<>();
        } else {
            FolderAdapter adapter = new FolderAdapter(UploadMediaActivity.this, folders);
            mGrid.setAdapter(adapter);

            // Cancel closes the dialog and finishes the activity.
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("选择图片文件夹")
                    .setView(viewDialog)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create();

            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The folder name leads back into folderPaths because buildFolders uses the
                    // map keys as the names.
                    List<String> paths = folderPaths.get(folders.get(position).getName());
                    String name = folders.get(position).getName();
                    showFolder(paths, name);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * 加载所有视频
     */
    private void loadAllVideos() {
        title.setText("全部视频");
        // Acts only on the single all-videos group that scanVideos built. Any other group count
        // leaves the screen unchanged, and an empty group returns early.
        if (groups.size() == 1) {
            List<MediaResource> resourceList = groups.get(0).getResources();
            if (resourceList == null || resourceList.size() == 0) return;

            List<MediaResource> list = new ArrayList<>();
            for (MediaResource mediaResource : resourceList) {
                File file = new File(mediaResource.getLocal_filePath());

                // Each resource is rebuilt rather than updated. The new one adds the date that
                // groupByDate keys on, type 1 and the size. A failed size read only logs the error
                // and leaves the size unset.
                if (!file.isDirectory()) {
                    MediaResource resource = new MediaResource();

                    resource.setLocal_fileName(file.getName());
                    resource.setLocal_filePath(mediaResource.getLocal_filePath());
                    resource.setTime(file.lastModified());
                    resource.setDate(TimeUtil.formatDate(file.lastModified(), "yyyy.MM.dd"));
                    try {
                        resource.setLocal_fileSize(FileUtils.getFileSizes(file));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resource.setType(1);

                    list.add(resource);
                }
            }

            // The order comes from MediaResource's own compareTo.
            Collections.sort(list);

            // grouped is a list separate from groups, so a later groups.clear() does not empty the
            // list the thumbnail thread walks.
            final List<MediaGroup> grouped = groupByDate(list);
            groups.clear();
            groups.addAll(grouped);

            // Thumbnails are written off the main thread while showGroups builds the grids; each
            // finished file posts message 10000 to redraw them.
            new Thread() {
                @Override
                public void run() {
                    makeThumbnails(grouped);
                }
            }.start();

            showGroups();
        }
    }

    /**
     * 根据资源地址生成目录对象List
     */
    private List<MediaFolder> buildFolders(HashMap<String, List<String>> folderPaths) {
        // Returns null, not an empty list, for an empty scan; showFolderDialog checks for both.
        if (folderPaths.size() == 0) {
            return null;
        } else {
            List<MediaFolder> folders = new ArrayList<>();

            // Folder order follows HashMap iteration, not name or date.
            for (Map.Entry<String, List<String>> entry : folderPaths.entrySet()) {
                MediaFolder folder = new MediaFolder();
                String key = entry.getKey();
                List<String> values = entry.getValue();
                folder.setName(key);
                folder.setCount(values.size());
                // The cover is the first path stored, which is the oldest image in that directory
                // given the scan's date-modified order.
                folder.setCover(values.get(0));
                folders.add(folder);
            }

            return folders;
        }
    }

    /**
     * 资源按日期分割
     */
    private List<MediaGroup> groupByDate(List<MediaResource> resources) {
        // return value 完成分割的媒体资源组集合
        List<MediaResource> tmp = new ArrayList<>();
        // Works on a copy so the caller's list is left intact across the recursion.
        tmp.addAll(resources);
        if (tmp.size() == 0) {
            return null;
        }

        // Each call takes the first remaining item as the model, pulls every item with an equal
        // date into its group, and then recurses on the rest. For dates A, B, A, C this gives [A,
        // A], [B], [C]. Groups follow first appearance, and items keep their relative order even
        // when equal dates are not next to each other.
        List<MediaGroup> list = new ArrayList<>();
        // model 表征该组media的数据
        MediaResource model = tmp.get(0);
        // 从总集合中去掉这个model以为接下来的操作准备
        tmp.remove(0);

        List<MediaResource> aGroup = new ArrayList<>();

        List<MediaResource> willRemovedlist = new ArrayList<>();

        aGroup.add(model);

        for (MediaResource resource : tmp) {
            String date = resource.getDate();
            // The model's date must be non-null; both callers set dates through
            // TimeUtil.formatDate before grouping.
            if (model.getDate().equals(date)) {
                aGroup.add(resource);
                willRemovedlist.add(resource);
            }
        }

        tmp.removeAll(willRemovedlist);

        MediaGroup group = new MediaGroup();
        group.setResources(aGroup);
        list.add(group);

        // The recursion depth equals the number of distinct dates.
        if (tmp.size() > 0) {
            list.addAll(groupByDate(tmp));
        }

        return list;
    }

    /**
     * 展示文件夹的内容
     */
    private void showFolder(List<String> paths, String name) {
        title.setText(name);
        // groups is cleared here, so selections made in a folder shown earlier are dropped.
        groups.clear();
        List<MediaResource> list = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (!file.isDirectory()) {
                MediaResource resource = new MediaResource();
                resource.setLocal_fileName(file.getName());
                resource.setLocal_filePath(path);

                resource.setTime(file.lastModified());
                resource.setDate(TimeUtil.formatDate(file.lastModified(), "yyyy.MM.dd"));
                try {
                    resource.setLocal_fileSize(FileUtils.getFileSizes(file));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Type 0 is set for images taken from a folder, where loadAllVideos sets 1.
                resource.setType(0);

                list.add(resource);
            }
        }

        Collections.sort(list);
        List<MediaGroup> grouped = groupByDate(list);
        groups.addAll(grouped);
        showGroups();
    }

    /**
     * 生成缩略图
     */
    private void makeThumbnails(List<MediaGroup> mediaGroups) {
        for (MediaGroup group : mediaGroups) {
            List<MediaResource> resources = group.getResources();
            for (final MediaResource resource : resources) {
                // The cache directory is joined directly with the file name plus _c, so each
                // video's thumbnail is named after its file.
                String path = PathManager.instance().thumbnailCacheDir(this);
                File file = new File(resource.getLocal_filePath());
                if (file.exists()) {
                    // Files that no longer exist, or that yield no frame, are skipped without
                    // posting a message.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    if (bitmap != null) {
                        File thumbnail = new File(path + resource.getLocal_fileName() + "_c");
                        if (thumbnail.exists()) {
                            // An existing thumbnail with the same name is deleted first, so a
                            // rescan rewrites it.
                            thumbnail.delete();
                        }
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The JPEG at quality 100 is buffered in memory and then written to
                            // the file in one call.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            FileOutputStream fos = new FileOutputStream(thumbnail);
                            fos.write(baos.toByteArray());
                            fos.close();
                            baos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // A write failure skips only this video, and the loop goes on.
                            continue;
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }

                        currentResource = resource;
                        handler.sendEmptyMessage(10000);
                    }
                }
            }
        }
    }

    /**
     * Each branch empties groups and the scroll view before starting a scan, so old grids do not
     * stay visible during loading. Position 2 calls scanOtherMedia, whose body is empty, so that
     * source shows nothing. Positions outside 0 to 2 change nothing.
     */
    private void switchSource(int position) {
        switch (position) {
            case 0:// 图片
                groups.clear();
                scrollView.removeAllViews();
                scanImages();
                break;
            case 1:// 视频
                groups.clear();
                scrollView.removeAllViews();
                scanVideos();
                break;
            case 2:// 其他媒体
                groups.clear();
                scrollView.removeAllViews();
                scanOtherMedia();
                break;
        }
    }

    public void initEvents() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_upload_media;
    }

    @Override
    protected void initViews() {
        // Builds an empty layout while groups is still empty, then sets up the spinner listener.
        showGroups();
        setSpinnerListener();
    }

    @Override
    protected void initDatas() {
        // The INT1 extra is used directly as the spinner position. A missing extra gives -1, which
        // shows a toast and closes the screen.
        int type = -1;
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra(CommonConstants.INT1, -1);
        }
        if (type == -1) {
            ToastUtils.showToast(this, "请求页面类型错误！");
            finish();
        } else {
            spinner.setSelection(type);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding fills in the @BindView fields and connects the @OnClick handler; until it runs
        // those fields are null.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.cancel, R.id.select_all, R.id.upload})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.select_all:
                // allSelected reflects the last state shown. Toggling it changes every resource
                // and the groups' own selected flags.
                if (allSelected) {// 目前处于全选状态
                    allSelected = false;
                    deselectAllResources();
                    refreshSelectionViews();
                    selectAllImage.setImageResource(R.mipmap.ic_select_normal);
                } else {    // 目前处于全未选状态
                    allSelected = true;
                    selectAllResources();
                    refreshSelectionViews();
                    selectAllImage.setImageResource(R.mipmap.ic_select_selected);
                }
                break;
            case R.id.upload:
                // A tap during an upload is ignored. With no network it only shows a toast; on
                // Wi-Fi it uploads at once; otherwise it asks first.
                if (!uploading) {
                    if (!AppNetworkUtils.isNetworkConnected(getApplicationContext())) {
                        ToastUtils.showToast(this, "网络未连接！");
                    } else {
                        if (AppNetworkUtils.isWifiByType(getApplicationContext())) {
                            startUpload();
                        } else {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UploadMediaActivity.this)
                                    .setTitle("现在不是WI-FI网络，确定要上传吗？")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Cancelling the mobile-data prompt finishes the
                                            // activity, not just the dialog.
                                            finish();
                                        }
                                    })
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startUpload();
                                        }
                                    });
                            dialogBuilder.create().show();
                        }
                    }
                }
                break;
        }
    }

    public boolean isBackEnabled() {
        return true;
    }

    /**
     * 根据资源选中状态更新布局数据
     */
    public void refreshSelectionViews() {
        // 遍历资源组
        LinearLayout parent = (LinearLayout) scrollView.getChildAt(0);
        int count = scrollView.getChildCount();
        if (count != 0) {
            for (int i = 0; i < groups.size(); i++) {
                MediaSelectorGridAdapter mediaGridAdapter = groupAdapters.get(groups.get(i));
                // Assumes every group in groups has an adapter, which holds once showGroups has
                // run for the same groups.
                mediaGridAdapter.notifyDataSetChanged();
                // The header of group i is child 2*i and its grid is 2*i+1; for the third group (i
                // = 2) the header is child 4.
                ImageView select_part = (ImageView) ((RelativeLayout)parent.getChildAt(i * 2)).findViewById(R.id.select_part);
                if (groups.get(i).isSelected()) select_part.setImageResource(R.mipmap.ic_select_selected);
                else select_part.setImageResource(R.mipmap.ic_select_normal);
            }
        }
    }

    public synchronized void updateSelectAllState() {
        if (isAllSelected()) {
            allSelected = true;
            selectAllImage.setImageResource(R.mipmap.ic_select_selected);
        } else {
            allSelected = false;
            selectAllImage.setImageResource(R.mipmap.ic_select_normal);
        }
        // Repaints all headers and grids after every tap, since a group flag may have changed.
        refreshSelectionViews();
    }

    // 选中所有资源（未刷新布局）
    public void selectAllResources() {
        for (MediaGroup group : groups) {
            // Group flags are set too, so a later isAllSelected returns true.
            group.setSelected(true);
            for (MediaResource resource : group.getResources()) {
                resource.setSelected(true);
            }
        }
    }

    // 取消选中所有资源（未刷新布局）
    public void deselectAllResources() {
        for (MediaGroup group : groups) {
            group.setSelected(false);
            for (MediaResource resource : group.getResources()) {
                resource.setSelected(false);
            }
        }
    }
}
