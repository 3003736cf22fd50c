/*
 * Plays a "like" effect on one image: a scale animation plus a one-shot burst of particles around
 * it. The Activity and the image are stored through the shared instance, so setImageRes must be
 * called before setAnimator.
 */
package com.solmeza.mfqq.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.plattysoft.leonids.ParticleSystem;
import com.solmeza.mfqq.R;

public class DianzanHelp {

    /**
     * A single shared instance, so the last setImageRes call decides which view every animation
     * targets.
     */
    private static DianzanHelp dianzanHelp = new DianzanHelp();
    private Activity mContext;
    private ImageView imageView;

    public static DianzanHelp getDianzanHelp() {
        return dianzanHelp;
    }

    public void setImageRes(Activity context, ImageView imgShow) {
        mContext = context;
        imageView = imgShow;
    }

    /**
     * The burst allows up to 80 particles, each living 500 ms and fading out over that time.
     * oneShot emits 80 of them from the image at once.
     */
    public void setAnimator(float smallto) {
        //设置大小
        big2small(smallto);
        //设置粒子特效
        ParticleSystem ps = new ParticleSystem(mContext, 80, R.drawable.dust1, 500);
        //设置缩放
        ps.setScaleRange(0.2f, 0.5f);
        //设置速率
        ps.setSpeedRange(0.08f, 0.1f);
        //加速
        ps.setAcceleration(0.0001f, 90);
        //设置旋转速率
        ps.setRotationSpeedRange(90, 180);
        //消失
        ps.setFadeOut(500L, new AccelerateInterpolator());
        //一次就Ok  这个就是点击点赞然后图片周围射出的梨子东西
        ps.oneShot(imageView, 80);
    }

    // 大-〉 小
    public  void big2small(float small) {
        // The first pair grows the image from the given scale to full size. The second pair starts
        // after it and shrinks it back, so the view ends at the given scale.
        ObjectAnimator animator1=ObjectAnimator.ofFloat(imageView, "scaleX", small,1);
        ObjectAnimator animator2=ObjectAnimator.ofFloat(imageView, "scaleY", small,1);
        ObjectAnimator animator3=ObjectAnimator.ofFloat(imageView, "scaleX", 1,small);
        ObjectAnimator animator4=ObjectAnimator.ofFloat(imageView, "scaleY", 1,small);
        AnimatorSet set=new AnimatorSet();
        set.setDuration(500);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(animator1).with(animator2);
        // The AnimatorSet applies 500 ms to each child animator, so the two steps take about a
        // second in all.
        set.play(animator3).with(animator4).after(animator1);
        set.start();
    }
}
