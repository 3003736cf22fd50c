package com.solmeza.mfqq;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Inflates a layout through the generated R and the resources apk that aapt builds. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void inflatesLayoutThroughGeneratedR() {
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(com.bellebex.ultimatefram.R.layout.empty_progressbar, null);
        assertTrue(view instanceof FrameLayout);
    }
}
