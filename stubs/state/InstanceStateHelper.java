// Stand-in for the instance-state library's state.InstanceStateHelper, which saves and restores the fields a class
// marks for it. No class of the app marks a field, so there is nothing to save or restore.
package state;

import android.os.Bundle;

public final class InstanceStateHelper {

    private InstanceStateHelper() {
    }

    public static void save(Object target, Bundle state) {
    }

    public static void restore(Object target, Bundle state) {
    }
}
