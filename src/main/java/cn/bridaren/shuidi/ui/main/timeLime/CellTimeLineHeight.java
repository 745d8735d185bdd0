/*
 * Renders a timeline cell with a child's recorded height and the change since the previous entry.
 * After baseInit binds the shared cell parts, updateView reads item and preItem and converts both
 * to the unit chosen in the height preference. It then writes a coloured HTML line with the
 * current value and a second line with the difference and elapsed time. clear releases the flag
 * image as well as the base state.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.cydevex.ui.bitmap.BitmapCache;
import cn.cydevex.ui.widget.SDImageView;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.math.BigDecimal;

public class CellTimeLineHeight extends CellTimeLineBaseView
{
	private TextView heightContent;
	private TextView heightDifference;
	private SDImageView imgFlag;
	
	public CellTimeLineHeight(Context context)
	{
		super(context);

		LayoutInflater.from(context).inflate(R.layout.cell_timeline_height, this, true);
		
		baseInit();
		
		this.heightContent = (TextView) findViewById(R.id.heightContent);
		this.heightDifference = (TextView) findViewById(R.id.heightDifference);
		
		imgFlag = (SDImageView) findViewById(R.id.imgFlagHeight);
	}

	@Override
	protected void updateView()
	{
		// The flag is reloaded from the bitmap cache on every update, so a cell reused after clear
		// shows it again.
		imgFlag.setSdBitmap(BitmapCache.instance().loadRes(getResources(), R.drawable.hight_giraffe));
		
		ChildInfo childInfo = this.item.child();
		String nameStr = childInfo.name();
		float heightTemp = this.item.getHeight().height();
		// Without a previous entry this stays 0; the difference line then falls back to the
		// details label, so the 0 never reaches the screen.
		float heightPrev = 0;
		String units = "";
		
		if (this.preItem != null)
		{
			heightPrev = this.preItem.getHeight().height();
		}
		
		// Preference index 0 keeps centimetres; any other value shows 米 (metres), so both readings
		// are divided by 100, e.g. 105 becomes 1.05.
		if (UserPerferences.perference().getInt("height_company_index", 0) == 0)
		{
			units = "cm";
		}else {
			units = "米";
			heightTemp = heightTemp / 100;
			heightPrev = heightPrev / 100;
		}
		
		StringBuffer html = new StringBuffer();
        
		String str = nameStr + "今天身高：";
        html.append("<font color='"+"#333333"+"'>" + str + "</font>");
        html.append("<font color='"+"#0096db"+"'>" + heightTemp + " " + "</font>");
        html.append("<font color='"+"#333333"+"'>" + units + "</font>");
        
        CharSequence charSequence = Html.fromHtml(html.toString());
        this.heightContent.setText(charSequence);
        
        // Subtracting through the floats' decimal strings gives a short result such as 1.05 - 1.0
        // = 0.05, where plain float subtraction can leave a long binary tail in the text.
        BigDecimal temp = new BigDecimal(Float.toString(heightTemp));
        BigDecimal prev = new BigDecimal(Float.toString(heightPrev));
        float difference = temp.subtract(prev).floatValue();
        
        String differenceStr;
        
        if (this.preItem != null)
        {
        	String time = TimeLineAdapter.getTimeDifference(this.item.time(),this.preItem.time());
        	differenceStr = "最近"+ time + getMessage(difference) + Math.abs(difference) + units;
        }else {
        	differenceStr = "详情>";
        }
        
        
        this.heightDifference.setText(differenceStr);
	}
	
	private String getMessage(float diff)
	{
		String str = "";

		// Only a positive difference picks the growth wording; zero takes the else branch and uses
		// the decrease wording.
		if (diff > 0)
		{
			str = "， 长高了";
		} else {
			str = "， 减少了";
		}
		return str;
	}
	
	@Override
	public void clear()
	{
		super.clear();
		this.imgFlag.clear();
	}
}
