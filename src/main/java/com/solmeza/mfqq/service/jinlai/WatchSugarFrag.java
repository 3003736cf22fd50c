/*
 * Fragment whose view is only the inflated fragment_watch_sugar layout, with no data or listeners
 * attached.
 */
package com.solmeza.mfqq.service.jinlai;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmeza.mfqq.R;

public class WatchSugarFrag extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch_sugar, container, false);
        return view;
    }
}
