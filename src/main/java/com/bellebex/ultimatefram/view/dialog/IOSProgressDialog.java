/*
 * Progress dialog that shows an animated loading drawable with an optional message and progress
 * text, in either a DOWNLOAD or a LOADING style. setProgressType swaps the renderer, the progress
 * text colour and the rounded background, and builder() starts in LOADING. The renderer animates
 * only while the dialog is shown: show() starts it, detaching from the window stops it and hides
 * the message, and a type change while showing starts the new renderer at once.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.graphics.drawable.BaseRenderer;
import com.bellebex.ultimatefram.graphics.drawable.DownloadRenderer;
import com.bellebex.ultimatefram.graphics.drawable.GearLoadingRenderer;
import com.bellebex.ultimatefram.graphics.drawable.LoadingDrawable;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;

/**
 * Description: 类似iOS弹出的进度框
 */
public class IOSProgressDialog extends IOSDialog {

    private TextView messageView, progressView;
    private ImageView imageView;
    /**
     * The progress text colours from the layout, put back when switching to LOADING.
     */
    private ColorStateList defaultProgressColors;

    private ProgressType progressType;

    private BaseRenderer renderer;

    public IOSProgressDialog(Context context) {
        super(context, R.style.DialogThemeCompat);
    }

    public IOSProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void builder() {
        setContentView(R.layout.lay_ios_progress_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        messageView = (TextView) findViewById(R.id.tv_message);
        progressView = (TextView) findViewById(R.id.tv_progress);
        imageView = (ImageView) findViewById(R.id.iv_img);
        defaultProgressColors = progressView.getTextColors();

        // progressType starts out null, so this first call always applies the LOADING style.
        setProgressType(ProgressType.LOADING);
    }

    public void setProgressType(ProgressType progressType) {
        // Asking for the current type again does nothing, so the running renderer is not
        // restarted.
        if (this.progressType != progressType) {
            this.progressType = progressType;
            applyProgressType();
        }
    }

    private void applyProgressType() {
        Context context = getContext();
        BaseRenderer renderer = null;
        switch (progressType) {
            case DOWNLOAD:
                renderer = new DownloadRenderer(context);
                progressView.setTextColor(getResources().getColor(R.color.c_343434));
                break;
            case LOADING:
                renderer = new GearLoadingRenderer(context);
                progressView.setTextColor(defaultProgressColors);
                break;
        }

        updateBackground();

        // The old renderer is stopped before the new one replaces it inside a new LoadingDrawable.
        if (renderer != null) {
            releaseRenderer();
            this.renderer = renderer;

            imageView.setImageDrawable(new LoadingDrawable(this.renderer));

            if (isShowing()) {
                startRenderer();
            }
        }
    }

    private void updateBackground() {
        float radius = ScreenInfo.dip2Px(3f);
        // RoundRectShape takes an x and a y radius for each of the four corners, so all eight
        // values are the same 3dp.
        float[] radiuses = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape shape = new RoundRectShape(radiuses, null, null);

        ShapeDrawable drawable = new ShapeDrawable(shape);
        switch (progressType) {
            case DOWNLOAD:
                drawable.getPaint().setColor(Color.WHITE);
                break;
            case LOADING:
                drawable.getPaint().setColor(Color.BLACK);
                // LOADING uses black at alpha 127 (about half transparent), while DOWNLOAD uses
                // opaque white.
                drawable.setAlpha(127);
                break;
        }
        // The background goes on the window's decor view, through the base class's cached
        // getContentView().
        getContentView().setBackgroundDrawable(drawable);
    }

    private void releaseRenderer() {
        stopRenderer();
        renderer = null;
    }

    private void startRenderer() {
        if (renderer != null) {
            renderer.start();
        }
    }

    private void stopRenderer() {
        if (renderer != null) {
            renderer.stop();
        }
    }

    public IOSProgressDialog setMessage(String message) {
        // An empty message is ignored and leaves the view as it was; otherwise the message is
        // shown.
        if (!UltimateUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public IOSProgressDialog setProgress(String progress) {
        progressView.setText(progress);
        return this;
    }

    @Override
    public void show() {
        super.show();
        startRenderer();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The message is hidden when the dialog leaves the window, so the next showing displays it
        // only if setMessage is called again.
        messageView.setVisibility(View.GONE);
        stopRenderer();
    }

    public enum ProgressType {
        DOWNLOAD,
        LOADING
    }
}
