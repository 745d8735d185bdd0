/*
 * Batch-changes the date of the photos selected in the list. The right button opens an
 * SDDatePickerDlg once at least one photo is selected. A picked date, from either the custom
 * dialog or a DatePickerDialog callback, is written through modifyDate. Afterwards the selection
 * is emptied and the list redrawn. The shared Calendar is created in onCreate and supplies both
 * the picker's initial day and the base for the new timestamp.
 */
package cn.bridaren.shuidi.ui.main;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.widget.DatePicker;
import android.widget.Toast;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityBatchModifyMediaDate extends MediaListActivity implements
		DatePickerDialog.OnDateSetListener, SDDatePickerDlg.DatePickerCallback{

	private SDDatePickerDlg datePicker;
	private Calendar calendar;
	
	
	@Override
	public void onRightBnClick() {

		// With nothing selected, only a toast is shown and no picker opens.
		if (selectedMedias.isEmpty()) {
			Toast.makeText(this, "请选择需要修改时间的照片", Toast.LENGTH_SHORT).show();
		}
		else {
			datePicker.show();
		}	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;//no menu item.
	}
	
	@Override
	public void onCancelDatePicker(SDDatePickerDlg picker) {
		
	}

	@Override
	public void onDatePicked(SDDatePickerDlg picker) {
		// Only year, month and day are replaced, so the stored time keeps the hour, minute and
		// second captured when the Calendar was created in onCreate. Month is zero-based, as
		// Calendar expects.
		calendar.set(picker.getYear(), picker.getMonth(), picker.getDay());
		long time = calendar.getTimeInMillis();
		modifyDate(selectedMedias, time);
		// Clearing after the write makes the next batch start from an empty selection, and
		// notifyDataSetChanged redraws the cells without their marks.
		selectedMedias.clear();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		// The picker consumes Back first when it handles it; otherwise the activity closes as
		// usual.
		if (!datePicker.onBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		datePicker = new SDDatePickerDlg(this);
		calendar = Calendar.getInstance();
		// The picker opens on today's date, taken from the same Calendar that later receives the
		// picked date.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		
		datePicker.setDatePickerCallBack(this);
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		calendar.set(year, monthOfYear, dayOfMonth);
		long time = calendar.getTimeInMillis();
		modifyDate(selectedMedias, time);
		
		selectedMedias.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets the date of the medias through the media group each belongs to.
	 */
	private void modifyDate(List<IMedia> medias, long time) {
		// Each media is sent alone in a one-element list to the editor of the group found for the
		// current child, so a selection spanning several groups still reaches the correct editor.
		long childId = ShuiDi.controller().getChildManager().getSelectedChild().childId();
		for (IMedia m : medias) {
			List<IMedia> one = new ArrayList<IMedia>();
			one.add(m);
			MediaGroup group = ShuiDi.controller().getMediaAll().groupForChildMedia(childId, m);
			group.getEditor().modifyMediasTime(one, time);
		}
	}
}
