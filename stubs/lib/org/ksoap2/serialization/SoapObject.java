// Stand-in for the ksoap2-android library's SoapObject (not available here): a SOAP request
// element with its properties in insertion order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	public final String namespace;
	public final String name;
	/**
	 * ksoap2 keeps PropertyInfo entries behind getProperty and getPropertyCount; this stub exposes
	 * plain lists instead.
	 */
	public final List<String> propertyNames = new ArrayList<String>();
	public final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}
}
