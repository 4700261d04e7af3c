/*
 * Holds one route match: the point on the route, the azimuth, the segment and item indices with a
 * leg type from the three constants, and the projection segment with its fraction and score; -1
 * means unset.
 */
package com.norbelix.mobile.lbs.navi;

public class QHTransitRouteMatch$QHMatchedResult {
	public final static int kStepTypeTransit = 0;
	public final static int kStepTypeWalk = 1;
	public final static int kStepTypeDrive = 2;
	
	public double longitude = 0;
	public double latitude = 0;
	public double azimuth = 0;
	public int segPos = -1;
	public int segType = QHTransitRouteMatch$QHMatchedResult.kStepTypeTransit;
	public int segItem = -1;
	public int prjPos = -1;
	public double prjParam = -1.0;
	public double score = -1;
}
