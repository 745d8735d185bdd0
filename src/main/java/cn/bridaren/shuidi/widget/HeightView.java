/*
 * A compound view inflated from height_view that combines a HeightMetricView ruler, an image and a
 * text label. setHeight passes the value to the ruler, picks one of five ruler background images
 * from the value's last digit, and writes the value in centimetres or metres depending on
 * SPUtils.isCmHeightUnit.
 */
package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.utils.SPUtils;

public class HeightView extends FrameLayout {

    private Context context;
    private HeightMetricView heightMetricView;
    private ImageView ruler;
    private TextView text;

    public HeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    public HeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public HeightView(Context context) {
        super(context);
        commonInit(context);

    }

    private void commonInit(Context context){

        this.context = context;
        // The views are inflated with attachToRoot set to true, so they become children of this
        // FrameLayout. The findViewById calls that follow rely on those ids existing in
        // height_view.
        LayoutInflater.from(context).inflate(R.layout.height_view,this,true);
        heightMetricView = (HeightMetricView) findViewById(R.id.heightMetricView);
        ruler = (ImageView) findViewById(R.id.ruler);
        text = (TextView) findViewById(R.id.text);
    }

    public void setHeight(int height){

        heightMetricView.setHeight(height);


        // A digit and the digit 5 above it share an image; for example, 173 gives 3 and
        // zoom_rule_04. A negative height gives a negative remainder, matches no case, and leaves
        // the background as it was.
        switch(height%10){
            case 0:
            case 5:
                ruler.setBackgroundResource(R.mipmap.zoom_rule_01);
                break;
            case 1:
            case 6:
                ruler.setBackgroundResource(R.mipmap.zoom_rule_02);
                break;
            case 2:
            case 7:
                ruler.setBackgroundResource(R.mipmap.zoom_rule_03);
                break;
            case 3:
            case 8:
                ruler.setBackgroundResource(R.mipmap.zoom_rule_04);
                break;
            case 4:
            case 9:
                ruler.setBackgroundResource(R.mipmap.zoom_rule_05);
                break;

        }

        if(SPUtils.isCmHeightUnit(context)){
            text.setText(height+context.getResources().getString(R.string.height_cm));
        }else{
            // Example: 173 is shown as 1.73 followed by the metre string.
            text.setText(height/100f+context.getResources().getString(R.string.height_m));
        }

    }

}
