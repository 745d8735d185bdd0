package cn.bridaren.shuidi.ui.data.height;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.Utils.UserPerferences;

/**
 * Ruler that shows a 20 cm window around a height with a circle marker; the labels follow the
 * cm/metre preference.
 */
public class HeightMetricView extends View {

    private Paint paint = null;

    //总的高度，以及最高、中间、最低度
    private int height = 0;
    private int bottomHeight = 0;
    private int middleHeight = 0;
    private int topHeight = 0;
    //刻度之间的span，总共20条刻度
    private float span = 0.0f;
    private int lineCount = 0;

    //上、下padding
    private int paddingTop = 0;
    private int paddingBottom = 0;

    //文字的大小
    private int textSize = 0;

    //整排文字起始的x 坐标
    private int textStartX = 0;

    //刻度的长度
    private int maxLineLength = 0;
    private int middleLineLength = 0;
    private int minLineLength = 0;

    /**
     * Simple constructor to use when create a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public HeightMetricView(Context context) {
        super(context);
        commonInit(context);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * <p/>
     * <p/>
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public HeightMetricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute. This constructor of View allows subclasses to use their
     * own base style when they are inflating. For example, a Button class's
     * constructor would call this version of the super class constructor and
     * supply <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this
     * allows the theme's button style to modify all of the base view attributes
     * (in particular its background) as well as the Button class's attributes.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may
     *                 either be an attribute resource, whose value will be retrieved
     *                 from the current theme, or an explicit style resource.
     */
    public HeightMetricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    private void commonInit(Context context) {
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

    public void setHeight(int height) {
        this.height = height;
        // The window starts 10 below the height rounded down to a multiple of 10, e.g. 97 gives
        // bottom 80, top 100, middle 90. Values are whole centimetres.
        this.bottomHeight = height - height % 10 - 10;
        this.topHeight = bottomHeight + 20;
        this.middleHeight = (topHeight + bottomHeight)/2;
        this.lineCount = 20;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (height == 0) return;
        // The spacing is computed once, on the first draw, from the measured height; later size
        // changes do not recompute it.
        if (0.0f == span) {
            // lineCount - 1 gaps between ticks; this divides by zero before setHeight sets
            // lineCount, but the height==0 guard above skips that case.
            span = (getMeasuredHeight() - paddingBottom - paddingTop) / ((lineCount - 1) * 1.0f);
        }
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f);

        int startX = getResources().getDimensionPixelSize(R.dimen.ruler_start_x);
        int startY = paddingTop;
        //将原点移动到合适的位置
        canvas.save();
        canvas.translate(startX, startY);
        canvas.save();
        // Ticks run from top (i=0) downward: long every 10, medium every 5; one extra long tick
        // closes the bottom end.
        for (int i = 0; i < lineCount; i++) {
            if (i % 10 == 0) {
                canvas.drawLine(0, 0, -maxLineLength, 0, paint);
            } else if (i % 5 == 0) {
                canvas.drawLine(0, 0, -middleLineLength, 0, paint);
            } else {
                canvas.drawLine(0, 0, -minLineLength, 0, paint);
            }
            canvas.translate(0, span);
        }
        canvas.drawLine(0, 0, -maxLineLength, 0, paint);
        canvas.restore();

        //在刻度指标边上，填写文字
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(2.0f);

        if (UserPerferences.perference().getInt("height_company_index", 0) == 0) {
            // Labels sit half a span below their ticks at 0, 10 and 20.
            canvas.drawText("" + topHeight, textStartX, paddingTop + 0.5f * span, paint);
            canvas.drawText("" + middleHeight, textStartX, paddingTop + 10.5f * span, paint);
            canvas.drawText("" + bottomHeight, textStartX, paddingTop + 20.5f * span, paint);
        } else {
            canvas.drawText("" + topHeight / 100f, textStartX, paddingTop + 0.5f * span, paint);
            canvas.drawText("" + middleHeight / 100f, textStartX, paddingTop + 10.5f * span, paint);
            canvas.drawText("" + bottomHeight / 100f, textStartX, paddingTop + 20.5f * span, paint);
        }

        //绘制小圆圈
        float smallCircleStartY = (topHeight-height)*span;
        float smallCircleR = getResources().getDimensionPixelSize(R.dimen.small_circle_r);
        float cxOffset = -getResources().getDimensionPixelSize(R.dimen.small_circle_x_offset);
        paint.setStyle(Paint.Style.STROKE);
        canvas.save();
        canvas.translate(0, smallCircleStartY);
        canvas.drawCircle(cxOffset, 0, smallCircleR, paint);

        canvas.restore();

        canvas.restore();
    }
}
