/*
 * Routes touch input on a VR view to the native library and cycles the display shape on double
 * tap. onTouchEvent feeds each event to an internal detector, whose listener forwards down, move,
 * pinch and fling to VRSoftJNI with the shared handle, and then to an optional caller-supplied
 * detector. A Handler defers follow-up work: auto-adjust 120 ms after the finger lifts, touch
 * re-enabled at 150 ms, and the shape switch 120 ms after a double tap. Mount, shape and mode
 * flags must be set beforehand, because the switch reads them to pick the next shape.
 */
package com.sytavel.vrsoft;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;

public class VRSoftEventJNI extends VRSoftEvent
{
	private DewarperJNIGestureListener mJniGestureListener = null;
	private GestureDetectorCompat mJniDetector = null;
	/**
	 * Only setShape changes this value, and the double-tap switch reads it to choose the next
	 * shape.
	 */
	private int mShape = 0;
	/**
	 * On a type 0 view, 0 selects the ceiling list and 1 a wall list; any other value leaves the
	 * shape unchanged.
	 */
	private int mMount = 0;
	/**
	 * Each kind of deferred work has its own code, so removeMessages can cancel one kind without
	 * touching the others.
	 */
	private final int MESSAGE_ADJUST = 0x101;
	private final int MESSAGE_TOUCHABLE = 0x102;
	private final int MESSAGE_SWITCH_SHAPE = 0x103;
	private boolean mDoubleTapEnable = true;
	
	private GestureDetector.OnGestureListener mOutGestureListener;
	private GestureDetectorCompat mOutDetector = null;
	private GestureDetector.OnDoubleTapListener mDoubleTapListener;
	private boolean isDoorBellWallMode;
	private boolean isSupportVRFollow;
	
	public VRSoftEventJNI(Context context, VRSoftGLView glView, int vrHandle)
	{
		super(context, glView, vrHandle);
		mJniGestureListener = new DewarperJNIGestureListener();
		mJniDetector = new GestureDetectorCompat(context, mJniGestureListener);
	}
	
	public void setCameraMount(int mount)
	{
		mMount = mount;
	}
	
	public void setShape(int shape)
	{
		mShape = shape;
	}
	
	public void setDoubleTap(boolean enable)
	{
		mDoubleTapEnable = enable;
	}
	
	class DewarperJNIGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			VRSoftJNI.onTouchDown(mVRSoftHande, e.getX(), e.getY());
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			VRSoftJNI.onTouchFling(mVRSoftHande, velocityX, velocityY);
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// A null e2 sends nothing and returns false, so the scroll counts as unhandled.
			if(e2 != null)
			{
				 switch(e2.getPointerCount())
				 {
					case 1:
						VRSoftJNI.onTouchMove(mVRSoftHande, e2.getX(), e2.getY());
						break;
						
					// Pointer coordinates 0 and 1 are passed as the two touch points.
					case 2:
						//双指捏合,仅全景相机处理
						int cameraType = mGLSurfaceView.getType();
						// Pinch reaches the native side only for view type 0; for other types a
						// two-finger scroll is still reported handled.
						if(cameraType == 0){
							MotionEvent.PointerCoords Point1 = new MotionEvent.PointerCoords();
							MotionEvent.PointerCoords Point2 = new MotionEvent.PointerCoords();
							e2.getPointerCoords(0, Point1);
							e2.getPointerCoords(1, Point2);
							VRSoftJNI.onTouchPinch(mVRSoftHande, Point1.x, Point1.y,Point2.x, Point2.y);
						}
						break;

					default:
						break;
			     }
					return true;
			}

			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			// onDoubleTapEvent fires for the down, move and up events of the second tap, so the
			// pending switch is cancelled and posted again each time; only one switch runs, 120 ms
			// after the last of these events.
			if(mDoubleTapEnable){
				if(mHandler != null){
					mHandler.removeMessages(MESSAGE_SWITCH_SHAPE);
					mHandler.sendEmptyMessageDelayed(MESSAGE_SWITCH_SHAPE, 120);
				}
			}

			// The external listener decides the return value; without one the event is reported
			// unhandled even when a switch was scheduled.
			if(mDoubleTapListener != null){
				return mDoubleTapListener.onDoubleTapEvent(e);
			}

			return false;
		}
		  @Override
		  public void onLongPress(MotionEvent e) 
		  {
		  // 执行onLongPress函数
		  	  super.onLongPress(e);
		  }
	}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			if(mHandler != null){
				// A new touch cancels an auto-adjust still pending from the previous lift, so it
				// cannot move the view during a drag.
				mHandler.removeMessages(MESSAGE_ADJUST);
			}
			
			if(this.mJniDetector != null)
			{
				this.mJniDetector.onTouchEvent(event);
			}

			if(this.mOutDetector != null)
			{
				this.mOutDetector.onTouchEvent(event);
			}

			// Only the last pointer lifting matches here; a second finger lifting reports
			// ACTION_POINTER_UP and does not trigger this.
			if(event.getAction() == MotionEvent.ACTION_UP)
			{//Move事件速度较快,Up之后120ms执行AutoAdjust,否则拖动卡顿
				VRSoftJNI.onTouchUp(mVRSoftHande, event.getX(), event.getY());
				mHandler.sendEmptyMessageDelayed(MESSAGE_ADJUST, 120);
				//抬起150ms后恢复onTouch
				mHandler.sendEmptyMessageDelayed(MESSAGE_TOUCHABLE, 150);
			}
			
			return true;
		}
		
		/**
		 * No draw mode is stored: any value is accepted, and getDrawMode reports 0.
		 */
		public boolean setDrawMode(int drawMode)
		{
			return true;
		}
		
		public int getDrawMode()
		{
			return 0;
		}
		
		@Override
		public void setPTZs()
		{
		}
		
		@Override
		public boolean needContinue()
		{
			return false;
		}
		
		@Override
		public void goToDefaultPosition()
		{
		}

        /**
         * Built with no looper argument, so messages run on the looper of the thread that
         * constructs this object.
         */
        private Handler mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case MESSAGE_ADJUST:
						VRSoftJNI.autoAdjust(mVRSoftHande);
						drawView();
						break;

					case MESSAGE_TOUCHABLE:
						if(mGLSurfaceView != null){
							mGLSurfaceView.setTouchable(true);
						}
						break;

					case MESSAGE_SWITCH_SHAPE:
						if(mGLSurfaceView != null)
						{
							int cameraType = mGLSurfaceView.getType();

							if(cameraType == 0){
								int ind;
								if(mMount == 0){
									// If mShape is the last entry, ind is size-1 and the first
									// entry is chosen; if mShape is absent, indexOf gives -1,
									// ind+1 is 0, and the first entry is chosen too.
									ind = indexOf(mShape, VRSoftDefine.CeilingMode);
									if(ind == VRSoftDefine.CeilingMode.size()-1){
										mGLSurfaceView.setShape(VRSoftDefine.CeilingMode.get(0));
									}else{
										mGLSurfaceView.setShape(VRSoftDefine.CeilingMode.get(ind + 1));
									}
								}else if(mMount == 1){
									if(isDoorBellWallMode){
										ind = indexOf(mShape, VRSoftDefine.DoorBellWallMode);
										if(ind == VRSoftDefine.DoorBellWallMode.size()-1){
											mGLSurfaceView.setShape(VRSoftDefine.DoorBellWallMode.get(0));
										}else{
											mGLSurfaceView.setShape(VRSoftDefine.DoorBellWallMode.get(ind + 1));
										}
									}else{
										ind = indexOf(mShape, VRSoftDefine.WallMode);
										if(ind == VRSoftDefine.WallMode.size()-1){
											mGLSurfaceView.setShape(VRSoftDefine.WallMode.get(0));
										}else{
											mGLSurfaceView.setShape(VRSoftDefine.WallMode.get(ind + 1));
										}
									}

								}
							}else if(1 == cameraType) {
								// With VR follow only shapes 0 and 5 alternate; any other current
								// shape is left as it is.
								if(isSupportVRFollow){
									//固定相机支持VRFOLLOW,VR格子和默认进行切换
									if(mShape == 0)
									{
										mGLSurfaceView.setShape(5);
									}
									else if(mShape == 5)
									{
										mGLSurfaceView.setShape(0);
									}
								}else{
									//默认,vr格子，电焊机，默认进行切换
									if(mShape == 0)
									{
										// Without VR follow the cycle runs 0 to 5 to 3 to 7 to 10
										// and back to 0; a shape outside this cycle is left
										// unchanged.
										mGLSurfaceView.setShape(5);
									}
									else if(mShape == 5)
									{
										mGLSurfaceView.setShape(3);
									}
									else if(mShape == 3)
									{
										mGLSurfaceView.setShape(7);
									}
									else if(mShape == 7)
									{
										mGLSurfaceView.setShape(10);
									}
									else if(mShape == 10)
									{
										mGLSurfaceView.setShape(0);
									}
								}
							}
						}
						break;
					default:
						break;
				}
			}
		};

	public GestureDetector.OnGestureListener getGestureListener(){
		return mOutGestureListener;
	}

	public void setGestureListener(GestureDetector.OnGestureListener gestureListener){
		// A null listener is ignored, so any previous listener and detector stay in place.
		if(gestureListener == null){
			return;
		}
		this.mOutGestureListener = gestureListener;
		// A separate detector keeps its own gesture state, so the external listener sees the same
		// events independently of the internal one.
		this.mOutDetector = new GestureDetectorCompat(mContext, gestureListener);
	}

	public GestureDetector.OnDoubleTapListener getmDoubleTapListener() {
		return mDoubleTapListener;
	}

	public void setmDoubleTapListener(GestureDetector.OnDoubleTapListener mDoubleTapListener) {
		this.mDoubleTapListener = mDoubleTapListener;
	}

	public boolean isDoorBellWallMode() {
		return isDoorBellWallMode;
	}

	public void setDoorBellWallMode(boolean isDoorBellWallMode) {
		this.isDoorBellWallMode = isDoorBellWallMode;
	}

	/**
	 * Compares int values, not Integer identity, and returns -1 when the value is absent or the
	 * list is null, since size is then 0.
	 */
	private int indexOf(@NonNull Object object, List<Integer> list){
		int size = list == null ? 0:list.size();

		if(object != null){
			for (int i = 0; i < size; i++)
				if (((Integer)object).intValue() == list.get(i).intValue())
					return i;
		}else{
			for (int i = 0; i < size; i++)
				if (list.get(i) == null)
					return i;
		}

		return -1;
	}

	public void setSupportVRFollow(boolean isSupportVRFollow) {
		this.isSupportVRFollow = isSupportVRFollow;
	}
}
