/*
 * Callback contract for a tap and a long press on an item view, each receiving the view and its
 * position.
 */
package com.solmeza.mfqq.view;

import android.view.View;

public interface SimpleOnItemClickListener {
    void onItemClick(View itemView, int position);

    void onItemLongClick(View itemView, int position);
}
