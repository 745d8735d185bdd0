/*
 * Renders a timeline cell with a child's recorded weight and the change since the previous entry.
 * updateView reads the current and previous readings from item and preItem and rounds both to one
 * decimal in the unit chosen by the weight preference. It then writes a coloured HTML line with
 * the value and a second line with the change and elapsed time. clear also releases the flag
 * image.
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CellTimeLineWeight extends CellTimeLineBaseView
{
	private TextView weightContent;
	private TextView weightDifference;
	private SDImageView imgWeightFlag;
	
	public CellTimeLineWeight(Context context)
	{
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.cell_timeline_weight, this, true);
		
		baseInit();

		this.weightContent = (TextView) findViewById(R.id.weightContent);
		this.weightDifference = (TextView) findViewById(R.id.weightDifference);
		
		imgWeightFlag = (SDImageView) findViewById(R.id.imgFlagWeight);
	}
	
	@Override
	protected void updateView()
	{
		imgWeightFlag.setSdBitmap(BitmapCache.instance().loadRes(getResources(),R.drawable.card_elephant));
		ChildInfo childInfo = this.item.child();
		String name = childInfo.name();
		float weightTemp = this.item.getWeight().weight();
		// Stays 0 without a previous entry; the difference line then shows the details label
		// instead.
		float weightPrev = 0;
		String units = "";
		
		if (this.preItem != null)
		{
			weightPrev = this.preItem.getWeight().weight();
		}
        
        // Index 0 keeps kilograms; any other index doubles both readings to jin. Both branches
        // round to one decimal before comparing, e.g. 12.34 kg shows as 12.3, and in jin 24.68
        // becomes 24.7.
        if (UserPerferences.perference().getInt("weight_company_index", 0) == 0)
        {
        	//公斤
        	DecimalFormat df = new DecimalFormat("##.0", new DecimalFormatSymbols(Locale.US));
        	String wStr = df.format(weightTemp);
        	String prevStr = df.format(weightPrev);
        	
        	weightTemp = Float.valueOf(wStr);
        	weightPrev = Float.valueOf(prevStr);
        	
            units = "kg";
        }else {
        	//斤
        	DecimalFormat df = new DecimalFormat("##.0", new DecimalFormatSymbols(Locale.US));
        	String wStr = df.format(weightTemp*2);
        	String prevStr = df.format(weightPrev*2);
        	
        	weightTemp = Float.valueOf(wStr);
        	weightPrev = Float.valueOf(prevStr);
            units = "斤";
        }
        
		StringBuffer html = new StringBuffer();
        String str = name + "今天体重：";
        html.append("<font color='"+"#333333"+"'>" + str + "</font>");
        html.append("<font color='"+"#0096db"+"'>" + weightTemp + " " + "</font>");
        html.append("<font color='"+"#333333"+"'>" + units + "</font>");
        
        CharSequence charSequence = Html.fromHtml(html.toString());
        this.weightContent.setText(charSequence);
        
        // The difference is taken on the rounded values through their decimal strings, so 24.7 -
        // 23.9 yields 0.8 rather than a float result with extra digits.
        BigDecimal temp = new BigDecimal(Float.toString(weightTemp));
        BigDecimal prev = new BigDecimal(Float.toString(weightPrev));
        float difference = temp.subtract(prev).floatValue();
        
        String differenceStr;
        
        if (this.preItem != null)
        {
        	String time = TimeLineAdapter.getTimeDifference(this.item.time(),this.preItem.time());
        	// Math.abs drops the sign because getMessage already words the direction.
        	differenceStr = "最近"+ time + getMessage(difference)  + Math.abs(difference) + units;
        }else {
        	differenceStr = "详情>";
        }
        
        
        this.weightDifference.setText(differenceStr);
	}
	
	private String getMessage(float diff)
	{
		String str = "";

		// A zero change is worded as a decrease, since only a positive value picks the increase
		// text.
		if (diff > 0)
		{
			str = "， 增加了";
		} else {
			str = "， 减少了";
		}
		return str;
	}
	
	@Override
	public void clear()
	{
		super.clear();
		imgWeightFlag.clear();
	}

}
