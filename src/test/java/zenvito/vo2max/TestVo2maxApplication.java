package zenvito.vo2max;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric makes this application in place of Vo2maxApplication (the "Test" prefix). Android
 * grants the manifest's normal permissions when the app is installed, before it starts; Robolectric
 * doesn't, and Parse's queue of deleteEventually commands needs ACCESS_NETWORK_STATE when Parse is
 * set up.
 */
public class TestVo2maxApplication extends Vo2maxApplication {

    @Override
    public void onCreate() {
        // This must come before super.onCreate(), which sets up Parse and needs these permissions
        // already granted.
        shadowOf(this).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
