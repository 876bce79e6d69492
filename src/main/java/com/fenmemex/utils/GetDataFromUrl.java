/*
 * Makes a blocking HTTP GET and returns the reply body as text, so it must be called off the main
 * thread. The method returns "" on any failure, which callers cannot tell apart from an empty
 * reply.
 */
package com.fenmemex.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetDataFromUrl
{
    /**
     * HTTP(S) GET of the address; returns the reply body as text, or "" when the request fails.
     */
    public static String GetData(String url)
    {
        String s = "";
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            // The connect and read timeouts are each 60 seconds, so a stalled server can hold the
            // caller for about two minutes.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            // HttpURLConnection throws here for an error status such as 404 or 500, so such
            // replies also end in "".
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Lines are joined with "\n" whatever line endings the server used; trim then
                // drops the last newline and any outer whitespace.
                sb.append(line).append("\n");
            }
            reader.close();
            s = sb.toString().trim();
        }
        catch (Exception e)
        {
            Log.e("Error", "" + e.toString());
        }
        finally
        {
            if (conn != null)
            {
                // This runs on success and on failure, so the connection is always released.
                conn.disconnect();
            }
        }
        return s;
    }
}
