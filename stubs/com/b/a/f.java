/*
 * Stand-in for the caching stream proxy library the app names as com.b.a.f (not served by any
 * registry). It keeps only the members the app calls: the builder new f.a_2(Context) with
 * a(long maxBytes), a(File dir) and a(), and f.a(String url). Instead of serving a local proxy
 * URL it hands the player the cached file once a url is fully downloaded, and the url itself until
 * then, while one background download per url fills the cache.
 */
package com.b.a;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public final class f {
    private final File dir;
    private final long maxBytes;
    private final Set<String> downloading = new HashSet<>();

    private f(File dir, long maxBytes) {
        this.dir = dir;
        this.maxBytes = maxBytes;
    }

    /**
     * Returns the cached file's path when url is fully cached, else url itself; in that case one
     * background download of url into the cache directory is started.
     */
    public String a(String url) {
        File cached = new File(dir, name(url));
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return cached.getAbsolutePath();
        }
        synchronized (downloading) {
            if (downloading.add(url)) {
                new Thread(() -> download(url, cached), "cache-download").start();
            }
        }
        return url;
    }

    private void download(String url, File target) {
        File part = new File(dir, target.getName() + ".download");
        try {
            dir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            if (part.renameTo(target)) {
                trim(target);
            }
        } catch (Exception e) {
            part.delete();
            e.printStackTrace();
        } finally {
            synchronized (downloading) {
                downloading.remove(url);
            }
        }
    }

    /**
     * Deletes the oldest cached files until the directory is within maxBytes; the file just
     * completed is kept.
     */
    private void trim(File keep) {
        File[] files = dir.listFiles(file -> file.isFile() && !file.getName().endsWith(".download"));
        if (files == null) return;
        long total = 0;
        for (File file : files) total += file.length();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            if (total <= maxBytes) break;
            if (file.equals(keep)) continue;
            total -= file.length();
            file.delete();
        }
    }

    private static String name(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) builder.append(String.format("%02x", b));
            return builder.toString();
        } catch (Exception e) {
            return Integer.toHexString(url.hashCode());
        }
    }

    /**
     * Builder: cache directory (default: the app's cache dir) and size limit (default 512 MB).
     */
    public static final class a_2 {
        private File dir;
        private long maxBytes = 512L * 1024 * 1024;

        public a_2(Context context) {
            dir = new File(context.getCacheDir(), "video-cache");
        }

        public a_2 a(long maxBytes) {
            this.maxBytes = maxBytes;
            return this;
        }

        public a_2 a(File dir) {
            this.dir = dir;
            return this;
        }

        public f a() {
            return new f(dir, maxBytes);
        }
    }
}
