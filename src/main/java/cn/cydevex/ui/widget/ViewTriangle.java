/*
 * A view that fills a triangle with its paint. One vertex sits at the middle of the edge named by
 * vertexLoc, and the other two sit at the corners of the opposite edge. When the view is inflated
 * with attributes that lack android:color, the fill is transparent until setColor gives it a
 * colour.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.cydevex.common_lib.R;

public class ViewTriangle extends View{
	private VertexLoc vertexLoc = VertexLoc.kTop;
	private Paint paint;
	
	public static enum VertexLoc {
		kTop,
		kBottom,
		kLeft,
		kRight,
	}
	
	public ViewTriangle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ViewTriangle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ViewTriangle(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		paint = new Paint();
		paint.setAntiAlias(true);
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ViewTriangle);
			setColor(ta.getColor(R.styleable.ViewTriangle_android_color, Color.TRANSPARENT));
			ta.recycle();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final int W = getMeasuredWidth();
		final int H = getMeasuredHeight();
		// A new path is built from the measured size on every draw. For kTop in a 20 by 10 view
		// the points are (10,0), (20,10) and (0,10), and odd sizes round the midpoint down because
		// W/2 is integer division.
		Path path = new Path();    
		switch (vertexLoc) {
		case kTop:
			path.moveTo(W/2, 0);    
		    path.lineTo(W, H);    
		    path.lineTo(0, H);    
		    path.close();  
			break;
		case kBottom:
			path.moveTo(W/2, H);    
		    path.lineTo(W, 0);    
		    path.lineTo(0, 0);    
		    path.close();  
			break;
		case kLeft:
			path.moveTo(0, H/2);    
		    path.lineTo(W, 0);    
		    path.lineTo(W, H);    
		    path.close();  
			break;
		case kRight:
			path.moveTo(W, H/2);    
		    path.lineTo(0, 0);    
		    path.lineTo(0, H);    
		    path.close();  
			break;
		}
		canvas.drawPath(path, paint);
	}

	/**
	 * 设置填充用的颜色
	 */
	public void setColor(int color) {
		paint.setColor(color);
	}
	
	public void setVertexLoc(VertexLoc vertexLoc) {
		this.vertexLoc = vertexLoc;
		// Triggers a redraw so the new direction shows at once.
		invalidate();
	}
}
