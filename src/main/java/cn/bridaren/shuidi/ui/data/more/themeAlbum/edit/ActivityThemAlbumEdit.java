/*
 * Edits the pages of a theme album through its editor, with one inflated row per page under a
 * fixed first child of the page list. The editor arrives through a static field set by open() and
 * is taken over once in onCreate. Rows send voice, remove and attach actions back to the activity,
 * which records the target page and row before launching another screen, and onActivityResult
 * applies the result to that page. The confirm button commits, and in create mode it may flag the
 * album for showing and opens its description screen. onDestroy asks the theme album sync to push.
 */
package cn.bridaren.shuidi.ui.data.more.themeAlbum.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbum;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbumPage;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.config.GloalViewConfig;
import cn.bridaren.shuidi.ui.data.more.themeAlbum.ActivityThemeAlbumDesc;
import cn.cydevex.ui.darwable.XRepeatFillDrawable;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

import java.util.ArrayList;

public class ActivityThemAlbumEdit extends ActivityClearDrawables implements View.OnClickListener {
    private ThemeAlbum.Editor editor;
    private NavigationBar navbar;
    private LinearLayout vgPages;
    private boolean forCreate;

    private ArrayList<XRepeatFillDrawable> editDrawables;
    private Paint paint;
    /**
     * Shared by all rows: each row stores the last thumbnail bitmap it shows here.
     */
    private SDBitmap bitmap;

    private static ThemeAlbum.Editor destEditor;
    private static final String kForCreate = "for create";
    public static void open(Activity activity, ThemeAlbum.Editor albumEditor, boolean forCreate) {
        // Passed statically because the editor is not put in the intent; onCreate nulls it after
        // reading, so each open() feeds one instance.
        destEditor = albumEditor;
        Intent intent = new Intent(activity, ActivityThemAlbumEdit.class);
        intent.putExtra(kForCreate, forCreate);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_album_edit);

        editDrawables = new ArrayList<XRepeatFillDrawable>();
        paint = new Paint();

        // Static inset for the separator lines that rows draw; it is set here before any row
        // exists.
        sSeparateLeftRight = getResources().getDimensionPixelSize(R.dimen.edit_album_moment_left_padding);

        editor = destEditor;
        destEditor = null;
        // Without an editor nothing can be shown or saved, so the screen closes at once and the
        // setup below is skipped.
        if (editor == null) {
            Toast.makeText(this, "null editor", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        forCreate = getIntent().getBooleanExtra(kForCreate, false);
        getViews();
        initViews();
        setListener();
        updatePagesByData();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen, by back or by confirm, triggers a push of pending theme album
        // changes.
        ShuiDi.controller().getThemeAlbumManager().getSync().tryPush();
        for (XRepeatFillDrawable d : editDrawables) {
            GloalViewConfig.clearDrawable(d);
        }
        super.onDestroy();
    }

    private void getViews() {
        navbar = (NavigationBar) findViewById(R.id.navBar);
        findViewById(R.id.bnAddMedia).setOnClickListener(this);
        vgPages = (LinearLayout) findViewById(R.id.vgAlbumPages);
    }

    private void initViews() {
    }

    private void setListener() {
        navbar.getLeftBn().setOnClickListener(this);
        navbar.getRightBn().setOnClickListener(this);
        findViewById(R.id.bnAddMedia).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.bnNavbarRight:
                // Commit runs before the create-mode branch, so the description screen sees the
                // saved pages and text.
                editor.commit();
                if (forCreate) {
                    // Only in create mode, and only when the editor reports needShow, is the album
                    // marked share-to-show and a success toast shown.
                    if (editor.needShow()) {
                        editor.getAlbum().setShareToShow(true);
                        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                    }
                    ActivityThemeAlbumDesc.open(this, editor.getAlbum());
                }
                finish();
                break;
            case R.id.bnAddMedia:
                // Opens the selector for adding, not creating. kReqAddMedia routes its OK result
                // to a rebuild of the page rows.
                ActivityThemeAlbumSelectMedias.open(this, editor, kReqAddMedia, false, 0, editor.familyId());
                break;
            default:
                break;
        }
    }

    private static final int kReqAddMedia = 29;
    private void updatePagesByData() {
        // keep the first child, replace the page views after it
        int size = vgPages.getChildCount();
        // Removes every page row after index 0, so the first child survives. With 4 children it
        // removes 3 views from index 1, leaving only the header before the new rows are added.
        vgPages.removeViews(1, size - 1);
        size = editor.pageCount();
        // Builds one row per editor page in page order, each full width and as tall as its
        // content.
        for (int i = 0; i != size; ++i) {
            ItemPageInEdit pageView = new ItemPageInEdit(this);
            pageView.updatePageData(editor.getPageAt(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            vgPages.addView(pageView, params);
        }
    }

    private void removePage(ThemeAlbumPage page, ItemPageInEdit pageView) {
        // The album must keep at least one page: with a count of 1 the remove is refused with a
        // toast and nothing changes.
        if (editor.pageCount() <= 1) {
            Toast.makeText(this, "请最少留一张照片在相册里面吧", Toast.LENGTH_SHORT).show();
            return;
        }
        // The page leaves the editor and its row leaves the list directly, with no full rebuild.
        editor.removeOnePage(page);
        vgPages.removeView(pageView);
    }

    private static final int kReqAttachVoice = 28;
    private void requestAttachVoice(ThemeAlbumPage page, ItemPageInEdit pageView) {
        // The target page and row are stored before launching, because the result comes back later
        // in onActivityResult with only the request code.
        destPageView = pageView;
        destPage = page;
        ActivityThemeAlbumVoiceInput.open(this, page.getMedia(), kReqAttachVoice);
    }

    private static final int kReqAttachMedia = 30;
    private void requestAttachMedia(ThemeAlbumPage page, ItemPageInEdit pageView) {
        // Records the page and row a media result should apply to. Rows call this only when the
        // page has no thumbnail.
        destPageView = pageView;
        destPage = page;
    }
    private ItemPageInEdit destPageView;
    private ThemeAlbumPage destPage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == kReqAttachVoice) {
            // On OK the voice file path and duration from the result are stored on the page's own
            // editor. The row then redraws, switching from the attach button to the duration
            // label.
            if (resultCode == RESULT_OK) {
                ThemeAlbumPage.Editor editor = destPage.getEditor();
                editor.setVoice(ActivityThemeAlbumVoiceInput.getVoiceFilePath(data),
                        ActivityThemeAlbumVoiceInput.getVoiceDuration(data));
                destPageView.updatePageData(destPage);
            }
        } else if (requestCode == kReqAddMedia) {
            // The selector has already added the medias to the shared album editor, so a full
            // rebuild of the rows shows them.
            if (resultCode == RESULT_OK) {
                updatePagesByData();
            }
        } else if (requestCode == kReqAttachMedia) {
            if (resultCode == RESULT_OK) {
                int mid[] = null;
                IMedia media = ShuiDi.controller().getMediaAll().mediaWithID(mid[0]);
                editor.setPageMedia(destPage, media);
                destPageView.updatePageData(destPage);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One album page as a row: thumbnail, text field, voice controls and a remove button. Text
     * edits go straight into the page's editor, and the row listens for its thumbnail download so
     * the image can be filled in later.
     */
    class ItemPageInEdit extends LinearLayout implements View.OnClickListener, IFile.FileDownloadListener, TextWatcher {
        private ImageView imgMedia;
        private EditText editText;
        private View vgToAttachVoice, vgHasVoice;
        private TextView textVoiceDuration;
        private ThemeAlbumPage pageData;

        public View addView;

        public ItemPageInEdit(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.view_cell_theme_album_in_edit, this, true);
            imgMedia = (ImageView) findViewById(R.id.imgPageMedia);
            editText = (EditText) findViewById(R.id.editPageText);
            vgToAttachVoice = findViewById(R.id.bnAttachVoice);
            vgHasVoice = findViewById(R.id.vgHasVoice);
            textVoiceDuration = (TextView) findViewById(R.id.textVoiceDuration);

            vgToAttachVoice.setOnClickListener(this);

            findViewById(R.id.bnRemoveItem).setOnClickListener(this);

            // Needed so onDraw runs for this layout and the separator lines get drawn.
            setWillNotDraw(false);
            editText.addTextChangedListener(this);
            imgMedia.setOnClickListener(this);
            addView = findViewById(R.id.addFront);
        }

        public void updatePageData(ThemeAlbumPage pageData) {
            // Unregisters from the previous page's thumbnail before switching, so a late download
            // for the old page does not call back into this row.
            if (this.pageData != null && this.pageData.getThumbnail() != null) {
                this.pageData.getThumbnail().unregisterDownloadListener(this);
            }
            // Assigned before setText below, because setText fires afterTextChanged, which writes
            // the same text back into the new page's editor rather than the old one.
            this.pageData = pageData;
            if (pageData != null) {
                editText.setText(pageData.getEditor().getText());
                IThumbnail thumbnail = pageData.getThumbnail();
                if (thumbnail != null) {
                    thumbnail.registerDownloadListener(this);
                    bitmap = thumbnail.bitmap();
                    // A cached bitmap is shown at once. Otherwise a download starts and
                    // onFileDownloadFinish fills the image.
                    if (bitmap == null) {
                        thumbnail.download();
                    } else {
                        imgMedia.setImageBitmap(bitmap.bitmap());
                    }
                    // The add-front view shows only for pages with no thumbnail, hinting that
                    // tapping the image attaches media.
                    addView.setVisibility(View.INVISIBLE);
                } else {
                    imgMedia.setImageBitmap(null);
                    addView.setVisibility(View.VISIBLE);
                }

                if (pageData.getEditor().getVoice() != null) {
                    vgHasVoice.setVisibility(View.VISIBLE);
                    vgToAttachVoice.setVisibility(View.GONE);
                    // Duration is shown as a number followed by a double quote, for example 12
                    // becomes 12".
                    textVoiceDuration.setText(String.format("%d\"", pageData.getEditor().getVoiceDuration()));
                } else {
                    vgHasVoice.setVisibility(View.GONE);
                    vgToAttachVoice.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws a two-line separator at the top of the row: grey at y 0 and white at y 1, each
            // inset by sSeparateLeftRight on both sides. For a width of 720 and an inset of 30,
            // the lines run from x 30 to 690.
            int w = getMeasuredWidth();
            paint.setColor(Color.rgb(181, 190, 189));
            canvas.drawLine(sSeparateLeftRight, 0, w - sSeparateLeftRight, 0, paint);
            paint.setColor(0xFFFFFFFF);
            canvas.drawLine(sSeparateLeftRight, 1, w - sSeparateLeftRight, 1, paint);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bnAttachVoice:
                    requestAttachVoice(pageData, this);
                    break;
                case R.id.bnRemoveItem:
                    removePage(pageData, this);
                    break;
                case R.id.imgPageMedia:
                    // Tapping the image does something only when the page has no thumbnail.
                    if (pageData.getThumbnail() == null) {
                        requestAttachMedia(pageData, this);
                    }
                    break;
            }
        }

        @Override
        public void onFileDownloadFinish(IFile.FileType type, boolean succ) {
            // A failed download leaves the current image as it is.
            if (succ) {
                IThumbnail thumbnail = pageData.getThumbnail();
                bitmap = thumbnail.bitmap();
                imgMedia.setImageBitmap(bitmap.bitmap());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each change writes the whole current text into the page's editor. Nothing is
            // committed here; the confirm button commits.
            ThemeAlbumPage.Editor editor = pageData.getEditor();
            editor.setText(editText.getText().toString());
        }
    }

    private static int sSeparateLeftRight;

}
