// Stand-in for the support library's SimpleArrayMap (not served by any registry): a map, as the date and time
// picker library uses it (containsKey, get, put).
package android.support.v4.util;

public class SimpleArrayMap<K, V> extends java.util.HashMap<K, V> {
}
