package com.sytavel.vrsoft;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Base of the touch handlers of a VRSoftGLView: the context, the view and the native handle that a
 * handler works on.
 */
public abstract class VRSoftEvent
{
	protected Context mContext;
	protected VRSoftGLView mGLSurfaceView;
	protected int mVRSoftHande;
	
	public VRSoftEvent(Context context, VRSoftGLView glView, int vrHandle)
	{
		mContext = context;
		mGLSurfaceView = glView;
		mVRSoftHande = vrHandle;
	}
	
	/**
	 * Asks the view to draw a new frame.
	 */
	public void drawView()
	{
		// The view draws only when dirty, so a handler that changes the picture must call this or
		// nothing is redrawn.
		mGLSurfaceView.requestRender();
	}
	
	public abstract boolean onTouchEvent(MotionEvent event);
	
	public abstract void setPTZs();
	
	public abstract boolean needContinue();
	
	public abstract void goToDefaultPosition();
}
