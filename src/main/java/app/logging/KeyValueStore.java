/*
 * Declares a string-to-string store with bulk read and write, clear, and single-key get, put and
 * remove.
 */
package app.logging;

import java.util.Map;

public interface KeyValueStore {
    Map<String, String> getAll();

    void putAll(Map<String, String> settings);

    void clear();

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
