package startup;

import android.app.Application;

/**
 * Plain stand-in for the start-up SDK that the app initialises after consent (not served): it
 * keeps the application it is handed.
 */
public class AppInitializer {
    public static Application application;

    public static void init(Application app) {
        application = app;
    }
}
