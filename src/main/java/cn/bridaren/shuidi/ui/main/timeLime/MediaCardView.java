/*
 * Lays out one timeline card of one to three media tiles in a fixed pattern chosen by the card's
 * type. initMediaCardView returns the previous tiles to the view cache, then takes consecutive
 * medias from the card's start index and adds a recycled or new CardItemView for each. onMeasure
 * and onLayout size and place the children by type on a two-column grid whose content width is the
 * view width minus side padding. setMediaCardView should come before initMediaCardView, since the
 * activity set there becomes each tile's click listener.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import cn.cydevex.ui.ViewCache;
import cn.cydevex.ui.widget.ViewClearable;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.ui.main.timeLime.MediaCard.MediaCardType;

import java.util.ArrayList;

public class MediaCardView extends ViewGroup implements ViewClearable
{
	private ActivityCardViewTimeLine activity;
	private ArrayList<IMedia> medias;
	private ArrayList<CardItemView> imageViews = new ArrayList<CardItemView>();
	private MediaCard card;
	/**
	 * Base spacing from resources; the top and bottom inset equals it, and the gap between tiles
	 * is twice it.
	 */
	private int padding;
	private int paddingLeftRight;
	private int paddingTopBottom;
	private int divider;

	public MediaCardView(Context context)
	{
		super(context);

		this.setBackgroundResource(R.drawable.card_bg);
		this.setPadding(0,0,0,0);

		Resources r = getResources();
		padding = r.getDimensionPixelSize(R.dimen.card_divider_2);
		paddingLeftRight = r.getDimensionPixelSize(R.dimen.card_padding_left);
		paddingTopBottom = padding;
		divider = padding * 2;
	}

	public void setMediaCardView(ActivityCardViewTimeLine activity)
	{
		this.activity = activity;
	}

	@Override
	public void clear()
	{
		// Each tile from the last init is unhooked before all children are handed back to
		// ViewCache for reuse.
		for (CardItemView view : imageViews)
		{
			view.unRegisterListnener();
		}
		ViewCache.releaseAllChildView(this);
	}

	public void initMediaCardView(ArrayList<IMedia> medias,MediaCard card)
	{
		// Clearing first returns the old tiles to the cache, so the dequeues below can reuse them
		// and the old tiles are not left as extra children.
		clear();
		
		this.medias = medias;
		this.card = card;
		initImageViews();
	}

	private void initImageViews()
	{
		// Tile counts per type: A, B, D and E take three; C, F and G take two; every other type,
		// here H and I, takes one.
		if (card.type == MediaCardType.kMediaCardA || card.type == MediaCardType.kMediaCardB || card.type == MediaCardType.kMediaCardD || card.type == MediaCardType.kMediaCardE)
		{
			doInit(3);
		}
		else if (card.type == MediaCardType.kMediaCardC || card.type == MediaCardType.kMediaCardF || card.type == MediaCardType.kMediaCardG)
		{
			doInit(2);
		}
		else
		{
			doInit(1);
		}
	}

	private void doInit(int count)
	{
		// The list is reset here because clear only unhooks these views without emptying it.
		imageViews.clear();
		for (int i = 0; i < count; ++i)
		{
			CardItemView view = (CardItemView) ViewCache.dequeView(CardItemView.class, getContext());
			if (view == null)
			{
				view = new CardItemView(getContext());
			}
			// Tile i shows medias[startMediaIndex + i], so the list must hold at least start plus
			// count entries or get throws.
			int Key = card.startMediaIndex + i;
			IMedia media = medias.get(Key);
			view.setMediaInfo(media);
			view.setOnPhotoItemClickedListener(activity);
			imageViews.add(view);
		}
		// Children are added in tile order, so child index i is tile i, which measure and layout
		// rely on through getChildAt.
		for (CardItemView imageView : imageViews)
		{
			this.addView(imageView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int wMs;
		int hMs;
		// Only the size of the width spec is used, so the card takes the full offered width
		// whatever the mode.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int contentW = w - paddingLeftRight - paddingLeftRight;
		// Worked example: width 1000, side padding 30 and padding 10 give contentW 940, divider 20
		// and cellSize (940 - 20) / 2 = 460; two cells plus the gap rebuild 940, less one pixel
		// when the division has a remainder.
		int cellSize = (contentW - divider) / 2;
		int contentH = contentW;
		int h;

		// G and H are one short row, so the card is 10 + 460 + 10 = 480 tall in the example; every
		// other type is square at 10 + 940 + 10 = 960.
		if (card.type == MediaCardType.kMediaCardG || card.type == MediaCardType.kMediaCardH)
		{
			h = paddingTopBottom + cellSize + paddingTopBottom;
			contentH = cellSize;
		}
		else
		{
			h = paddingTopBottom + contentW + paddingTopBottom;
		}

		// Each branch expects exactly the child count initImageViews gave that type; A sets a
		// full-height left tile beside two stacked cells, 460 + 20 + 460 = 940.
		if (card.type == MediaCardType.kMediaCardA)
		{
			// | 0 | 1 |
			// | 0 | 2 |
			CardItemView v1 = (CardItemView) getChildAt(0);
			wMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(contentH, MeasureSpec.EXACTLY);
			v1.measure(wMs, hMs);

			CardItemView v2 = (CardItemView) getChildAt(1);
			wMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			v2.measure(wMs, hMs);

			CardItemView v3 = (CardItemView) getChildAt(2);
			wMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			v3.measure(wMs, hMs);
		}
		else if (card.type == MediaCardType.kMediaCardB)
		{
			// | 0 | 2 |
			// | 1 | 2 |
			CardItemView v1 = (CardItemView) getChildAt(0);
			wMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			v1.measure(wMs, hMs);

			CardItemView v2 = (CardItemView) getChildAt(1);
			wMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			v2.measure(wMs, hMs);

			CardItemView v3 = (CardItemView) getChildAt(2);
			wMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(contentH, MeasureSpec.EXACTLY);
			v3.measure(wMs, hMs);
		}
		else if (card.type == MediaCardType.kMediaCardC)
		{
			// | 0 | 1 |
			CardItemView v1 = (CardItemView) getChildAt(0);
			wMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(contentH, MeasureSpec.EXACTLY);
			v1.measure(wMs, hMs);

			CardItemView v2 = (CardItemView) getChildAt(1);
			wMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(contentH, MeasureSpec.EXACTLY);
			v2.measure(wMs, hMs);
		}
		else if (card.type == MediaCardType.kMediaCardD)
		{
			// | 0 |
			// | 1 | 2 |
			CardItemView v1 = (CardItemView) getChildAt(0);
			wMs = MeasureSpec.makeMeasureSpec(contentW, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			v1.measure(wMs, hMs);

			CardItemView v2 = (CardItemView) getChildAt(1);
			wMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			v2.measure(wMs, hMs);

			CardItemView v3 = (CardItemView) getChildAt(2);
			wMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			v3.measure(wMs, hMs);
		}
		else if (card.type == MediaCardType.kMediaCardE)
		{
			// | 0 | 1 |
			// | 2 |
			CardItemView v1 = (CardItemView) getChildAt(0);
			wMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			v1.measure(wMs, hMs);

			CardItemView v2 = (CardItemView) getChildAt(1);
			wMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			v2.measure(wMs, hMs);

			CardItemView v3 = (CardItemView) getChildAt(2);
			wMs = MeasureSpec.makeMeasureSpec(contentW, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			v3.measure(wMs, hMs);
		}
		else if (card.type == MediaCardType.kMediaCardF)
		{
			// | 0 |
			// | 1 |
			CardItemView v1 = (CardItemView) getChildAt(0);
			wMs = MeasureSpec.makeMeasureSpec(contentW, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			v1.measure(wMs, hMs);

			CardItemView v2 = (CardItemView) getChildAt(1);
			wMs = MeasureSpec.makeMeasureSpec(contentW, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			v2.measure(wMs, hMs);
		}
		else if (card.type == MediaCardType.kMediaCardG)
		{
			// | 0 | 1 |
			CardItemView v1 = (CardItemView) getChildAt(0);
			wMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(contentH, MeasureSpec.EXACTLY);
			v1.measure(wMs, hMs);

			CardItemView v2 = (CardItemView) getChildAt(1);
			wMs = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(contentH, MeasureSpec.EXACTLY);
			v2.measure(wMs, hMs);
		}
		else
		{
			CardItemView v1 = (CardItemView) getChildAt(0);
			wMs = MeasureSpec.makeMeasureSpec(contentW, MeasureSpec.EXACTLY);
			hMs = MeasureSpec.makeMeasureSpec(contentH, MeasureSpec.EXACTLY);
			v1.measure(wMs, hMs);
		}

		setMeasuredDimension(w, h);
	}

	private void layoutChild(View v, int l, int t)
	{
		// Offsets are relative to the content origin, so the padding insets are added here once
		// for every child.
		v.layout(paddingLeftRight + l, paddingTopBottom + t, paddingLeftRight + l + v.getMeasuredWidth(), paddingTopBottom + t + v.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean hasChanged, int l, int t, int r, int b)
	{
		int width = r - l;
		int height = b - t;

		// 第一个子元素
		CardItemView v1 = (CardItemView) getChildAt(0);
		layoutChild(v1, 0, 0);

		if (card.type == MediaCardType.kMediaCardA)
		{
			// | 0 | 1 |
			// | 0 | 2 |
			CardItemView v2 = (CardItemView) getChildAt(1);
			// In the example tile 1 starts at x = 460 + 20 = 480 and tile 2 below it at y = 480,
			// which is 510 and 490 from the view's corner after padding.
			layoutChild(v2, v1.getMeasuredWidth() + divider, 0);

			CardItemView v3 = (CardItemView) getChildAt(2);
			layoutChild(v3, v1.getMeasuredWidth() + divider, v2.getMeasuredHeight() + divider);
		}
		else if (card.type == MediaCardType.kMediaCardB)
		{
			// | 0 | 2 |
			// | 1 | 2 |
			CardItemView v2 = (CardItemView) getChildAt(1);
			// B mirrors A: the stacked cells go left and the tall tile takes the right column.
			layoutChild(v2, 0, v1.getMeasuredHeight() + divider);

			CardItemView v3 = (CardItemView) getChildAt(2);
			layoutChild(v3, v1.getMeasuredWidth() + divider, 0);
		}
		else if (card.type == MediaCardType.kMediaCardC)
		{
			// | 0 | 1 |
			CardItemView v2 = (CardItemView) getChildAt(1);
			layoutChild(v2, v1.getMeasuredWidth() + divider, 0);
		}
		else if (card.type == MediaCardType.kMediaCardD)
		{
			// | 0 |
			// | 1 | 2 |
			CardItemView v2 = (CardItemView) getChildAt(1);
			// The bottom cells start one divider below the full-width strip, e.g. y = 460 + 20 =
			// 480.
			layoutChild(v2, 0, divider + v1.getMeasuredHeight());

			CardItemView v3 = (CardItemView) getChildAt(2);
			layoutChild(v3, v2.getMeasuredWidth() + divider, divider + v1.getMeasuredHeight());
		}
		else if (card.type == MediaCardType.kMediaCardE)
		{
			// | 0 | 1 |
			// | 2 |
			CardItemView v2 = (CardItemView) getChildAt(1);
			layoutChild(v2, v1.getMeasuredWidth() + divider, 0);

			CardItemView v3 = (CardItemView) getChildAt(2);
			// E places its full-width strip under the first row.
			layoutChild(v3, 0, v1.getMeasuredHeight() + divider);
		}
		else if (card.type == MediaCardType.kMediaCardF)
		{
			// | 0 |
			// | 1 |
			CardItemView v2 = (CardItemView) getChildAt(1);
			layoutChild(v2, 0, v1.getMeasuredHeight() + divider);
		}
		else if (card.type == MediaCardType.kMediaCardG)
		{
			// | 0 | 1 |
			CardItemView v2 = (CardItemView) getChildAt(1);
			layoutChild(v2, v1.getMeasuredWidth() + divider, 0);
		}
	}
}
