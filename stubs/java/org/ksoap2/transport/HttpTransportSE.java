// Stand-in for org.ksoap2.transport.HttpTransportSE (ksoap2-android), which is not served by any
// registry here; written from its callers in this app. POSTs the envelope's SOAP 1.1 request to
// the url and hands the reply to the envelope; an HTTP error status throws IOException (an HTTP
// 500 that carries a soap:Fault throws the fault's IOException instead).
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE
{
    String url;
    int timeout;

    public HttpTransportSE(String url, int timeout)
    {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException
    {
        byte[] request = envelope.createRequest().getBytes("UTF-8");
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            con.setFixedLengthStreamingMode(request.length);
            OutputStream os = con.getOutputStream();
            os.write(request);
            os.close();

            int status = con.getResponseCode();
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            if (status >= 400 && (status != 500 || in == null))
            {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try
            {
                envelope.parseResponse(in);
            }
            finally
            {
                in.close();
            }
            if (status >= 400)
            {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        }
        finally
        {
            con.disconnect();
        }
    }
}
