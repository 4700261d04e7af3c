/*
 * List row model that bundles an entry's id, name, distance, average rating and category list in
 * public fields, each taken from the constructor as given.
 */
package com.qihoo.shenbian.view.promotion;

import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.List;

public class PromotionTitle extends AbstactListViewItem {

    public String id;
    public String name;
    public String distance;
    public float avg_rating;
    /**
     * The caller's list reference is stored as passed, so later changes to that list show through
     * this field.
     */
    public List<String> category;

    public PromotionTitle(String id, String name, String distance, float avg_rating, List<String> category) {
        this.id = id;
        this.name = name;
        this.distance = distance;
        this.avg_rating = avg_rating;
        this.category = category;
    }

}
