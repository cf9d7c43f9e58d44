/*
 * Base activity that, on creation, initializes the shared NetworkSession cookie jar with the
 * application context while its store is still null, and flushes the resources' layout cache on
 * destroy.
 */
package com.melridex.mbsmap;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

public class MBSActivity extends Activity
{
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CookieJar cookieJar = NetworkSession.cookieJar;
		if (cookieJar.cookieStore() == null)
		{
			cookieJar.init(getApplicationContext());
		}
		this.resources = getResources();
	}

	@Override
	protected void onDestroy()
	{
		this.resources.flushLayoutCache();
		super.onDestroy();
	}
}
