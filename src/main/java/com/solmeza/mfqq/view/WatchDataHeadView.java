/*
 * Header strip that inflates five data labels (sleep, activity, rate, pressure, sugar) and
 * enlarges the one picked by the constructor index. The labels are public so that callers can fill
 * in their values.
 */
package com.solmeza.mfqq.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmeza.mfqq.R;

public class WatchDataHeadView extends LinearLayout implements View.OnClickListener {

    public TextView tx_sleep;
    public TextView tx_act;
    public TextView tx_rate;
    public TextView tx_pressure;
    public TextView tx_sugar;
    private int i;

    public WatchDataHeadView(Context context,int i) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.lay_watch_data_head, this);
        tx_sleep = (TextView) findViewById(R.id.data_sleep);
        tx_act = (TextView) findViewById(R.id.data_act);
        tx_rate = (TextView) findViewById(R.id.data_rate);
        tx_pressure = (TextView) findViewById(R.id.data_pressure);
        tx_sugar = (TextView) findViewById(R.id.data_sugar);
        // Indexes 0–4 map to the labels in field order, and setTextSize(19) uses sp units. Any
        // other index leaves every label at its layout size.
        switch (i){
            case 0:
                tx_sleep.setTextSize(19);
                break;
            case 1:
                tx_act.setTextSize(19);
                break;
            case 2:
                tx_rate.setTextSize(19);
                break;
            case 3:
                tx_pressure.setTextSize(19);
                break;
            case 4:
                tx_sugar.setTextSize(19);
                break;
        }
        this.i = i;
    }

    @Override
    public void onClick(View v) {
    }
}
