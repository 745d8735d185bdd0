/*
 * Shows a child's height on a ruler built from the height_view layout: a HeightMetricView for
 * ticks and marker, a ruler image and a text label. setHeight passes the value to the metric view,
 * picks a ruler image from the last digit, and writes the label in cm or metres according to the
 * height_company_index preference.
 */
package cn.bridaren.shuidi.ui.data.height;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.Utils.UserPerferences;

public class HeightView extends FrameLayout {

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

    private void commonInit(Context context) {
        LayoutInflater.from(context).inflate(R.layout.height_view, this, true);
        heightMetricView = (HeightMetricView) findViewById(R.id.heightMetricView);
        ruler = (ImageView) findViewById(R.id.ruler);
        text = (TextView) findViewById(R.id.text);
    }

    public void setHeight(int height) {
        heightMetricView.setHeight(height);
        // Digits five apart share an image, so 173 and 178 both give zoom_rule_04; a negative
        // height yields a negative remainder, matches no case and keeps the current background.
        switch (height % 10) {
            case 0:
            case 5:
                ruler.setBackgroundResource(R.drawable.zoom_rule_01);
                break;
            case 1:
            case 6:
                ruler.setBackgroundResource(R.drawable.zoom_rule_02);
                break;
            case 2:
            case 7:
                ruler.setBackgroundResource(R.drawable.zoom_rule_03);
                break;
            case 3:
            case 8:
                ruler.setBackgroundResource(R.drawable.zoom_rule_04);
                break;
            case 4:
            case 9:
                ruler.setBackgroundResource(R.drawable.zoom_rule_05);
                break;
        }
        if (UserPerferences.perference().getInt("height_company_index", 0) == 0) {
            text.setText(height + "cm");
        } else {
            // Metre mode divides as float, so 95 shows as 0.95米.
            text.setText(height / 100f + "米");
        }
    }
}
