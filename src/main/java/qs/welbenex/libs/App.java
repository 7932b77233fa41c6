/*
 * Shared string constants; AutoUpdateEx stores the downloaded installer path under UPDATE_APP.
 */
package qs.welbenex.libs;

public class App {

    public final static String SPLASHSCREEN = "$SplashScreen$";

    public final static String SPLASHSCREEN_ISFIRST = "$SPLASHSCREEN_ISFIRST$";


    public final static String UPDATE_APP = "$update_app$";

    public static String PATH_NAME = null;
}
