/*
 * Package-private callback interface with one no-argument method, onAnimationEnd.
 */
package com.solmeza.mfqq.view;

interface OnAnimationEndListener {
	void onAnimationEnd();
}
