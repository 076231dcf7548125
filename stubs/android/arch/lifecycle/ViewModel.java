// Stand-in for the architecture components' android.arch.lifecycle.ViewModel: state a screen keeps in its
// activity, handed out by ViewModelProviders.
package android.arch.lifecycle;

public abstract class ViewModel {
}
