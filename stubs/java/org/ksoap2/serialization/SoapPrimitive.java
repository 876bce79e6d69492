// Stand-in for org.ksoap2.serialization.SoapPrimitive (ksoap2-android), which is not served by any
// registry here; written from its callers in this app. Holds the text of the method's result.
package org.ksoap2.serialization;

public class SoapPrimitive
{
    String value;

    public SoapPrimitive(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
