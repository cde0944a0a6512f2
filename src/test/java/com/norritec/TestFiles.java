package com.norritec;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/** Test support for tests that share files through the app's FileProvider. */
public class TestFiles {
    /**
     * FileProvider keeps its roots in a static map, which outlives the data folder Robolectric
     * makes for each test; clear it before a test that shares a file.
     */
    public static void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
