/*
 * Insertion-ordered map whose put skips null values, returning null and leaving any existing entry
 * for that key in place.
 */
package co.welmevia.analytics;

import java.util.LinkedHashMap;

public class AttrMap<K, V> extends LinkedHashMap<K, V> {

    @Override
    public V put(K key, V value) {
        if (value == null) {
            return null;
        } else {
            return super.put(key, value);
        }
    }
}
