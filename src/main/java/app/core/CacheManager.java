/*
 * Caches HTTP response bodies on disk for URLs on specific CDN hosts. openCachedStream sends a 200
 * response from a matching host through DiskCache.put, and getCachedStream later reads the entry
 * back using the same URL string as the key. One DiskCache is created on first use and shared by
 * all callers.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class CacheManager
{
    /**
     * Serves both as the disk cache name and as the log tag.
     */
    public static final String TAG = "go1";
    public static DiskCache cache;

    /**
     * Closing this stream also disconnects the connection the body came from, so the cache can own
     * the connection's lifetime.
     */
    public static class ConnectionInputStream extends BufferedInputStream
    {
        public java.net.HttpURLConnection connection;

        public ConnectionInputStream(InputStream in, java.net.HttpURLConnection conn)
        {
            super(in, 8192);
            connection = conn;
        }

        @Override
        public void close() throws IOException
        {
            super.close();
            // Runs after super.close so the body stream is closed before the connection is
            // disconnected.
            Utils.disconnect(connection);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one DiskCache.
     */
    public static synchronized DiskCache getCache(Context context) throws IOException
    {
        if (cache == null)
        {
            cache = new DiskCache(TAG, new DiskCache.Config());
        }
        return cache;
    }

    public static InputStream getCachedStream(Uri uri, Context context)
    {
        if (uri != null && isFacebookCdn(uri))
        {
            try
            {
                return getCache(context).get(uri.toString());
            }
            catch (IOException e)
            {
                Logger.log(LogCategory.CACHE, 5, TAG, e.toString());
            }
        }
        // Null for a null URI, a non-matching host, or an IOException from the cache.
        return null;
    }

    public static InputStream openCachedStream(Context context,
                                               HttpURLConnection connection) throws IOException
    {
        InputStream inputStream = null;
        if (connection.getResponseCode() == 200)
        {
            Uri uri = Uri.parse(connection.getURL().toString());
            inputStream = connection.getInputStream();

            try
            {
                if (isFacebookCdn(uri))
                {
                    // If this put throws, the uncached connection stream is returned instead.
                    inputStream = getCache(context).put(uri.toString(), new ConnectionInputStream(inputStream, connection));
                }
            }
            catch (IOException e)
            {
            }
        }

        return inputStream;
    }

    public static boolean isFacebookCdn(Uri uri)
    {
        if (uri != null && uri.getHost() != null)
        {
            String host = uri.getHost();
            if (host.endsWith("fbcdn.net"))
                return true;
            // For example, fbcdn-a.akamaihd.net matches, but a.akamaihd.net does not.
            if (host.startsWith("fbcdn") && host.endsWith("akamaihd.net"))
                return true;
        }
        return false;
    }
}
