// Stand-in for the support library's android.support.multidex.MultiDexApplication. The runtimes this
// app runs on load every dex file themselves, so it is a plain Application.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
