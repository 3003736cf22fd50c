/*
 * Draws one tab as a vertical stack: a title line over a describe line, centred horizontally and
 * as a block vertically. A red badge sits at the top padding edge, centred on the title's right
 * edge. onMeasure and onDraw both size lines with textHeight, so the measured height fits what is
 * drawn. A container sets the state through setSelected and setSelectedFraction: the colour
 * follows the fraction, while the choice of selectedTitle follows only isSelected.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.bellebex.ultimatefram.util.ScreenInfo;

/**
 * One bottom tab drawn from a ViewPagerSwitcher1.SwitcherTab: the icon glyph (title, or
 * selectedTitle while selected) in the tab's typeface over the describe text, in the tab's colour
 * or selected colour, with a red badge of notifyNum when it is above 0. Sizes are px.
 */
public class SwitcherTabView1 extends View {
	/**
	 * Null until setTab; until then the view measures to its padding alone and draws nothing.
	 */
	private ViewPagerSwitcher1.SwitcherTab tab;
	/**
	 * The title, describe text and badge all share this Paint, so each drawing step sets its own
	 * typeface, size and colour before it draws.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 0 shows the normal colour, 1 the selected one; between them the colours are blended. */
	private float selectedFraction;

	public SwitcherTabView1(Context context) {
		super(context);
		paint.setTextAlign(Paint.Align.CENTER);
		// Counted into the measured height, and the top padding is also the top edge of the badge.
		int padding = (int) ScreenInfo.dip2Px(4);
		setPadding(0, padding, 0, padding);
	}

	public void setTab(ViewPagerSwitcher1.SwitcherTab tab) {
		this.tab = tab;
		// Layout is requested as well as a redraw, because the new tab's sizes and its null title
		// or describe change the height.
		requestLayout();
		invalidate();
	}

	public void setSelectedFraction(float selectedFraction) {
		// During a page scroll the container sets the fraction on every frame, and this check
		// skips redraws when the value is unchanged.
		if (this.selectedFraction != selectedFraction) {
			this.selectedFraction = selectedFraction;
			invalidate();
		}
	}

	/**
	 * This leaves the paint's text size at size, so callers set the size again before drawing.
	 */
	private float textHeight(float size) {
		paint.setTextSize(size);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// At least the text size, where a renderer reports no font metrics.
		return Math.max(fm.descent - fm.ascent, size);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: with 8px padding on each side, a 40px title line and a 24px describe line, the
		// height is 16 + 40 + 24 = 80 before the spec clamps it.
		float height = getPaddingTop() + getPaddingBottom();
		if (tab != null) {
			if (tab.getTitle() != null) {
				height += textHeight(tab.getTitleSize());
			}
			if (tab.getDescribe() != null) {
				height += textHeight(tab.getDescribeSize());
			}
		}
		// getDefaultSize takes the parent's width for AT_MOST and EXACTLY specs, so tabs in a row
		// fill the width they are given.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) Math.ceil(height), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (tab == null) {
			return;
		}
		// At fraction 0.5 the colour is halfway between the normal and the selected colour in each
		// channel.
		int color = blend(tab.getColor(), tab.getSelectedColor(), selectedFraction);
		float centerX = getWidth() / 2f;
		float contentHeight = (tab.getTitle() != null ? textHeight(tab.getTitleSize()) : 0)
				+ (tab.getDescribe() != null ? textHeight(tab.getDescribeSize()) : 0);
		// Any height beyond the content is split evenly above and below it.
		float top = (getHeight() - contentHeight) / 2f;
		float titleRight = centerX;
		paint.setColor(color);
		if (tab.getTitle() != null) {
			String title = isSelected() && tab.getSelectedTitle() != null ? tab.getSelectedTitle() : tab.getTitle();
			paint.setTypeface(tab.getTypeface());
			paint.setTextSize(tab.getTitleSize());
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Ascent is negative, so a baseline of top - ascent puts the top of the glyph at top.
			canvas.drawText(title, centerX, top - fm.ascent, paint);
			// The badge is centred on this x: the title's right edge, or the view's centre when
			// there is no title.
			titleRight = centerX + paint.measureText(title) / 2f;
			// Moves top down by the title's line height so the describe text starts below it.
			top += fm.descent - fm.ascent;
		}
		if (tab.getDescribe() != null) {
			// The describe text always uses the default typeface, never the tab's icon typeface.
			paint.setTypeface(Typeface.DEFAULT);
			paint.setTextSize(tab.getDescribeSize());
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(tab.getDescribe(), centerX, top - fm.ascent, paint);
		}
		if (tab.getNotifyNum() > 0) {
			// The badge's top edge sits on the top padding, not on the title line.
			drawBadge(canvas, titleRight, getPaddingTop(), tab.getNotifyNum());
		}
	}

	private void drawBadge(Canvas canvas, float x, float y, int num) {
		// Counts above 99 show as "99+".
		String text = num > 99 ? "99+" : String.valueOf(num);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(ScreenInfo.dip2Px(9));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The pill is one line high plus 1dp on each side. A narrow text gives width 0 and a
		// circle; for example radius 8 with text 20px wide gives width 12 and a pill from x - 8 to
		// x + 20.
		float radius = (fm.descent - fm.ascent) / 2f + ScreenInfo.dip2Px(1);
		float width = Math.max(0, paint.measureText(text) - radius);
		paint.setColor(Color.RED);
		canvas.drawRoundRect(x - radius, y, x + radius + width, y + 2 * radius, radius, radius, paint);
		paint.setColor(Color.WHITE);
		// The pill spans x - radius to x + radius + width, so x + width / 2 is its centre, and the
		// baseline centres the text on y + radius.
		canvas.drawText(text, x + width / 2f, y + radius - (fm.ascent + fm.descent) / 2f, paint);
	}

	private static int blend(int from, int to, float fraction) {
		// The fraction is clamped to 0..1, and each channel is interpolated and truncated; red 0
		// to 255 at 0.5 gives 127.
		float f = Math.max(0, Math.min(1, fraction));
		int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
		return Color.argb(a, r, g, b);
	}
}
