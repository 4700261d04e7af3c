/*
 * Holds a user profile parsed from a JSON string: eight scored categories, each a QProfileItem
 * with a type name, code and score, plus a car entry kept as raw text and turned into brand and
 * model items only when getCar is called. The profile and its items are Parcelable, and
 * writeToParcel and the private Parcel constructor must use the same field order: the eight items,
 * then the car string. Missing keys give null items or default field values, while null, empty or
 * malformed input makes fromJson return null.
 */
package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QUserProfile implements Parcelable {
    private QProfileItem gender, age, lifeStage, payment, hasCreditcardItem, planeFrequency, hasChildItem, consumeAbility;
    private String car;

    /**
     * Brand and model from one element of the car array; a missing key becomes an empty string
     * through optString.
     */
    public static class QProfileCarItem {
        private String brand, model;

        /**
         * Null JSON gives a null item, which getCar leaves out of its list.
         */
        public static QProfileCarItem fromJson(JSONObject json) {
            QProfileCarItem item = null;
            try {
                if (json != null) {
                    item = new QProfileCarItem();
                    item.brand = json.optString("brand");
                    item.model = json.optString("model");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        public String getBrand() {
            return brand;
        }

        public String getModel() {
            return model;
        }
    }

    public static class QProfileItem implements Parcelable {
        public String type;
        public int typecode;
        public float score;

        public QProfileItem() {}

        /**
         * A missing typecode becomes 0, a missing score becomes NaN because optDouble defaults to
         * NaN, and a missing type becomes an empty string.
         */
        public static QProfileItem fromJson(JSONObject json) {
            QProfileItem item = null;
            try {
                if (json != null) {
                    item = new QProfileItem();
                    item.type = json.optString("type");
                    item.typecode = json.optInt("typecode");
                    item.score = (float) json.optDouble("score");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        /**
         * Reads in the same order that writeToParcel writes: string, int, float.
         */
        QProfileItem(Parcel parcel) {
            type = parcel.readString();
            typecode = parcel.readInt();
            score = parcel.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(type);
            parcel.writeInt(typecode);
            parcel.writeFloat(score);
        }

        /**
         * Android finds this through the field name CREATOR when readParcelable rebuilds an item.
         */
        public static final Creator CREATOR = new Creator() {
            public QProfileItem createFromParcel(Parcel in) {
                return new QProfileItem(in);
            }

            public QProfileItem[] newArray(int size) {
                return new QProfileItem[size];
            }
        };
    }

    /**
     * Maps snake_case JSON keys onto the eight items; any exception while parsing discards the
     * partly built profile and returns null.
     */
    public static QUserProfile fromJson(String data) {
        QUserProfile userProfile = null;
        try {
            if (data != null && !data.isEmpty()) {
                JSONObject jsonObject = new JSONObject(data);
                userProfile = new QUserProfile();
                JSONObject jsonItem1 = jsonObject.optJSONObject("gender");
                JSONObject jsonItem2 = jsonObject.optJSONObject("age");
                JSONObject jsonItem3 = jsonObject.optJSONObject("life_stage");
                JSONObject jsonItem4 = jsonObject.optJSONObject("payment");
                JSONObject jsonItem5 = jsonObject.optJSONObject("has_creditcard");
                JSONObject jsonItem6 = jsonObject.optJSONObject("plane_frequency");
                JSONObject jsonItem7 = jsonObject.optJSONObject("has_child");
                JSONObject jsonItem8 = jsonObject.optJSONObject("consume_ability");
                userProfile.gender = QProfileItem.fromJson(jsonItem1);
                userProfile.age = QProfileItem.fromJson(jsonItem2);
                userProfile.lifeStage = QProfileItem.fromJson(jsonItem3);
                userProfile.payment = QProfileItem.fromJson(jsonItem4);
                userProfile.hasCreditcardItem = QProfileItem.fromJson(jsonItem5);
                userProfile.planeFrequency = QProfileItem.fromJson(jsonItem6);
                userProfile.hasChildItem = QProfileItem.fromJson(jsonItem7);
                userProfile.consumeAbility = QProfileItem.fromJson(jsonItem8);
                // The car value is kept as text; optString turns an array into its JSON text for
                // getCar to parse later, and a missing key gives an empty string.
                userProfile.car = jsonObject.optString("car");
            }
        } catch (Exception e) {
            e.printStackTrace();
            userProfile = null;
        }
        return userProfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public QProfileItem getAge() {
        return age;
    }

    /**
     * Parses the stored car text again on each call. A value that is not an array, including the
     * empty string from a missing key, returns null instead of an empty list; an element that is
     * not an object also makes the whole call return null, because getJSONObject throws.
     */
    public List getCar() {
        List<QProfileCarItem> carList = null;
        try {
            JSONArray jsonArray = new JSONArray(car);
            carList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                QProfileCarItem carItem = QProfileCarItem.fromJson(jsonArray.getJSONObject(i));
                if (carItem != null) {
                    carList.add(carItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            carList = null;
        }
        return carList;
    }

    public QProfileItem getConsumeAbility() {
        return consumeAbility;
    }

    public QProfileItem getGender() {
        return gender;
    }

    public QProfileItem getLifeStage() {
        return lifeStage;
    }

    public QProfileItem getPayment() {
        return payment;
    }

    public QProfileItem getPlaneFrequency() {
        return planeFrequency;
    }

    public QProfileItem hasChild() {
        return hasChildItem;
    }

    public QProfileItem hasCreditcard() {
        return hasCreditcardItem;
    }

    public QUserProfile() {}

    /**
     * Reads the eight items and then the car string, in exactly the order writeToParcel writes
     * them; a null item written by writeParcelable reads back as null.
     */
    private QUserProfile(Parcel parcel) {
        gender = parcel.readParcelable(QProfileItem.class.getClassLoader());
        age = parcel.readParcelable(QProfileItem.class.getClassLoader());
        lifeStage = parcel.readParcelable(QProfileItem.class.getClassLoader());
        payment = parcel.readParcelable(QProfileItem.class.getClassLoader());
        hasCreditcardItem = parcel.readParcelable(QProfileItem.class.getClassLoader());
        planeFrequency = parcel.readParcelable(QProfileItem.class.getClassLoader());
        hasChildItem = parcel.readParcelable(QProfileItem.class.getClassLoader());
        consumeAbility = parcel.readParcelable(QProfileItem.class.getClassLoader());
        car = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Nested items are written with flags 0, whatever flags this call receives.
        parcel.writeParcelable(gender, 0);
        parcel.writeParcelable(age, 0);
        parcel.writeParcelable(lifeStage, 0);
        parcel.writeParcelable(payment, 0);
        parcel.writeParcelable(hasCreditcardItem, 0);
        parcel.writeParcelable(planeFrequency, 0);
        parcel.writeParcelable(hasChildItem, 0);
        parcel.writeParcelable(consumeAbility, 0);
        parcel.writeString(car);
    }

    /**
     * Used by Android to rebuild profiles from a Parcel; it relies on the private constructor's
     * read order.
     */
    public static final Creator CREATOR = new Creator() {
        public QUserProfile createFromParcel(Parcel in) {
            return new QUserProfile(in);
        }

        public QUserProfile[] newArray(int size) {
            return new QUserProfile[size];
        }
    };
}
