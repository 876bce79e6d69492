// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android), which is not
// served by any registry here; written from its callers in this app. Writes a SOAP 1.1 request
// for the output SoapObject and reads the reply: a soap:Fault becomes an IOException carrying the
// faultstring, otherwise the text of <XResult> inside <XResponse> becomes the response.
package org.ksoap2.serialization;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope
{
    public static final int VER11 = 110;
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public boolean dotNet;
    SoapObject bodyOut;
    Object bodyIn;

    /**
     * The version is ignored and every request is a SOAP 1.1 envelope, whereas ksoap2 picks the
     * envelope namespace from it.
     */
    public SoapSerializationEnvelope(int version)
    {
    }

    public void setOutputSoapObject(SoapObject soapObject)
    {
        bodyOut = soapObject;
    }

    public Object getResponse()
    {
        return bodyIn;
    }

    public String createRequest()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        if (dotNet)
        {
            sb.append("<").append(bodyOut.name).append(" xmlns=\"").append(escape(bodyOut.namespace)).append("\">");
        }
        else
        {
            sb.append("<n0:").append(bodyOut.name).append(" xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        }
        for (int i = 0; i < bodyOut.propertyNames.size(); i++)
        {
            String name = bodyOut.propertyNames.get(i);
            Object value = bodyOut.propertyValues.get(i);
            sb.append("<").append(name).append(">");
            sb.append(escape(value == null ? "" : value.toString()));
            sb.append("</").append(name).append(">");
        }
        sb.append(dotNet ? "</" : "</n0:").append(bodyOut.name).append(">");
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    public void parseResponse(InputStream in) throws IOException
    {
        Document doc;
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            doc = dbf.newDocumentBuilder().parse(in);
        }
        catch (Exception e)
        {
            throw new IOException("Bad SOAP reply: " + e);
        }
        Element body = (Element) doc.getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0);
        if (body == null)
        {
            throw new IOException("SOAP reply has no Body");
        }
        Element first = firstElement(body);
        // A fault is thrown here as an IOException carrying only the faultstring; ksoap2 keeps it
        // as a SoapFault and throws it from getResponse.
        if (first != null && ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName()))
        {
            Element faultstring = (Element) first.getElementsByTagNameNS("*", "faultstring").item(0);
            throw new IOException(faultstring == null ? "SOAP Fault" : faultstring.getTextContent());
        }
        Element result = first == null ? null : firstElement(first);
        bodyIn = result == null ? null : new SoapPrimitive(result.getTextContent());
    }

    static Element firstElement(Node parent)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                return (Element) n;
            }
        }
        return null;
    }

    static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
    }
}
