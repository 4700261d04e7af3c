/*
 * A serializable record of a string id array, a name, an image string and an int type, built
 * through its constructors and setters or from a JSON object string by fromJson; toString prints
 * the ids through Arrays.toString.
 */
package com.jalbemex.common.model;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商圈Bean
 *
 */
public class BuinessClass implements Serializable {
    /**
     * 商圈ID
     */
    private String[] ids;
    /** 对应的城市名**/
    private String name;
    /**对应的图片**/
    private String image;
    /**类型**/
    private int type;

    public BuinessClass() {

    }

    /**
     * Keeps the caller's array itself rather than a copy, so later changes to that array show
     * through getIds.
     */
    public BuinessClass(String[] ids, String name, String image, int type) {
        this.ids = ids;
        this.name = name;
        this.image = image;
        this.type = type;
    }

    public String[] getIds() {
        return ids;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "{" +
                "ids=" + Arrays.toString(ids) +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", type=" + type +
                '}';
    }

    /**
     * Needs the keys name, image, type and ids, an array of strings; any failure, such as a
     * missing key, a wrong value type or malformed text, is swallowed and null is returned, so
     * callers must check for null.
     */
    public static BuinessClass fromJson(String json) {
        BuinessClass bc = null;
        try {
            JSONObject object = new JSONObject(json);
            String name = object.getString("name");
            String image = object.getString("image");
            int type = object.getInt("type");
            JSONArray jids = object.getJSONArray("ids");
            String[] ids = new String[jids.length()];
            for (int i = 0; i < jids.length(); i++) {
                ids[i] = jids.getString(i);
            }
            bc = new BuinessClass(ids, name, image, type);
        } catch (Exception e) {
        }
        return bc;
    }
}
