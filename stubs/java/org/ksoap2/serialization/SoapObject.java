// Stand-in for org.ksoap2.serialization.SoapObject (ksoap2-android), which is not served by any
// registry here; written from its callers in this app. Holds the method call: the method's
// namespace and name, and its properties in the order they were added.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject
{
    String namespace;
    String name;
    ArrayList<String> propertyNames = new ArrayList<String>();
    ArrayList<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value)
    {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }
}
