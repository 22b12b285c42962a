package com.sytavel.vrsoft;

import java.util.Arrays;
import java.util.List;

/**
 * The shapes that a double tap cycles through on a panoramic camera (type 0), per mount; each
 * cycle starts at shape 0, the shape a new view has.
 */
public class VRSoftDefine
{
	public static final List<Integer> CeilingMode = Arrays.asList(0, 1, 2);
	
	public static final List<Integer> WallMode = Arrays.asList(0, 3, 4);
	
	/**
	 * With door bell wall mode on, double taps go to 4, then back to 0.
	 */
	public static final List<Integer> DoorBellWallMode = Arrays.asList(0, 4);
}
