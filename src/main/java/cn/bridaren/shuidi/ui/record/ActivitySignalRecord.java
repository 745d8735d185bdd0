/*
 * Shows one growth record with its photos and comments and lets the user comment on it, reply to
 * comments or delete their own. The record comes from the application's record manager when the
 * look style is 0, or otherwise from a RecordLoader whose result arrives in onRecordLoaded; only
 * then does init find the views, attach the listeners and fill them in. The reply panel serves
 * both new comments and replies: replyRecord and replyTarget hold what the next send or delete
 * acts on, with showReplyBox clearing the target and showReplyTo setting it. Sending and deleting
 * show a progress HUD.
 */
package cn.bridaren.shuidi.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.KeyboardUtil;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.comment.Comment;
import cn.bridaren.shuidi.data.image.CoverPhoto;
import cn.bridaren.shuidi.data.image.ImageHolder;
import cn.bridaren.shuidi.data.record.GrowthRecord;
import cn.bridaren.shuidi.data.record.PhotoDataSource;
import cn.bridaren.shuidi.data.record.PhotoItem;
import cn.bridaren.shuidi.data.record.RecordActionListener;
import cn.bridaren.shuidi.data.record.RecordLoader;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.widget.PhotoClickListener;
import cn.bridaren.shuidi.ui.widget.PhotoSourceListener;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.ViewGroupPhotos;

public class ActivitySignalRecord extends BaseActivity
  implements View.OnClickListener, SDEditSheet.OnEditItemSelectedListener, PhotoDataSource, RecordActionListener, CommentClickListener, PhotoClickListener, PhotoSourceListener
{
  private long recordId;
  /**
   * Read from the look_style extra; 0 tries the local record manager first, and any other value
   * goes through RecordLoader.
   */
  private int lookStyle;
  private GrowthRecord record;
  private boolean male;
  private RecordLoader recordLoader;
  private SDNavigationBar navigationBar;
  private ImageView sexIcon;
  private TextView nameText;
  private TextView contentText;
  private TextView timeText;
  private ViewGroupPhotos photosView;
  ViewRecordComments commentsView;
  private ImageButton likeButton;
  private View replyPanel;
  private EditText commentInput;
  private SDEditSheet actionSheet;
  /**
   * Comment being answered or offered for deletion; null when the panel was opened from the like
   * button.
   */
  private Comment replyTarget;
  /**
   * Record that sendComment and deleteComment act on, always set together with replyTarget.
   */
  GrowthRecord replyRecord;
  private ButtonDrawable2 inputBackground;
  private ButtonDrawable panelBackground;

  /**
   * Packs the id, look style and sex flag into extras that onCreate reads back under the same
   * keys.
   */
  public static void start(Activity activity, long recordId, int lookStyle, boolean male)
  {
    Intent intent = new Intent(activity, ActivitySignalRecord.class);
    intent.putExtra("record_server_id", recordId);
    intent.putExtra("look_style", lookStyle);
    intent.putExtra("sex", male);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(2130903112);

    Intent i = getIntent();
    // Without the id extra, recordId and lookStyle keep their field defaults of 0, so the local
    // lookup below runs with id 0.
    if (i.hasExtra("record_server_id")) {
      this.recordId = i.getLongExtra("record_server_id", 0L);
      // A missing look_style extra gives -100, which takes the loader path below.
      this.lookStyle = i.getIntExtra("look_style", -100);
      if (i.hasExtra("sex")) {
        // male stays false unless the sex extra is present.
        this.male = i.getBooleanExtra("sex", true);
      }
    }

    // Views are bound only once a record exists; on the loader path init runs later, from
    // onRecordLoaded.
    if (this.lookStyle == 0) {
      this.record = ShuiDi.getApplication().getRecordManager().findRecord(this.recordId);
      if (this.record == null)
        loadRecord();
      else
        init();
    }
    else {
      loadRecord();
    }

    // The sheet is shown only from showReplyTo for the user's own comments; onActionSelected acts
    // on item 32 and ignores 30.
    this.actionSheet = new SDEditSheet(this, this, "删除我的评论");

    this.actionSheet.addEditItem("删除", 32, SDEditSheet.EditType.kDestructAction);

    this.actionSheet.addEditItem("取消", 30, SDEditSheet.EditType.kCancelAction);
  }

  /**
   * Clearing replyTarget makes the next send pass a null target to sendComment.
   */
  private void showReplyBox(GrowthRecord record)
  {
    this.replyTarget = null;
    this.replyRecord = record;
    this.commentInput.setHint("");
    this.replyPanel.setVisibility(View.VISIBLE);
    KeyboardUtil.showSoftInput(this.commentInput, this);
  }

  private void showReplyTo(Comment comment, GrowthRecord record) {
    this.replyRecord = record;
    this.replyTarget = comment;
    // the user's own comment offers deletion instead of a reply
    if (this.replyTarget.getAuthorId() == ShuiDi.getInstance().getAccount().getUserId())
      this.actionSheet.show();
    else {
      this.commentInput.setHint("回复" + comment.getAuthorName());
      this.replyPanel.setVisibility(View.VISIBLE);
      KeyboardUtil.showSoftInput(this.commentInput, this);
    }
  }

  /**
   * The result comes back through onRecordLoaded, since this activity is the loader's listener.
   */
  private void loadRecord()
  {
    this.recordLoader = new RecordLoader(this.recordId);

    this.recordLoader.setListener(this);
    this.recordLoader.load();
  }

  private void findViews() {
    this.navigationBar = ((SDNavigationBar)findViewById(2131230723));

    this.sexIcon = ((ImageView)findViewById(2131230912));
    this.nameText = ((TextView)findViewById(2131230913));
    this.contentText = ((TextView)findViewById(2131230914));
    this.timeText = ((TextView)findViewById(2131230916));
    this.photosView = ((ViewGroupPhotos)findViewById(2131230915));
    this.commentsView = ((ViewRecordComments)findViewById(2131230918));
    this.likeButton = ((ImageButton)findViewById(2131230917));

    this.commentInput = ((EditText)findViewById(2131230812));
    this.replyPanel = findViewById(2131230809);
  }

  /**
   * Needs record to be set; the view given panelBackground is the same one onClick treats as the
   * send button.
   */
  private void bindRecord() {
    this.panelBackground = DrawableFactory.createButtonBackground(getResources());
    this.inputBackground = DrawableFactory.createInputBackground(getResources());
    this.commentInput.setBackgroundDrawable(this.inputBackground);
    findViewById(2131230813).setBackgroundDrawable(this.panelBackground);

    if (this.male)
      this.sexIcon.setImageResource(2130837688);
    else {
      this.sexIcon.setImageResource(2130837619);
    }

    this.nameText.setText(this.record.getName());
    this.contentText.setText(this.record.getContent());

    CharSequence timeStr = DateFormat.format("M月dd日 kk:mm", this.record.getTime());
    this.timeText.setText(timeStr);
    // The photo view pulls counts and images from this activity through the PhotoDataSource
    // methods below.
    this.photosView.setDataSource(this);
    this.commentsView.setRecord(this.record);
  }

  private void bindListeners()
  {
    this.navigationBar.getLeftBn().setOnClickListener(this);
    this.likeButton.setOnClickListener(this);
    findViewById(2131230813).setOnClickListener(this);

    this.commentsView.setOnCommentClickedListener(this);
    this.photosView.setOnPhotoClickedListener(this);
  }

  @Override
  public ImageHolder getPhotoInfo(int photoIndex)
  {
    // photoIndex must be below getPhotoCount, and the list's elements are cast to PhotoItem.
    PhotoItem photo = (PhotoItem)this.record.getPhotos().get(photoIndex);
    return photo.getImage();
  }

  /**
   * findViews must come first, because bindListeners and bindRecord use every field it sets.
   */
  public void init()
  {
    findViews();
    bindListeners();
    bindRecord();
  }

  @Override
  public void onCommentClicked(Comment comment)
  {
    showReplyTo(comment, this.record);
  }

  @Override
  public void onCommentSent(boolean successful, String explain)
  {
    // The HUD shown in onClick before sendComment is dismissed whether or not the send worked.
    SDProgressHUD.dismiss(this);

    if (successful) {
      KeyboardUtil.hideSoftInput(this);

      this.replyPanel.setVisibility(View.GONE);
      this.commentInput.setText("");
      // Rebuilds the comment rows from replyRecord's comments.
      this.commentsView.setRecord(this.replyRecord);
    } else {
      // On failure the panel and typed text stay, so the user can send again.
      Toast.makeText(this, "评论失败，" + explain, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onActionSelected(int action)
  {
    // The deleted comment is the replyTarget that showReplyTo set before showing the sheet.
    switch (action) {
    case 32:
      SDProgressHUD.showProgressHUB(this);
      this.replyRecord.deleteComment(this.replyTarget, new CommentDeleteHandler(this));
    }
  }

  @Override
  public int getPhotoCount()
  {
    // A null photo list counts as zero photos.
    return this.record.getPhotos() == null ? 0 : this.record.getPhotos().size();
  }

  @Override
  public CoverPhoto getPhotoThumb(int index)
  {
    PhotoItem photo = (PhotoItem)this.record.getPhotos().get(index);
    return photo.getThumb();
  }

  @Override
  public void onRecordLoaded(boolean successful, String explain)
  {
    if (successful) {
      // A successful load without a record is treated as deleted: the user is told and the
      // activity closes.
      this.record = this.recordLoader.getRecord();
      if (this.record == null) {
        Toast.makeText(this, "该成长记录已经被删除", Toast.LENGTH_LONG).show();
        finish();
      } else {
        init();
      }
    } else {
      // On failure the activity stays open with no views bound, because init never runs.
      Toast.makeText(this, "查看失败", Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public boolean isPhotoSelectable(int index)
  {
    // Photos on this screen can be opened but never selected.
    return false;
  }

  @Override
  public void onPhotoClicked(int index)
  {
    ActivityRecordPhotosBrowser.launch(this, index, this.record);
  }

  // a touch outside the reply box closes it
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    // replyPanel is null until init runs, so touches before the record is bound pass straight
    // through.
    if (this.replyPanel != null && this.replyPanel.getVisibility() == View.VISIBLE) {
      Rect boundRect = new Rect();
      this.replyPanel.getGlobalVisibleRect(boundRect);
      // Raw coordinates are screen-relative, which matches the global visible rect.
      if (!boundRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
        KeyboardUtil.hideSoftInput(this);
        this.replyPanel.setVisibility(View.GONE);
        this.commentInput.setText("");
        this.commentInput.setHint("");
      }
    }

    // The touch is still dispatched, so a tap outside both closes the panel and reaches the view
    // it landed on.
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void onBackPressed() {
    // While a send or delete is in progress, back only hides the HUD and the activity stays open.
    if (SDProgressHUD.isShowing(this))
      SDProgressHUD.dismiss(this);
    else
      super.onBackPressed();
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId()) {
    case 2131230938:
      finish();
      break;
    case 2131230813:
      // Trimming makes whitespace-only input count as empty, so "  " is rejected.
      String s = this.commentInput.getText().toString().trim();
      if (s.length() == 0)
        Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
      else {
        SDProgressHUD.showProgressHUB(this);
        // The target is null for a comment on the record and the chosen comment for a reply; the
        // outcome arrives in onCommentSent.
        this.replyRecord.sendComment(s, this, this.replyTarget);
      }
      break;
    case 2131230917:
      // The like button opens the reply box, but only for records that have a nonzero server id.
      if (this.record.getServerId() != 0L)
        showReplyBox(this.record); 
      break;
    }
  }
}
