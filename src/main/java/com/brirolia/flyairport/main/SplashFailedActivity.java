/*
 * Shows the failed-start screen with one retry button. Pressing it starts SplashScreen again and
 * finishes this activity, so Back from the new splash does not return here.
 */
package com.brirolia.flyairport.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brirolia.flyairport.R;

public class SplashFailedActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_failed);
		View btn_try_again = findViewById(R.id.btn_try_again);
		btn_try_again.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SplashFailedActivity.this,SplashScreen.class);
				startActivity(intent);
				finish();
			}
		});
	}

}
