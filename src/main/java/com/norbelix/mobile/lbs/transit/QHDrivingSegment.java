/*
 * Describes one step of a driving route: its distance, travel time, instruction text, road and
 * turn details, and the LatLng points of its polyline. getTurnType turns the free-text turn into
 * one of the kTurnType integer codes. The Parcelable methods copy every field in one fixed order
 * that writeToParcel and the private constructor share.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class QHDrivingSegment implements Parcelable {

	private float travelTime = 0;
	private float distance = 0;
	private String instruction = "";
	private String orientation = "";
	private String roadName = "";
	private String turn = "";
	private String action = "";
	private List<LatLng> polyline = new ArrayList<LatLng>();

	/**
	 * Codes returned by getTurnType, 0 to 7, one for each recognized kind of turn.
	 */
	public static int kTurnTypeRight = 0;
	public static int kTurnTypeRightFront = 1;
	public static int kTurnTypeStraightForward = 2;
	public static int kTurnTypeLeftFront = 3;
	public static int kTurnTypeLeft = 4;
	public static int kTurnTypeUTurn = 5;
	public static int kTurnTypeRightBack = 6;
	public static int kTurnTypeLeftBack = 7;

	public QHDrivingSegment() {
		super();
	}

	/**
	 * Order must match writeToParcel: two floats, five strings, then the polyline, which
	 * readTypedList appends to the list made by the field initializer.
	 */
	private QHDrivingSegment(Parcel in) {
		distance = in.readFloat();
		travelTime = in.readFloat();
		instruction = in.readString();
		orientation = in.readString();
		roadName = in.readString();
		turn = in.readString();
		action = in.readString();
		in.readTypedList(polyline, LatLng.CREATOR);
	}

	public static final Parcelable.Creator<QHDrivingSegment> CREATOR = new Parcelable.Creator() {
		@Override
		public QHDrivingSegment createFromParcel(Parcel source) {
			return new QHDrivingSegment(source);
		}

		@Override
		public QHDrivingSegment[] newArray(int size) {
			return new QHDrivingSegment[size];
		}
	};

	public float getTravelTime() {
		return travelTime;
	}

	public void setTravelTime(float travelTime) {
		this.travelTime = travelTime;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public String getTurn() {
		return turn;
	}

	public void setTurn(String turn) {
		this.turn = turn;
	}

	/**
	 * Compares turn by exact, case-sensitive equality against fixed phrases; two phrases map to
	 * kTurnTypeRightFront and two to kTurnTypeLeftFront, and each other code has one phrase. turn
	 * must not be null, because equals is called on it.
	 */
	public int getTurnType() {
		if (turn.equals("右转")) {
			return kTurnTypeRight;
		}
		else if (turn.equals("右前转") || turn.equals("靠右")) {
			return kTurnTypeRightFront;
		}
		else if (turn.equals("直行")) {
			return kTurnTypeStraightForward;
		}
		else if (turn.equals("左前转") || turn.equals("靠左")) {
			return kTurnTypeLeftFront;
		}
		else if (turn.equals("左转")) {
			return kTurnTypeLeft;
		}
		else if (turn.equals("调头")) {
			return kTurnTypeUTurn;
		}
		else if (turn.equals("右后转")) {
			return kTurnTypeRightBack;
		}
		else if (turn.equals("左后转")) {
			return kTurnTypeLeftBack;
		}
		else {
			return kTurnTypeStraightForward;
		}
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public List<LatLng> getPolyline() {
		return polyline;
	}

	public void setPolyline(List<LatLng> polyline) {
		this.polyline = polyline;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(distance);
		dest.writeFloat(travelTime);
		dest.writeString(instruction);
		dest.writeString(orientation);
		dest.writeString(roadName);
		dest.writeString(turn);
		dest.writeString(action);
		dest.writeTypedList(this.polyline);
	}
}
