/*
 * Places a HighLight tip above the highlighted rectangle: it keeps the right margin it is given
 * and raises the bottom margin by the rectangle's height plus offset.
 */
package cn.bridaren.shuidi.widget;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

/**
 * 引导提示放在高亮控件的上方，与它相隔 offset 像素，右边与它对齐
 */
public class OnTopPosCallback extends HighLight.OnPosCallback {

    private final float offset;

    public OnTopPosCallback(float offset) {
        this.offset = offset;
    }

    @Override
    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.rightMargin = rightMargin;
        // Example: bottomMargin 100, height 50 and offset 10 give 160.
        marginInfo.bottomMargin = bottomMargin + rectF.height() + offset;
    }
}
