/*
 * Holds the outcome of a reverse-geocode lookup, which RemoteGeocoder fills in: a numeric status
 * in code, an optional QHAddress and an optional POI list. Coordinates are stored inside the
 * address object, so the location accessors read it or create it. Only code and the address cross
 * a Parcel, and the Parcel constructor must read them in the order writeToParcel writes them.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeResult implements Parcelable {
    public static final Parcelable.Creator<RegeocodeResult> CREATOR = new Parcelable.Creator<RegeocodeResult>() {
        @Override
        public final RegeocodeResult createFromParcel(Parcel parcel) {
            return new RegeocodeResult(parcel);
        }

        @Override
        public final RegeocodeResult[] newArray(int size) {
            return new RegeocodeResult[size];
        }
    };
    public int code;
    private List<PoiInfo> pois;
    private QHAddress addressDetail;

    RegeocodeResult() {
    }

    /**
     * POIs are not parceled, so pois stays null on the recreated object.
     */
    protected RegeocodeResult(Parcel in) {
        this.code = in.readInt();
        this.addressDetail = (QHAddress) in.readParcelable(QHAddress.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeParcelable(this.addressDetail, 0);
    }

    public List<PoiInfo> getPois() {
        return this.pois;
    }

    public void setPois(List<PoiInfo> pois) {
        this.pois = pois;
    }

    public QHAddress getAddressDetail() {
        return this.addressDetail;
    }

    /**
     * A null argument is ignored, so an address already set is kept.
     */
    public void setAddressDetail(QHAddress addresss) {
        if (addresss != null) {
            this.addressDetail = addresss;
        }
    }

    /**
     * Returns 0.0 when no address is set, as getLocationLat does.
     */
    public double getLocationLng() {
        return this.addressDetail != null ? this.addressDetail.getLongitude() : 0.0d;
    }

    public double getLocationLat() {
        return this.addressDetail != null ? this.addressDetail.getLatitude() : 0.0d;
    }

    /**
     * Creates an empty QHAddress on first use so the coordinates have somewhere to be stored.
     */
    public void setLocation(double lat, double lng) {
        if (this.addressDetail == null) {
            this.addressDetail = new QHAddress();
        }
        this.addressDetail.setLongitude(lng);
        this.addressDetail.setLatitude(lat);
    }

    /**
     * The copy shares the same address object, while the POI list is copied into a new list only
     * when it has entries; otherwise the copy's pois is null.
     */
    @Override
    public RegeocodeResult clone() {
        RegeocodeResult result = new RegeocodeResult();
        result.addressDetail = this.addressDetail;
        if (this.pois != null && this.pois.size() > 0) {
            result.pois = new ArrayList<>(this.pois);
        }
        result.code = this.code;
        return result;
    }
}
