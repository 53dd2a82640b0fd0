package base;

import android.app.Application;

/**
 * The app's own Application base.
 */
public class BaseApplication extends Application {
}
