package com.lanrilia.traffic;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * MyApplication for tests: each test creates a new Application in the same class loader, where
 * Picasso's singleton from the test before is still set, so it is cleared first.
 */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
