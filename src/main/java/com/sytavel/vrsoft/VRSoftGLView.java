/*
 * Shows the camera picture that the native library draws on a handle of its own, created once per
 * view in the constructor. Type, mount and shape go to the library, and mount and shape also go to
 * the touch handler. Touches reach that handler only while the view is touchable. Because
 * rendering is on demand, a frame is drawn only after requestRender; the renderer then calls
 * prepare, init and drawSelf on the GL thread.
 */
package com.sytavel.vrsoft;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the camera's picture as the native library dewarps it, on its own native handle, and hands
 * each touch to a VRSoftEventJNI while it is touchable. It draws when asked.
 */
public class VRSoftGLView extends GLSurfaceView
{
	private int mVRSoftHandle;
	private VRSoftEventJNI mVRSoftEvent;
	private int mType = 0;
	private boolean mTouchable = true;
	
	public VRSoftGLView(Context context)
	{
		this(context, null);
	}
	
	public VRSoftGLView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The handle must exist before the touch handler is built, because the handler is
		// constructed with it.
		mVRSoftHandle = VRSoftJNI.createHandle();
		mVRSoftEvent = new VRSoftEventJNI(context, this, mVRSoftHandle);
		// GLSurfaceView needs the client version set before setRenderer, so these two calls must
		// stay in this order.
		setEGLContextClientVersion(2);
		setRenderer(new VRSoftRenderer());
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
	
	class VRSoftRenderer implements Renderer
	{
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			VRSoftJNI.prepare(mVRSoftHandle);
		}
		
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			VRSoftJNI.init(mVRSoftHandle, width, height);
		}
		
		@Override
		public void onDrawFrame(GL10 gl)
		{
			VRSoftJNI.drawSelf(mVRSoftHandle, 0);
		}
	}
	
	public int getType()
	{
		return mType;
	}
	
	public void setType(int type)
	{
		mType = type;
		VRSoftJNI.setType(mVRSoftHandle, type);
	}
	
	public void setCameraMount(int mount)
	{
		VRSoftJNI.setCameraMount(mVRSoftHandle, mount);
		// The handler is told as well, since the shapes a double tap walks depend on the mount.
		mVRSoftEvent.setCameraMount(mount);
	}
	
	public void setShape(int shape)
	{
		VRSoftJNI.setShape(mVRSoftHandle, shape);
		mVRSoftEvent.setShape(shape);
		// Needed because of RENDERMODE_WHEN_DIRTY: without it the new shape would not appear until
		// something else asked for a frame.
		requestRender();
	}
	
	public void setTouchable(boolean touchable)
	{
		mTouchable = touchable;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// When untouchable this returns false without calling the handler, so it sees nothing and
		// the event is not consumed.
		return mTouchable && mVRSoftEvent.onTouchEvent(event);
	}
	
	public int getVRSoftHandle()
	{
		return mVRSoftHandle;
	}
	
	public VRSoftEventJNI getVRSoftEvent()
	{
		return mVRSoftEvent;
	}
}
