// Stand-in for the architecture components' android.arch.lifecycle.ViewModelProvider: hands out one view model
// per class for its activity, made by the factory the first time.
package android.arch.lifecycle;

import java.util.Map;

public class ViewModelProvider {

    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final Map<String, ViewModel> store;
    private final Factory factory;

    ViewModelProvider(Map<String, ViewModel> store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        ViewModel model = store.get(modelClass.getName());
        if (model == null) {
            store.put(modelClass.getName(), model = factory.create(modelClass));
        }
        return (T) model;
    }
}
