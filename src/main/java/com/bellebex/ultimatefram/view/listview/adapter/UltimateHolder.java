/*
 * Wraps one inflated row view for the adapters in this package, with setters that look up child
 * views by id and change their text, color, size, images, background, visibility, padding,
 * listeners and enabled state. Each holder stores itself as its root view's tag, which is how
 * getHolder finds it again when the list hands back a recycled view. Lookups by id go through
 * getView, which caches each result, so a row searches its view tree once per id that is found.
 * The adapter reference is used only to answer item-count questions such as isLastItem.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.LoadType;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.THUMBNAIL;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.util.UltimateViewHelper.SpanType;
import com.bellebex.ultimatefram.util.UltimateViewHelper.TextSpanSet;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UltimateHolder implements Holder {
	private final View contentView;

	/**
	 * A cache of child views keyed by view id, filled lazily by getView.
	 */
	private final SparseArray<View> views;

	private final BaseAdapter baseAdapter;

	public UltimateHolder(LayoutInflater inflater, ViewGroup parent, int contentViewId, BaseAdapter baseAdapter) {
		this(inflater.inflate(contentViewId, parent, false), baseAdapter);
	}

	public UltimateHolder(View contentView, BaseAdapter baseAdapter) {
		this.contentView = contentView;
		// Setting the tag here lets getHolder recover this holder from a recycled convertView
		// instead of inflating again.
		this.contentView.setTag(this);
		views = new SparseArray<View>();
		this.baseAdapter = baseAdapter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T getContentView() {
		return (T) contentView;
	}

	public static UltimateHolder getHolder(LayoutInflater inflater, View convertView, ViewGroup parent,
			int itemResId, BaseAdapter adapter) {
		// A null convertView means the list has nothing to recycle, so the layout is inflated.
		// Otherwise the tag is cast straight to UltimateHolder, which holds for views built by
		// this class.
		if (null == convertView) {
			return new UltimateHolder(inflater, parent, itemResId, adapter);
		}
		return (UltimateHolder) convertView.getTag();
	}

	public static UltimateHolder getHolder(View itemView, BaseAdapter adapter) {
		// Unlike the other getHolder, this checks the tag's type first and can wrap a view from
		// anywhere, which also sets that view's tag to the new holder.
		return itemView.getTag() instanceof UltimateHolder ? (UltimateHolder) itemView.getTag()
				: new UltimateHolder(itemView, adapter);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (null == view) {
			// A miss calls findViewById once. An id that is not found stores null, so that id is
			// searched again on every call.
			view = contentView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	@Override
	public void setText(int viewId, Object title) {
		// The int-id overloads here only resolve the view through the cache and pass it to the
		// View overload, so the behaviour lives in the View versions.
		setText(getView(viewId), title);
	}

	@Override
	public void setText(View view, Object title) {
		((TextView) view).setText(UltimateUtils.getString(title));
	}

	@Override
	public void setTypeFace(int viewId, String key) {
		setTypeFace(getView(viewId), key);
	}

	@Override
	public void setTypeFace(View view, String key) {
		if (UltimateUtils.isEmpty(key)) {
			setText(view, "");
		} else {
			// Stripping '&', '#' and ';' turns a key like "&#xe610;" into "xe610", which is then
			// looked up as a string resource of that name.
			key = key.replaceAll("&", "");
			key = key.replaceAll("#", "");
			key = key.replaceAll(";", "");
			// the @key must look like :#xe610;
			final int resId = view
					.getResources()
					.getIdentifier(key, "string", view.getContext().getPackageName());
			// getIdentifier returns 0 when no string resource has that name, so an unknown key
			// blanks the text instead of throwing.
			if (resId == 0) {
				setText(view, "");
			} else {
				((TextView) view).setText(resId);
			}
		}
	}

	@Override
	public void setForegroundColorSpanText(int viewId, Object title, int[] starts, int[] ends, int[] colors,
			int[] flags) {
		setForegroundColorSpanText(getView(viewId), title, starts, ends, colors, flags);
	}

	@Override
	public void setForegroundColorSpanText(View view, Object title, int[] starts, int[] ends, int[] colors,
			int[] flags) {
		setTextSpanSet(view, title, new TextSpanSet(SpanType.ForegroundColorSpan, starts, ends, colors, flags));
	}

	@Override
	public void setTextSpanSet(int viewId, Object title, TextSpanSet... spanSets) {
		setTextSpanSet(getView(viewId), title, spanSets);
	}

	@Override
	public void setTextSpanSet(View view, Object title, TextSpanSet... spanSets) {
		UltimateViewHelper.setTextSpanSet(view, title, spanSets);
	}

	@Override
	public void setTextColor(int viewId, String textColor) {
		setTextColor(getView(viewId), textColor);
	}

	@Override
	public void setTextColor(int viewId, int textColor) {
		setTextColor(getView(viewId), textColor);
	}

	@Override
	public void setTextColor(View view, String textColor) {
		// An empty color string leaves the current color alone. Any other string goes to
		// Color.parseColor, which throws IllegalArgumentException for text it cannot parse, such
		// as "#12".
		if (!UltimateUtils.isEmpty(textColor)) {
			setTextColor(view,Color.parseColor(textColor));
		}
	}

	@Override
	public void setTextColor(View view, int textColor) {
		((TextView) view).setTextColor(textColor);
	}

	@Override
	public void setTextSize(int viewId, float textSize) {
		setTextSize(getView(viewId), textSize);
	}

	@Override
	public void setTextSize(View view, float textSize) {
		// A CompatTextView receives the value unchanged through setTextSize(float), which Android
		// reads as sp. Other TextViews get the value after Compatible.compatTextSize, applied as
		// pixels.
		if (view instanceof CompatTextView) {
			((TextView) view).setTextSize(textSize);
		} else {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(textSize));
		}
	}

	@Override
	public void setImageResource(int viewId, int resourceId) {
		setImageResource(getView(viewId), resourceId);
	}

	@Override
	public void setImageResource(View view, int resourceId) {
		// Resource images go through UltimateImageLoaderHelper with LoadType.DRAWABLE and no
		// thumbnail, rather than through ImageView.setImageResource.
		setImageViewByAddress(resourceId, (ImageView) view, LoadType.DRAWABLE, null);
	}

	@Override
	public void setBackgroundResource(int viewId, int resourceId) {
		setBackgroundResource(getView(viewId), resourceId);
	}

	@Override
	public void setBackgroundResource(View view, int resourceId) {
		view.setBackgroundResource(resourceId);
	}

	@Override
	public void setBackgroundColor(int viewId, int color) {
		setBackgroundColor(getView(viewId), color);
	}

	@Override
	public void setBackgroundColor(View view, int color) {
		view.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundDrawable(int viewId, Drawable background) {
		setBackgroundDrawable(getView(viewId), background);
	}

	@Override
	public void setBackgroundDrawable(View view, Drawable background) {
		view.setBackgroundDrawable(background);
	}

	@Override
	public void setImageBitmap(int viewId, Bitmap bitmap) {
		setImageBitmap(getView(viewId), bitmap);
	}

	@Override
	public void setImageBitmap(View view, Bitmap bitmap) {
		((ImageView) view).setImageBitmap(bitmap);
	}

	@Override
	public void setVisibility(int viewId, int visibility) {
		setVisibility(getView(viewId), visibility);
	}

	@Override
	public void setVisibility(View view, int visibility) {
		// Setting the visibility only when it changes skips a redundant call when the view already
		// has that visibility.
		if (view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}

	@Override
	public int getVisibility(int viewId) {
		return getVisibility(getView(viewId));
	}

	@Override
	public int getVisibility(View view) {
		return view.getVisibility();
	}

	@Override
	public void setPadding(int viewId, int left, int top, int right, int bottom) {
		setPadding(getView(viewId), left, top, right, bottom);
	}

	@Override
	public void setPadding(View view, int left, int top, int right, int bottom) {
		// The arguments are read as dp and converted with ScreenInfo.dip2Px. The cast to int drops
		// any fraction, so a result of 10.8 becomes 10.
		view.setPadding((int) ScreenInfo.dip2Px(left), (int) ScreenInfo.dip2Px(top), (int) ScreenInfo.dip2Px(right),
				(int) ScreenInfo.dip2Px(bottom));
	}

	@Override
	public void setImageViewByAddress(Object address, int imageViewResId, LoadType loadType, THUMBNAIL thumbnail) {
		// Each shorter overload fills the missing DisplayImageOptions and ImageLoadingListener
		// with null. The calls end in the six-argument View version, which hands everything to
		// UltimateImageLoaderHelper.loadImage.
		setImageViewByAddress(address, imageViewResId, loadType, thumbnail, null);
	}

	@Override
	public void setImageViewByAddress(Object address, ImageView imageView, LoadType loadType, THUMBNAIL thumbnail) {
		setImageViewByAddress(address, imageView, loadType, thumbnail, null);
	}

	@Override
	public void setImageViewByAddress(Object address, int imageViewResId, LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions option) {
		setImageViewByAddress(address, imageViewResId, loadType, thumbnail, option, null);
	}

	@Override
	public void setImageViewByAddress(Object address, ImageView imageView, LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions option) {
		setImageViewByAddress(address, imageView, loadType, thumbnail, option, null);
	}

	@Override
	public void setImageViewByAddress(Object address, int imageViewResId, LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions option, ImageLoadingListener listener) {
		ImageView imageView = (ImageView) getView(imageViewResId);
		setImageViewByAddress(address, imageView, loadType, thumbnail, option, listener);
	}

	@Override
	public void setImageViewByAddress(Object address, ImageView imageView, LoadType loadType, THUMBNAIL thumbnail,
			DisplayImageOptions option, ImageLoadingListener listener) {
		UltimateImageLoaderHelper.loadImage(address, imageView, loadType, thumbnail, option, listener);
	}

	@Override
	public void setOnClickListener(int viewId, View.OnClickListener listener) {
		setOnClickListener(getView(viewId), listener);
	}

	@Override
	public void setOnClickListener(View view, View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}

	@Override
	public void setEnable(int viewId, boolean enable) {
		setEnable(getView(viewId), enable);
	}

	@Override
	public void setEnable(View view, boolean enable) {
		view.setEnabled(enable);
	}

	@Override
	public boolean isLastItem(final int position) {
		// With a count of 5, only position 4 is last. With an empty adapter the target is -1,
		// which no valid position equals.
		return position == getItemCount() - 1;
	}

	@Override
	public int getItemCount() {
		// Reads the live count of the adapter given at construction, so it follows adds and
		// removes without the holder being rebuilt.
		return baseAdapter.getCount();
	}
}
