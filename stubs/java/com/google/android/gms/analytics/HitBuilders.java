/*
 * Stand-in for the Google Analytics service (not the Google Play services library): only the
 * members that the app calls. It keeps the screen name and the hits sent, and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
