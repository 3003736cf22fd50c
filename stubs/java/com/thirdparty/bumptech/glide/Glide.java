// Hand-on of the relocated Glide (com.thirdparty.bumptech.glide) to the served Glide 3.7.0 (com.bumptech.glide).
package com.thirdparty.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.RequestManager;

public class Glide {
    public static RequestManager with(Context context) {
        return com.bumptech.glide.Glide.with(context);
    }
}
