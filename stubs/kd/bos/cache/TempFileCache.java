// Stand-in for the platform's class kd.bos.cache.TempFileCache: files uploaded to the host, kept in
// memory under a url.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TempFileCache {
    private final Map<String, byte[]> files = new HashMap<>();

    /** Keeps the file and returns its url (the host's upload). */
    public synchronized String saveAsUrl(String name, byte[] bytes) {
        String url = "tempfile/" + (files.size() + 1) + "/" + name;
        files.put(url, bytes);
        return url;
    }

    public synchronized InputStream getInputStream(String url) {
        byte[] bytes = files.get(url);
        if (bytes == null) {
            throw new IllegalArgumentException("No temporary file " + url);
        }
        return new ByteArrayInputStream(bytes);
    }
}
