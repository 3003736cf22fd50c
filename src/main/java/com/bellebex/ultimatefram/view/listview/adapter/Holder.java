package com.bellebex.ultimatefram.view.listview.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.LoadType;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.THUMBNAIL;
import com.bellebex.ultimatefram.util.UltimateViewHelper.TextSpanSet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The view binding calls shared by the list holder (UltimateHolder) and the recycler holder
 * (UltimateRecycleHolder), so that one convert method can fill either.
 */
public interface Holder {
	<T extends View> T getContentView();

	<T extends View> T getView(int viewId);

	void setText(int viewId, Object text);

	void setText(View view, Object text);

	/** key like "&#xe610;": shows the string resource named "xe610" (an icon-font glyph). */
	void setTypeFace(int viewId, String key);

	void setTypeFace(View view, String key);

	void setForegroundColorSpanText(int viewId, Object text, int[] starts, int[] ends, int[] colors, int[] flags);

	void setForegroundColorSpanText(View view, Object text, int[] starts, int[] ends, int[] colors, int[] flags);

	void setTextSpanSet(int viewId, Object text, TextSpanSet... spanSets);

	void setTextSpanSet(View view, Object text, TextSpanSet... spanSets);

	void setTextColor(int viewId, String color);

	void setTextColor(int viewId, int color);

	void setTextColor(View view, String color);

	void setTextColor(View view, int color);

	void setTextSize(int viewId, float size);

	void setTextSize(View view, float size);

	void setImageResource(int viewId, int resId);

	void setImageResource(View view, int resId);

	void setBackgroundResource(int viewId, int resId);

	void setBackgroundResource(View view, int resId);

	void setBackgroundColor(int viewId, int color);

	void setBackgroundColor(View view, int color);

	void setBackgroundDrawable(int viewId, Drawable drawable);

	void setBackgroundDrawable(View view, Drawable drawable);

	void setImageBitmap(int viewId, Bitmap bitmap);

	void setImageBitmap(View view, Bitmap bitmap);

	void setVisibility(int viewId, int visibility);

	void setVisibility(View view, int visibility);

	int getVisibility(int viewId);

	int getVisibility(View view);

	/** In dp. */
	void setPadding(int viewId, int left, int top, int right, int bottom);

	void setPadding(View view, int left, int top, int right, int bottom);

	void setImageViewByAddress(Object address, int imageViewId, LoadType loadType, THUMBNAIL thumbnail);

	void setImageViewByAddress(Object address, ImageView imageView, LoadType loadType, THUMBNAIL thumbnail);

	void setImageViewByAddress(Object address, int imageViewId, LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions option);

	void setImageViewByAddress(Object address, ImageView imageView, LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions option);

	void setImageViewByAddress(Object address, int imageViewId, LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions option, ImageLoadingListener listener);

	void setImageViewByAddress(Object address, ImageView imageView, LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions option, ImageLoadingListener listener);

	void setOnClickListener(int viewId, View.OnClickListener listener);

	void setOnClickListener(View view, View.OnClickListener listener);

	void setEnable(int viewId, boolean enable);

	void setEnable(View view, boolean enable);

	boolean isLastItem(int position);

	int getItemCount();
}
