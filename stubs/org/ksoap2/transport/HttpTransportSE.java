/*
 * Stand-in for the ksoap2 library, which no registry serves here: only the members the app calls.
 * POSTs the envelope to the URL with its SOAPAction and parses the reply, through Android's own
 * XmlSerializer and XmlPullParser. java.net honours -Dhttp.proxyHost/-Dhttp.proxyPort.
 */
package org.ksoap2.transport;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            XmlSerializer writer = Xml.newSerializer();
            writer.setOutput(out, "UTF-8");
            envelope.write(writer);
            out.close();
            // A 4xx or 5xx status makes getInputStream throw IOException, so a SOAP fault sent
            // with 500 is never parsed here; ksoap2 reads the error stream instead.
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            envelope.parse(parser);
            in.close();
        } finally {
            connection.disconnect();
        }
    }
}
