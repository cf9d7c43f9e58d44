/*
 * Sends correction requests for a map point. Each public method builds a query string from an id,
 * an object code, a field and an optional URL-encoded value. requestCorrection then appends that
 * string to a decoded base address and path, posts it through MapUtils.postAuthenticated and
 * returns its boolean result; an encoding failure returns false before anything is sent.
 */
package com.melridex.mbsmap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InformationCorrector
{
	private static boolean requestCorrection(String params)
	{
		if (params == null) return false;
		String correctionUrl = StringCodec.decode("aHR0cDovL3d3dy53aWRpdHUuY24");
		return MapUtils.postAuthenticated(correctionUrl + "/idm/api/" + StringCodec.decode("Y29ycmVjdD8") + params);
	}

	public static boolean httpMallInformationCorrect(String pointId, String fieldDescriptor, String value)
	{
		String encodedValue;
		if (value != null)
		{
			try
			{
				encodedValue = URLEncoder.encode(value, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				return false;
			}
		}
		else
		{
			encodedValue = null;
		}

		// Example: id 7, field name and value "A B" give id=7&object=1&field=name&value=A+B.
		// pointId and fieldDescriptor are inserted without encoding, and a null value leaves out
		// the value parameter.
		String params = "id=" + pointId + "&object=1" + "&field=" + fieldDescriptor;
		if (encodedValue != null)
		{
			params = params + "&value=" + encodedValue;
		}
		return requestCorrection(params);
	}

	public static boolean httpStoreInformationCorrect(String pointId, String fieldDescriptor, String value)
	{
		String encodedValue;
		if (value != null)
		{
			try
			{
				encodedValue = URLEncoder.encode(value, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				return false;
			}
		}
		else
		{
			encodedValue = null;
		}

		// Same query as the mall variant, but with object code 4.
		String params = "id=" + pointId + "&object=4" + "&field=" + fieldDescriptor;
		if (encodedValue != null)
		{
			params = params + "&value=" + encodedValue;
		}
		return requestCorrection(params);
	}
}
