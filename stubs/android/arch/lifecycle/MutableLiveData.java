// Stand-in for the architecture components' android.arch.lifecycle.MutableLiveData: a value that is set and read
// on the main thread.
package android.arch.lifecycle;

public class MutableLiveData<T> {
    private T value;

    /**
     * No observers are notified here, unlike the library's setValue.
     */
    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
