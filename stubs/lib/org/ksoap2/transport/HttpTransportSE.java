// Stand-in for the ksoap2-android library's HttpTransportSE (not available here): posts a
// SOAP 1.1 envelope over HTTP and reads the text of the response element's first child.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {

	private static final int TIMEOUT = 20000;

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url.trim();
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapObject body = (SoapObject) envelope.bodyOut;
		String method = body.name.trim();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		// ksoap2 writes this form only when dotNet is set: a default xmlns on the method element
		// and unprefixed children. This stub always writes it and ignores the envelope's dotNet
		// flag.
		xml.append('<').append(method).append(" xmlns=\"").append(escape(body.namespace)).append("\">");
		for (int i = 0; i < body.propertyNames.size(); i++) {
			String name = body.propertyNames.get(i);
			Object value = body.propertyValues.get(i);
			xml.append('<').append(name).append('>').append(value == null ? "" : escape(value.toString()))
					.append("</").append(name).append('>');
		}
		xml.append("</").append(method).append("></soap:Body></soap:Envelope>");
		byte[] request = xml.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
		connection.setFixedLengthStreamingMode(request.length);
		try {
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String reply = in == null ? "" : read(in);
			if (status >= 400 && reply.indexOf("Fault>") < 0) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			envelope.bodyIn = parse(reply);
		} finally {
			connection.disconnect();
		}
	}

	/** Returns the text of the first child of the Body's element; throws SoapFault on a Fault. */
	private static String parse(String reply) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new StringReader(reply));
		int depthOfBody = -1;
		boolean fault = false;
		String faultString = "SOAP fault";
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (depthOfBody < 0) {
				if (name.equals("Body")) {
					depthOfBody = parser.getDepth();
				}
			} else if (name.equals("Fault")) {
				fault = true;
			} else if (fault && name.equals("faultstring")) {
				faultString = parser.nextText();
			} else if (!fault && parser.getDepth() == depthOfBody + 2) {
				// ksoap2 would build a SoapObject from nested elements; here nextText throws
				// XmlPullParserException when the child holds elements.
				return parser.nextText();
			}
		}
		if (depthOfBody < 0) {
			throw new XmlPullParserException("no SOAP Body in reply");
		}
		if (fault) {
			// ksoap2's call only stores the fault in bodyIn, and getResponse throws it; this stub
			// throws it from call.
			throw new SoapFault(faultString);
		}
		return null;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
