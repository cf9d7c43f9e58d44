// Stand-in for the ksoap2-android library's SoapEnvelope (not available here): only what
// wifiutil/GetDataBySoap uses.
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public final int version;

	/** The request body (a SoapObject). */
	public Object bodyOut;

	/** The text of the response element's first child, set by the transport. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		// ksoap2 picks its envelope namespaces from the version; this stub only stores it, and the
		// transport always writes SOAP 1.1.
		this.version = version;
	}
}
