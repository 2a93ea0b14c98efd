package com.ralnonor.smartliving;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.parse.ParseTestReset;
import com.ralnonor.smartliving.volley.AppController;

/**
 * The real Application, started as a device starts it: the manifest's install-time permissions
 * are granted before Parse is initialised.
 */
public class TestAppController extends AppController {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        ParseTestReset.reset();
        super.onCreate();
    }
}
