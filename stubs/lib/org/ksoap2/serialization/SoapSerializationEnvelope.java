// Stand-in for the ksoap2-android library's SoapSerializationEnvelope (not available here).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The text of the response's first child element as a String, or null when there is none. */
	public Object getResponse() throws SoapFault {
		// This stub never throws here, unlike ksoap2; HttpTransportSE.call throws faults instead.
		return bodyIn;
	}
}
