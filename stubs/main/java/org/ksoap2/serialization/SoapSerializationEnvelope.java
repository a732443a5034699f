// Stand-in for the ksoap2-android library (not served by any registry): writes the request
// envelope in the .NET (document/literal) style and reads the reply body into SoapObjects.
// An element with element children, or with no text (empty or i:nil), reads as a SoapObject;
// an element with text reads as that String.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** Only the .NET style is written, whatever this says. */
	public boolean dotNet;
	/** The SoapObject of the first element inside the reply's Body, after a successful call. */
	public Object bodyIn;
	public String xsd = "http://www.w3.org/2001/XMLSchema";

	private SoapObject bodyOut;

	/** Only SoapEnvelope.VER11 is written. */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of bodyIn, or null when there is none. */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0)
			return null;
		return ((SoapObject) bodyIn).getProperty(0);
	}

	/** The replies this app reads carry no typed values, so mappings are not kept. */
	public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
	}

	/** The request document: bodyOut's properties in the order added, values as String.valueOf. */
	public String createRequest() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(escape(xsd))
				.append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header /><v:Body>");
		sb.append('<').append(bodyOut.name).append(" xmlns=\"").append(escape(bodyOut.namespace)).append("\">");
		for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
			String name = bodyOut.propertyNames.get(i);
			sb.append('<').append(name).append('>').append(escape(bodyOut.getPropertyAsString(i)))
					.append("</").append(name).append('>');
		}
		sb.append("</").append(bodyOut.name).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Reads a reply from a namespace-aware parser; a SOAP Fault throws IOException. */
	public void parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG && "Body".equals(parser.getName())
					&& ENV.equals(parser.getNamespace())) {
				if (parser.nextTag() != XmlPullParser.START_TAG)
					throw new IOException("Empty SOAP Body");
				SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
				readInto(body, parser);
				if ("Fault".equals(body.name) && ENV.equals(body.namespace))
					throw new IOException("SOAP Fault: " + body.getPropertyAsString("faultstring"));
				bodyIn = body;
				return;
			}
		}
		throw new IOException("No SOAP Body in the reply");
	}

	private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject obj = new SoapObject(parser.getNamespace(), parser.getName());
		String text = readInto(obj, parser);
		if (obj.getPropertyCount() > 0 || text.trim().length() == 0)
			return obj;
		return text;
	}

	/** Reads the current element's attributes and children into obj and returns its text. */
	private String readInto(SoapObject obj, XmlPullParser parser) throws IOException, XmlPullParserException {
		for (int i = 0; i < parser.getAttributeCount(); i++)
			obj.attributeValues.add(parser.getAttributeValue(i));
		StringBuilder text = new StringBuilder();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG)
				obj.addProperty(parser.getName(), read(parser));
			else if (type == XmlPullParser.TEXT)
				text.append(parser.getText());
			else if (type == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("Unexpected end of the reply");
		}
		return text.toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
