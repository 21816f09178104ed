/*
 * Downloads a URL's body over HTTP. getWebFile returns the bytes only when the status is 200, and
 * returns null after logging on any other status or on an I/O failure. getWebFileContent turns
 * those bytes into a String using the platform's default charset and passes null through
 * unchanged.
 */
package com.misavo.ssp.internal.util;

import com.misavo.ssp.internal.dev.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    // The body of a 200 answer, or null
    public static byte[] getWebFile(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode sends the request. Any status other than 200, including other 2xx
            // codes, yields null.
            if (connection.getResponseCode() != 200) {
                Debug.e("Status " + connection.getResponseCode() + " for " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the body in 8 KB chunks until read signals the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            Debug.e("Could not load " + url + ": " + e);
            return null;
        }
    }

    public static String getWebFileContent(String url) {
        byte[] content = getWebFile(url);
        return content == null ? null : new String(content);
    }
}
