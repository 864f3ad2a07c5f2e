/*
 * Sends form posts to a server and reads the whole reply as a UTF-8 string. postRequest builds the
 * encoded body, opens a connection with fixed timeouts, writes the body, checks the status and
 * drains the reply stream. All errors come back as null, and the connection is always released in
 * the finally block.
 */
package com.sytera.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP client for the game server. Calls block, so callers run them on their own threads.
 */
public class WebAccess
{
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 8000;

    /**
     * Posts the fields URL-encoded (application/x-www-form-urlencoded) and returns the response
     * body. Any failure, including a non-2xx status, returns null so callers treat it as no
     * answer. A null value is sent as an empty field.
     */
    public static String postRequest(WebData[] data, String url)
    {
        HttpURLConnection connection = null;
        try
        {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < data.length; i++)
            {
                if (data[i] == null)
                {
                    // A null entry is left out of the form altogether, unlike a field whose value
                    // is null.
                    continue;
                }
                // The separator goes only between fields, so skipped null entries leave no stray
                // '&'.
                if (form.length() > 0)
                {
                    form.append('&');
                }
                form.append(encode(data[i].getKey())).append('=').append(encode(data[i].getValue()));
            }
            // The body is encoded before the connection opens so its exact byte length is known
            // for the fixed-length mode.
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);

            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sets Content-Length to the byte count, so exactly body.length bytes must be written
            // or the request fails.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // Blocks until the server replies or the read timeout of 8 s runs out; a timeout
            // throws and ends in the catch.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300)
            {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads until end of stream in 4 KB chunks, so a reply of any size is collected before
            // decoding; decoding only at the end keeps multi-byte characters split across chunks
            // whole.
            while ((read = in.read(buffer)) != -1)
            {
                result.write(buffer, 0, read);
            }
            in.close();
            return new String(result.toByteArray(), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            // Covers a malformed URL, connection refusal, timeouts and stream errors alike.
            return null;
        }
        finally
        {
            if (connection != null)
            {
                // Runs on every path, the early null return for a bad status included.
                connection.disconnect();
            }
        }
    }

    private static String encode(String text) throws Exception
    {
        // Spaces become '+' and other reserved characters %XX escapes; a null key is sent as an
        // empty name, just as a null value is.
        return URLEncoder.encode(text == null ? "" : text, "UTF-8");
    }
}
