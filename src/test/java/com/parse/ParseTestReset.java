package com.parse;

/** Lets each test's Application initialise Parse again: Robolectric keeps Parse's static state. */
public class ParseTestReset {

    public static void reset() {
        if (Parse.isInitialized())
            Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
