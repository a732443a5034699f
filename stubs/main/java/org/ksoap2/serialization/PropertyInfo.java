// Stand-in for the ksoap2-android library (not served by any registry): the property description
// handed to Marshal.readInstance. WebServices never reads it, so it carries nothing.
package org.ksoap2.serialization;

public class PropertyInfo {
}
