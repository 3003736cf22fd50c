package com.bellebex.ultimatefram.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * A picked picture with a small delete button on its top right corner (photo grids).
 */
public class DelImageView extends FrameLayout {
	private final RoundedImageView imageView;
	private final ImageView delView;
	private OnDelClickListener onDelClickListener;

	public DelImageView(Context context) {
		this(context, null);
	}

	public DelImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		int delSize = (int) ScreenInfo.dip2Px(20);
		imageView = new RoundedImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The button overlaps the picture's corner by half its size.
		imageParams.setMargins(0, delSize / 2, delSize / 2, 0);
		addView(imageView, imageParams);

		delView = new ImageView(context);
		delView.setImageResource(R.drawable.ic_del_image);
		delView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDelClickListener != null) {
					onDelClickListener.onDelClick(delView);
				}
			}
		});
		addView(delView, new LayoutParams(delSize, delSize, Gravity.TOP | Gravity.RIGHT));
	}

	/** Rounds the picture's corners, radius in dp. */
	public void setBorderRadius(int radius) {
		imageView.setCornerRadius(ScreenInfo.dip2Px(radius));
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setDelViewVisibility(int visibility) {
		delView.setVisibility(visibility);
	}

	public void setOnDelClickListener(OnDelClickListener onDelClickListener) {
		this.onDelClickListener = onDelClickListener;
	}

	public interface OnDelClickListener {
		void onDelClick(ImageView ivDel);
	}
}
