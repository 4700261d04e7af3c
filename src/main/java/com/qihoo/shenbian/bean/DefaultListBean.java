/*
 * Holds a listing result: a total count, a list of Poi entries and an optional BeautyContent card,
 * all kept in public fields with plain getters and setters. Each Poi carries its own address,
 * contact and category fields plus a Detail object that groups richer data such as offers,
 * reviews, tickets, transit lines and movie showtimes. The only methods with logic are on Poi and
 * Detail: they build display text from the first coupon, the first card offer or the last category
 * entry of the Detail, or test category and facility flags. Detail, BeautyContent and the types
 * nested inside them are inner classes, so creating one needs an enclosing instance; ESF,
 * SchoolInfo, Poi and the classes nested directly in Poi are static and can be created on their
 * own.
 */
package com.qihoo.shenbian.bean;

import android.text.TextUtils;

import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Top-level holder. No field has an initializer, so content and poi stay null and totalcount stays
 * 0 until a setter or direct assignment fills them.
 */
public class DefaultListBean {

    /**
     * BeautyContent is an inner (non-static) class of DefaultListBean, so an instance can only be
     * created from an existing DefaultListBean, as in bean.new BeautyContent().
     */
    public BeautyContent content;
    /**
     * Kept apart from poi: nothing here links totalcount to poi.size(), so the two can differ, for
     * example when poi holds one page of a larger total.
     */
    public int totalcount;
    public List<Poi> poi;

    public BeautyContent getContent() {
        return content;
    }

    public void setContent(BeautyContent content) {
        this.content = content;
    }


    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public List<Poi> getPoi() {
        return poi;
    }

    /**
     * Stores the list reference it is given without copying it, so later changes to the caller's
     * list show through getPoi.
     */
    public void setPoi(List<Poi> poi) {
        this.poi = poi;
    }

    /**
     * Static holder with one field, a list of integer lists. The code sets no fixed length for the
     * inner lists, so readers must check each size before indexing.
     */
    public static class ESF {
        public ArrayList<ArrayList<Integer>> prices;
    }

    /**
     * Static holder reached through its public fields only. Detail.schools keeps an ArrayList of
     * these.
     */
    public static class SchoolInfo {
        public String name;
        public String counterpart_building;

    }

    /**
     * One listing entry. It is a static nested class that extends AbstractDataItem, so it can be
     * built without a DefaultListBean. Its derived getters (getGroupon, getPromotion and
     * getCategoryType) all read through detail and fall back to null or an empty string when
     * detail or the list they need is missing or empty.
     */
    public static class Poi extends AbstractDataItem {
        public String name;
        public String address;
        public String distance;
        public String pguid;
        public String type;
        public String city;
        /**
         * Private, with Object keys and values. getParamMap returns this same map, not a copy, so
         * callers that change the returned map change the Poi's state.
         */
        private HashMap<Object, Object> paramMap;
        public String cat_new_name;// 周边搜索中的类型
        /**
         * Source for getGroupon, getPromotion and getCategoryType. Detail is an inner class of
         * Poi, so it is created through a Poi instance (poi.new Detail()). That instance need not
         * be the Poi it is later set on.
         */
        public Detail detail;
        /**
         * x and y are kept as strings here, while the nested Children class keeps its x and y as
         * doubles, so any numeric use of these two needs parsing first.
         */
        public String x;
        public String y;
        /**
         * tel and tels are separate fields with separate setters, and nothing in this class keeps
         * the single string and the list in step.
         */
        public String tel;
        public List<String> tels;
        /**
         * A single string tested by isFoodCat. It is separate from Detail.category, a list of
         * strings whose last entry getCategoryType returns.
         */
        public String category;
        public int suspend;
        /**
         * Private, unlike most Poi fields, so it is reachable only through getCat_new and
         * setCat_new. The same holds for avg_rating below, which is separate from
         * Detail.avg_rating.
         */
        private String cat_new;
        private String avg_rating;
        public ArrayList<ChildrenInfo> typeChildren; //分类浏览
        public Ext ext;
        public List<ClassifyDetail> poi_spider_children;  //二级分类
        public FavoritesItem.QParkPlace result; // 车位信息
        /**
         * Private list of the static BusLine type, reached only through getBusline and setBusline.
         */
        private List<BusLine> busline;
        /**
         * Declared as LinkedList rather than List, so setParkingItems accepts only LinkedList
         * instances and callers can use its deque methods on the returned value.
         */
        public LinkedList<FavoritesItem> parkingItems;
        public final int CAT_FOOD = 3;
        /**
         * Starts at -1, a value no list position can take, so an index that was never set can be
         * told apart from position 0.
         */
        public int parkingIndex = -1;


        public List<ClassifyDetail> getPoi_spider_children() {
            return poi_spider_children;
        }

        public void setPoi_spider_children(List<ClassifyDetail> poi_spider_children) {
            this.poi_spider_children = poi_spider_children;
        }

        public LinkedList<FavoritesItem> getParkingItems() {
            return parkingItems;
        }

        public void setParkingItems(LinkedList<FavoritesItem> parkingItems) {
            this.parkingItems = parkingItems;
        }

        public int getParkingIndex() {
            return parkingIndex;
        }

        public void setParkingIndex(int parkingIndex) {
            this.parkingIndex = parkingIndex;
        }

        public Ext getExt() {
            return ext;
        }

        public void setExt(Ext ext) {
            this.ext = ext;
        }

        public int getSuspend() {
            return suspend;
        }

        public void setSuspend(int suspend) {
            this.suspend = suspend;
        }

        public String getPguid() {
            return pguid;
        }

        public void setPguid(String pguid) {
            this.pguid = pguid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public Detail getDetail() {
            return detail;
        }

        public void setDetail(Detail detail) {
            this.detail = detail;
        }

        /**
         * Builds one line of text from the first coupon in detail.coupons and returns null when
         * detail is null or the coupon list is null or empty. Only element 0 is read; the coupon
         * type comes from PromotionBean and its accessors are used as they are.
         */
        public String getGroupon() {
            // The three checks short-circuit in order, so get(0) on the next line runs only when
            // the list exists and has at least one element. Without the isEmpty check an empty
            // list would throw IndexOutOfBoundsException.
            if (getDetail() != null && getDetail().getCoupons() != null && !getDetail().getCoupons().isEmpty()) {
                PromotionBean.Poi.Detail.Coupons couponsBean = getDetail().getCoupons().get(0);
                // A coupon with no name falls back to its detail text after the same bracketed
                // prefix, so the prefix is always built and only the trailing part changes.
                if (couponsBean.getName() != null) {
                    return "[" + couponsBean.getDiscount() + "折，\u00A5" + couponsBean.getPrice() + "] " + couponsBean.getName();
                } else {
                    return "[" + couponsBean.getDiscount() + "折，\u00A5" + couponsBean.getPrice() + "] " + couponsBean.getDetail();
                }
            }
            // Reached when there is no detail or no coupon; callers must handle null rather than
            // an empty string, unlike getCategoryType.
            return null;
        }

        /**
         * Joins the first card offer's datasite and detail with a comma, or returns null when
         * detail is null or card_offers is null or empty. Only element 0 is read.
         */
        public String getPromotion() {
            // The size() != 0 check is what keeps get(0) below from throwing on an empty list; it
            // does the same job as isEmpty in getGroupon.
            if (getDetail() != null && getDetail().getCard_offers() != null && getDetail().getCard_offers().size() != 0) {
                Detail.CardOffer cardBean = getDetail().getCard_offers().get(0);
                // With datasite "Bank A" and detail "10% off" the result is "Bank A,10% off". No
                // space is added after the comma, and a null field appears as "null".
                return cardBean.getDatasite() + "," + cardBean.getDetail();
            }
            return null;
        }

        /**
         * Returns the last entry of detail.category. With the list ["food", "hotpot"] it returns
         * "hotpot".
         */
        public String getCategoryType() {
            if (getDetail() != null) {
                List<String> category = getDetail().getCategory();
                if (category != null && !category.isEmpty()) {
                    // Reading index size() - 1 is safe here only because the line above has
                    // already ruled out a null or empty list.
                    return category.get(category.size() - 1);
                }
            }
            // Falls back to an empty string, not null, both when detail is null and when the
            // category list is null or empty, so callers can use the result without a null check.
            return "";
        }

        public String getX() {
            return x;
        }

        public String getY() {
            return y;
        }

        public void setX(String x) {
            this.x = x;
        }

        public void setY(String y) {
            this.y = y;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public List<String> getTels() {
            return tels;
        }

        public void setTels(List<String> tels) {
            this.tels = tels;
        }


        /**
         * Tests the Poi's own category string, not Detail.category.
         */
        public boolean isFoodCat() {
            // TextUtils.isEmpty is true for null and for "", so a Poi with no category counts as
            // food. Otherwise the match is exact and case-sensitive: "catering" gives true, while
            // "Catering" or "catering " gives false.
            return TextUtils.isEmpty(category) ? true : category.equals("catering");
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getAvg_rating() {
            return avg_rating;
        }

        public void setAvg_rating(String avg_rating) {
            this.avg_rating = avg_rating;
        }

        public String getCat_new() {
            return cat_new;
        }

        public void setCat_new(String cat_new) {
            this.cat_new = cat_new;
        }

        public List<BusLine> getBusline() {
            return busline;
        }

        public void setBusline(List<BusLine> busline) {
            this.busline = busline;
        }

        public HashMap<Object, Object> getParamMap() {
            return paramMap;
        }

        public void setParamMap(HashMap<Object, Object> paramMap) {
            this.paramMap = paramMap;
        }

        /**
         * Static and Serializable. It pairs a key with a list of ClassifyItem, which is also
         * Serializable, so a whole detail object can be written out when the runtime list class is
         * itself serializable.
         */
        public static class ClassifyDetail implements Serializable {
            public String key;
            public List<ClassifyItem> poi;

            {
                // Instance initializer: every new ClassifyDetail starts with an empty ArrayList
                // rather than null, so getPoi() can be iterated at once. setPoi can still replace
                // it with any list, including null.
                poi = new ArrayList<>();
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public List<ClassifyItem> getPoi() {
                return poi;
            }

            public void setPoi(List<ClassifyItem> poi) {
                this.poi = poi;
            }
        }

        /**
         * Static and Serializable. Its fields are primitives, strings and a list of strings, so
         * serializing it needs no other custom types.
         */
        public static class ClassifyItem implements Serializable {
            public String floor;
            public String id;

            /**
             * Numeric fields: avg_price is an int and avg_rating a float here, whereas Detail
             * keeps avg_price and avg_rating as strings, so values copied between the two types
             * need conversion.
             */
            public int has_deal;
            public int avg_price;
            public float avg_rating;

            public String name;
            public String photo_url;
            public List<String> tags;

            public List<String> getTags() {
                return tags;
            }

            public void setTags(List<String> tags) {
                this.tags = tags;
            }
        }

        /**
         * Static; a name plus an ArrayList of Children. Poi.typeChildren keeps a list of these.
         */
        public static class ChildrenInfo extends AbstractDataItem {
            public String name;
            public ArrayList<Children> children;
        }

        /**
         * Static holder read through public fields only. Its x and y are doubles, unlike the
         * string x and y on Poi.
         */
        public static class Children {
            public String name;
            public double x;
            public double y;
            public String pguid;
            public String address;
            public String tel;
        }

        /**
         * Static. Its fields have package-private access, so code outside com.qihoo.shenbian.bean
         * must go through the getters and setters below.
         */
        public static class Ext {
            String buildid;
            String indoor_floor;
            String indoor_x;
            String indoor_y;
            /**
             * An int, so it reads 0 until set, unlike the String fields around it, which read
             * null.
             */
            int suspicious;
            String bid;

            public int getSuspicious() {
                return suspicious;
            }

            public void setSuspicious(int suspicious) {
                this.suspicious = suspicious;
            }

            public String getBid() {
                return bid;
            }

            public void setBid(String bid) {
                this.bid = bid;
            }

            public String getBuildid() {
                return buildid;
            }

            public void setBuildid(String buildid) {
                this.buildid = buildid;
            }

            public String getIndoor_floor() {
                return indoor_floor;
            }

            public void setIndoor_floor(String indoor_floor) {
                this.indoor_floor = indoor_floor;
            }

            public String getIndoor_x() {
                return indoor_x;
            }

            public void setIndoor_x(String indoor_x) {
                this.indoor_x = indoor_x;
            }

            public String getIndoor_y() {
                return indoor_y;
            }

            public void setIndoor_y(String indoor_y) {
                this.indoor_y = indoor_y;
            }
        }

        /**
         * Static holder whose fields are all strings, including the times and totalprice, so no
         * numeric or time parsing happens here.
         */
        public static class BusLine {
            public String id;
            public String name;
            public String startname;
            public String endname;
            public String starttime;
            public String endtime;
            public String totalprice;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getStartname() {
                return startname;
            }

            public void setStartname(String startname) {
                this.startname = startname;
            }

            public String getEndname() {
                return endname;
            }

            public void setEndname(String endname) {
                this.endname = endname;
            }

            public String getStarttime() {
                return starttime;
            }

            public void setStarttime(String starttime) {
                this.starttime = starttime;
            }

            public String getEndtime() {
                return endtime;
            }

            public void setEndtime(String endtime) {
                this.endtime = endtime;
            }

            public String getTotalprice() {
                return totalprice;
            }

            /**
             * Writes totalprice, the same field getTotalprice returns, even though the method name
             * differs from the field name.
             */
            public void setTotalrice(String totalrice) {
                this.totalprice = totalrice;
            }
        }

        /**
         * Inner class of Poi that groups richer data about one entry. Non-static, so every
         * instance needs an enclosing Poi, and so do all the classes nested inside it, such as
         * CardOffer, Review and Ticket.
         */
        public class Detail extends AbstractDataItem {

            public String id;
            /**
             * Read by Poi.getCategoryType, which returns only the last element.
             */
            public List<String> category;
            public String level;
            public String hours;
            public String business_time;
            /**
             * Like the other int flags here, this defaults to 0 until set. hasWifis treats only
             * the exact value 1 as set for has_wifi, has_park, has_private_rooms and
             * has_credit_card.
             */
            public int has_nowait;
            public String ticket_info;
            public int has_park;
            public int has_wifi;
            public int has_private_rooms;
            public int has_deal;
            public int has_credit_card;
            public int rooms_can_book;
            public int can_ordering;
            public String highLights; //亮点

            /**
             * Kept as strings. The accessors are named getAvgRating and getAvgPrice in camel case,
             * while most other accessors here keep the snake_case field name.
             */
            public String avg_rating;
            public String avg_price;
            /**
             * Poi.getPromotion reads only element 0 of this list.
             */
            public List<CardOffer> card_offers;
            /**
             * Private, so it is reachable only through getMovies and setMovies; most other Detail
             * fields are public.
             */
            private List<HotDetailMovies> movies;
            public List<MapActivity> map_activity;
            public String business_url;
            public String ordering_murl;
            /**
             * Declared as ArrayList rather than List, so setHighlight_list accepts only that
             * class.
             */
            public ArrayList<String> highlight_list;
            public List<Review> reviews;
            /**
             * Public int with no accessor, so it is reached only by direct field access and reads
             * 0 until set.
             */
            public int review_count;
            public String review_url;

            public String s_photo_url;

            public String big_img;

            /**
             * Kept as a string; its accessors are getDealCount and setDealCount rather than names
             * built from the field name.
             */
            public String deal_count;
            public String photo_url;    //图
            public String book_url;
            public String estate_corp;
            public String estate_corp_addr;
            public String estate_corp_phone;
            public String police_name;
            public String police_addr;    //都是楼盘详情的
            public String police_phone;
            public String stroffice_name;
            public String stroffice_addr;
            public String stroffice_phone;

            public String estate_fee;
            public String plot_ratio;
            public String building_count;
            public String room_count;
            public String park_count;
            public String property;
            public String build_year;
            public String building_type;
            /**
             * Element type comes from PromotionBean rather than from a class in this file;
             * Poi.getGroupon reads only element 0.
             */
            public List<PromotionBean.Poi.Detail.Coupons> coupons;
            public String review_murl;
            public List<Dish> dishes;
            public String hotel_star;  // 酒店星级题
            public List<BusInfo> bus_info;
            public Src src;
            public Source source;
            public String tel;
            public ESF esf;
            /**
             * Declared as ArrayList of the static SchoolInfo type, which needs no enclosing
             * instance.
             */
            public ArrayList<SchoolInfo> schools;
            public String hospital_register_url;
            /**
             * Private, reachable only through getGasprice and setGasprice.
             */
            private GasPrice gasprice;
            public List<ReviewTags> review_tags;

            public List<ReviewTags> getReview_tags() {
                return review_tags;
            }

            public void setReview_tags(List<ReviewTags> review_tags) {
                this.review_tags = review_tags;
            }

            public GasPrice getGasprice() {
                return gasprice;
            }

            public void setGasprice(GasPrice gasprice) {
                this.gasprice = gasprice;
            }

            public List<HotDetailMovies> getMovies() {
                return movies;
            }

            public void setMovies(List<HotDetailMovies> movies) {
                this.movies = movies;
            }

            /**
             * Public and also wrapped by getGuide_url and setGuide_url, so direct writes and
             * setter calls change the same value.
             */
            public String guide_url;


            public String getGuide_url() {
                return guide_url;
            }

            public void setGuide_url(String guide_url) {
                this.guide_url = guide_url;
            }

            public Src getSrc() {
                return src;
            }

            public void setSrc(Src src) {
                this.src = src;
            }

            public Source getSource() {
                return source;
            }

            public void setSource(Source source) {
                this.source = source;
            }

            public String getHotel_star() {
                return hotel_star;
            }

            public void setHotel_star(String hotel_star) {
                this.hotel_star = hotel_star;
            }

            public String getBook_url() {
                return book_url;
            }

            public void setBook_url(String book_url) {
                this.book_url = book_url;
            }

            public int getRooms_can_book() {
                return rooms_can_book;
            }

            public void setRooms_can_book(int rooms_can_book) {
                this.rooms_can_book = rooms_can_book;
            }

            public String getTel() {
                return tel;
            }

            public void setTel(String tel) {
                this.tel = tel;
            }

            public int getHas_wifi() {
                return has_wifi;
            }

            public void setHas_wifi(int has_wifi) {
                this.has_wifi = has_wifi;
            }

            public int getHas_park() {
                return has_park;
            }

            public void setHas_park(int has_park) {
                this.has_park = has_park;
            }

            /**
             * Returns the tickets field, which is declared further down beside the Ticket class.
             */
            public List<Ticket> getTickets() {
                return tickets;
            }

            public void setTickets(List<Ticket> tickets) {
                this.tickets = tickets;
            }

            public int getHas_nowait() {
                return has_nowait;
            }

            public void setHas_nowait(int has_nowait) {
                this.has_nowait = has_nowait;
            }

            public String getLevel() {
                return level;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public List<String> getCategory() {
                return category;
            }

            public void setCategory(List<String> category) {
                this.category = category;
            }

            public List<PromotionBean.Poi.Detail.Coupons> getCoupons() {
                return coupons;
            }

            public void setCoupons(List<PromotionBean.Poi.Detail.Coupons> coupons) {
                this.coupons = coupons;
            }

            public String getPhoto_url() {
                return photo_url;
            }

            public void setPhoto_url(String photo_url) {
                this.photo_url = photo_url;
            }

            public String getBusiness_url() {
                return business_url;
            }

            public void setBusiness_url(String business_url) {
                this.business_url = business_url;
            }

            public String getDealCount() {
                return deal_count;
            }

            public void setDealCount(String deal_count) {
                this.deal_count = deal_count;
            }

            public String getAvgPrice() {
                return avg_price;
            }

            public void setAvgPrice(String avg_price) {
                this.avg_price = avg_price;
            }

            public String getAvgRating() {
                return avg_rating;
            }

            public void setAvgRating(String avg_rating) {
                this.avg_rating = avg_rating;
            }

            /**
             * Camel-case accessor pair for the has_deal field; has_deal stays 0 until set.
             */
            public void setHasDeal(int has_deal) {
                this.has_deal = has_deal;
            }

            public int getHasDeal() {
                return this.has_deal;
            }

            /**
             * Camel-case accessor pair for the can_ordering field.
             */
            public void setCanOrdering(int can_ordering) {
                this.can_ordering = can_ordering;
            }

            public int getCanOrdering() {
                return this.can_ordering;
            }

            public List<CardOffer> getCard_offers() {
                return card_offers;
            }

            public void setCard_offers(List<CardOffer> card_offers) {
                this.card_offers = card_offers;
            }

            public List<Dish> getDishes() {
                return dishes;
            }

            public void setDishes(List<Dish> dishes) {
                this.dishes = dishes;
            }

            public List<MapActivity> getMap_activity() {
                return map_activity;
            }

            public List<Review> getReviews() {
                return reviews;
            }

            public void setMap_activity(List<MapActivity> map_activity) {
                this.map_activity = map_activity;
            }

            public void setReviews(List<Review> reviews) {
                this.reviews = reviews;
            }


            public int getHas_credit_card() {
                return has_credit_card;
            }

            public void setHas_credit_card(int has_credit_card) {
                this.has_credit_card = has_credit_card;
            }

            public String getHours() {
                return hours;
            }

            public void setHours(String hours) {
                this.hours = hours;
            }

            public String getOrdering_murl() {
                return ordering_murl;
            }

            public void setOrdering_murl(String ordering_murl) {
                this.ordering_murl = ordering_murl;
            }

            public String getReview_url() {
                return review_url;
            }

            public void setReview_url(String review_url) {
                this.review_url = review_url;
            }

            public String getBig_img() {
                return big_img;
            }

            public void setBig_img(String big_img) {
                this.big_img = big_img;
            }

            public String getBusiness_time() {
                return business_time;
            }

            public String getTicket_info() {
                return ticket_info;
            }

            public void setBusiness_time(String business_time) {
                this.business_time = business_time;
            }

            public void setTicket_info(String ticket_info) {
                this.ticket_info = ticket_info;
            }

            public ArrayList<String> getHighlight_list() {
                return highlight_list;
            }

            public void setHighlight_list(ArrayList<String> highlight_list) {
                this.highlight_list = highlight_list;
            }

            public int getHas_private_rooms() {
                return has_private_rooms;
            }

            public void setHas_private_rooms(int has_private_rooms) {
                this.has_private_rooms = has_private_rooms;
            }

            /**
             * Despite its name, this checks four facilities: wifi, parking, private rooms and
             * credit cards.
             */
            public boolean hasWifis() {

                // True when any one flag equals exactly 1. With has_wifi 0, has_park 1 and the
                // rest 0 it returns true. A flag of 2 or -1 counts as not set.
                return has_wifi == 1 || has_park == 1 || has_private_rooms == 1 || has_credit_card == 1;
            }

            public Promotion getPromotion() {
                return null;
            }

            public void setPromotion(Promotion promotion) {
            }


            /**
             * brand is declared further down beside the Brand class and has no initializer, so
             * this returns null until setBrand is called.
             */
            public Brand getBrand() {
                return brand;
            }

            public void setBrand(Brand brand) {
                this.brand = brand;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getReview_murl() {
                return review_murl;
            }

            public void setReview_murl(String review_murl) {
                this.review_murl = review_murl;
            }

            public String getHospital_register_url() {
                return hospital_register_url;
            }

            public void setHospital_register_url(String hospital_register_url) {
                this.hospital_register_url = hospital_register_url;
            }

            public List<BusInfo> getBus_info() {
                return bus_info;
            }

            public void setBus_info(List<BusInfo> bus_info) {
                this.bus_info = bus_info;
            }

            /**
             * shopInform is declared further down in the class; it is a public string with this
             * getter and setter.
             */
            public String getShopInform() {
                return shopInform;
            }

            public void setShopInform(String shopInform) {
                this.shopInform = shopInform;
            }

            public String getHighLights() {
                return highLights;
            }

            public void setHighLights(String highLights) {
                this.highLights = highLights;
            }

            public String getS_photo_url() {
                return s_photo_url;
            }

            public void setS_photo_url(String s_photo_url) {
                this.s_photo_url = s_photo_url;
            }

            /**
             * Inner class of Detail, so it needs a Detail instance to create. Poi.getPromotion
             * joins datasite and detail of the first element with a comma.
             */
            public class CardOffer extends AbstractDataItem {
                public String datasite;

                public String detail;
                /**
                 * starttime and endtime are kept as plain strings, and nothing here parses or
                 * compares them.
                 */
                public String starttime;
                public String endtime;

                public String getDatasite() {
                    return datasite;
                }

                public void setDatasite(String datasite) {
                    this.datasite = datasite;
                }

                public String getDetail() {
                    return detail;
                }

                public void setDetail(String detail) {
                    this.detail = detail;
                }

                public String getStarttime() {
                    return starttime;
                }

                public String getEndtime() {
                    return endtime;
                }

                public void setStarttime(String starttime) {
                    this.starttime = starttime;
                }

                public void setEndtime(String endtime) {
                    this.endtime = endtime;
                }
            }

            /**
             * Inner class of Detail holding a title, a list of Poster and two private lists,
             * imgNames and imgs, which are reached only through their accessors.
             */
            public class Promotion extends AbstractDataItem {
                public String title;
                public List<Poster> posters;
                private List<String> imgNames;
                private List<PromotionImg> imgs;

                public List<PromotionImg> getImgs() {
                    return imgs;
                }

                public void setImgs(List<PromotionImg> imgs) {
                    this.imgs = imgs;
                }

                public void setImgNames(List<String> imgNames) {
                    this.imgNames = imgNames;
                }

                public List<String> getImgNames() {
                    return imgNames;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public List<Poster> getPosters() {
                    return posters;
                }

                public void setPosters(List<Poster> posters) {
                    this.posters = posters;
                }

                /**
                 * Inner class of Promotion, so creating one needs a Promotion, which needs a
                 * Detail, which needs a Poi.
                 */
                public class Poster extends AbstractDataItem {
                    public String title;
                    /**
                     * start_date and end_date are plain strings; no date parsing or range check
                     * happens here.
                     */
                    public String start_date;
                    public String end_date;
                    public String src;

                    public String getTitle() {
                        return title;
                    }

                    public String getStart_date() {
                        return start_date;
                    }

                    public String getEnd_date() {
                        return end_date;
                    }

                    public String getSrc() {
                        return src;
                    }

                    public void setTitle(String title) {
                        this.title = title;
                    }

                    public void setStart_date(String start_date) {
                        this.start_date = start_date;
                    }

                    public void setEnd_date(String end_date) {
                        this.end_date = end_date;
                    }

                    public void setSrc(String src) {
                        this.src = src;
                    }
                }

                /**
                 * Inner class of Promotion with private fields: a start and end time as strings
                 * and a list of image strings.
                 */
                public class PromotionImg {
                    private String start_time;
                    private String end_time;
                    private List<String> img;

                    public String getStart_time() {
                        return start_time;
                    }

                    public void setStart_time(String start_time) {
                        this.start_time = start_time;
                    }

                    public String getEnd_time() {
                        return end_time;
                    }

                    public void setEnd_time(String end_time) {
                        this.end_time = end_time;
                    }

                    public List<String> getImg() {
                        return img;
                    }

                    public void setImg(List<String> img) {
                        this.img = img;
                    }
                }
            }

            /**
             * Inner class of Detail; count is kept as a string, so sorting or summing tags needs
             * parsing first.
             */
            public class ReviewTags {
                public String count;
                public String tag;

                public String getCount() {
                    return count;
                }

                public void setCount(String count) {
                    this.count = count;
                }

                public String getTag() {
                    return tag;
                }

                public void setTag(String tag) {
                    this.tag = tag;
                }
            }

            /**
             * Inner class of Detail. rate is a float and defaults to 0 until set; imgs is a list
             * of strings, and setImgs stores the list reference as given.
             */
            public class Review extends AbstractDataItem {
                public String content;
                public String user;
                public float rate;
                public String time;
                public List<String> imgs;

                public List<String> getImgs() {
                    return imgs;
                }

                public void setImgs(List<String> imgs) {
                    this.imgs = imgs;
                }

                public String getContent() {
                    return content;
                }

                public String getUser() {
                    return user;
                }

                public float getRate() {
                    return rate;
                }

                public String getTime() {
                    return time;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public void setUser(String user) {
                    this.user = user;
                }

                public void setRate(float rate) {
                    this.rate = rate;
                }

                public void setTime(String time) {
                    this.time = time;
                }

            }

            /**
             * Inner class of Detail with two public strings; Detail.brand holds one instance of
             * it.
             */
            public class Brand {
                public String branch_name;
                public String name;

                public String getBranch_name() {
                    return branch_name;
                }

                public String getName() {
                    return name;
                }

                public void setBranch_name(String branch_name) {
                    this.branch_name = branch_name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }

            /**
             * Declared after the Brand class and wrapped by getBrand and setBrand.
             */
            public Brand brand;


            /**
             * Inner class of Detail. All fields are public except id, which is package-private and
             * so reached through getId and setId outside this package.
             */
            public class MapActivity extends AbstractDataItem {
                public String title;
                public String brief;
                public String img;
                public String url;
                public String type;
                /**
                 * An int, so it reads 0 until set.
                 */
                int id;

                public int getId() {
                    return id;
                }

                public String getTitle() {
                    return title;
                }

                public String getImg() {
                    return img;
                }

                public String getBrief() {
                    return brief;
                }


                public String getUrl() {
                    return url;
                }

                public String getType() {
                    return type;
                }


                public void setId(int id) {
                    this.id = id;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setImg(String img) {
                    this.img = img;
                }

                public void setBrief(String brief) {
                    this.brief = brief;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setType(String type) {
                    this.type = type;
                }
            }

            /**
             * Inner class of Detail with four separate link and name strings; nothing ties url,
             * img_url and m_url together.
             */
            public class Dish {
                public String name;
                public String url;
                public String img_url;
                public String m_url;

                public String getName() {
                    return name;
                }

                public String getUrl() {
                    return url;
                }

                public String getImg_url() {
                    return img_url;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setImg_url(String img_url) {
                    this.img_url = img_url;
                }

                public String getM_url() {
                    return m_url;
                }

                public void setM_url(String m_url) {
                    this.m_url = m_url;
                }
            }

            /**
             * Inner class of Detail with an id, a price string and a list of Room;
             * Source.youjianfang holds one instance of it.
             */
            public class Youjianfang {
                public String id;
                public String price;
                public List<Room> rooms;

                public String getPrice() {
                    return price;
                }

                public void setPrice(String price) {
                    this.price = price;
                }

                public List<Room> getRooms() {
                    return rooms;
                }

                public void setRooms(List<Room> rooms) {
                    this.rooms = rooms;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                /**
                 * Inner class of Youjianfang, so it needs a Youjianfang instance to create; price
                 * and duration are strings.
                 */
                public class Room extends AbstractDataItem {
                    public String price;
                    public String type;
                    public String duration;

                    public String id;

                    public String getPrice() {
                        return price;
                    }

                    public String getType() {
                        return type;
                    }

                    public String getDuration() {
                        return duration;
                    }

                    public void setPrice(String price) {
                        this.price = price;
                    }

                    public void setType(String type) {
                        this.type = type;
                    }

                    public void setDuration(String duration) {
                        this.duration = duration;
                    }

                    public String getId() {
                        return id;
                    }

                    public void setId(String id) {
                        this.id = id;
                    }
                }
            }

            /**
             * Inner class of Detail with a single id string; Source.meiwei_nowait holds one
             * instance of it.
             */
            public class MeiweiNowait {
                public String id;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }
            }

            /**
             * Inner class of Detail grouping one Youjianfang and one MeiweiNowait; either can be
             * null independently.
             */
            public class Source {
                public Youjianfang youjianfang;

                public MeiweiNowait meiwei_nowait;

                public Youjianfang getYoujianfang() {
                    return youjianfang;
                }

                public void setYoujianfang(Youjianfang youjianfang) {
                    this.youjianfang = youjianfang;
                }

                public MeiweiNowait getMeiwei_nowait() {
                    return meiwei_nowait;
                }

                public void setMeiwei_nowait(MeiweiNowait meiwei_nowait) {
                    this.meiwei_nowait = meiwei_nowait;
                }
            }

            /**
             * Inner class of Detail grouping two nested holders, each with its own id; both start
             * null.
             */
            public class Src {
                public Jiuyi160 jiuyi160;
                public Elong elong;

                public class Elong {
                    public String id;

                    public String getId() {
                        return id;
                    }

                    public void setId(String id) {
                        this.id = id;
                    }
                }

                /**
                 * Has setSite but no getter for site, so the public field is the only way to read
                 * it.
                 */
                public class Jiuyi160 {
                    public String id;
                    public String site;

                    public String getId() {
                        return id;
                    }

                    public void setId(String id) {
                        this.id = id;
                    }

                    public void setSite(String site) {
                        this.site = site;
                    }
                }
            }

            /**
             * Inner class of Detail; stations is a list of strings and service_time a plain
             * string.
             */
            public class BusInfo {
                public String tel;
                public String bus_name;
                public List<String> stations;
                public String service_time;

                public String getTel() {
                    return tel;
                }

                public List<String> getStations() {
                    return stations;
                }

                public String getService_time() {
                    return service_time;
                }

                public String getBus_name() {
                    return bus_name;
                }


                public void setTel(String tel) {
                    this.tel = tel;
                }

                public void setStations(List<String> stations) {
                    this.stations = stations;
                }

                public void setService_time(String service_time) {
                    this.service_time = service_time;
                }

                public void setBus_name(String bus_name) {
                    this.bus_name = bus_name;
                }

            }

            /**
             * Backing field for getTickets and setTickets, declared beside the Ticket class.
             */
            public List<Ticket> tickets;

            /**
             * Inner class of Detail. price and market_price are both strings, so any comparison
             * between them needs parsing first.
             */
            public class Ticket extends AbstractDataItem {
                public String id;
                public String name;
                public String murl_q;
                public String murl;
                public String market_price;
                public String price;
                public String product_id;
                public String people_group;

                public String getPeople_group() {
                    return people_group;
                }

                public void setPeople_group(String people_group) {
                    this.people_group = people_group;
                }

                public String getProduct_id() {
                    return product_id;
                }

                public void setProduct_id(String product_id) {
                    this.product_id = product_id;
                }

                public String getPrice() {
                    return price;
                }

                public void setPrice(String price) {
                    this.price = price;
                }

                public String getMarket_price() {
                    return market_price;
                }

                public void setMarket_price(String market_price) {
                    this.market_price = market_price;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getMurl_q() {
                    return murl_q;
                }

                public String getMurl() {
                    return murl;
                }

                public void setMurl_q(String murl_q) {
                    this.murl_q = murl_q;
                }

                public void setMurl(String murl) {
                    this.murl = murl;
                }
            }

            /**
             * Backing field for getShopInform and setShopInform.
             */
            public String shopInform;

            /**
             * Inner class of Detail with three private price strings, each with its own getter and
             * setter; values are kept as text.
             */
            public class GasPrice {

                private String gas_price_92;
                private String gas_price_95;
                private String gas_price_0;

                public String getGas_price_92() {
                    return gas_price_92;
                }

                public void setGas_price_92(String gas_price_92) {
                    this.gas_price_92 = gas_price_92;
                }

                public String getGas_price_95() {
                    return gas_price_95;
                }

                public void setGas_price_95(String gas_price_95) {
                    this.gas_price_95 = gas_price_95;
                }

                public String getGas_price_0() {
                    return gas_price_0;
                }

                public void setGas_price_0(String gas_price_0) {
                    this.gas_price_0 = gas_price_0;
                }
            }

            /**
             * Inner class of Detail and the top of a four-level chain: HotDetailMovies holds
             * DetailMoviesItems, which holds DetailMoviesItemsTimeLine, which holds
             * DetailMoviesItemsTimeLineShows. Each level is an inner class, so building a lower
             * level needs an instance of the one above.
             */
            public class HotDetailMovies {
                /**
                 * Private int, reads 0 until set, and is separate from the online_seat of each
                 * show entry further down.
                 */
                private int online_seat;
                private List<DetailMoviesItems> items;

                public int getOnline_seat() {
                    return online_seat;
                }

                public void setOnline_seat(int online_seat) {
                    this.online_seat = online_seat;
                }

                public List<DetailMoviesItems> getItems() {
                    return items;
                }

                public void setItems(List<DetailMoviesItems> items) {
                    this.items = items;
                }

                /**
                 * Inner class of HotDetailMovies; all fields are private and reached through
                 * accessors. The float and int fields read 0 until set.
                 */
                public class DetailMoviesItems {
                    private List<DetailMoviesItemsTimeLine> timeline;
                    private String img;
                    private String nm;
                    private float sc;
                    private int dur;
                    private String rt;

                    public List<DetailMoviesItemsTimeLine> getTimeline() {
                        return timeline;
                    }

                    public void setTimeline(List<DetailMoviesItemsTimeLine> timeline) {
                        this.timeline = timeline;
                    }

                    public String getImg() {
                        return img;
                    }

                    public String getNm() {
                        return nm;
                    }

                    public float getSc() {
                        return sc;
                    }

                    public int getDur() {
                        return dur;
                    }

                    public void setImg(String img) {
                        this.img = img;
                    }

                    public void setNm(String nm) {
                        this.nm = nm;
                    }

                    public void setSc(float sc) {
                        this.sc = sc;
                    }

                    public void setDur(int dur) {
                        this.dur = dur;
                    }

                    public String getRt() {
                        return rt;
                    }

                    public void setRt(String rt) {
                        this.rt = rt;
                    }

                    /**
                     * Inner class of DetailMoviesItems; reservedMin is an int that reads 0 until
                     * set, while label and dt are strings.
                     */
                    public class DetailMoviesItemsTimeLine {
                        private List<DetailMoviesItemsTimeLineShows> shows;
                        private String label;
                        private int reservedMin;
                        private String dt;

                        public List<DetailMoviesItemsTimeLineShows> getShows() {
                            return shows;
                        }

                        public void setShows(List<DetailMoviesItemsTimeLineShows> shows) {
                            this.shows = shows;
                        }

                        public String getLabel() {
                            return label;
                        }

                        public int getReservedMin() {
                            return reservedMin;
                        }

                        public void setLabel(String label) {
                            this.label = label;
                        }

                        public void setReservedMin(int reservedMin) {
                            this.reservedMin = reservedMin;
                        }

                        public String getDt() {
                            return dt;
                        }

                        public void setDt(String dt) {
                            this.dt = dt;
                        }

                        /**
                         * Inner class of DetailMoviesItemsTimeLine. price, isonline and
                         * online_seat are ints, so they read 0 until set rather than null.
                         */
                        public class DetailMoviesItemsTimeLineShows {
                            private int online_seat;
                            private String start_time;
                            private String ver;
                            private int price;
                            private int isonline;
                            private String url;

                            public int getOnline_seat() {
                                return online_seat;
                            }

                            public void setOnline_seat(int online_seat) {
                                this.online_seat = online_seat;
                            }

                            public String getStart_time() {
                                return start_time;
                            }

                            public String getVer() {
                                return ver;
                            }

                            public int getPrice() {
                                return price;
                            }

                            public void setStart_time(String start_time) {
                                this.start_time = start_time;
                            }

                            public void setVer(String ver) {
                                this.ver = ver;
                            }

                            public void setPrice(int price) {
                                this.price = price;
                            }

                            public int getIsonline() {
                                return isonline;
                            }

                            public void setIsonline(int isonline) {
                                this.isonline = isonline;
                            }

                            public String getUrl() {
                                return url;
                            }

                            public void setUrl(String url) {
                                this.url = url;
                            }
                        }
                    }
                }

            }

        }

    }

    /**
     * Inner class of DefaultListBean, so it is created through a DefaultListBean instance. Its
     * only data is one ServiceCard.
     */
    public class BeautyContent {

        public ServiceCard service_card;

        public ServiceCard getService_card() {
            return service_card;
        }

        public void setService_card(ServiceCard service_card) {
            this.service_card = service_card;
        }

        /**
         * Inner class of BeautyContent holding a title, a photo_url string, info text and a list
         * of Services.
         */
        public class ServiceCard {

            public String title;
            public String photo_url;
            public String info;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getPhoto_url() {
                return photo_url;
            }

            public void setPhoto_url(String photo_url) {
                this.photo_url = photo_url;
            }

            public String getInfo() {
                return info;
            }

            public void setInfo(String info) {
                this.info = info;
            }

            public List<Services> getServices() {
                return services;
            }

            public void setServices(List<Services> services) {
                this.services = services;
            }

            /**
             * Backing field for getServices and setServices, declared after them; it starts null.
             */
            public List<Services> services;

            /**
             * Inner class of ServiceCard. price is a float and pid an int, both 0 until set, while
             * the name, intro and url fields are strings.
             */
            public class Services {

                public String count_name;
                public String name;
                public String intro;
                public String url;
                public float price;
                public int pid;

                public String getCount_name() {
                    return count_name;
                }

                public void setCount_name(String count_name) {
                    this.count_name = count_name;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getIntro() {
                    return intro;
                }

                public void setIntro(String intro) {
                    this.intro = intro;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public float getPrice() {
                    return price;
                }

                public void setPrice(float price) {
                    this.price = price;
                }

                public int getPid() {
                    return pid;
                }

                public void setPid(int pid) {
                    this.pid = pid;
                }
            }
        }
    }
}
