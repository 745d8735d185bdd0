/*
 * Draws a vertical ruler window around one height value. setHeight picks a 20-unit window rounded
 * to tens and stores its three label values. onDraw spaces the tick marks evenly between the top
 * and bottom padding, prints the three labels, and places a small circle at the height's position.
 * The labels show whole units, or the value divided by 100 when SPUtils.isCmHeightUnit is false.
 * Nothing is drawn while the height is 0.
 */
package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.utils.SPUtils;

public class HeightMetricView extends View {

    private Context context;

    private Paint paint = null;

    private int height = 0;

    private int bottomHeight = 0;
    private int middleHeight = 0;
    private int topHeight = 0;

    private float span = 0;
    private int lineCount = 0;

    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int textSize = 0;

    private int textStartX = 0;

    private int maxLineLength = 0;
    private int middleLineLength = 0;
    private int minLineLength = 0;

    public HeightMetricView(Context context) {
        super(context);
        commonInit(context);
    }

    public HeightMetricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public HeightMetricView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    private void commonInit(Context context) {

        this.context = context;

        paddingTop = getResources().getDimensionPixelSize(R.dimen.ruler_padding);
        paddingBottom = paddingTop;

        textSize = getResources().getDimensionPixelSize(R.dimen.ruler_text_size);

        textStartX = getResources().getDimensionPixelSize(R.dimen.ruler_text_start_x);

        maxLineLength = getResources().getDimensionPixelSize(R.dimen.max_kedu_length);
        middleLineLength = getResources().getDimensionPixelSize(R.dimen.middle_kedu_length);
        minLineLength = getResources().getDimensionPixelSize(R.dimen.min_kedu_length);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.bn_blue));

    }

    public void setHeight(int height){

        this.height = height;
        // The bottom is the height's tens value minus 10, and the top is 20 above that. Example:
        // 173 gives bottom 160, top 180 and middle 170. 170 gives the same window, so the height
        // lies between bottom+10 and bottom+19.
        this.bottomHeight = height - height%10 - 10;
        this.topHeight = bottomHeight + 20;
        this.middleHeight = (topHeight + bottomHeight) / 2;
        lineCount = 20;

        invalidate();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onDraw(Canvas canvas) {

        if(0 == height){
            return;
        }

        // span is computed once, on the first draw after a non-zero height is set, and then kept.
        // Later size changes do not recompute it.
        if(0 == span){
            // The content height is divided into 19 gaps. Example: a measured height of 400 with
            // 20 px padding on each side gives 360 / 19 ≈ 18.95 px per unit.
            span = (getMeasuredHeight() - paddingBottom - paddingTop) / ((lineCount - 1) * 1.0F);
        }

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        int startX = getResources().getDimensionPixelSize(R.dimen.ruler_start_x);
        int startY = paddingTop;
        // There are two saves. The outer one keeps the origin at the ruler start for the labels
        // and the circle. The inner one is restored after the tick loop, which moves the canvas
        // down one span per tick.
        canvas.save();
        canvas.translate(startX, startY);
        canvas.save();
        for(int i = 0; i < lineCount; i++){

            // Ticks at i = 0 and 10 are long, ticks at 5 and 15 are medium, and the rest are
            // short. All ticks are drawn leftwards from the ruler's x.
            if(i % 10 == 0){
                canvas.drawLine(0, 0, -maxLineLength, 0, paint);
            }else if(i % 5 == 0){
                canvas.drawLine(0, 0, -middleLineLength, 0, paint);
            }else{
                canvas.drawLine(0, 0, -minLineLength, 0, paint);
            }

            canvas.translate(0, span);
        }
        // After the loop the origin sits 20 spans down, so this draws a 21st, long tick.
        canvas.drawLine(0,0,-maxLineLength,0,paint);
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(2);
        // The label coordinates are relative to the translated origin, so paddingTop is applied
        // again on top of the translation. The labels sit half a span below ticks 0, 9 and 18.
        if(SPUtils.isCmHeightUnit(context)){
            canvas.drawText(topHeight + "", textStartX, paddingTop + 0.5F * span, paint);
            canvas.drawText(middleHeight + "", textStartX, paddingTop + 9.5F * span, paint);
            canvas.drawText(bottomHeight + "", textStartX, paddingTop + 18.5F * span, paint);
        }else{
            // In metre mode, 180 is shown as 1.8.
            canvas.drawText(topHeight/100f + "", textStartX, paddingTop + 0.5F * span, paint);
            canvas.drawText(middleHeight/100f + "", textStartX, paddingTop + 9.5F * span, paint);
            canvas.drawText(bottomHeight/100f + "", textStartX, paddingTop + 18.5F * span, paint);
        }

        // Each unit of height maps to one span, measured down from the top label. Example: 173
        // with top 180 puts the circle 7 spans below the first tick.
        float smallCircleStartY = (topHeight-height) * span;
        float smallCircleR = getResources().getDimensionPixelSize(R.dimen.small_circle_r);
        float cxOffset = -getResources().getDimensionPixelSize(R.dimen.small_circle_x_offset);
        paint.setStyle(Paint.Style.STROKE);
        canvas.save();
        canvas.translate(0, smallCircleStartY);
        canvas.drawCircle(cxOffset, 0, smallCircleR, paint);
        canvas.restore();
        // This restore matches the first save and drops the ruler-origin translation.
        canvas.restore();

    }

}
