/*
 * Stand-in for the native library "vrsoft" (libvrsoft), the renderer that VRSoftJNI loads: not the
 * real library. It draws nothing. It exports every native that VRSoftJNI declares; each call appends
 * one line, its name, the handle and the arguments, to the file that VRSOFT_TRACE names, or to
 * stderr when that is unset. Per handle it keeps what the setters of shape, PTZ, rotate-zoom and
 * 180 VR PTZ last got, and the matching getters give it back.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI(type, name, ...) JNIEXPORT type JNICALL Java_com_sytavel_vrsoft_VRSoftJNI_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)

struct state
{
	int shape;
	double ptz[5], rotateZoom[4], ptz180[4];
};

static struct state *states;
static int handles;

static void trace(const char *name, jint h, const char *format, ...)
{
	const char *path = getenv("VRSOFT_TRACE");
	FILE *out = path ? fopen(path, "a") : stderr;
	va_list args;
	if (!out)
		return;
	fprintf(out, "%s %d", name, h);
	va_start(args, format);
	vfprintf(out, format, args);
	va_end(args);
	fputc('\n', out);
	if (out != stderr)
		fclose(out);
}

static struct state *state(jint h)
{
	return h > 0 && h <= handles ? &states[h - 1] : NULL;
}

static jint newHandle(const char *name)
{
	states = realloc(states, (handles + 1) * sizeof *states);
	memset(&states[handles], 0, sizeof *states);
	trace(name, ++handles, "");
	return handles;
}

/* keep stores what a setter got; giveBack copies it into the caller's array, within its length. */
static void keep(double *values, const double *given, int count)
{
	if (values)
		memcpy(values, given, count * sizeof *values);
}

static void giveBack(JNIEnv *env, jdoubleArray out, const double *values, int count)
{
	jsize length = (*env)->GetArrayLength(env, out);
	if (values)
		(*env)->SetDoubleArrayRegion(env, out, 0, length < count ? length : count, values);
}

/* A texture is traced by its length, -1 for none. */
static jint length(JNIEnv *env, jbyteArray texture)
{
	return length(env, texture);
}

JNI(jint, createHandle) { return newHandle("createHandle"); }
JNI(jint, createHandleNoTouchEvent) { return newHandle("createHandleNoTouchEvent"); }
JNI(void, releaseHandle, jint h, jint textureMode) { trace("releaseHandle", h, " %d", textureMode); }
JNI(void, setType, jint h, jint type) { trace("setType", h, " %d", type); }
JNI(void, setParams, jint h, jint width, jint height, jint ceilingType, jint dpi, jint drawSwitch)
{
	trace("setParams", h, " %d %d %d %d %d", width, height, ceilingType, dpi, drawSwitch);
}
JNI(void, prepare, jint h) { trace("prepare", h, ""); }
JNI(void, init, jint h, jint width, jint height) { trace("init", h, " %d %d", width, height); }
JNI(void, setBackground, jint h, jint color) { trace("setBackground", h, " %d", color); }
JNI(void, drawSelf, jint h, jint index) { trace("drawSelf", h, " %d", index); }
JNI(void, cleanUp, jint h, jint index) { trace("cleanUp", h, " %d", index); }
JNI(void, setRGBTexture, jint h, jbyteArray texture, jint width, jint height, jint textureMode)
{
	trace("setRGBTexture", h, " %d %d %d %d", length(env, texture), width, height, textureMode);
}
JNI(void, setYUVTexture, jint h, jbyteArray texture, jint width, jint height, jint textureMode)
{
	trace("setYUVTexture", h, " %d %d %d %d", length(env, texture), width, height, textureMode);
}
JNI(void, setTexture, jint h, jint index, jbyteArray texture, jint width, jint height, jint textureMode)
{
	trace("setTexture", h, " %d %d %d %d %d", index, length(env, texture), width, height, textureMode);
}
JNI(void, setCameraMount, jint h, jint mount) { trace("setCameraMount", h, " %d", mount); }
JNI(void, setShape, jint h, jint shape)
{
	trace("setShape", h, " %d", shape);
	if (state(h))
		state(h)->shape = shape;
}
JNI(jint, getShape, jint h)
{
	trace("getShape", h, "");
	return state(h) ? state(h)->shape : 0;
}
JNI(void, setPTZ, jint h, jdouble pan, jdouble tilt, jdouble rotation, jdouble zoom, jdouble speed)
{
	double given[] = {pan, tilt, rotation, zoom, speed};
	trace("setPTZ", h, " %g %g %g %g %g", pan, tilt, rotation, zoom, speed);
	keep(state(h) ? state(h)->ptz : NULL, given, 5);
}
JNI(void, getPTZ, jint h, jdoubleArray pTZ)
{
	trace("getPTZ", h, "");
	giveBack(env, pTZ, state(h) ? state(h)->ptz : NULL, 5);
}
JNI(void, setRotateZoom, jint h, jdouble angle, jdouble lx, jdouble ly, jdouble zoom)
{
	double given[] = {angle, lx, ly, zoom};
	trace("setRotateZoom", h, " %g %g %g %g", angle, lx, ly, zoom);
	keep(state(h) ? state(h)->rotateZoom : NULL, given, 4);
}
JNI(void, getRotateZoom, jint h, jdoubleArray pZ)
{
	trace("getRotateZoom", h, "");
	giveBack(env, pZ, state(h) ? state(h)->rotateZoom : NULL, 4);
}
JNI(void, setDrawMode, jint h, jint drawMode) { trace("setDrawMode", h, " %d", drawMode); }
JNI(void, setDrawModeCartoon, jint h, jint normal, jint texture, jint b, jint a)
{
	trace("setDrawModeCartoon", h, " %d %d %d %d", normal, texture, b, a);
}
JNI(void, onTouchDown, jint h, jfloat x, jfloat y) { trace("onTouchDown", h, " %g %g", x, y); }
JNI(void, onTouchUp, jint h, jfloat x, jfloat y) { trace("onTouchUp", h, " %g %g", x, y); }
JNI(void, onTouchMove, jint h, jfloat x, jfloat y) { trace("onTouchMove", h, " %g %g", x, y); }
JNI(void, onTouchPinch, jint h, jfloat x1, jfloat y1, jfloat x2, jfloat y2)
{
	trace("onTouchPinch", h, " %g %g %g %g", x1, y1, x2, y2);
}
JNI(void, onTouchFling, jint h, jfloat vx, jfloat vy) { trace("onTouchFling", h, " %g %g", vx, vy); }
JNI(void, onAccelerometer, jint h, jfloat x, jfloat y, jfloat z) { trace("onAccelerometer", h, " %g %g %g", x, y, z); }
JNI(void, onOrientation, jint h, jfloat x, jfloat y, jfloat z) { trace("onOrientation", h, " %g %g %g", x, y, z); }
JNI(void, autoAdjust, jint h) { trace("autoAdjust", h, ""); }
JNI(void, startAutoCruise, jint h, jdouble coefficient) { trace("startAutoCruise", h, " %g", coefficient); }
JNI(void, stopAutoCruise, jint h) { trace("stopAutoCruise", h, ""); }
JNI(void, displayRect, jint h, jint left, jint top, jint right, jint bottom, jint marginLeft, jint marginTop)
{
	trace("displayRect", h, " %d %d %d %d %d %d", left, top, right, bottom, marginLeft, marginTop);
}
JNI(void, displayTarget, jint h, jint x, jint y, jint length, jint width)
{
	trace("displayTarget", h, " %d %d %d %d", x, y, length, width);
}
JNI(void, getPTZFor180VR, jint h, jdoubleArray pTZ)
{
	trace("getPTZFor180VR", h, "");
	giveBack(env, pTZ, state(h) ? state(h)->ptz180 : NULL, 4);
}
JNI(void, setPTZFor180VR, jint h, jdouble x, jdouble y, jdouble z, jdouble w)
{
	double given[] = {x, y, z, w};
	trace("setPTZFor180VR", h, " %g %g %g %g", x, y, z, w);
	keep(state(h) ? state(h)->ptz180 : NULL, given, 4);
}
JNI(void, setRotationFor180VR, jint h, jdouble w) { trace("setRotationFor180VR", h, " %g", w); }
