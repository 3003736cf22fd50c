package com.bellebex.ultimatefram.view.listview.swipelistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

/**
 * One button of a SwipeMenu: a background and a title.
 */
public class SwipeMenuItem {
	private final Context context;
	private String title;
	private Drawable background;
	private int titleColor = Color.WHITE;
	/** In px. */
	private int titleSize;
	/** In px. */
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
		titleSize = Compatible.compatTextSize(45);
		width = (int) ScreenInfo.dip2Px(80);
	}

	/** A colour or drawable resource. */
	public void setBackground(int resId) {
		background = context.getResources().getDrawable(resId);
	}

	public Drawable getBackground() {
		return background;
	}

	/** In dp. */
	public void setWidth(int width) {
		this.width = (int) ScreenInfo.dip2Px(width);
	}

	public int getWidth() {
		return width;
	}

	public void setTitle(int resId) {
		setTitle(context.getString(resId));
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	/** In the compat text units of Compatible.compatTextSize. */
	public void setTitleSize(int titleSize) {
		this.titleSize = Compatible.compatTextSize(titleSize);
	}

	public int getTitleSize() {
		return titleSize;
	}
}
