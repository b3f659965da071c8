/*
 * Preferences hold two kinds of entries: "host_" + host maps to the host's cookie keys joined by
 * commas, and "cookie_" + host + "_" + key maps to the hex text of one serialized
 * SerializableHttpCookie. Loading walks the host entries and reaches cookies through them. add,
 * remove and get change the in-memory bucket first and then call persistHost to rewrite that
 * host's key list and one cookie entry. Every public method is synchronized on the store, so
 * memory and disk are updated together.
 */
package com.mibetro.midrive.base.service.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * CookieStore kept in memory and, while enabled, mirrored to SharedPreferences so cookies survive
 * restarts. Cookies are filed under the host of the URI they were added for; a lookup returns the
 * cookies filed under the request's host plus those whose domain attribute matches it. While
 * disabled (debug), cookies live in memory only and nothing is read from or written to disk.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS_NAME = "CookiePrefsFile";
    /**
     * The prefix of a host's key-list entry; loadFromDisk starts only from entries with this
     * prefix.
     */
    private static final String HOST_PREFIX = "host_";
    /**
     * The prefix of one cookie's entry; it is found only through its host's key list, never
     * scanned on its own.
     */
    private static final String COOKIE_PREFIX = "cookie_";

    private final SharedPreferences prefs;
    /** host -> (name|domain|path -> cookie) */
    private final Map<String, Map<String, HttpCookie>> cookies = new HashMap<>();
    /**
     * Starts true so the constructor's loadFromDisk reads the stored cookies; only setEnabled
     * changes it afterwards.
     */
    private boolean enabled = true;

    public PersistentCookieStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loadFromDisk();
    }

    /**
     * Turns persistence on or off. Turning it on reloads the stored cookies; turning it off keeps
     * the current ones in memory but stops writing them.
     */
    public synchronized void setEnabled(boolean enabled) {
        // Setting the value it already has does nothing, so enabling twice does not reload over
        // memory.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) {
            // Disk entries replace memory entries with the same host and key. A cookie added while
            // disabled stays in memory, but its own entry is written only when it is added again.
            loadFromDisk();
        }
    }

    private synchronized void loadFromDisk() {
        if (!enabled) return;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // A non-string value under the host prefix is skipped.
            if (!entry.getKey().startsWith(HOST_PREFIX) || !(entry.getValue() instanceof String)) continue;
            String host = entry.getKey().substring(HOST_PREFIX.length());
            for (String key : TextUtils.split((String) entry.getValue(), ",")) {
                String encoded = prefs.getString(COOKIE_PREFIX + host + "_" + key, null);
                // A listed key with no cookie entry, or an entry that fails to decode, is skipped
                // instead of failing the whole load.
                HttpCookie cookie = encoded == null ? null : decodeCookie(encoded);
                if (cookie != null) {
                    bucket(host).put(key, cookie);
                }
            }
        }
    }

    private Map<String, HttpCookie> bucket(String host) {
        Map<String, HttpCookie> map = cookies.get(host);
        if (map == null) {
            // The map keeps a host's cookies in insertion order, which is the order get returns
            // them and persistHost lists their keys.
            map = new LinkedHashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    private static String cookieKey(HttpCookie cookie) {
        // Name, domain and path together form the key, so a cookie with the same name for another
        // path is kept beside it. A null domain or path appears as the text null, for example
        // "sid|null|/".
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    private static String hostOf(URI uri) {
        String host = uri == null ? null : uri.getHost();
        // A null URI, or one without a host, files the cookie under the empty host. Lower-casing
        // makes hosts that differ only in case share one bucket.
        return host == null ? "" : host.toLowerCase();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie == null) throw new NullPointerException("cookie is null");
        String host = hostOf(uri);
        String key = cookieKey(cookie);
        Map<String, HttpCookie> map = bucket(host);
        if (cookie.hasExpired()) {
            // A cookie sent already expired deletes the stored one.
            map.remove(key);
        } else {
            map.put(key, cookie);
        }
        // An expired cookie is written as a removal. The host list is rebuilt from the bucket
        // either way, which also drops the host entry once its bucket is empty.
        persistHost(host, key, cookie.hasExpired() ? null : cookie);
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        if (uri == null) throw new NullPointerException("uri is null");
        String host = hostOf(uri);
        List<HttpCookie> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, HttpCookie>> entry : cookies.entrySet()) {
            // Cookies filed under the request's own host match whatever their domain attribute
            // says; cookies under other hosts match only through domainMatches.
            boolean sameHost = entry.getKey().equals(host);
            Iterator<Map.Entry<String, HttpCookie>> it = entry.getValue().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, HttpCookie> c = it.next();
                HttpCookie cookie = c.getValue();
                // Expired cookies are pruned during the scan, both from memory and from disk, so
                // even a lookup can write to preferences.
                if (cookie.hasExpired()) {
                    it.remove();
                    persistHost(entry.getKey(), c.getKey(), null);
                    continue;
                }
                if ((sameHost || (cookie.getDomain() != null && HttpCookie.domainMatches(cookie.getDomain(), host)))
                        && !result.contains(cookie)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        for (Map<String, HttpCookie> map : cookies.values()) {
            for (HttpCookie cookie : map.values()) {
                // Unlike get, this skips expired cookies but leaves them stored.
                if (!cookie.hasExpired() && !result.contains(cookie)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<>();
        for (String host : cookies.keySet()) {
            try {
                // Each host comes back as a bare http URI; a host that cannot form a URI is left
                // out.
                result.add(new URI("http", host, null, null));
            } catch (URISyntaxException ignored) {
            }
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        String host = hostOf(uri);
        String key = cookieKey(cookie);
        Map<String, HttpCookie> map = cookies.get(host);
        // Only the bucket of the URI's own host is searched, so a cookie is removed only under the
        // host it was added for.
        if (map == null || map.remove(key) == null) return false;
        persistHost(host, key, null);
        return true;
    }

    @Override
    public synchronized boolean removeAll() {
        // This is true if any bucket existed, even an empty one that an add of an expired cookie
        // created.
        boolean had = !cookies.isEmpty();
        cookies.clear();
        if (enabled) {
            SharedPreferences.Editor editor = prefs.edit();
            // Only this store's two prefixes are removed, so other keys in the same preferences
            // file survive.
            for (String key : prefs.getAll().keySet()) {
                if (key.startsWith(HOST_PREFIX) || key.startsWith(COOKIE_PREFIX)) editor.remove(key);
            }
            editor.apply();
        }
        return had;
    }

    /** Writes one cookie (or its removal, for null) and the host's key list. */
    private void persistHost(String host, String key, HttpCookie cookie) {
        if (!enabled) return;
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, HttpCookie> map = cookies.get(host);
        // The list is rebuilt from the current bucket, so this must run after the in-memory change
        // it records.
        if (map == null || map.isEmpty()) {
            editor.remove(HOST_PREFIX + host);
        } else {
            editor.putString(HOST_PREFIX + host, TextUtils.join(",", map.keySet()));
        }
        String cookieKey = COOKIE_PREFIX + host + "_" + key;
        // encodeCookie gives null when serialization fails, so the entry is removed rather than
        // left stale.
        String encoded = cookie == null ? null : encodeCookie(cookie);
        if (encoded == null) {
            editor.remove(cookieKey);
        } else {
            editor.putString(cookieKey, encoded);
        }
        editor.apply();
    }

    private static String encodeCookie(HttpCookie cookie) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new SerializableHttpCookie(cookie));
        } catch (Exception e) {
            return null;
        }
        byte[] data = bytes.toByteArray();
        // Each byte becomes two lower-case hex digits, with a leading zero below 16; for example
        // 0x0A gives "0a" and 0xFF gives "ff".
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            int v = b & 0xff;
            if (v < 16) sb.append('0');
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    private static HttpCookie decodeCookie(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        // The loop stops before a lone trailing digit, so text of odd length loses its last
        // character.
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // A stream error, or an object of another class, lands in the catch below.
            return ((SerializableHttpCookie) in.readObject()).getCookie();
        } catch (Exception e) {
            // An unreadable entry is dropped.
            return null;
        }
    }
}
