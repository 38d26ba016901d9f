package cache;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the latest result of each key, and tells the listeners of a key of every new result. A
 * listener added after a result was stored gets that result at once.
 */
public class ResultCache<K, V> {
    private final Map<K, V> results = new ConcurrentHashMap<>();
    private final PropertyChangeSupport support;

    public ResultCache(String name) {
        support = new PropertyChangeSupport(name);
    }

    public void put(K key, V value) {
        V old = value == null ? results.remove(key) : results.put(key, value);
        support.firePropertyChange(String.valueOf(key), old, value);
    }

    public void addListener(String key, PropertyChangeListener listener) {
        support.addPropertyChangeListener(key, listener);
        for (Map.Entry<K, V> entry : results.entrySet()) {
            if (String.valueOf(entry.getKey()).equals(key)) {
                listener.propertyChange(new PropertyChangeEvent(support, key, null, entry.getValue()));
            }
        }
    }

    public void removeListener(String key, PropertyChangeListener listener) {
        support.removePropertyChangeListener(key, listener);
    }
}
