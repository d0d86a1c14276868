package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/** The application under Robolectric, which loads no Android native library: SoLoader in its test mode. */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
