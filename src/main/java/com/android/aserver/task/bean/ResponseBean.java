package com.android.aserver.task.bean;

import java.util.List;

/**
 * The ad server's answer (decrypted JSON, read with Gson): ads, each with creatives holding the
 * tracking events, the landing page (interaction_object) and the markup (adm) with its native
 * parts: title, description, button, source and images.
 */
public class ResponseBean {
    private List<AdsBean> ads;

    public List<AdsBean> getAds() {
        return ads;
    }

    public static class AdsBean {
        private String adspace_id;
        private List<CreativeBean> creative;

        public String getAdspace_id() {
            return adspace_id;
        }

        public List<CreativeBean> getCreative() {
            return creative;
        }

        public static class CreativeBean {
            private long expiration_time;
            private int ad_duration;
            private List<EventTrackBean> event_track;
            private InteractionObjectBean interaction_object;
            private AdmBean adm;

            public long getExpiration_time() {
                return expiration_time;
            }

            public int getAd_duration() {
                return ad_duration;
            }

            public List<EventTrackBean> getEvent_track() {
                return event_track;
            }

            public InteractionObjectBean getInteraction_object() {
                return interaction_object;
            }

            public AdmBean getAdm() {
                return adm;
            }

            /** A tracking URL: event_type "1" show, "2" click; plat names the measuring party. */
            public static class EventTrackBean {
                private String event_type;
                private String notify_url;
                private String plat;

                public String getEvent_type() {
                    return event_type;
                }

                public String getNotify_url() {
                    return notify_url;
                }

                public String getPlat() {
                    return plat;
                }
            }

            public static class InteractionObjectBean {
                private String url;

                public String getUrl() {
                    return url;
                }
            }

            public static class AdmBean {
                private int style;
                private NativBean nativ;

                public int getStyle() {
                    return style;
                }

                public NativBean getNativ() {
                    return nativ;
                }

                public static class NativBean {
                    private TitleBean title;
                    private String desc;
                    private String buttonTxt;
                    private String source;
                    private List<ImgListBean> imgList;

                    public TitleBean getTitle() {
                        return title;
                    }

                    public String getDesc() {
                        return desc;
                    }

                    public String getButtonTxt() {
                        return buttonTxt;
                    }

                    public String getSource() {
                        return source;
                    }

                    public List<ImgListBean> getImgList() {
                        return imgList;
                    }

                    public static class TitleBean {
                        private String text;

                        public String getText() {
                            return text;
                        }
                    }

                    public static class ImgListBean {
                        private String url;
                        private int width;
                        private int height;
                        private String md5;
                        private int type;

                        public String getUrl() {
                            return url;
                        }

                        public int getWidth() {
                            return width;
                        }

                        public int getHeight() {
                            return height;
                        }

                        public String getMd5() {
                            return md5;
                        }

                        public int getType() {
                            return type;
                        }
                    }
                }
            }
        }
    }
}
