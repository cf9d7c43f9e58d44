// Stand-in for the ksoap2-android library's SoapFault (not available here): a SOAP Fault reply.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the message is kept; ksoap2's SoapFault also has faultcode and faultstring fields.
	 */
	public SoapFault(String faultString) {
		super(faultString);
	}
}
