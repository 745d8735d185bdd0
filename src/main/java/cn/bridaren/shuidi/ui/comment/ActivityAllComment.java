package cn.bridaren.shuidi.ui.comment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.comment.CommentDataListener;
import cn.bridaren.shuidi.comment.CommentDataSource;
import cn.bridaren.shuidi.comment.CommentItem;
import cn.bridaren.shuidi.comment.CommentType;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.record.ActivityRecordList;
import cn.bridaren.shuidi.ui.resource.DrawableFactory;
import cn.bridaren.shuidi.ui.show.ActivityAlbumShowDetail;
import cn.bridaren.shuidi.ui.show.ActivityShowThemeAlbumDetail;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.zhufu.ActivityZhufuStepOne;

/**
 * Lists all comments from the shared comment data source and opens the screen matching each
 * comment's target type.
 */
public class ActivityAllComment extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CommentDataListener {
	private ListView commentList;
	private SDNavigationBar navigationBar;
	CommentDataSource commentDataSource;
	private CommentAdapter adapter;
	ButtonDrawable2 topDecoration;
	ButtonDrawable2 bottomDecoration;

	private void initViews() {
		commentList = (ListView) findViewById(R.id.all_comment_list);

		navigationBar = (SDNavigationBar) findViewById(R.id.navigation_bar);
	}

	private void initAdapter() {
		adapter = new CommentAdapter(this);

		commentList.setAdapter(adapter);
	}

	private void bindListeners() {
		navigationBar.getLeftBn().setOnClickListener(this);

		commentList.setOnItemClickListener(this);

		commentDataSource.setListener(this);
	}

	@Override
	public void onCommentListChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		if (!SDProgressHUD.isShowing(this)) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sd_navigation_bar_left_bn:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_comment);

		topDecoration = new ButtonDrawable2();
		Bitmap topDecorationIcon = DrawableFactory.decodeBitmap(getResources(),
				R.drawable.bg_layer_top);
		Resources r = getResources();
		int bj = r.getDimensionPixelSize(R.dimen.bg_layer_top_y);
		int bkPadding = r.getDimensionPixelSize(R.dimen.bg_layer_selected_padding);
		int wPadding = r.getDimensionPixelSize(R.dimen.bg_layer_white_padding);
		int shadowHeight = r.getDimensionPixelSize(R.dimen.bg_layer_shadow_height);

		topDecoration.setup(topDecorationIcon, bkPadding, bj, shadowHeight, wPadding);

		int bottomShadowHeight = r.getDimensionPixelSize(R.dimen.bg_layer_bottom_shadow_height);
		int bottomY = r.getDimensionPixelSize(R.dimen.bg_layer_bottom_y);
		int bottomPadding = r.getDimensionPixelSize(R.dimen.bg_layer_without_image_padding);
		int whiteBottomPadding = r.getDimensionPixelSize(R.dimen.bg_layer_bottom_white_padding);
		bottomDecoration = new ButtonDrawable2();
		Bitmap shadowIcon = DrawableFactory.decodeBitmap(getResources(), R.drawable.bg_layer_bottom);
		bottomDecoration.setup(shadowIcon, bottomPadding, bottomShadowHeight,
				whiteBottomPadding, bottomY);

		commentDataSource = ShuiDi.getInstance().getCommentDataSource();

		initViews();
		initAdapter();
		bindListeners();

		// The listener is bound before refresh so the adapter is told when the refreshed list
		// arrives.
		commentDataSource.refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		topDecoration.release();
		bottomDecoration.release();
		super.onDestroy();
		// Detaches this screen from the shared data source after teardown so later list changes
		// are not sent to a destroyed activity.
		commentDataSource.setListener((CommentDataListener) null);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The row position is used directly as the data source index, so the list must not gain
		// header rows.
		CommentItem ci = commentDataSource.getItem(i);

		// Comment types with no branch below are ignored on click.
		if (CommentType.kMediaComment == ci.getType()) {
			Intent intent = new Intent(this, ActivityMediaComment.class);
			intent.putExtra("media_server_id", ci.getTargetId());
			startActivity(intent);
		}
		else if (CommentType.kBabyShow == ci.getType()) {
			Intent intent = new Intent(this, ActivityAlbumShowDetail.class);
			intent.putExtra("album_show_id", ci.getTargetId());
			startActivity(intent);
		}
		else if (CommentType.kRecord == ci.getType()) {
			ActivityRecordList.launch(this, ci.getTargetId());
		}
		else if(CommentType.kBabyShowThemeAlbum == ci.getType()){
			ActivityShowThemeAlbumDetail.launch(this, ci.getTargetId());
		}
        else if (CommentType.kZhufuCard == ci.getType()) {
            // Card comments open the first step with 0 and do not pass the comment's target id.
            ActivityZhufuStepOne.start(this, 0);

        }
	}
}
