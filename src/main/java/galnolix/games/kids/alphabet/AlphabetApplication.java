/*
 * Application subclass that, after the base setup, initializes the SDK once per process with
 * logging enabled.
 */
package galnolix.games.kids.alphabet;

import config.ConfigBuilder;

import base.BaseApplication;

import sdk.SdkInitializer;

public class AlphabetApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        SdkInitializer.initialize(
                this,
                ConfigBuilder.newBuilder(this).enableLogging(true).build()
        );
    }
}
