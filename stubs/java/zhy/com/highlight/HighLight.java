/*
 * Stand-in for the HighLight guide library: shows one tip layout at a time over a mask, for the views
 * added with addHighLight; next() moves to the following tip and removes the mask after the last.
 */
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.view.HightLightView;

public class HighLight {

    public interface LightShape {
    }

    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    public static abstract class OnPosCallback {
        public abstract void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    private static class Item {
        int viewId;
        int decorLayoutId;
        OnPosCallback posCallback;
    }

    private final Context context;
    private final List<Item> items = new ArrayList<>();
    private int maskColor = 0xcc000000;
    private boolean autoRemove = true;
    private boolean next;
    private int index = -1;
    private HightLightView hightLightView;
    private HighLightInterface.OnClickCallback clickCallback;
    private HighLightInterface.OnNextCallback nextCallback;

    public HighLight(Context context) {
        this.context = context;
    }

    public HighLight maskColor(int maskColor) {
        this.maskColor = maskColor;
        return this;
    }

    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight enableNext() {
        this.next = true;
        return this;
    }

    /**
     * Posts to the content view's queue, while the library waits for a global layout pass of its
     * anchor view.
     */
    public HighLight setOnLayoutCallback(final HighLightInterface.OnLayoutCallback callback) {
        final View content = ((Activity) context).findViewById(android.R.id.content);
        content.post(new Runnable() {
            @Override
            public void run() {
                callback.onLayouted();
            }
        });
        return this;
    }

    public HighLight setClickCallback(HighLightInterface.OnClickCallback callback) {
        this.clickCallback = callback;
        return this;
    }

    public HighLight setOnNextCallback(HighLightInterface.OnNextCallback callback) {
        this.nextCallback = callback;
        return this;
    }

    /**
     * The shape argument is dropped here, while the library uses it to cut the target's outline
     * out of the mask.
     */
    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        Item item = new Item();
        item.viewId = viewId;
        item.decorLayoutId = decorLayoutId;
        item.posCallback = onPosCallback;
        items.add(item);
        return this;
    }

    public HighLight show() {
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        if (hightLightView == null) {
            hightLightView = new HightLightView(context, maskColor);
            hightLightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickCallback != null) {
                        clickCallback.onClick();
                    }
                    if (autoRemove) {
                        remove();
                    }
                }
            });
            decor.addView(hightLightView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (next) {
            next();
        } else {
            for (int i = 0; i < items.size(); i++) {
                showTip(i);
            }
        }
        return this;
    }

    public HighLight next() {
        if (hightLightView == null) {
            return this;
        }
        index++;
        if (index >= items.size()) {
            remove();
            return this;
        }
        hightLightView.removeAllViews();
        View tip = showTip(index);
        if (nextCallback != null) {
            nextCallback.onNext(hightLightView, ((Activity) context).findViewById(items.get(index).viewId), tip);
        }
        return this;
    }

    private View showTip(int i) {
        Item item = items.get(i);
        View tip = LayoutInflater.from(context).inflate(item.decorLayoutId, hightLightView, false);
        View target = ((Activity) context).findViewById(item.viewId);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (target != null && item.posCallback != null) {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            RectF rect = new RectF(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
            MarginInfo info = new MarginInfo();
            item.posCallback.getPos(hightLightView.getWidth() - rect.right, hightLightView.getHeight() - rect.bottom, rect, info);
            lp.leftMargin = (int) info.leftMargin;
            lp.topMargin = (int) info.topMargin;
            lp.rightMargin = (int) info.rightMargin;
            lp.bottomMargin = (int) info.bottomMargin;
        }
        hightLightView.addView(tip, lp);
        return tip;
    }

    public HighLight remove() {
        if (hightLightView != null && hightLightView.getParent() != null) {
            ((ViewGroup) hightLightView.getParent()).removeView(hightLightView);
        }
        hightLightView = null;
        return this;
    }
}
