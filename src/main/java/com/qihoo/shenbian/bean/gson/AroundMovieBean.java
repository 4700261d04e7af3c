/*
 * Holds a tree of plain data objects: a list of HotMoviePoi entries (name, address, tel, distance,
 * rating and more), each with an optional HotMovieDetail that holds movie listings, coupons, card
 * offers, a brand and map activities. Movie listings nest further: HotDetailMovies holds
 * DetailMoviesItems, each with DetailMoviesItemsTimeLine entries whose shows list holds
 * DetailMoviesItemsTimeLineShows. No class here computes anything; every method only reads or
 * replaces one field, and no setter copies or checks what it receives. HotMoviePoi is the one
 * static nested class; every deeper class is an inner class, so building one with new needs an
 * instance of the class that encloses it.
 */
package com.qihoo.shenbian.bean.gson;

import com.qihoo.shenbian.bean.DefaultListBean;

import java.util.List;

/**
 * It declares no constructor, so the default no-argument one creates it with poi still null.
 */
public class AroundMovieBean {

    /**
     * Null until setPoi is called; getPoi hands back this same list object, so a caller that
     * changes it changes the bean.
     */
    private List<HotMoviePoi> poi;
    public List<HotMoviePoi> getPoi() {
        return poi;
    }

    public void setPoi(List<HotMoviePoi> poi) {
        this.poi = poi;
    }


    /**
     * Static nested, so it can be created with plain new and needs no AroundMovieBean instance.
     * Every value except detail is a String, so distance and avg_rating stay text and any numeric
     * use must parse them and handle null or bad input.
     */
    public static class HotMoviePoi{
        private String name;
        private String address;
        private String tel;
        private String x;
        private String y;
        private String pguid;
        private String distance;
        private String city;
        /**
         * Independent of HotMovieDetail.avg_rating; the two fields are never linked, so they can
         * hold different values and a caller must pick which one to show.
         */
        private String avg_rating;
        /**
         * Null until set, so code that walks into movies, coupons, card offers or brand must check
         * it first.
         */
        private HotMovieDetail detail;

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
        public String getPguid() {
            return pguid;
        }
        public void setPguid(String pguid) {
            this.pguid = pguid;
        }
        public String getDistance() {
            return distance;
        }
        public void setDistance(String distance) {
            this.distance = distance;
        }
        public HotMovieDetail getDetail() {
            return detail;
        }
        /**
         * Accepts any HotMovieDetail, including one created from a different HotMoviePoi; that
         * object's hidden outer reference then still points to the other entry.
         */
        public void setDetail(HotMovieDetail detail) {
            this.detail = detail;
        }
        public String getX() {
            return x;
        }
        public String getY() {
            return y;
        }
        public String getTel() {
            return tel;
        }
        public void setX(String x) {
            this.x = x;
        }
        public void setY(String y) {
            this.y = y;
        }
        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getAvg_rating() {
            return avg_rating;
        }

        public void setAvg_rating(String avg_rating) {
            this.avg_rating = avg_rating;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }


        /**
         * Inner (non-static) class: each instance keeps a reference to the HotMoviePoi it was made
         * from, so code outside HotMoviePoi creates one with poi.new HotMovieDetail() and cannot
         * use plain new.
         */
        public class HotMovieDetail{

            /**
             * Public, unlike its sibling fields, and also reachable through getMap_activity and
             * setMap_activity; both paths read and write the same field. Its element type is
             * borrowed from DefaultListBean rather than declared here.
             */
            public List<DefaultListBean.Poi.Detail.MapActivity> map_activity;
            private String photo_url;
            private String business_url;
            private String avg_rating;
            /**
             * movies, coupons and card_offers are null until set and are stored and returned as
             * the same list objects, with no copying; brand is likewise null until set.
             */
            private List<HotDetailMovies> movies;
            private List<HotDetailCoupons> coupons;
            private List<HotDetailCardOffers> card_offers;
            private Brand brand;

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

            public String getAvg_rating() {
                return avg_rating;
            }

            public void setAvg_rating(String avg_rating) {
                this.avg_rating = avg_rating;
            }

            public List<HotDetailMovies> getMovies() {
                return movies;
            }

            public void setMovies(List<HotDetailMovies> movies) {
                this.movies = movies;
            }

            public List<HotDetailCoupons> getCoupons() {
                return coupons;
            }

            public void setCoupons(List<HotDetailCoupons> coupons) {
                this.coupons = coupons;
            }

            public List<HotDetailCardOffers> getCard_offers() {
                return card_offers;
            }

            public void setCard_offers(List<HotDetailCardOffers> card_offers) {
                this.card_offers = card_offers;
            }

            public Brand getBrand() {
                return brand;
            }

            public void setBrand(Brand brand) {
                this.brand = brand;
            }

            public List<DefaultListBean.Poi.Detail.MapActivity> getMap_activity() {
                return map_activity;
            }

            public void setMap_activity(List<DefaultListBean.Poi.Detail.MapActivity> map_activity) {
                this.map_activity = map_activity;
            }

           /**
            * Inner class of HotMovieDetail, so building one needs a HotMovieDetail instance. Its
            * online_seat is a separate field from the per-show online_seat in
            * DetailMoviesItemsTimeLineShows; setting one never updates the other.
            */
           public class HotDetailMovies{

               private List<DetailMoviesItems> items;
               private int online_seat; //是否可进行网页预订 0=不可预订，1=可预订

               /**
                * Returns 0 both when the flag was never set and when booking is not allowed, since
                * an unset int defaults to 0.
                */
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
                * One element of items, created through a HotDetailMovies instance; each element
                * owns its own timeline list, which is null until set.
                */
               public class DetailMoviesItems{
                   private String nm;
                   private String img;
                   /**
                    * An unset sc reads as 0.0 and an unset dur reads as 0; nothing here checks a
                    * range for either.
                    */
                   private float sc;
                   private int dur;
                   private String rt;
                   private List<DetailMoviesItemsTimeLine> timeline;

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
                    * Inner class of DetailMoviesItems that groups a shows list under a label and
                    * dt string. reservedMin is a plain int that defaults to 0 and is not checked
                    * against the shows.
                    */
                   public class DetailMoviesItemsTimeLine{
                       private String label;
                       private String dt;
                       private int reservedMin;
                       private List<DetailMoviesItemsTimeLineShows> shows;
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
                        * Leaf of the movie tree, reached from HotMoviePoi through detail, movies,
                        * items, timeline and shows, each a list except detail. start_time is kept
                        * as a string, so sorting or comparing shows requires the caller to parse
                        * it.
                        */
                       public class DetailMoviesItemsTimeLineShows{
                           private String start_time; //开始时间
                           private String ver;
                           private String url;
                           private int price;   //整数
                           private int isonline; //1 = 可在线购票 others: 不可
                           private int online_seat;  //1=支持选座购票
                           /**
                            * Only 1 marks seat selection per the field comment; an unset value
                            * also reads as 0, so test with == 1.
                            */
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

                           /**
                            * Returns 0 when no price was set, the same as a real zero price, so a
                            * caller cannot tell the two apart from this value alone.
                            */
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

                           /**
                            * Per the field comment only 1 means online purchase and any other
                            * value means not, so test with == 1 rather than != 0.
                            */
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



            /**
             * Inner class of HotMovieDetail; discount, market_price and price are all strings, so
             * computing a saving from market_price and price needs parsing and a guard for null or
             * non-numeric text.
             */
            public class HotDetailCoupons{
                //优惠券
                private String photo_url;
                private String discount; // 折扣
                private String name; //名称
                private String detail;//详细信息
                private String market_price; //市场价
                private String price; //实际价格
                private String murl;
                private String murl_q;
                private String src_name;

                public String getSrc_name() {
                    return src_name;
                }

                public void setSrc_name(String src_name) {
                    this.src_name = src_name;
                }

                public String getDiscount() {
                    return discount;
                }

                public void setDiscount(String discount) {
                    this.discount = discount;
                }

                public String getPrice() {
                    return price;
                }

                public void setPrice(String price) {
                    this.price = price;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getDetail() {
                    return detail;
                }

                public void setDetail(String detail) {
                    this.detail = detail;
                }

                public String getPhoto_url() {
                    return photo_url;
                }

                public String getMarket_price() {
                    return market_price;
                }

                public void setPhoto_url(String photo_url) {
                    this.photo_url = photo_url;
                }

                public void setMarket_price(String market_price) {
                    this.market_price = market_price;
                }

                public String getMurl() {
                    return murl;
                }

                public String getMurl_q() {
                    return murl_q;
                }

                public void setMurl(String murl) {
                    this.murl = murl;
                }

                public void setMurl_q(String murl_q) {
                    this.murl_q = murl_q;
                }
            }

            //卡类型
            public class HotDetailCardOffers{
                private String datasite;  //数据来源
                private String detail;  //表示卡类型信息
                /**
                 * starttime and endtime are stored as given strings; nothing here parses them or
                 * checks that one comes before the other.
                 */
                private String starttime;
                private String endtime;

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
             * Inner class of HotMovieDetail; name and branch_name are set independently, so a
             * display that joins them must handle either being null.
             */
            public class Brand{
                //品牌名称与分店名称
                private String name;
                private String branch_name;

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

        }

    }
}
