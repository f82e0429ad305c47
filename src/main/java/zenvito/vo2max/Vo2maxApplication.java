package zenvito.vo2max;

import android.app.Application;

import com.parse.Parse;

/**
 * Sets up Parse with the application id and the server of the settings (string resources).
 */
public class Vo2maxApplication extends Application {

    // Parse can be set up once per process; a host that makes the application again (Robolectric
    // does, for each test) must not set it up twice.
    private static boolean parseIniciat = false;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!parseIniciat) {
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(getString(R.string.parse_app_id))
                    .server(getString(R.string.parse_server_url))
                    .build());
            // Set only after initialize returns, so a setup that throws is tried again on the next
            // onCreate.
            parseIniciat = true;
        }
    }
}
