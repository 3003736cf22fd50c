package com.bellebex.ultimatefram.view.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * ImageView that can show its image (or a plain ColorDrawable) as an oval or with rounded corners:
 * app:riv_oval="true", app:riv_corner_radius, app:riv_border_width/color (RoundedImageView's attrs).
 */
public class UltimateImageView extends RoundedImageView {
	public UltimateImageView(Context context) {
		super(context);
	}

	public UltimateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UltimateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
