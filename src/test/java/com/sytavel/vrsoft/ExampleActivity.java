package com.sytavel.vrsoft;

import android.app.Activity;
import android.os.Bundle;

/**
 * The library's example: one VRSoftGLView showing a panoramic camera (type 0) mounted on the
 * ceiling (mount 0), in its first shape.
 */
public class ExampleActivity extends Activity
{
	VRSoftGLView mView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mView = new VRSoftGLView(this);
		mView.setType(0);
		mView.setCameraMount(0);
		mView.setShape(0);
		setContentView(mView);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mView.onResume();
	}
	
	@Override
	protected void onPause()
	{
		// The view is paused before the activity and resumed after it, so its GL thread stops and
		// restarts with it.
		mView.onPause();
		super.onPause();
	}
}
