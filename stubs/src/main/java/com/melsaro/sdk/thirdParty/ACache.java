package com.melsaro.sdk.thirdParty;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ACache file cache (not served by any registry); a small working replacement.
 * Each key is one file in a directory under the app's cache dir: the first line holds the time
 * (ms) at which the value expires, 0 for never, and the rest is the value.
 */
public class ACache {
    private static final Map<String, ACache> instances = new HashMap<>();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return get(context, "ACache");
    }

    public static synchronized ACache get(Context context, String cacheName) {
        File dir = new File(context.getCacheDir(), cacheName);
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    /**
     * Stores the value with no expiry.
     */
    public void put(String key, String value) {
        write(key, 0, value);
    }

    /**
     * Stores the value for saveTime seconds.
     */
    public void put(String key, String value, int saveTime) {
        write(key, System.currentTimeMillis() + saveTime * 1000L, value);
    }

    /**
     * The stored value, or null when there is none or it has expired (then the entry is removed).
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                    off += n;
                }
            } finally {
                in.close();
            }
            String text = new String(data, "UTF-8");
            int nl = text.indexOf('\n');
            long expiresAt = Long.parseLong(text.substring(0, nl));
            if (expiresAt != 0 && System.currentTimeMillis() > expiresAt) {
                remove(key);
                return null;
            }
            return text.substring(nl + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        return fileOf(key).delete();
    }

    private synchronized void write(String key, long expiresAt, String value) {
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(fileOf(key));
            try {
                out.write((expiresAt + "\n" + value).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File fileOf(String key) {
        return new File(dir, Integer.toHexString(key.hashCode()));
    }
}
