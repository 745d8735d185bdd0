/*
 * Diary entry editor: initViews reads the injected modify flag and bundle, loads the note being
 * edited into the text box and date, and falls back to today for a new entry. The date picker
 * keeps selectCalendar in step with the shown date, and the submit button runs commit, which
 * builds a JSON body with childIds and posts it through HttpUtils to the create or modify
 * endpoint, leaving the reply to NoteSavedListener. The injected fields must be set before
 * initViews runs, since modify decides which branch initViews, commit and childIds take.
 */
package cn.bridaren.shuidi.ui.album;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写日记 (成长记录)：新写一条，或修改路由带来的那条 (boolean1 为 true)
 */
@Route(path = "/album/add_record_activity")
public class AddRecordActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

	@Autowired(name = "boolean1")
	boolean modify = false;

	@Autowired(name = "object")
	Bundle bundle;

	/**
	 * The note being edited; it is only set when modify is true, and commit and childIds
	 * dereference it only in that case.
	 */
	private NoteBo modifyNoteBo;
	/**
	 * The date the entry belongs to, shown in the calendar view and sent to the server in seconds.
	 */
	private Calendar selectCalendar;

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
		return R.layout.activity_add_record;
	}

	@Override
	protected void initViews() {
		title.setText(R.string.sidemenu_diary);
		edit.setVisibility(View.VISIBLE);
		edit.setText(R.string.submit);

		selectCalendar = Calendar.getInstance();
		if (modify) {
			// In modify mode a missing bundle or note closes the screen at once, because commit
			// would otherwise have no id to send.
			modifyNoteBo = bundle == null ? null : (NoteBo) bundle.getSerializable("object");
			if (modifyNoteBo == null) {
				finish();
				return;
			}
			content.setText(modifyNoteBo.getText());
			// create_time is in seconds; a create_time of 86400 becomes 86400000 ms before it
			// seeds the calendar.
			selectCalendar.setTimeInMillis(modifyNoteBo.getCreate_time() * 1000L);
		}
		calendar.setText(TimeUtil.formatDate(selectCalendar.getTimeInMillis(), "yyyy-MM-dd"));
	}

	@Override
	protected void initDatas() {
		CommonUtils.hideInputMethod(this);
	}

	@OnClick({R.id.headview_nomal_back, R.id.headview_nomal_edit, R.id.calendar})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.calendar:
				new DatePickerDialog(this, this, selectCalendar.get(Calendar.YEAR), selectCalendar.get(Calendar.MONTH), selectCalendar.get(Calendar.DAY_OF_MONTH)).show();
				break;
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

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		// The picker's month is zero-based, so March arrives as 2 and is shown as 3.
		calendar.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
		selectCalendar.set(year, month, dayOfMonth);
	}

	/**
	 * 新记录发 upload_record.php (interval：所选日期距今的秒数)，修改发 modify_record.php (ct：秒)，
	 * 照片 (pics) 在修改时原样带回
	 */
	private void commit() {
		String text = content.getText().toString().trim();
		// Whitespace-only text trims to empty and is rejected with a toast, so nothing is posted.
		if (text.length() == 0) {
			ToastUtils.showToast(this, R.string.record_is_null);
			return;
		}
		JSONObject jsonObject = new JSONObject();
		String url;
		try {
			jsonObject.put("text", text);
			jsonObject.put("cids", childIds());
			if (modify) {
				jsonObject.put("id", modifyNoteBo.getId());
				jsonObject.put("ct", selectCalendar.getTimeInMillis() / 1000);
				// Zero, negative or non-numeric entries are dropped because optLong gives 0 for
				// non-numbers, so [12, 0, "x"] becomes [12].
				JSONArray pics = new JSONArray(modifyNoteBo.getPics());
				JSONArray picIds = new JSONArray();
				for (int i = 0; i < pics.length(); i++) {
					if (pics.optLong(i) > 0) picIds.put(pics.optLong(i));
				}
				jsonObject.put("pics", picIds);
				url = "modify_record.php";
			} else {
				// interval is how far back the chosen date lies: picking yesterday at this time
				// gives about 86400, and a future date gives a negative value.
				jsonObject.put("interval", (System.currentTimeMillis() - selectCalendar.getTimeInMillis()) / 1000);
				url = "upload_record.php";
			}
		} catch (JSONException e) {
			// Any JSON failure, including a pics string that is not a JSON array, ends the submit
			// without posting.
			e.printStackTrace();
			return;
		}
		HttpUtils.postJson(url, jsonObject, new NoteSavedListener(this));
	}

	/**
	 * 记录所属的宝宝：修改时沿用记录的 cids ("1,2" 或 "[1,2]")，新写时为当前宝宝
	 */
	private JSONArray childIds() {
		JSONArray ids = new JSONArray();
		if (modify && modifyNoteBo.getCids() != null) {
			// Brackets and whitespace are stripped before splitting, so both "1,2" and "[1, 2]"
			// yield 1 and 2; empty pieces from "" or "," are skipped.
			for (String id : modifyNoteBo.getCids().replaceAll("[\\[\\]\\s]", "").split(",")) {
				if (id.length() > 0) ids.put(Long.parseLong(id));
			}
		}
		// When no id was found (a new entry, or null or empty cids) the current child is used, so
		// cids always holds at least one id.
		if (ids.length() == 0) {
			ids.put(BaseApplication.getInstances().getCurrentChildId());
		}
		return ids;
	}
}
