/*
 * Timeline cell wrapping a SoundRecordView: updateView hands it the item's sound record, and the
 * view's play-button clicks are forwarded, with this cell and its item, to the listener held by
 * the base class.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.Context;
import android.view.LayoutInflater;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.sound_record.ISoundRecord;
import cn.bridaren.shuidi.ui.data.sound_record.SoundRecordView;

public class CellTimeLineSoundRecord extends CellTimeLineBaseView implements
		SoundRecordView.SoundRecordViewListener
{
	private SoundRecordView sRView;

	public CellTimeLineSoundRecord(Context context)
	{
		super(context);

		LayoutInflater.from(context).inflate(R.layout.cell_timeline_sound, this, true);

		baseInit();

		this.sRView = (SoundRecordView) findViewById(R.id.sRView);
		this.sRView.setListener(this);
	}

	public SoundRecordView getSoundRecordView()
	{
		return this.sRView;
	}

	@Override
	protected void updateView()
	{
		ISoundRecord soundRecord = this.item.getSoundRecord();
		this.sRView.setSoundRecord(soundRecord);
	}

	@Override
	public void clear()
	{
		super.clear();
	}

	@Override
	public void onPlayButtonClicked()
	{
		// Clicks that arrive before a listener is set are dropped.
		if (null != this.l)
		{
			this.l.onPlayButtonClicked(this, this.item);
		}
	}

}
