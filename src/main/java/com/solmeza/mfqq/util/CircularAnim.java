/*
 * Hides a view with a circular reveal that shrinks from a circle covering the whole view down to a
 * chosen radius. When the animation ends, the view is marked invisible and the optional listener
 * is called. hide starts a builder, endRadius is optional and stays 0 if unset, and go runs the
 * animation. The duration is shared by every animation and set only by init, which ignores its
 * other two arguments.
 */
package com.solmeza.mfqq.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * 圆形揭露动画：把控件以圆形收缩隐藏
 */
public class CircularAnim {
	/**
	 * Shared by all builders; only init changes it.
	 */
	private static long perfectMillis = 618;

	/**
	 * @param perfectMillis      控件收缩动画时长
	 * @param fullActivityMillis 整页扩散动画时长（此处不用）
	 * @param colorOrImageRes    整页扩散动画的颜色或图片（此处不用）
	 */
	public static void init(long perfectMillis, long fullActivityMillis, int colorOrImageRes) {
		CircularAnim.perfectMillis = perfectMillis;
	}

	public static VisibleBuilder hide(View animView) {
		return new VisibleBuilder(animView);
	}

	public static class VisibleBuilder {
		private final View animView;
		private float endRadius;

		VisibleBuilder(View animView) {
			this.animView = animView;
		}

		public VisibleBuilder endRadius(float endRadius) {
			this.endRadius = endRadius;
			return this;
		}

		public void go(final OnAnimationEndListener listener) {
			int w = animView.getWidth(), h = animView.getHeight();
			// Half the diagonal reaches every corner. For example, a 200 by 100 view starts at
			// about 111.8.
			float startRadius = (float) Math.hypot(w / 2.0, h / 2.0);
			Animator anim = ViewAnimationUtils.createCircularReveal(animView, w / 2, h / 2, startRadius, endRadius);
			anim.setDuration(perfectMillis);
			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// The reveal only clips drawing while it runs; setting INVISIBLE keeps the
					// view hidden once it ends.
					animView.setVisibility(View.INVISIBLE);
					if (listener != null) {
						listener.onAnimationEnd();
					}
				}
			});
			anim.start();
		}
	}

	public interface OnAnimationEndListener {
		void onAnimationEnd();
	}
}
