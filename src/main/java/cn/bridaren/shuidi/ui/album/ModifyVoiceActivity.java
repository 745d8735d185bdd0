/*
 * Screen that edits the text of one voice record. The route passes a Bundle holding a serialized
 * NoteBo under "object", and initDatas unpacks it into voice and fills the date and text views.
 * Tapping the submit button posts the record's id, the edited text and the unchanged create time
 * to modify_voice.php. NoteSavedListener then shows progress, and on success it refreshes the
 * timeline and closes the screen. The voice field carries the record from initDatas to commit.
 */
package cn.bridaren.shuidi.ui.album;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.utils.TimeUtil;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改宝宝声音的文字说明 (modify_voice.php)，声音本身与时间不变
 */
@Route(path = "/album/modify_voice_activity")
public class ModifyVoiceActivity extends BaseActivity {

	@Autowired(name = "object")
	Bundle bundle;

	private NoteBo voice;

	@BindView(R.id.headview_nomal_back)
	ImageView back;
	@BindView(R.id.headview_nomal_title)
	TextView title;
	@BindView(R.id.headview_nomal_edit)
	TextView edit;
	@BindView(R.id.calendar)
	TextView calendar;
	@BindView(R.id.content)
	EditText content;

	@Override
	public int getContentView() {
		return R.layout.activity_modify_voice;
	}

	@Override
	protected void initViews() {
		edit.setVisibility(View.VISIBLE);
		edit.setText(R.string.submit);
	}

	@Override
	protected void initDatas() {
		// A missing bundle and a missing entry both give null. The screen closes at once because
		// commit needs the record's id and time.
		voice = bundle == null ? null : (NoteBo) bundle.getSerializable("object");
		if (voice == null) {
			finish();
			return;
		}
		content.setText(voice.getText());
		// The long literal makes the product a long, so a seconds value such as 1500000000 becomes
		// 1500000000000 ms without overflowing an int.
		calendar.setText(TimeUtil.formatDate(voice.getCreate_time() * 1000L, "yyyy-MM-dd"));
	}

	@OnClick({R.id.headview_nomal_back, R.id.headview_nomal_edit})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.headview_nomal_back:
				finish();
				break;
			case R.id.headview_nomal_edit:
				commit();
				break;
			default:
				break;
		}
	}

	private void commit() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", voice.getId());
			jsonObject.put("text", content.getText().toString());
			// ct is the stored create time, resent unchanged, because this screen offers no way to
			// edit the date.
			jsonObject.put("ct", voice.getCreate_time());
		} catch (JSONException e) {
		}
		// The listener is given this activity so that it can show and hide progress on it and
		// finish it after a successful save.
		HttpUtils.postJson("modify_voice.php", jsonObject, new NoteSavedListener(this));
	}
}
