/*
 * Contract supplying card views by position, their count, and base elevation.
 */
package com.solmeza.mfqq.service.card;

import android.support.v7.widget.CardView;

public interface CardAdapter {

  final int MAX_ELEVATION_FACTOR = 8;

  float getBaseElevation();

  CardView getCardViewAt(int position);

  int getCount();
}
