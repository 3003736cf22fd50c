/*
 * Shows a set of image paths full screen in a swipeable pager, in one of two modes picked from the
 * launching intent's extras. In load mode, a page indicator and a download button let the user
 * save the current image. In review mode, a toggle on the top bar adds or removes the current
 * image from a selection list, and that list is returned as the activity result when the screen
 * closes. initEvent reads the extras, builds the adapter and sets up the controls for the chosen
 * mode. The page-change listener then keeps currentPosition, the indicator and the toggle icon in
 * step as the user swipes.
 */
package com.bellebex.ultimatefram.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.graphics.drawable.DownloadRenderer;
import com.bellebex.ultimatefram.graphics.drawable.LoadingDrawable;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.FlexibleBar;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @description 图片显示界面 [展示图片(load)] 或 [查看图片(review)]
 */
public class DisplayImageActivity extends UltimateActivity implements View.OnClickListener, FlexibleBar.OnFlexibleBarClickListener {
    public static final String DISPLAY_REVIEW = "review";
    public static final String DISPLAY_LOAD = "load";
    public static final String DISPLAY_MODE = "s_display_mode";
    public static final String LOAD_TYPE = "i_load_type";
    public static final String DATA_TYPE = "s_data_type";
    public static final String DATA_TYPE_JSON = "data_json";
    public static final String DATA_TYPE_LIST = "data_list";
    public static final String POSITION = "i_position";
    public static final String IMAGE_DATA = "c_data";
    /**
     * Image paths or URIs, in pager order; filled in initEvent from a List extra or a parsed JSON
     * array.
     */
    private List<String> imageList;
    /**
     * Ordinal passed to UltimateImageLoaderHelper.LoadType.valueOf for every load and for saving.
     */
    private int loadType;
    /**
     * Index of the page currently shown; set in initEvent and in onPageSelected, and read by the
     * selection toggle.
     */
    private int currentPosition;
    private String displayMode;
    private ViewPager pager;

    private TextView indicatorView;
    private boolean barsVisible = true;
    private FlexibleBar flexibleBar;
    private TextView doneButton;
    /**
     * Only created in review mode, where it starts as a copy of every image, so all images begin
     * selected.
     */
    private ArrayList<String> selectedImages;
    private DisplayImageOptions displayOptions;

    @Override
    public int setContentView() {
        return R.layout.lay_display_image;
    }

    @Override
    public void initView() {
        // The pager is built in code, not inflated, so that the touch-guarding subclass is used;
        // it is added to the frame_content container.
        pager = new TouchSafeViewPager(this);
        ((ViewGroup) this.findViewById(R.id.frame_content)).addView(pager);
        indicatorView = (TextView) findViewById(R.id.tv_indicator);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // getExtras returns a map of the requested keys; LOAD_TYPE must hold an Integer, because
        // it is unboxed on the next lines.
        Map<String, Object> data = getExtras(LOAD_TYPE, DATA_TYPE, POSITION, DISPLAY_MODE);
        // A missing or empty mode falls back to load mode, so callers only need to pass the mode
        // for review.
        displayMode = UltimateUtils.isEmpty(data.get(DISPLAY_MODE)) ? DISPLAY_LOAD : data.get(DISPLAY_MODE).toString();
        loadType = (int) data.get(LOAD_TYPE);
        if (data.get(DATA_TYPE).equals(DATA_TYPE_LIST)) {
            imageList = (List<String>) getExtras(IMAGE_DATA).get(IMAGE_DATA);
        } else if (data.get(DATA_TYPE).equals(DATA_TYPE_JSON)) {
            // For JSON data, the IMAGE_DATA extra is parsed into a list by JsonFormat.formatArray;
            // list data is cast directly.
            imageList = (List<String>) JsonFormat.formatArray(getExtras(IMAGE_DATA).get(IMAGE_DATA));
        }
        UltimateLogger.d("Display Images:" + imageList.toString());
        // Starts from a cloned copy of the helper's shared load options, so changes here do not
        // alter other screens.
        DisplayImageOptions.Builder builder = UltimateImageLoaderHelper.getCloneImageOptionsLoad();
        builder.showImageOnLoading(null);
        builder.showImageOnLoading(0);
        displayOptions = builder.build();
        // The list given to the superclass is not used for the page count, because getCount reads
        // imageList directly.
        ImagePagerAdapter adapter = new ImagePagerAdapter(null);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new PageChangeListener());
        if (displayMode.equals(DISPLAY_LOAD)) {
            TextView downloadTextView = (TextView) findViewById(R.id.tv_ic_download);
            downloadTextView.setVisibility(View.VISIBLE);
            setOnClick(this, new View[]{downloadTextView});
            downloadTextView.setTypeface(Typeface.createFromAsset(getAssets(), "ultimateIconfont/iconfont.ttf"));
        } else if (displayMode.equals(DISPLAY_REVIEW)) {
            findViewById(R.id.rl_load).setVisibility(View.GONE);
            indicatorView.setVisibility(View.GONE);
            findViewById(R.id.rl_review).setVisibility(View.VISIBLE);
            doneButton = (TextView) findViewById(R.id.tv_done);
            doneButton.setOnClickListener(this);
            flexibleBar = (FlexibleBar) findViewById(R.id.flexible);
            flexibleBar.setOnFlexibleClickListener(this);
            flexibleBar.getRightTextView().setTypeface(Typeface.createFromAsset(getAssets(), "ultimateIconfont/iconfont.ttf"));
            flexibleBar.setRightTextSize(70);
            // A fresh copy is made, so that removing items from the selection leaves imageList and
            // the pager pages unchanged.
            this.selectedImages = new ArrayList<>();
            this.selectedImages.addAll(this.imageList);
        }
        int position = UltimateUtils.isEmpty(data.get(POSITION)) ? 0 : (int) data.get(POSITION);
        currentPosition = position;
        // setCurrentItem to a nonzero page fires onPageSelected, which refreshes the indicator and
        // icon. Page 0 is already current and fires no selection event, so both are refreshed by
        // hand. For example, POSITION 3 goes through the listener, while POSITION 0 takes the else
        // branch.
        if (position != 0) {
            pager.setCurrentItem(position);
        } else {
            updateIndicator(position);
            refreshSelectionState();
        }
        pager.setPageTransformer(true, new DepthPageTransformer());
        // With nine or fewer images, the offscreen limit equals the count, so every page stays
        // built and loaded. For example, 5 images give a limit of 5. Larger sets keep the pager's
        // default limit.
        if (imageList.size() <= 9) {
            pager.setOffscreenPageLimit(imageList.size());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ic_download) {
            // Saves the current page's image under the public Pictures directory, using the
            // current epoch milliseconds as a unique .png file name.
            ExternalFileHelper.saveBitmap(imageList.get(pager.getCurrentItem()), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + File.separator + System.currentTimeMillis() + ".png", UltimateImageLoaderHelper.LoadType.valueOf(loadType));
        } else if (v.getId() == R.id.tv_done) {
            // The done button exists only in review mode; it returns the selection with RESULT_OK.
            finishWithResult(Activity.RESULT_OK);
        }
    }

    //——————————————————Indicator——————————————————//
    private void updateIndicator(int index) {
        if (!displayMode.equals(DISPLAY_REVIEW)) {
            String text = getString(R.string.text_f_indicator, index + 1, pager.getAdapter().getCount());
            indicatorView.setText(text);
        }
    }

    //——————————————————Review——————————————————//
    @Override
    public void onLeftClickListener() {
        finishWithResult(Activity.RESULT_CANCELED);
    }

    /**
     * Sends back the selection under "pickImage", the same key as PhotoAlbumActivity.PICK_IMG, and
     * closes the screen. Back, the left bar button and done all go through here; only done reports
     * success.
     */
    private void finishWithResult(int resultCode) {
        Intent data = new Intent();
        data.putStringArrayListExtra("pickImage", selectedImages);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public synchronized void onRightClickListener() {
        String path = imageList.get(currentPosition);
        if (selectedImages.contains(path)) {
            selectedImages.remove(path);
        } else {
            selectedImages.add(path);
        }
        refreshSelectionState();
    }

    @Override
    public void onTitleClickListener() {
    }

    /**
     * Tapping an image in review mode calls this. It slides the done button down by its own height
     * and the top bar up by its own height over 400 ms, or slides both back to zero. barsVisible
     * records which way the next tap goes.
     */
    private void toggleBars() {
        if (barsVisible) {
            barsVisible = false;
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(doneButton, "translationY", 0, doneButton.getHeight());
            animator2.setDuration(400).start();
            ObjectAnimator animator = ObjectAnimator.ofFloat(flexibleBar, "translationY", 0, -flexibleBar.getHeight());
            animator.setDuration(400).start();
        } else {
            barsVisible = true;
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(doneButton, "translationY", doneButton.getHeight(), 0);
            animator2.setDuration(400).start();
            ObjectAnimator animator = ObjectAnimator.ofFloat(flexibleBar, "translationY", -flexibleBar.getHeight(), 0);
            animator.setDuration(400).start();
        }
    }

    /**
     * The right bar text, drawn with the icon font set in initEvent, shows one of two string
     * resources depending on whether the current image is selected. An unselected image gets
     * opaque white text. Does nothing in load mode, where flexibleBar is never set.
     */
    private void refreshSelectionState() {
        if (displayMode.equals(DISPLAY_REVIEW)) {
            if (selectedImages.contains(imageList.get(currentPosition))) {
                flexibleBar.setRightText(R.string.xe60e);
                flexibleBar.setRightTextColor(getResources().getColor(R.color.c_53ccde));
            } else {
                flexibleBar.setRightText(R.string.xe60d);
                flexibleBar.setRightTextColor(0xffffffff);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is caught on key down so that review mode still delivers the current selection, as
        // a cancelled result, instead of a plain finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithResult(Activity.RESULT_CANCELED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Relays page selection to the activity, and only onPageSelected carries any logic.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int index) {
            currentPosition = index;
            updateIndicator(index);
            refreshSelectionState();
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    private class ImagePagerAdapter extends UltimatePagerAdapter {

        public ImagePagerAdapter(List list) {
            super(list);
        }

        @Override
        public int getCount() {
            // Counts from the activity's imageList, which is filled in before the adapter is
            // attached.
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = getLayoutInflater().inflate(R.layout.lay_display_image_detail, null);
            PhotoView draweeView = (PhotoView) itemView.findViewById(R.id.iv_img);
            draweeView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // A tap shows or hides the bars in review mode, and closes the viewer in load
                    // mode.
                    if (displayMode.equals(DISPLAY_REVIEW)) {
                        toggleBars();
                    } else {
                        finish();
                    }
                }
            });
            ImageView progressView = (ImageView) itemView.findViewById(R.id.iv_pro);
            LoadingDrawable loadingDrawable = new LoadingDrawable(new DownloadRenderer(DisplayImageActivity.this));
            progressView.setImageDrawable(loadingDrawable);
            loadingDrawable.start();
            UltimateImageLoaderHelper.loadImage(imageList.get(position), draweeView, UltimateImageLoaderHelper.LoadType.valueOf(loadType), null, displayOptions, new ImageLoadListener(progressView));
            container.addView(itemView);
            return itemView;
        }

        private class ImageLoadListener extends SimpleImageLoadingListener {
            private final View progressView;

            public ImageLoadListener(View progressView) {
                this.progressView = progressView;
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Maps the loader's failure type to a user-facing message shown as a toast. Any
                // type not listed leaves the text null.
                String errorText = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        errorText = "下载错误";
                        break;
                    case DECODING_ERROR:
                        errorText = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        errorText = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        errorText = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        errorText = "未知的错误";
                        break;
                }
                MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, errorText, null), MessageHandler.WHAT_TOAST);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ViewPager that swallows any exception thrown while intercepting touch events and reports the
     * event as not intercepted, so the child PhotoView keeps handling the gesture.
     */
    private static class TouchSafeViewPager extends ViewPager {
        public TouchSafeViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        }
    }
}
