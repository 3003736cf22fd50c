/*
 * Hosts PhotoAlbumFrag full screen and applies the album animation style to both opening and
 * closing transitions. The fragment gets the launching intent's extras plus a flag telling it to
 * finish the activity. The constants are the extra keys and request code used by callers and by
 * the returned result.
 */
package com.bellebex.ultimatefram.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.bellebex.ultimatefram.R;

public class PhotoAlbumActivity extends UltimateActivity {
    public static final String PICK_IMG = "pickImage";
    public static final String MAX_SELECT = "i_max_select";
    public static final String SELECT_MODE = "b_isSingle";
    public static final int REQUEST_CODE = 563;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        // The "b_is_finish" flag is added on top of the caller's extras through appendArguments
        // after setArguments, so the caller's values stay in place.
        bundle.putBoolean("b_is_finish", true);
        PhotoAlbumFrag frag = new PhotoAlbumFrag();
        frag.setArguments(getIntent().getExtras());
        frag.appendArguments(bundle);
        startFragment(frag);
    }

    //    ——————————————————动画 ——————————————————//
    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        // Applies the album animation style first, so the open-enter and open-exit attributes read
        // next resolve to its animations. A missing attribute yields 0, which means no animation.
        theme.applyStyle(R.style.PhotoAlbumActAnim, true);
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[] {android.R.attr.activityOpenEnterAnimation, android.R.attr.activityOpenExitAnimation});
        overridePendingTransition(typedArray.getResourceId(0, 0), typedArray.getResourceId(1, 0));
        typedArray.recycle();
        super.onApplyThemeResource(theme, resid, first);
    }

    @Override
    public void finish() {
        // overridePendingTransition only affects the closing transition when it is called after
        // super.finish(), so the close animations are read and applied here.
        super.finish();
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[] {android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        overridePendingTransition(typedArray.getResourceId(0, 0), typedArray.getResourceId(1, 0));
        typedArray.recycle();
    }
}
