/*
 * Shows a weight as text and turns a pointer layout to match. Kilograms are used when
 * SPUtils.isKgWeightUnit says so; otherwise the value is doubled into jin. setWeight formats the
 * value to one decimal, drops a zero fraction, and passes that same shown value to rotatePoint,
 * which animates the pointer.
 */
package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.utils.SPUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class WeightMetricView extends FrameLayout {
    private TextView weight;
    private LinearLayout rotateLL;
    private Context mContext;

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

    private void commonInit(Context context) {
        LayoutInflater.from(context).inflate(R.layout.weight_metric_view, this, true);
        mContext = context;

        weight = (TextView) findViewById(R.id.weight);
        rotateLL = (LinearLayout) findViewById(R.id.rotateLL);
    }

    /**
     * Pointer turns 22.5 degrees for every 10 units shown.
     */
    private float rotateAngle = 22.5f, weightSpan = 10.0f;

    public void setWeight(float weightKG) {
        if (SPUtils.isKgWeightUnit(mContext)) {
            String unit = mContext.getResources().getString(R.string.weight_kg);
            // US symbols make the decimal separator '.', which Float.valueOf can parse.
            DecimalFormat df = new DecimalFormat("##.0", new DecimalFormatSymbols(Locale.US));
            String wStr = df.format(weightKG);
            // The last digit is 0 only when the one decimal is zero: 60.04 gives "60.0", shown as
            // 60, while 60.27 gives "60.3".
            if (wStr.endsWith("0")) {
                float fw = Float.valueOf(wStr);
                int iw = (int) fw;
                rotatePoint(iw);
                weight.setText(iw + unit);
            } else {
                float fw = Float.valueOf(wStr);
                rotatePoint(fw);
                weight.setText(fw + unit);
            }
        } else {
            String unit = mContext.getResources().getString(R.string.weight_jin);
            DecimalFormat df = new DecimalFormat("##.0", new DecimalFormatSymbols(Locale.US));
            // The jin value drives both the text and the pointer.
            weightKG *= 2.f;
            String wStr = df.format(weightKG);
            if(wStr.endsWith("0")) {
                float fw = Float.valueOf(wStr);
                int iw = (int) fw;
                rotatePoint(iw);
                weight.setText(iw + unit);
            } else {
                float fw = Float.valueOf(wStr);
                rotatePoint(fw);
                weight.setText(fw + unit);
            }

        }
    }

    private void rotatePoint(float fw){
        // 20 maps to 0 degrees, and 60 gives (60-20)/10*22.5 = 90.
        float ra=(fw-20)/weightSpan*rotateAngle;
        // Each call starts from 0 rather than the last angle and turns about the layout's own
        // centre; fillAfter keeps the end angle.
        RotateAnimation animation = new RotateAnimation(0, ra,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(500);
        rotateLL.startAnimation(animation);
    }


}
