package com.bellebex.ultimatefram;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The framework's Application for tests (the app's own subclass is not needed here). */
public class TestApp extends UltimateApplication {
    @Override
    protected void init() {
    }

    @Override
    protected void buildImageOptions(DisplayImageOptions.Builder builder) {
    }

    @Override
    protected void buildImageConfig(ImageLoaderConfiguration.Builder builder) {
    }
}
