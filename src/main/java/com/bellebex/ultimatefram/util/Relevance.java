package com.bellebex.ultimatefram.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Views or Adapters relative
 * <p>
 * Add a view to Adapter's TextWatcher, when the min length is insufficient, the receive view will not be triggered. Otherwise it will be triggered.<br>
 * <p>Example:<br>
 * 当A View长度达到min到max时，则触发B view，否则不触发.<br>
 * 或者当A的Adapter的count大于0时，则触发B view
 * <pre><blockquote>
 * Relevance.relevanceView(ViewA, ViewB, 1, 5);
 * Relevance.relevanceView(ViewA, ViewB, 1, Adapter1);
 * Relevance.relevanceView(ViewA, ViewB, Adapter1);
 *
 * Relevance.relevanceView(new TextView[]{v1, v2, v3}, new int[]{1,2,3}, vb);
 *
 * Relevance.relevanceView(new TextView[]{v1, v2, v3}, vb);
 * </blockquote></pre>
 * </p>
 */
public class Relevance {

    /**
     * <pre><blockquote>
     * Relevance.relevanceView(ViewA, ViewB, new Adapter())
     * </blockquote></pre>
     *
     * @param sourceView the text view to obtain watcher listener
     * @param resultView the state view
     * @param adapter    the array of BaseAdapter
     * @see BaseAdapter
     * @see #relevanceView(TextView, View, int, int, BaseAdapter...)
     */
    public static void relevanceView(TextView sourceView, View resultView, BaseAdapter... adapter) {
        relevanceView(sourceView, resultView, 1, adapter);
    }

    /**
     * <pre><blockquote>
     * Relevance.relevanceView(ViewA, ViewB, 0, new Adapter())
     * </blockquote></pre>
     *
     * @param sourceView the text view to obtain watcher listener
     * @param resultView the state view
     * @param minLength  the min length
     * @param adapter    the array of BaseAdapter
     * @see BaseAdapter
     * @see #relevanceView(TextView, View, BaseAdapter...)
     */
    public static void relevanceView(TextView sourceView, View resultView, int minLength, BaseAdapter... adapter) {
        sourceView.addTextChangedListener(new RelevanceWatcher(resultView, minLength, adapter));
    }

    /**
     * <pre><blockquote>
     * Relevance.relevanceView(ViewA, ViewB, 0, 1, new Adapter())
     * </blockquote></pre>
     *
     * @param sourceView the text view to obtain watcher listener
     * @param resultView the state view
     * @param minLength  the min length
     * @param maxLength  the max length
     * @param adapter    the array of BaseAdapter
     * @see BaseAdapter
     * @see #relevanceView(TextView, View, BaseAdapter...)
     */
    public static void relevanceView(TextView sourceView, View resultView, int minLength, int maxLength, BaseAdapter... adapter) {
        sourceView.addTextChangedListener(new RelevanceWatcher(resultView, minLength, maxLength, adapter));
    }

    /**
     * <pre><blockquote>
     * Relevance.relevanceView(new TextView[]{TextViewA, TextViewB, TextViewC}, ResultView);
     * </blockquote></pre>
     *
     * @param sourceView rely on TextView group.
     * @param resultView the state view
     */
    public static void relevanceView(TextView[] sourceView, View resultView) {
        int[] minLengths = new int[sourceView.length];
        for (int i = 0; i < sourceView.length; i++)
            minLengths[i] = 1;
        relevanceView(sourceView, minLengths, resultView);
    }

    /**
     * <pre><blockquote>
     * Relevance.relevanceView(new TextView[]{TextViewA, TextViewB, TextViewC}, new int[]{1,2,5}, ResultView);
     * </blockquote></pre>
     *
     * @param sourceView rely on TextView group.
     * @param minLengths same the TextView.
     * @param resultView the state view
     */
    public static void relevanceView(TextView[] sourceView, int[] minLengths, View resultView) {
        RelevanceWatcher rw = new RelevanceWatcher(sourceView, minLengths, resultView);
        for (TextView view : sourceView)
            view.addTextChangedListener(rw);
    }

    private static class RelevanceWatcher implements TextWatcher {
        private final View view;
        private int minLength;
        private int maxLength;
        private BaseAdapter[] adapters;
        private TextView[] views;
        private int[] minLengths;
        private final boolean arrayMode;

        public RelevanceWatcher(View view, int minLength, BaseAdapter[] adapters) {
            arrayMode = false;
            this.view = view;
            this.minLength = minLength;
            this.adapters = adapters;
        }

        public RelevanceWatcher(View view, int minLength, int maxLength, BaseAdapter[] adapters) {
            arrayMode = false;
            this.view = view;
            this.minLength = minLength;
            this.maxLength = maxLength;
            this.adapters = adapters;
        }

        public RelevanceWatcher(TextView[] views, int[] minLengths, View view) {
            arrayMode = true;
            this.views = views;
            this.minLengths = minLengths;
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (arrayMode) {
                boolean enable = true;
                for (int i = 0; i < views.length; i++) {
                    int length = views[i].getText().toString().trim().length();
                    if (length < minLengths[i]) {
                        enable = false;
                    }
                }
                updateEnabled(enable);
            } else {
                int length = s.toString().trim().length();
                if (adapters != null && adapters.length > 0) {
                    boolean flag = true;
                    for (BaseAdapter adapter : adapters)
                        if (adapter.getCount() <= 0) {
                            flag = false;
                        }
                    updateEnabled(length < minLength && flag == false ? false : true);
                } else if (maxLength > 0) {
                    updateEnabled(length < minLength || length > maxLength ? false : true);
                } else {
                    updateEnabled(length < minLength ? false : true);
                }
            }
        }

        private void updateEnabled(boolean enabled) {
            if (enabled) {
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }
        }

    }

}
