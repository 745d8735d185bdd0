/*
 * Shows a timeline cell for a text record with an optional photo. updateView sets the text and,
 * when photos exist, shows the first photo's thumbnail; if no bitmap is held yet, it registers for
 * the download and starts it. The download callback fills the image. clear drops the listener and
 * the image, so a finished download no longer reaches this cell.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.SDImageView;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.data.record.IRecord;

public class CellTimeLineRecord extends CellTimeLineBaseView implements IFile.FileDownloadListener
{

	private TextView recordContent;
	private SDImageView recordPhoto;
	private IThumbnail thumbnail;
	
	public CellTimeLineRecord(Context context)
	{
		super(context);

		LayoutInflater.from(context).inflate(R.layout.cell_timeline_record, this, true);
		this.recordContent = (TextView) findViewById(R.id.recondContent);
		this.recordPhoto = (SDImageView)findViewById(R.id.recordPhoto);
		baseInit();
		
	}

	@Override
	protected void updateView()
	{
		IRecord record = this.item.getRecord();
		this.recordContent.setText(null != record ? record.getTextContent() : null);
		this.recordContent.getLineCount();
		// Without a record the text is left empty and the photo section is not touched.
		if (null != record)
		{
			if(record.getPhotos()==null)
			{
				findViewById(R.id.recordPhotoView).setVisibility(View.GONE);;
			}else
			{
				findViewById(R.id.recordPhotoView).setVisibility(View.VISIBLE);
				if(record.getPhotos()!=null)
				{
					// Only the first photo is shown, so get(0) needs a non-empty list; the
					// thumbnail is kept in a field because the download callback and clear both
					// use it.
					thumbnail=record.getPhotos().get(0).getThumbnail();
					SDBitmap bmp=thumbnail.bitmap();	
					if(bmp==null)
					{
						thumbnail.registerDownloadListener(this);
						thumbnail.download();
					}else
					{
						recordPhoto.setImageBitmap(bmp.bitmap());
					}
				}
			}

		}
		
	}

	@Override
	public void onFileDownloadFinish(IFile.FileType type, boolean succ)
	{
		// A failed download leaves the image as it was.
		if(succ)
		{
			recordPhoto.setImageBitmap(thumbnail.bitmap().bitmap());
		}
	}
	
	@Override
	public void clear()
	{
		super.clear();
		if(thumbnail!=null)
		{
			thumbnail.unregisterDownloadListener(this);
			thumbnail=null;
		}
		recordPhoto.clear();
	}
}
