/*
 * Declares the static native entry points of the vrsoft library, which the static block loads when
 * the class is first initialized, so no method here can run before the library is linked. Every
 * method except the two handle factories takes the int handle they return as its first argument,
 * and VRSoftEventJNI sends its touch and auto-adjust calls with that handle. The get methods
 * return void and take a caller-supplied double array in place of a return value.
 */
package com.sytavel.vrsoft;

public class VRSoftJNI
{
	/**
	 * Both factories return the int handle that later calls pass back as vrHandle.
	 */
	public static native int createHandle();
	
	public static native int createHandleNoTouchEvent();
	
	public static native void releaseHandle(int vrHandle, int textureMode);
	
	public static native void setType(int vrHandle, int type);
	
	public static native void setParams(int vrHandle, int width, int height, int ceilingType, int DPI, int draw_switch);
	
	public static native void prepare(int vrHandle);
	
	public static native void init(int vrHandle, int width, int height);
	
	public static native void setBackground(int vrHandle, int color);

	public static native void drawSelf(int vrHandle, int index);

	public static native void cleanUp(int vrHandle, int index);
		
	public static native void setRGBTexture(int vrHandle, byte[] texture, int width, int height, int textureMode);
	
	public static native void setYUVTexture(int vrHandle, byte[] texture, int width, int height, int textureMode);

	public static native void setTexture(int vrHandle, int index, byte[] texture, int width, int height, int textureMode);
	
	public static native void setCameraMount(int vrHandle, int mount);	

	public static native void setShape(int vrHandle, int shape);

	public static native int getShape(int vrHandle);
	
	public static native void setPTZ(int vrHandle, double pan, double tilt, double rotation, double zoom, double speed);

	public static native void getPTZ(int vrHandle, double[] pTZ);

	public static native void setRotateZoom(int vrHandle, double angle, double lx, double ly, double zoom);

	public static native void getRotateZoom(int vrHandle, double[] pZ);
	
	public static native void setDrawMode(int vrHandle, int drawMode);
	
	public static native void setDrawModeCartoon(int vrHandle, int normal, int texture, int b, int a);
	
	/**
	 * VRSoftEventJNI sends down, move and pinch positions in view pixel coordinates from
	 * MotionEvent, fling as velocities, and up with the position where the last finger lifted.
	 */
	public static native void onTouchDown(int vrHandle, float x, float y);

	public static native void onTouchUp(int vrHandle, float x, float y);

	public static native void onTouchMove(int vrHandle, float x, float y);

	public static native void onTouchPinch(int vrHandle, float x1, float y1, float x2, float y2);
	
	public static native void onTouchFling(int vrHandle, float vx, float vy);

	public static native void onAccelerometer(int vrHandle, float x, float y, float z);

	public static native void onOrientation(int vrHandle, float Orientation_X, float Orientation_Y, float Orientation_Z);
	
	/**
	 * VRSoftEventJNI calls this 120 ms after the last finger lifts and then redraws the view.
	 */
	public static native void autoAdjust(int vrHandle);

	public static native void startAutoCruise(int vrHandle, double coefficient);
	
	public static native void stopAutoCruise(int vrHandle);
	
	public static native void displayRect(int vrHandle, int left, int top, int right, int bottom, int margin_left, int margin_top);
	
	public static native void displayTarget(int vrHandle, int x, int y, int length, int width);
	
	public static native void getPTZFor180VR(int vrHandle, double pTZ[]);
	
	public static native void setPTZFor180VR(int vrHandle, double x, double y, double z, double w);

	public static native void setRotationFor180VR(int vrHandle, double w);
	
	/**
	 * System.loadLibrary throws UnsatisfiedLinkError if the library cannot be found, and that
	 * makes initialization of this class fail.
	 */
	static
	{
		System.loadLibrary("vrsoft");
	}
}
