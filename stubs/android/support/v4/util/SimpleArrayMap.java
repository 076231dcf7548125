// Stand-in for the support library's android.support.v4.util.SimpleArrayMap: a map.
package android.support.v4.util;

import java.util.HashMap;

/**
 * A HashMap here; the library's SimpleArrayMap is no java.util.Map.
 */
public class SimpleArrayMap<K, V> extends HashMap<K, V> {
}
