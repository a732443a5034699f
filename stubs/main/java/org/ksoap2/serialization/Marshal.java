// Stand-in for the ksoap2-android library (not served by any registry): the interface that
// WebServices.MarshalDouble implements.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface Marshal {
	Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException;

	void register(SoapSerializationEnvelope envelope);

	void writeInstance(XmlSerializer writer, Object obj) throws IOException;
}
