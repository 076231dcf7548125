package com.belrazo.mepwl;

import com.belrazo.binder.ui.app.AppResources;

/**
 * The app's application class (named in the manifest). App-wide resources are set up before the
 * rest of WlApplication's start.
 */
public class MepwlApplication extends WlApplication {

    @Override
    public void onCreate() {
        AppResources.init(this);
        super.onCreate();
    }
}
