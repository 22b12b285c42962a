/*
 * Builds ExampleActivity under Robolectric and drives its view with synthetic MotionEvents while
 * advancing the main looper's clock by hand. Each check reads the trace file named by
 * VRSOFT_TRACE, where a line holds a call name, a handle and optional arguments, and keeps only
 * this view's lines. RenderCounter replaces requestRender so redraw requests can be counted.
 * Timing-based gestures (flings, double taps, the delayed autoAdjust) depend on idle advancing the
 * clock, so the idle amounts are part of what is checked.
 */
package com.sytavel.vrsoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the library through ExampleActivity and reads what reached the native stand-in from the
 * trace that VRSOFT_TRACE names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VRSoftGLViewTest.RenderCounter.class)
public class VRSoftGLViewTest
{
	/** Counts the view's requests to redraw: under Robolectric the GL thread never draws. */
	@Implements(GLSurfaceView.class)
	public static class RenderCounter extends ShadowGLSurfaceView
	{
		/**
		 * One count per view; a test reaches it through Shadow.extract.
		 */
		int renders;
		
		@Implementation
		protected void requestRender()
		{
			renders++;
		}
	}
	
	private VRSoftGLView view;
	private int handle;
	private long downTime;
	
	@Before
	public void setUp()
	{
		// setup runs create, start and resume, so onCreate's setType, setCameraMount and setShape
		// are already in the trace.
		view = Robolectric.buildActivity(ExampleActivity.class).setup().get().mView;
		handle = view.getVRSoftHandle();
	}
	
	/** This view's trace lines, the handle left out: those that start with a prefix given, or all. */
	private List<String> trace(String... prefixes) throws Exception
	{
		List<String> lines = new ArrayList<>();
		for(String line : Files.readAllLines(Paths.get(System.getenv("VRSOFT_TRACE"))))
		{
			// The limit of 3 keeps all arguments in one piece: "init 5 640 480" splits into init,
			// 5 and "640 480", giving "init 640 480", while "prepare 5" gives just "prepare".
			String[] words = line.split(" ", 3);
			String call = words.length == 2 ? words[0] : words[0] + " " + words[2];
			// The handle is compared as text, so lines from other views' handles are skipped. A
			// prefix such as "onTouch" matches onTouchDown, onTouchMove and the rest.
			if(words[1].equals(String.valueOf(handle))
					&& (prefixes.length == 0 || Arrays.stream(prefixes).anyMatch(call::startsWith)))
			{
				lines.add(call);
			}
		}
		return lines;
	}
	
	private List<String> touches() throws Exception
	{
		return trace("onTouch", "autoAdjust");
	}
	
	private void idle(long millis)
	{
		// Moves the clock forward and runs main-looper tasks that fall due, which is how delayed
		// work fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
	
	/** Dispatches one event with a pointer at each x, y pair given, as Android does. */
	private void touch(int action, float... xy)
	{
		long now = SystemClock.uptimeMillis();
		if(action == MotionEvent.ACTION_DOWN)
		{
			// Kept across calls so the MOVE and UP events of a gesture carry its DOWN time, as a
			// gesture detector expects.
			downTime = now;
		}
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for(int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The trailing arguments give zero meta and button state, x and y precision of 1, and zero
		// device, edge flags, source and flags.
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
	
	private void swipe(float fromX, float fromY, float toX, float toY, long millis)
	{
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		idle(millis);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		idle(millis);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}
	
	private void doubleTap()
	{
		for(int tap = 0; tap < 2; tap++)
		{
			touch(MotionEvent.ACTION_DOWN, 100, 100);
			idle(10);
			touch(MotionEvent.ACTION_UP, 100, 100);
			idle(100);
		}
		// Lets pending detector timers run out, so the next pair is not taken as part of this one.
		idle(300);
	}
	
	/** Double taps once for each shape given, reading each new shape back from the library. */
	private void assertDoubleTapsWalk(Integer... shapes) throws Exception
	{
		for(int shape : shapes)
		{
			doubleTap();
			assertEquals(shape, VRSoftJNI.getShape(handle));
			// Checks the last setShape call traced as well as the shape the library reports.
			List<String> lines = trace("setShape");
			assertEquals("setShape " + shape, lines.get(lines.size() - 1));
		}
	}
	
	@Test
	public void exampleStartsTheViewAndItsRendererDrawsThroughTheLibrary() throws Exception
	{
		// The renderer is private in GLSurfaceView and its thread never draws here, so its
		// callbacks are called directly.
		Field renderer = GLSurfaceView.class.getDeclaredField("mRenderer");
		renderer.setAccessible(true);
		GLSurfaceView.Renderer gl = (GLSurfaceView.Renderer) renderer.get(view);
		gl.onSurfaceCreated(null, null);
		gl.onSurfaceChanged(null, 640, 480);
		gl.onDrawFrame(null);
		view.setShape(2);
		assertEquals(2, VRSoftJNI.getShape(handle));
		// getShape is last because the assert above called it before the trace was read.
		assertEquals(Arrays.asList("createHandle", "setType 0", "setCameraMount 0", "setShape 0", "prepare",
				"init 640 480", "drawSelf 0", "setShape 2", "getShape"), trace());
	}
	
	@Test
	public void dragReachesTheLibraryThenAdjustsAndTouchReturns() throws Exception
	{
		RenderCounter counter = Shadow.extract(view);
		swipe(100, 100, 160, 130, 200);
		// The fling values follow from 60 and 30 pixels moved over 200 ms: 300 and 150 pixels per
		// second. The fling is traced before the up.
		assertEquals(Arrays.asList("onTouchDown 100 100", "onTouchMove 160 130", "onTouchFling 300 150", "onTouchUp 160 130"),
				touches());
		int renders = counter.renders;
		// autoAdjust must not appear 119 ms after the up, but must appear at 120 ms, bringing
		// exactly one more redraw request.
		idle(119);
		assertEquals(4, touches().size());
		idle(1);
		assertEquals("autoAdjust", touches().get(4));
		assertEquals(renders + 1, counter.renders);
		view.setTouchable(false);
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		// The down sent while untouchable adds no line.
		assertEquals(5, touches().size());
		idle(30);
		touch(MotionEvent.ACTION_DOWN, 20, 20);
		assertEquals("onTouchDown 20 20", touches().get(5));
	}
	
	@Test
	public void pinchReachesTheLibraryOnlyOnAPanoramicView() throws Exception
	{
		for(int type = 0; type < 2; type++)
		{
			view.setType(type);
			touch(MotionEvent.ACTION_DOWN, 100, 100);
			// A second pointer going down at index 1.
			touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200);
			idle(20);
			// The second pointer's x differs by type, so the single expected pinch (at 230) can
			// only come from type 0.
			touch(MotionEvent.ACTION_MOVE, 80, 80, 230 + type, 230);
			idle(20);
			touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 80, 230 + type, 230);
			touch(MotionEvent.ACTION_UP, 80, 80);
			idle(500);
		}
		assertEquals(Arrays.asList("onTouchPinch 80 80 230 230"), trace("onTouchPinch"));
	}
	
	@Test
	public void anAppsGestureListenerGetsTheFlingThatReachesTheLibrary() throws Exception
	{
		float[] heard = new float[2];
		view.getVRSoftEvent().setGestureListener(new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				heard[0] = velocityX;
				heard[1] = velocityY;
				return true;
			}
		});
		swipe(100, 100, 400, 100, 20);
		// Index 2, after onTouchDown and onTouchMove.
		String[] fling = touches().get(2).split(" ");
		assertEquals("onTouchFling", fling[0]);
		assertTrue(heard[0] > 0);
		// A tolerance of 1 pixel per second.
		assertEquals(heard[0], Float.parseFloat(fling[1]), 1);
		assertEquals(heard[1], Float.parseFloat(fling[2]), 1);
	}
	
	@Test
	public void doubleTapWalksTheCeilingShapesAndWraps() throws Exception
	{
		assertDoubleTapsWalk(1, 2, 0);
	}
	
	@Test
	public void doubleTapWalksTheWallShapesOfItsMount() throws Exception
	{
		view.setCameraMount(1);
		assertDoubleTapsWalk(3, 4, 0);
		view.getVRSoftEvent().setDoorBellWallMode(true);
		// With door bell wall mode on, the walk is just 4 and back to 0.
		assertDoubleTapsWalk(4, 0);
	}
	
	@Test
	public void doubleTapWalksTheFixedCameraShapes() throws Exception
	{
		view.setType(1);
		assertDoubleTapsWalk(5, 3, 7, 10, 0);
		view.getVRSoftEvent().setSupportVRFollow(true);
		// With VR follow on, the fixed camera walk shrinks to 5 and back to 0.
		assertDoubleTapsWalk(5, 0);
	}
	
	@Test
	public void doubleTapTurnedOffKeepsTheShapeAndStillTellsTheAppsListener() throws Exception
	{
		List<MotionEvent> heard = new ArrayList<>();
		view.getVRSoftEvent().setDoubleTap(false);
		view.getVRSoftEvent().setmDoubleTapListener(new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDoubleTapEvent(MotionEvent e)
			{
				heard.add(e);
				return true;
			}
		});
		doubleTap();
		// The shape stays at the 0 that onCreate set.
		assertEquals(0, VRSoftJNI.getShape(handle));
		assertTrue(heard.size() > 0);
	}
}
