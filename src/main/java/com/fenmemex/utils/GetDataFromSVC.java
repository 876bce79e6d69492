/*
 * Sends synchronous SOAP 1.1 requests to one ASMX web service through ksoap2 and returns the
 * service's primitive response as a string. GetData calls any named method with two
 * caller-supplied properties, while UploadImage always calls method "IS" with the encoded image
 * and a timestamp id. Both block the calling thread until the transport timeout and return an
 * empty string when anything fails.
 */
package com.fenmemex.utils;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetDataFromSVC
{
    public static String GetData(String METHOD,String Ob,String Qe)
    {
        final String URL = "http://api.example/aService.asmx?WSDL";
        final String NAMESPACE = "http://service.example/";
        final String SOAP_ACTION = NAMESPACE+METHOD;
        String s = "";
        try
        {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
            {
                // A permit-all thread policy turns off StrictMode checks for this thread, so the
                // network call below runs even on the main thread instead of throwing.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            SoapObject request = new SoapObject(NAMESPACE,METHOD);
            request.addProperty("Ob",Ob);
            request.addProperty("Qe",Qe);
            request.addProperty("pw","PASSWORD_PLACEHOLDER");
            request.addProperty("s10B","SECRET_PLACEHOLDER");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // Makes ksoap2 serialize the request in the form that .NET ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // The timeout is in milliseconds, so 600000 is ten minutes.
            HttpTransportSE ht = new HttpTransportSE(URL, 600000);
            ht.call(SOAP_ACTION,envelope);
            // The cast expects a simple-typed result. A complex or null response, a network error
            // or a SOAP fault all end in the catch, which logs the error and leaves s as "".
            SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();
            s = sp.toString();
        }
        catch (Exception e)
        {
            Log.e("Error", "" + e.toString());
        }
        return s;
    }

    public static String UploadImage(String ImageEncoded,String strExtention)
    {
        final String METHOD = "IS";
        final String URL = "http://api.example/aService.asmx?WSDL";
        final String NAMESPACE = "http://service.example/";
        final String SOAP_ACTION = NAMESPACE+METHOD;
        String s = "";
        try
        {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
            {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            long unixTime = System.currentTimeMillis();
            SoapObject request = new SoapObject(NAMESPACE,METHOD);
            request.addProperty("IP",ImageEncoded);
            // The current time in milliseconds, as decimal text, is sent as the image id, so two
            // uploads in the same millisecond share an id.
            request.addProperty("Id",unixTime+"");
            request.addProperty("pw","PASSWORD_PLACEHOLDER");
            request.addProperty("s10B","SECRET_PLACEHOLDER");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE ht = new HttpTransportSE(URL, 600000);
            ht.call(SOAP_ACTION,envelope);
            SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();
            s = sp.toString();
        }
        catch (Exception e)
        {
            Log.e("Error", "" + e.toString());
        }
        return s;
    }
}
