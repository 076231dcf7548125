// Stand-in for the architecture components' android.arch.lifecycle.ViewModelProviders: the view models of an
// activity live as long as the activity.
package android.arch.lifecycle;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class ViewModelProviders {
    private static final Map<FragmentActivity, Map<String, ViewModel>> STORES = new WeakHashMap<>();

    private ViewModelProviders() {
    }

    public static ViewModelProvider of(FragmentActivity activity, ViewModelProvider.Factory factory) {
        // A recreated activity gets new view models here, unlike the library.
        Map<String, ViewModel> store = STORES.get(activity);
        if (store == null) {
            STORES.put(activity, store = new HashMap<>());
        }
        return new ViewModelProvider(store, factory);
    }
}
