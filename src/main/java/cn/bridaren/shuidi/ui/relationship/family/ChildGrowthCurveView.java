/*
 * Draws a child's height chart, weight chart, or both: the axes, labelled age ticks, a shaded band
 * between reference minimum and maximum values, a dashed "今天" marker, and the child's own records
 * as dots joined by a line. Callers pass data through setChild, then setHeights and/or setWeights.
 * Each of those setters sorts the records by time, computes a rounded vertical maximum and the
 * time at the right end of the axis, then requests a redraw. On the first draw the view derives
 * the axis width from its measured width and places the age ticks from the interval between birth
 * and that end time. Both charts share one avgs list and one Paint, and both are drawn in a
 * coordinate system translated to the axis origin, where upward means negative y.
 */
package cn.bridaren.shuidi.ui.relationship.family;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import cn.cydevex.util.TimeUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.data.height.IHeight;
import cn.bridaren.shuidi.background.data.weight.IWeight;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 孩子成长曲线。及历史记录
 *
 */
public class ChildGrowthCurveView extends View {

    /**
     * One reference sample. age is an offset from birth in milliseconds, because the code adds
     * child.birthTime() to it before comparing it with record times. The min/max pairs bound the
     * shaded band and are scaled by the same maxHeight or maxWeight as the records.
     */
    public static class HeightWeightAvg {
        public long age;
        public float w_min;
        public float w_max;
        public float h_min;
        public float h_max;
    }

    /**
     * Pixel sizes read from dimension resources in commonInit. Drawing coordinates are offsets
     * from (kedu_start_x, kedu_start_y), the point where the two axes meet.
     */
    private int kedu_start_x;
    private int kedu_start_y;
    private int y_length;
    private int x_kedu_y_span;
    private int point_circle_r;
    private int x_chaochu_length;
    private int y_chaochu_length;
    private int kedu_height;
    private int y_text_length;
    private int text_size;
    private int text_position_x_weitiao;
    private int text_position_y_weitiao;
    private int right_margin;
    private int today_length;
    private int blue;
    private int faintBlue;
    private int today_text_move_span;
    private int today_text_y_move_span;

    /**
     * Reference band data. setHeights and setWeights both overwrite it, so whichever setter runs
     * last decides the band drawn for both charts.
     */
    private List<HeightWeightAvg> avgs;

    private List<IHeight> heights;
    /**
     * Pixel width of the time axis from birth to heightMaxAge or weightMaxAge. It stays zero until
     * the first onDraw, which computes it once from the measured width.
     */
    private int x_length;
    /**
     * Epoch milliseconds mapped to x_length. The left end of the axis, x = 0, is
     * child.birthTime().
     */
    private long heightMaxAge;
    /**
     * Value mapped to y_length, the top labelled tick. It is always a multiple of ten.
     */
    private float maxHeight;
    /**
     * Pixel x of the last and the middle labelled age ticks. The middle value is -1 when only one
     * tick is wanted.
     */
    private float height_x_kedu_max_x;
    private float height_x_kedu_middle_x;
    private String middleHeightDateStr;
    private String maxHeightDateStr;
    private ChildInfo child;
    /**
     * One Paint reused by every draw call. Color, style and path effect carry over from call to
     * call, so each drawing step sets the ones it needs before it draws.
     */
    private Paint paint;

    /**
     * Weight counterparts of the height fields above, filled by setWeights and initWeightDateStr.
     */
    private List<IWeight> weights;
    private long weightMaxAge;
    private float maxWeight;
    private String maxWeightDateStr;
    private String middleWeightDateStr;
    private float weight_x_kedu_max_x;
    private float weight_x_kedu_middle_x;

    public ChildGrowthCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit(context);
    }

    public ChildGrowthCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public ChildGrowthCurveView(Context context) {
        super(context);
        commonInit(context);
    }

    /**
     * Resolves every dimension and color once per instance. The text size set here is the only one
     * the Paint ever uses.
     */
    private void commonInit(Context context) {
        kedu_start_x = getResources().getDimensionPixelSize(R.dimen.kedu_start_x);
        kedu_start_y = getResources().getDimensionPixelSize(R.dimen.kedu_start_y);
        y_length = getResources().getDimensionPixelSize(R.dimen.y_length);
        x_kedu_y_span = getResources().getDimensionPixelSize(R.dimen.x_kedu_y_span);
        point_circle_r = getResources().getDimensionPixelSize(R.dimen.point_circle_r);
        x_chaochu_length = getResources().getDimensionPixelSize(R.dimen.x_chaochu_length);
        y_chaochu_length = getResources().getDimensionPixelSize(R.dimen.y_chaochu_length);
        kedu_height = getResources().getDimensionPixelSize(R.dimen.kedu_height);
        y_text_length = getResources().getDimensionPixelSize(R.dimen.y_text_length);
        text_size = getResources().getDimensionPixelSize(R.dimen.text_size);
        text_position_x_weitiao = getResources().getDimensionPixelSize(R.dimen.text_position_x_weitiao);
        text_position_y_weitiao = getResources().getDimensionPixelSize(R.dimen.text_position_y_weitiao);
        right_margin = getResources().getDimensionPixelSize(R.dimen.right_margin);
        today_length = getResources().getDimensionPixelSize(R.dimen.today_length);
        today_text_move_span = getResources().getDimensionPixelSize(R.dimen.today_text_x_move_span);
        today_text_y_move_span = getResources().getDimensionPixelSize(R.dimen.today_text_y_move_span);

        blue = getResources().getColor(R.color.bn_blue);
        faintBlue = getResources().getColor(R.color.faint_bn_blue);
        paint = new Paint();
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        paint.setTextSize(text_size);
    }


    /**
     * Call setChild first when avgs is non-null, because initMaxHeight reads child.birthTime() for
     * each avg. The list is sorted in place, so the caller's list order changes too.
     */
    public void setHeights(List<IHeight> heights, List<HeightWeightAvg> avgs) {
        this.avgs = avgs;
        this.heights = heights;
        sortHeightsByIntervalTime();
        initMaxHeight();
        invalidate();
    }

    public void setWeights(List<IWeight> weights, List<HeightWeightAvg> avgs) {
        this.avgs = avgs;
        this.weights = weights;
        sortWeightByIntervalTime();
        initMaxWeight();
        invalidate();
    }

    /**
     * Neither recomputes nor redraws. Values already derived by an earlier setHeights or
     * setWeights are left as they were.
     */
    public void setChild(ChildInfo child) {
        this.child = child;
    }

    private void sortHeightsByIntervalTime() {
        // The arguments are swapped on purpose: -1 comes back when o2 is later, which makes o1 the
        // earlier record. The net result is ascending age(), earliest first. Equal ages return 0,
        // and Collections.sort is stable, so such records keep their given order.
        Collections.sort(heights, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                IHeight item1 = (IHeight) o2;
                IHeight item2 = (IHeight) o1;
                int ret = 0;
                if (item1.age() > item2.age()) {
                    ret = -1;
                } else if (item1.age() < item2.age()) {
                    ret = 1;
                }
                return ret;
            }
        });
    }

    private void sortWeightByIntervalTime() {
        // Same swapped comparison as for heights: weights end up in ascending age() order.
        Collections.sort(weights, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                IWeight item1 = (IWeight) o2;
                IWeight item2 = (IWeight) o1;
                int ret = 0;
                if (item1.age() > item2.age()) {
                    ret = -1;
                } else if (item1.age() < item2.age()) {
                    ret = 1;
                }
                return ret;
            }
        });
    }

    /**
     * Finds the largest height among both the records and the avgs upper bounds, and the latest
     * time the axis must reach. That time is the latest record not in the future, the latest avg
     * converted to a timestamp, or the current time, whichever is greatest.
     */
    private void initMaxHeight() {
        int i;
        float maxH = 0;
        long maxAge = 0;
        for (i = 0; i < heights.size(); ++i) {
            if (heights.get(i).height() > maxH)
                maxH = heights.get(i).height();
            // Future-dated records are left out of the axis end, matching onDraw, which skips them
            // when plotting.
            if (heights.get(i).age() > maxAge && heights.get(i).age() <= System.currentTimeMillis())
                maxAge = heights.get(i).age();
        }
        if (avgs != null) {
            for (i = 0; i < avgs.size(); ++i) {
                if (avgs.get(i).h_max > maxH)
                    maxH = avgs.get(i).h_max;
                // avg.age is relative to birth, so birthTime is added to compare it with the
                // record timestamps.
                if (avgs.get(i).age + child.birthTime() > maxAge)
                    maxAge = avgs.get(i).age + child.birthTime();
            }
        }
        // Extends the axis to at least now, so the today marker always falls within it.
        if (System.currentTimeMillis() > maxAge) {
            maxAge = System.currentTimeMillis();
        }
        heightMaxAge = maxAge;
        // Rounds up to the next multiple of ten strictly above the rounded value. For example,
        // 87.4 rounds to 87, drops to 80, and becomes 90; exactly 90 becomes 100; with no data the
        // result is 10.
        int maxIntHeight = Math.round(maxH);
        int y = maxIntHeight % 10;
        maxH = (maxIntHeight - y + 10);
        maxHeight = maxH;
    }

    private void initMaxWeight() {
        int i;
        float max = 0;
        long maxAge = 0;
        for (i = 0; i < weights.size(); ++i) {
            if (weights.get(i).weight() > max)
                max = weights.get(i).weight();
            if (weights.get(i).age() > maxAge && weights.get(i).age() <= System.currentTimeMillis())
                maxAge = weights.get(i).age();
        }
        if (avgs != null) {
            for (i = 0; i < avgs.size(); ++i) {
                if (avgs.get(i).w_max > max)
                    max = avgs.get(i).w_max;
                if (avgs.get(i).age + child.birthTime() > maxAge)
                    maxAge = avgs.get(i).age + child.birthTime();
            }
        }
        if (System.currentTimeMillis() > maxAge) {
            maxAge = System.currentTimeMillis();
        }
        weightMaxAge = maxAge;
        // Same rounding as for height. For example, 12.6 rounds to 13 and becomes 20.
        int maxIntWeight = Math.round(max);
        int y = maxIntWeight % 10;
        max = (maxIntWeight - y + 10);
        maxWeight = max;
    }

    /**
     * Chooses the largest non-zero unit of the interval between birth and heightMaxAge. Each tick
     * is placed at x_length / span * count, where span is the fractional length of the interval in
     * that unit. If every unit is zero, no branch runs and the tick fields keep their earlier
     * values.
     */
    private void initHeightDateStr() {
        TimeUtil.DateInterval interval = TimeUtil.dateIntervalBetween(heightMaxAge, child.birthTime());
        if (interval._year > 0) {
            // Holds the span in years. For example, 5 years 3 months
            // gives 5.25. The last tick goes at the largest even count not above the span, here
            // x_length/5.25*4 labelled "4岁", with a middle tick at half of that, "2岁".
            float years = interval._year + interval._month / 12.0f + interval._day / 365.0f;
            // Exactly one unit gives a single tick. The middle marker is -1, and
            // middleHeightDateStr is not touched, so while it is still null no middle tick is
            // drawn.
            if (interval._year == 1) {
                height_x_kedu_max_x = x_length / years * 1;
                height_x_kedu_middle_x = -1;
                maxHeightDateStr = "1岁";
            } else if (interval._year % 2 == 0) {
                height_x_kedu_max_x = x_length / years * interval._year;
                height_x_kedu_middle_x = x_length / years * (interval._year / 2);
                maxHeightDateStr = interval._year + "岁";
                middleHeightDateStr = (interval._year / 2) + "岁";
            } else {
                height_x_kedu_max_x = x_length / years * (interval._year - 1);
                height_x_kedu_middle_x = x_length / years * ((interval._year - 1) / 2);
                maxHeightDateStr = (interval._year - 1) + "岁";
                middleHeightDateStr = ((interval._year - 1) / 2) + "岁";
            }

        } else if (interval._month > 0) {
            // For example, 7 months 15 days gives months = 7.5. Since 7 is odd, the last tick goes
            // at x_length/7.5*6, labelled "6月", and the middle tick at x_length/7.5*3, labelled
            // "3月".
            float months = interval._month + interval._day / 30.0f;
            if (interval._month == 1) {
                height_x_kedu_max_x = x_length / months * 1;
                height_x_kedu_middle_x = -1;
                maxHeightDateStr = "1月";
            } else if (interval._month % 2 == 0) {
                height_x_kedu_max_x = x_length / months * interval._month;
                height_x_kedu_middle_x = x_length / months * (interval._month / 2);
                maxHeightDateStr = interval._month + "月";
                middleHeightDateStr = (interval._month / 2) + "月";
            } else {
                height_x_kedu_max_x = x_length / months * (interval._month - 1);
                height_x_kedu_middle_x = x_length / months * ((interval._month - 1) / 2);
                maxHeightDateStr = (interval._month - 1) + "月";
                middleHeightDateStr = ((interval._month - 1) / 2) + "月";
            }
        } else if (interval._day > 0) {
            // Whole days only, with no fraction. For example, 5 days puts "4天" at x_length*4/5 and
            // "2天" at x_length*2/5.
            float days = interval._day;
            if (interval._day == 1) {
                height_x_kedu_max_x = x_length / days * 1;
                height_x_kedu_middle_x = -1;
                maxHeightDateStr = "1天";
            } else if (interval._day % 2 == 0) {
                height_x_kedu_max_x = x_length / days * interval._day;
                height_x_kedu_middle_x = x_length / days * (interval._day / 2);
                maxHeightDateStr = interval._day + "天";
                middleHeightDateStr = (interval._day / 2) + "天";
            } else {
                height_x_kedu_max_x = x_length / days * (interval._day - 1);
                height_x_kedu_middle_x = x_length / days * ((interval._day - 1) / 2);
                maxHeightDateStr = (interval._day - 1) + "天";
                middleHeightDateStr = ((interval._day - 1) / 2) + "天";
            }
        }
    }


    /**
     * Same tick placement as initHeightDateStr, but measured from birth to weightMaxAge.
     */
    private void initWeightDateStr() {
        TimeUtil.DateInterval itrvl = TimeUtil.dateIntervalBetween(weightMaxAge, child.birthTime());
        if (itrvl._year > 0) {
            float years = itrvl._year + itrvl._month / 12.0f + itrvl._day / 365.0f;
            if (itrvl._year == 1) {
                weight_x_kedu_max_x = x_length / years * 1;
                weight_x_kedu_middle_x = -1;
                maxWeightDateStr = "1岁";
            } else if (itrvl._year % 2 == 0) {
                weight_x_kedu_max_x = x_length / years * itrvl._year;
                weight_x_kedu_middle_x = x_length / years * (itrvl._year / 2);
                maxWeightDateStr = itrvl._year + "岁";
                middleWeightDateStr = (itrvl._year / 2) + "岁";
            } else {
                weight_x_kedu_max_x = x_length / years * (itrvl._year - 1);
                weight_x_kedu_middle_x = x_length / years * ((itrvl._year - 1) / 2);
                maxWeightDateStr = (itrvl._year - 1) + "岁";
                middleWeightDateStr = ((itrvl._year - 1) / 2) + "岁";
            }

        } else if (itrvl._month > 0) {
            float months = itrvl._month + itrvl._day / 30.0f;
            if (itrvl._month == 1) {
                weight_x_kedu_max_x = x_length / months * 1;
                weight_x_kedu_middle_x = -1;
                maxWeightDateStr = "1月";
            } else if (itrvl._month % 2 == 0) {
                weight_x_kedu_max_x = x_length / months * itrvl._month;
                weight_x_kedu_middle_x = x_length / months * (itrvl._month / 2);
                maxWeightDateStr = itrvl._month + "月";
                middleWeightDateStr = (itrvl._month / 2) + "月";
            } else {
                weight_x_kedu_max_x = x_length / months * (itrvl._month - 1);
                weight_x_kedu_middle_x = x_length / months * ((itrvl._month - 1) / 2);
                maxWeightDateStr = (itrvl._month - 1) + "月";
                middleWeightDateStr = ((itrvl._month - 1) / 2) + "月";
            }
        } else if (itrvl._day > 0) {
            float days = itrvl._day;
            if (itrvl._day == 1) {
                weight_x_kedu_max_x = x_length / days * 1;
                weight_x_kedu_middle_x = -1;
                maxWeightDateStr = "1天";
            } else if (itrvl._day % 2 == 0) {
                weight_x_kedu_max_x = x_length / days * itrvl._day;
                weight_x_kedu_middle_x = x_length / days * (itrvl._day / 2);
                maxWeightDateStr = itrvl._day + "天";
                middleWeightDateStr = (itrvl._day / 2) + "天";
            } else {
                weight_x_kedu_max_x = x_length / days * (itrvl._day - 1);
                weight_x_kedu_middle_x = x_length / days * ((itrvl._day - 1) / 2);
                maxWeightDateStr = (itrvl._day - 1) + "天";
                middleWeightDateStr = ((itrvl._day - 1) / 2) + "天";
            }
        }
    }

    /**
     * Draws the height chart, then the weight chart, in the same translated area. When both lists
     * are set, the two charts overlap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int i;
        if (heights == null && weights == null)
            return;
        // Layout width is only known at draw time, so the axis length and the tick positions that
        // depend on it are computed here, on the first draw only.
        if (x_length == 0) {
            // The usable width excludes the left origin offset, the right margin, and the
            // overshoot that the x axis draws past its last point.
            x_length = getMeasuredWidth() - kedu_start_x - right_margin - x_chaochu_length;
            if (heights != null)
                initHeightDateStr();
            if (weights != null)
                initWeightDateStr();
        }

        // draw heights
        if (heights != null) {
            // draw line
            canvas.save();
            // Moves the origin to the axis corner. Everything below uses negative y to go upward.
            canvas.translate(kedu_start_x, kedu_start_y);
            paint.setStrokeWidth(2);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            // Both axes run x_chaochu_length or y_chaochu_length past the data range. The two
            // short lines after them are ticks at half and full y_length.
            canvas.drawLine(0, 0, (x_length + x_chaochu_length), 0, paint);
            canvas.drawLine(0, 0, 0, -(y_length + y_chaochu_length), paint);
            canvas.drawLine(0, -y_length / 2, (kedu_height), -y_length / 2, paint);
            canvas.drawLine(0, -y_length, kedu_height, -y_length, paint);

            // draw text
            if (UserPerferences.perference().getInt("height_company_index", 0) == 0) {
                // For example, maxHeight 90 labels the half tick "45cm" and the top tick "90cm".
                canvas.drawText((int) (maxHeight / 2) + "cm", -y_text_length, -y_length / 2 + text_position_y_weitiao, paint);
                canvas.drawText((int) maxHeight + "cm", -y_text_length, -y_length + text_position_y_weitiao, paint);
            } else {
                // For example, maxHeight 90 gives "0.45米" at the half tick and "0.9米" at the top.
                canvas.drawText(maxHeight / 200 + "米", -y_text_length, -y_length / 2 + text_position_y_weitiao, paint);
                canvas.drawText(maxHeight / 100 + "米", -y_text_length, -y_length + text_position_y_weitiao, paint);
            }
            // The birth label sits under the origin, shifted left by the same nudge used for the
            // other tick labels.
            canvas.drawText("出生", -text_position_x_weitiao, x_kedu_y_span, paint);
            if (middleHeightDateStr != null) {
                canvas.drawLine(height_x_kedu_middle_x, 0, height_x_kedu_middle_x, -kedu_height, paint);
                canvas.drawText(middleHeightDateStr, (height_x_kedu_middle_x - text_position_x_weitiao), x_kedu_y_span, paint);
            }
            if (maxHeightDateStr != null) {
                canvas.drawLine(height_x_kedu_max_x, 0, height_x_kedu_max_x, -kedu_height, paint);
                canvas.drawText(maxHeightDateStr, (height_x_kedu_max_x - text_position_x_weitiao), x_kedu_y_span, paint);
            }
            // draw history avg
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(faintBlue);
            // Holds the shaded band. It goes forward along h_max, then back along h_min, and
            // close() joins the two into one polygon.
            Path maxHistoryPath = new Path();

            Path today0Path = new Path();
            Path today1Path = new Path();

            for (i = 0; i < avgs.size(); ++i) {
                HeightWeightAvg avg = avgs.get(i);
                // avg.age is already an offset from birth, so only the span is subtracted. For
                // example, with a 4-year span, an avg at 1 year lands at x_length/4.
                float x = (float) avg.age / (1.0f * (heightMaxAge - child.birthTime())) * x_length;
                float y = avg.h_max / maxHeight * y_length;
                if (i == 0) {
                    maxHistoryPath.moveTo(x, -y);
                } else {
                    maxHistoryPath.lineTo(x, -y);
                }
                // On the last avg, builds the today marker: a vertical line at the current time,
                // from the top of the y axis down to the baseline. It breaks for a gap of
                // today_length centred at half the last h_max height.
                if (i == avgs.size() - 1) {
                    x = (System.currentTimeMillis() - child.birthTime()) / (1.0f * (heightMaxAge - child.birthTime())) * x_length;
                    today0Path.moveTo(x, -y_length - y_chaochu_length);
                    today0Path.lineTo(x, -y);

                    // Together with the line below, this leaves the gap from y/2 + today_length/2
                    // down to y/2 - today_length/2 empty for the "今天" label.
                    today0Path.lineTo(x, -(y / 2 + today_length / 2.0f));
                    today1Path.moveTo(x, -(y / 2 - today_length / 2.0f));
                    today1Path.lineTo(x, 0);
                    paint.setColor(blue);
                    // The label is drawn in blue at once. The band color is set again before the
                    // band is filled.
                    canvas.drawText("今天", x - today_text_move_span, -(y / 2 - today_text_y_move_span), paint);
                }
            }
            // Walks backward so the lower edge joins the upper edge end to end. Without the
            // reversal, the closed path would cross itself.
            for (i = avgs.size() - 1; i >= 0; --i) {
                HeightWeightAvg avg = avgs.get(i);
                float x = (float) avg.age / (1.0f * (heightMaxAge - child.birthTime())) * x_length;
                float y = avg.h_min / maxHeight * y_length;
                maxHistoryPath.lineTo(x, -y);
            }
            maxHistoryPath.close();
            paint.setColor(faintBlue);
            canvas.drawPath(maxHistoryPath, paint);

            // Dashes of 5px on and 10px off, starting 1px into the pattern. The effect is cleared
            // right after the marker so the record line and dots stay solid.
            PathEffect dashPathEffect = new DashPathEffect(
                    new float[]{5, 10, 5, 10}, 1);
            paint.setPathEffect(dashPathEffect);
            paint.setColor(blue);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(today0Path, paint);
            canvas.drawPath(today1Path, paint);
            paint.setPathEffect(null);

            // draw height line
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(blue);
            Path path = new Path();
            // Records are in ascending time order, so the line runs left to right. Each point is
            // also marked with a filled dot.
            for (i = 0; i < heights.size(); ++i) {
                IHeight h = heights.get(i);
                // Future-dated records are skipped, which matches how initMaxHeight left them out
                // of the axis end.
                if (h.age() > System.currentTimeMillis())
                    continue;
                // age() is an epoch time here, unlike avg.age, so birthTime is subtracted before
                // scaling to the axis.
                float x = (h.age() - child.birthTime()) / (1.0f * (heightMaxAge - child.birthTime())) * x_length;
                float y = h.height() / maxHeight * y_length;
                if (i == 0) {
                    path.moveTo(x, -y);
                } else {
                    path.lineTo(x, -y);
                }
                canvas.drawCircle(x, -y, point_circle_r, paint);
            }
            paint.setColor(blue);
            paint.setStyle(Paint.Style.STROKE);
            // The line is drawn after the dots and in STROKE style, so the dots stay filled and
            // the path is not filled as a shape.
            canvas.drawPath(path, paint);
            // Undoes the translate so the weight section starts from the same untranslated canvas.
            canvas.restore();
        }

        // draw weight
        if (weights != null) {
            // Mirrors the height section, using the weight scale, weightMaxAge and the w_min/w_max
            // band bounds.
            canvas.save();
            canvas.translate(kedu_start_x, kedu_start_y);

            // draw line
            paint.setStrokeWidth(2);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawLine(0, 0, (x_length + x_chaochu_length), 0, paint);
            canvas.drawLine(0, 0, 0, -(y_length + y_chaochu_length), paint);
            canvas.drawLine(0, -y_length / 2, (kedu_height), -y_length / 2, paint);
            canvas.drawLine(0, -y_length, kedu_height, -y_length, paint);

            // draw text
            if (UserPerferences.perference().getInt("weight_company_index", 0) == 0) {
                canvas.drawText((int) (maxWeight / 2) + "kg", -y_text_length, -y_length / 2 + text_position_y_weitiao, paint);
                canvas.drawText((int) maxWeight + "kg", -y_text_length, -y_length + text_position_y_weitiao, paint);
            } else {
                // For example, maxWeight 20 labels the half tick "20斤", the same as 10kg, and the
                // top tick "40斤".
                canvas.drawText((int) maxWeight + "斤", -y_text_length, -y_length / 2 + text_position_y_weitiao, paint);
                canvas.drawText((int) (maxWeight * 2) + "斤", -y_text_length, -y_length + text_position_y_weitiao, paint);
            }
            canvas.drawText("出生", -text_position_x_weitiao, x_kedu_y_span, paint);
            if (middleWeightDateStr != null) {
                canvas.drawLine(weight_x_kedu_middle_x, 0, weight_x_kedu_middle_x, -kedu_height, paint);
                canvas.drawText(middleWeightDateStr, (weight_x_kedu_middle_x - text_position_x_weitiao), x_kedu_y_span, paint);
            }
            if (maxWeightDateStr != null) {
                canvas.drawLine(weight_x_kedu_max_x, 0, weight_x_kedu_max_x, -kedu_height, paint);
                canvas.drawText(maxWeightDateStr, (weight_x_kedu_max_x - text_position_x_weitiao), x_kedu_y_span, paint);
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(faintBlue);
            Path maxHistoryPath = new Path();
            Path today0Path = new Path();
            Path today1Path = new Path();
            for (i = 0; i < avgs.size(); ++i) {
                HeightWeightAvg avg = avgs.get(i);
                // The band x uses weightMaxAge, so its horizontal scale can differ from the height
                // chart when the two axis ends differ.
                float x = (float) avg.age / (1.0f * (weightMaxAge - child.birthTime())) * x_length;
                float y = avg.w_max / maxWeight * y_length;
                if (i == 0) {
                    maxHistoryPath.moveTo(x, -y);
                } else {
                    maxHistoryPath.lineTo(x, -y);
                }
                if (i == avgs.size() - 1) {
                    // The today marker breaks at half the last w_max height, in the same way as
                    // the height chart.
                    x = (System.currentTimeMillis() - child.birthTime()) / (1.0f * (weightMaxAge - child.birthTime())) * x_length;
                    today0Path.moveTo(x, -y_length - y_chaochu_length);
                    today0Path.lineTo(x, -y);

                    today0Path.lineTo(x, -(y / 2 + today_length / 2.0f));
                    today1Path.moveTo(x, -(y / 2 - today_length / 2.0f));
                    today1Path.lineTo(x, 0);
                    paint.setColor(blue);
                    canvas.drawText("今天", x - today_text_move_span, -(y / 2 - today_text_y_move_span), paint);
                }
            }
            for (i = avgs.size() - 1; i >= 0; --i) {
                HeightWeightAvg avg = avgs.get(i);
                float x = (float) avg.age / (1.0f * (weightMaxAge - child.birthTime())) * x_length;
                float y = avg.w_min / maxWeight * y_length;
                maxHistoryPath.lineTo(x, -y);
            }
            maxHistoryPath.close();
            paint.setColor(faintBlue);
            canvas.drawPath(maxHistoryPath, paint);

            PathEffect dashPathEffect = new DashPathEffect(
                    new float[]{5, 10, 5, 10}, 1);
            paint.setPathEffect(dashPathEffect);
            paint.setColor(blue);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(today0Path, paint);
            canvas.drawPath(today1Path, paint);
            paint.setPathEffect(null);

            // draw weight line
            paint.setColor(blue);
            paint.setStyle(Paint.Style.FILL);
            Path path = new Path();
            // Same dot-and-line plotting as for heights, again skipping records dated after the
            // current time.
            for (i = 0; i < weights.size(); ++i) {
                IWeight w = weights.get(i);
                if (w.age() > System.currentTimeMillis())
                    continue;
                float x = (w.age() - child.birthTime()) / (1.0f * (weightMaxAge - child.birthTime())) * x_length;
                float y = w.weight() / maxWeight * y_length;
                if (i == 0) {
                    path.moveTo(x, -y);
                } else {
                    path.lineTo(x, -y);
                }
                canvas.drawCircle(x, -y, point_circle_r, paint);
            }
            paint.setColor(blue);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            // Restores the canvas saved at the start of the weight section.
            canvas.restore();
        }
    }
}
