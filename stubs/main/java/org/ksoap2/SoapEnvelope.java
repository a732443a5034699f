// Stand-in for the ksoap2-android library (not served by any registry): the base envelope class,
// holding only the SOAP version constant that WebServices passes to SoapSerializationEnvelope.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
}
