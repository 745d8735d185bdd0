/*
 * Gauge widget that shows a weight label and turns a pointer layout to match it. setWeight formats
 * the value in kg or 斤 according to the same stored unit preference the edit screen uses, and
 * passes the shown number to rotatePoint. rotatePoint animates the pointer from 0 to an angle
 * linear in that number.
 */
package cn.bridaren.shuidi.ui.data.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.Utils.UserPerferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class WeightMetricView extends FrameLayout{

    private TextView weight;
    private LinearLayout rotateLL;
    /**
     * The pointer turns 22.5 degrees for every 10 units away from 20.
     */
    private float rotateAngle = 45f/2, weightSpan = 10;

    public WeightMetricView(Context context) {
        super(context);
        commonInit(context);
    }

    public WeightMetricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public WeightMetricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    private void commonInit(Context context){
        LayoutInflater.from(context).inflate(R.layout.weight_metric_view,this,true);
        weight = (TextView) findViewById(R.id.weight);
        rotateLL = (LinearLayout) findViewById(R.id.rotateLL);
    }

    /**
     * Takes the weight in kg; the 斤 branch doubles it. A trailing ".0" is dropped, so 3.0 becomes
     * "3kg", and the pointer gets the same rounded number shown in the label.
     */
    public void setWeight(float d){
        if (UserPerferences.perference().getInt("weight_company_index",0)==0) {
            DecimalFormat fnum = new DecimalFormat("##.0", new DecimalFormatSymbols(Locale.US));
            String dd = fnum.format(d);
            if (dd.endsWith("0")){
                float aa = Float.valueOf(dd);
                int a = (int)aa;
                rotatePoint(a);
                weight.setText(a+"kg");
            }
            else {
                float aa = Float.valueOf(dd);
                rotatePoint(aa);
                weight.setText(aa+"kg");
            }

        }else {
            DecimalFormat fnum = new DecimalFormat("##.0", new DecimalFormatSymbols(Locale.US));
            // In 斤 the pointer is driven by the doubled value. For example, 10 kg becomes 20 斤 and
            // points straight at 0 degrees.
            String dd = fnum.format(d*2);
            if (dd.endsWith("0")){
                float aa = Float.valueOf(dd);
                int a = (int)aa;
                rotatePoint(a);
                weight.setText(a+"斤");
            }
            else {
                float aa = Float.valueOf(dd);
                rotatePoint(aa);
                weight.setText(aa+"斤");
            }

        }
    }

    private void rotatePoint(float a){
        // Worked example: a = 30 gives (30 − 20) / 10 × 22.5 = 22.5 degrees, and a = 10 gives
        // −22.5 degrees.
        float angle = (a-20)/weightSpan*rotateAngle;

        // The rotation pivots on the centre of rotateLL and always starts from 0. setFillAfter
        // keeps the pointer at the end angle after the 500 ms run.
        RotateAnimation animation = new RotateAnimation(0,angle, RotateAnimation.RELATIVE_TO_SELF,0.5f,
                RotateAnimation.RELATIVE_TO_SELF,0.5f);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(500);
        rotateLL.startAnimation(animation);
    }
}
