package com.ralnonor.smartliving.galary;

import java.util.Locale;

public final class AlbumUtils {
    private AlbumUtils() {
        throw new AssertionError();
    }

    /**
     * Convert from image file path to BUCKET_ID.
     *
     * @param imageFilePath image path.
     * @return BUCKET_ID
     */
    public static int getBucketIdHash(String imageFilePath) {
        // Locale.US keeps the lowercasing the same on every device locale, so one path always
        // gives one hash. A null path throws.
        return imageFilePath.toLowerCase(Locale.US).hashCode();
    }
}
