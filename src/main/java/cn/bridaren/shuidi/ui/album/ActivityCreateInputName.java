/*
 * Album-creation step in which the user names the album held by the shared AlbumCreator.
 * Confirming with a non-empty title hands the album to the moment editor, and once that returns OK
 * this step finishes with OK too. The right nav button instead saves the album at once under
 * whatever title is typed, opens it in ActivityBrowser and finishes with OK. The left button
 * cancels. The three background drawables are created in onCreate and released in onDestroy.
 */
package cn.bridaren.shuidi.ui.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.business.album.AlbumCreator;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.helper.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

public class ActivityCreateInputName extends BaseActivity implements OnClickListener {
	/**
	 * Shared creator from the album manager, the same one the music-selection screen writes the
	 * music id to in creation mode, so the title lands on that album.
	 */
	private AlbumCreator albumCreator;
	private EditText titleInput;
	private SDNavigationBar navBar;
	private View confirmButton;

	private ButtonDrawable2 okBackground;
	private ButtonDrawable2 inputBackground;
	private ButtonDrawable pageBackground;

	private void bindViews() {
		titleInput = (EditText) findViewById(R.id.activity_create_input_name_input);
		navBar = (SDNavigationBar) findViewById(R.id.navigationBar);
		confirmButton = findViewById(R.id.activity_create_input_name_confirm);
	}

	private void loadDrawables() {
		okBackground = DrawableFactory.createNavButtonBackground(getResources());
		inputBackground = DrawableFactory.createInputBackground(getResources());
		pageBackground = DrawableFactory.createConfirmBackground(getResources());
		// Each drawable created above is attached to a view here and released in onDestroy.
		titleInput.setBackgroundDrawable(inputBackground);
		findViewById(R.id.activity_create_input_name_content).setBackgroundDrawable(okBackground);
		confirmButton.setBackgroundDrawable(pageBackground);
		
	}
	private void bindListeners() {
		navBar.getLeftBn().setOnClickListener(this);
		navBar.getRightBn().setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result from the moment editor started on confirm is passed upward and closes this
		// step; other results leave the user here to try again.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigationBnLeft:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.activity_create_input_name_confirm: {
			String title = titleInput.getText().toString();
			// An empty title blocks the edit step with a toast; otherwise the album is handed over
			// through the static pendingMoment, with is_creating_edit set.
			if (!TextUtils.isEmpty(title)) {
				albumCreator.setTitle(title);
				ActivityAlbumMomentEdit.pendingMoment = albumCreator.getAlbum();
				Intent intent = new Intent(this, ActivityAlbumMomentEdit.class);
				intent.putExtra("is_creating_edit", true);
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(this, "请先输入影集标题", Toast.LENGTH_SHORT).show();
			}
		}
			break;

		case R.id.navigationBnRight:
			// Unlike confirm, there is no empty check here: the album is added with whatever text
			// is typed, and the browser is opened on the manager's latest album rather than on the
			// creator's album directly.
			albumCreator.setTitle(titleInput.getText().toString());
			ShuiDi.getInstance().getAlbumManager().addAlbum(albumCreator.getAlbum());
			ActivityBrowser.start(this, ShuiDi.getInstance().getAlbumManager().getLatestAlbum());
			setResult(RESULT_OK);
			finish();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_input_name);

		albumCreator = ShuiDi.getInstance().getAlbumManager().getAlbumCreator();

		bindViews();
		loadDrawables();
		bindListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		DrawableFactory.release(okBackground);
		DrawableFactory.release(inputBackground);
		DrawableFactory.release(pageBackground);
		super.onDestroy();
	}
}
