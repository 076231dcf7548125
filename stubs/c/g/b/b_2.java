/*
 * Stand-in for the obfuscated logger the app adds to its usage tracker. Nothing calls members on
 * it.
 */
package c.g.b;

import com.belrazo.binder.ui.app.Tracker;

public class b_2 implements Tracker.Logger {
}
