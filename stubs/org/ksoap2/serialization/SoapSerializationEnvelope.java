/*
 * Stand-in for the ksoap2 library, which no registry serves here: only the members the app calls.
 * Writes the outgoing SoapObject as a SOAP 1.1 envelope and reads the reply's body into bodyIn:
 * a SoapObject whose properties are the reply's values, a value of several items being a Vector.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * Has no effect in this stub; in ksoap2 it writes the call's properties in the call's
     * namespace.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void write(XmlSerializer writer) throws IOException {
        SoapObject call = (SoapObject) bodyOut;
        writer.startDocument("UTF-8", null);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        writer.setPrefix("n0", call.namespace);
        writer.startTag(call.namespace, call.name);
        for (int i = 0; i < call.names.size(); i++) {
            writer.startTag("", call.names.get(i));
            if (call.values.get(i) != null) {
                writer.text(call.values.get(i).toString());
            }
            writer.endTag("", call.names.get(i));
        }
        writer.endTag(call.namespace, call.name);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.endDocument();
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (!(parser.next() == XmlPullParser.START_TAG && parser.getName().equals("Body"))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP body in the reply");
            }
        }
        parser.nextTag();
        SoapObject reply = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            reply.addProperty(parser.getName(), readValue(parser));
        }
        bodyIn = reply;
    }

    /** Reads the element the parser stands on: its text, or a Vector of its child elements' values. */
    private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        Vector<Object> items = null;
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (items == null) {
                    items = new Vector<Object>();
                }
                items.add(readValue(parser));
            } else {
                text.append(parser.getText());
            }
        }
        // Simple values come back as Strings here, where ksoap2 gives SoapPrimitive objects.
        return items != null ? items : text.toString();
    }
}
