/*
 * A LinearLayout row for one timeline entry: the constructor inflates view_timeline_section into
 * the view itself and looks up the sound-record child, then a caller supplies the entry through
 * setTimeLineItem and a TimeLineCellClickedListener through setCellContentClickedListener; getItem
 * and getView read back the stored entry.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.time_line.TimeLineItem;

public class ViewTimeLineSection extends LinearLayout {
	
	private View soundView;
	private TimeLineItem item;
	/**
	 * Callbacks for taps inside a cell; each hands back the cell and its entry, and the photo
	 * callback also passes the tapped view and the photo's index.
	 */
	public interface TimeLineCellClickedListener {
		public void onTitleClicked(ViewTimeLineSection cell, TimeLineItem item);
		public void onPlayButtonClicked(ViewTimeLineSection cell, TimeLineItem item);
		public void onCommentClicked(ViewTimeLineSection cell, TimeLineItem item);
		public void onLikeClicked(ViewTimeLineSection cell, TimeLineItem item);
		public void onPhotoClicked(View v, ViewTimeLineSection cell, 
			TimeLineItem item, int photoIndex);
	}
	
	private TimeLineCellClickedListener l;
	
	public ViewTimeLineSection(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Attaching to this view makes the inflated children searchable, so getViews must run
		// after this line.
		LayoutInflater.from(context).inflate(R.layout.view_timeline_section, this, true);
		getViews();
	}
	
	private void getViews(){
		soundView = findViewById(R.id.soundRecond);
	}

	public TimeLineItem getItem(){
		return item;
	}
	
	public void setTimeLineItem(TimeLineItem item) {
		this.item = item;
		// The item must be non-null, since type() is called on it straight away.
		if (item.type() == TimeLineItem.Type.kGroupMedia) {
		} else if (item.type() == TimeLineItem.Type.kRecord) {
		} else if (item.type() == TimeLineItem.Type.kSoundRecord) {
		} else if (item.type() == TimeLineItem.Type.kHeight) {
		} else if (item.type() == TimeLineItem.Type.kWeight) {
		}
	}
	
	/**
	 * Dereferences the stored item, so calling this before setTimeLineItem throws a
	 * NullPointerException.
	 */
	public View getView(){
		
		if(item.type() == TimeLineItem.Type.kRecord){
			return null;
		}
		else if(item.type() == TimeLineItem.Type.kSoundRecord){
			return null;
		}
		else if(item.type() == TimeLineItem.Type.kHeight){
			return null;
		}
		else if(item.type() == TimeLineItem.Type.kWeight){
			return null;
		} 
		return null;
	}
	public void setCellContentClickedListener(TimeLineCellClickedListener l) {
		this.l = l;
	}	
}
