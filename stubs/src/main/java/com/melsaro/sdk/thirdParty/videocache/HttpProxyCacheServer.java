package com.melsaro.sdk.thirdParty.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (that library is not served by any
 * registry); a small working replacement. A local HTTP proxy on a loopback port: a request for a
 * proxied url downloads the original once into the cache directory (file named by the url's MD5)
 * and then serves that file, with byte ranges. Listeners hear the download's progress.
 */
public class HttpProxyCacheServer {
    private static final String HOST = "127.0.0.1";

    private final File cacheRoot;
    private final ServerSocket serverSocket;
    private final int port;
    private final ExecutorService pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ConcurrentHashMap<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> urlLocks = new ConcurrentHashMap<>();

    private HttpProxyCacheServer(File cacheRoot) {
        this.cacheRoot = cacheRoot;
        this.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "video-cache-proxy");
                t.setDaemon(true);
                return t;
            }
        });
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(HOST));
            port = serverSocket.getLocalPort();
        } catch (IOException e) {
            pool.shutdown();
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
    }

    /**
     * The local file's url when the url is fully cached, otherwise the url through this proxy.
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        // AndroidVideoCache returns the original url when its proxy does not answer a ping, but
        // this stub always returns the proxy address for an uncached url.
        try {
            return "http://" + HOST + ":" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            List<CacheListener> old = listeners.putIfAbsent(url, list);
            if (old != null) {
                list = old;
            }
        }
        if (!list.contains(cacheListener)) {
            list.add(cacheListener);
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(cacheListener);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Reads "GET /<encoded url> HTTP/1.1" and its headers, caches the url, answers with the file.
     */
    private void serve(Socket socket) {
        // Unlike AndroidVideoCache, which starts sending bytes to the player while it is still
        // downloading them, this stub writes no response until ensureCached has fetched the whole
        // file, so playback of an uncached url starts only after its full download.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            long rangeStart = 0;
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                String lower = line.toLowerCase();
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String spec = lower.substring(lower.indexOf("bytes=") + 6).trim();
                    int dash = spec.indexOf('-');
                    if (dash > 0) {
                        rangeStart = Long.parseLong(spec.substring(0, dash).trim());
                    }
                }
            }
            OutputStream out = socket.getOutputStream();
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2 || parts[1].length() < 2) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                out.flush();
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            File file;
            try {
                file = ensureCached(url);
            } catch (ProxyCacheException e) {
                e.printStackTrace();
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                out.flush();
                return;
            }
            long length = file.length();
            rangeStart = Math.min(rangeStart, length);
            StringBuilder head = new StringBuilder();
            head.append(rangeStart > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
            head.append("Accept-Ranges: bytes\r\n");
            head.append("Content-Type: ").append(mimeOf(url)).append("\r\n");
            head.append("Content-Length: ").append(length - rangeStart).append("\r\n");
            if (rangeStart > 0) {
                head.append("Content-Range: bytes ").append(rangeStart).append('-').append(length - 1)
                        .append('/').append(length).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                raf.seek(rangeStart);
                byte[] buf = new byte[8192];
                int n;
                while ((n = raf.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                raf.close();
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Downloads the url into the cache directory unless it is there already; one download per
     * url at a time. The file appears under its final name only once complete.
     */
    private File ensureCached(String url) throws ProxyCacheException {
        Object lock = new Object();
        Object old = urlLocks.putIfAbsent(url, lock);
        if (old != null) {
            lock = old;
        }
        synchronized (lock) {
            // AndroidVideoCache limits its cache directory's total size (512 MB by default) by
            // removing the least recently used files, but this stub never deletes a completed
            // file, so cached files stay until something else removes them.
            File file = cacheFile(url);
            if (file.exists()) {
                notifyListeners(file, url, 100);
                return file;
            }
            File temp = new File(file.getPath() + ".download");
            HttpURLConnection conn = null;
            InputStream in = null;
            FileOutputStream fos = null;
            try {
                if (!cacheRoot.mkdirs() && !cacheRoot.isDirectory()) {
                    throw new ProxyCacheException("Cannot create cache directory " + cacheRoot);
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    throw new ProxyCacheException("Error fetching " + url + ": HTTP " + code);
                }
                long total = conn.getContentLength();
                in = conn.getInputStream();
                fos = new FileOutputStream(temp);
                byte[] buf = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    fos.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent && percent < 100) {
                            lastPercent = percent;
                            notifyListeners(temp, url, percent);
                        }
                    }
                }
                fos.close();
                fos = null;
                if (total > 0 && done != total) {
                    throw new ProxyCacheException("Incomplete download of " + url + ": " + done + " of " + total);
                }
                if (!temp.renameTo(file)) {
                    throw new ProxyCacheException("Cannot move " + temp + " to " + file);
                }
                notifyListeners(file, url, 100);
                return file;
            } catch (IOException e) {
                throw new ProxyCacheException("Error fetching " + url, e);
            } finally {
                closeQuietly(fos);
                closeQuietly(in);
                if (conn != null) {
                    conn.disconnect();
                }
                if (!file.exists()) {
                    temp.delete();
                }
            }
        }
    }

    private void notifyListeners(final File file, final String url, final int percent) {
        final List<CacheListener> list = listeners.get(url);
        if (list == null || list.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CacheListener listener : list) {
                    listener.onCacheAvailable(file, url, percent);
                }
            }
        });
    }

    /**
     * MD5 of the url, keeping a short extension of its path so players can tell the type.
     */
    private File cacheFile(String url) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            name = sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String path = Uri.parse(url).getLastPathSegment();
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && path.length() - dot <= 5 && dot < path.length() - 1) {
                name += path.substring(dot);
            }
        }
        return new File(cacheRoot, name);
    }

    private static String mimeOf(String url) {
        String mime = URLConnection.guessContentTypeFromName(Uri.parse(url).getPath());
        return mime == null ? "application/octet-stream" : mime;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static final class Builder {
        private File cacheRoot;

        public Builder(Context context) {
            File dir = context.getExternalCacheDir();
            if (dir == null) {
                dir = context.getCacheDir();
            }
            this.cacheRoot = new File(dir, "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot);
        }
    }
}
