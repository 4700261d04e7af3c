/*
 * Shows a horizontal strip of promotion images on a detail page and opens a full-image viewer when
 * one is tapped. The constructor turns each image name of the promotion into an Image holding a
 * full-size URL and a resized URL. The single ViewExtra built in addPromotionsExtra binds a
 * HorizontalListAdapter to a ListRecyclerView, fed by an IData that serves the resized URLs. On a
 * tap it serializes every full-size URL with Gson and passes it, with the tapped position, as
 * launch parameters to a plugin, only when PluginManager reports that plugin as installed.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.Gson;
import com.qihoo.msearch.map.R;
import com.qihoo.plugin.core.PluginManager;
import com.qihoo.shenbian._public.jump.OpenAppUtils;
import com.qihoo.shenbian.adapter.HorizontalListAdapter;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.bean.ResultListImageBean;
import com.qihoo.shenbian.properties.Config;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.ListRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketPromotionView extends AbstactListViewItem {
    /**
     * Both templates take a host number from getRandom10 and then the image name. The second
     * template inserts an extra path segment before the name.
     */
    private static String PHOTO_URL = "http://p%s.qhimg.com/%s";
    private static String SMALL_PHOTO_URL = "http://p%s.qhimg.com/dr/800_400_/%s";

    /**
     * Kept as a field so update can look up its own resource id through
     * promotionsExtra.getResId().
     */
    private ViewExtra promotionsExtra;
    /**
     * Built once in the constructor and shared by the adapter's data source and the click handler.
     * Every element is a newly created, non-null Image.
     */
    private List<Image> photos;

    public MarketPromotionView(DefaultListBean.Poi.Detail.Promotion promotion, Context context) {
        super(context);
        List<String> imgs = promotion.getImgNames();
        photos = new ArrayList<>();
        Image image;
        // Each URL draws its own random host number, so the full-size and resized URLs of one
        // image can point at different hosts.
        for (String imgName : imgs) {
            image = new Image();
            image.originPhoto = String.format(PHOTO_URL, getRandom10(), imgName);
            image.smallPhoto = String.format(SMALL_PHOTO_URL, getRandom10(), imgName);
            photos.add(image);
        }
    }

    /**
     * Math.random() is in [0,1), so multiplying by 10 and truncating gives 0 to 9, and adding one
     * gives 1 to 10. For example, 0.57 becomes 5.7, then 5, then 6.
     */
    public int getRandom10() {
        return (int) (Math.random() * 10) + 1;
    }

    /**
     * Holds the two URLs for one image. The adapter shows smallPhoto, and the viewer payload gets
     * originPhoto.
     */
    public class Image {
        String originPhoto;

        public String getSmallPhoto() {
            return smallPhoto;
        }

        String smallPhoto;

        public String getOriginPhoto() {
            return originPhoto;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_market_promotion;
    }

    @Override
    public boolean uniqueInContext() {
        return true;
    }

    @Override
    public int getViewType() {
        return 18;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
        addPromotionsExtra(viewExtras);
        return viewExtras;
    }

    /**
     * 添加促销图片
     *
     * @param viewExtras
     */
    public void addPromotionsExtra(List<ViewExtra> viewExtras) {
        promotionsExtra = new ViewExtra() {
            // Supplies the adapter with the photo list, the item layout and the image and mask
            // view ids. It adds no empty padding items and no clicked background resource.
            HorizontalListAdapter.IData iPromotionData = new HorizontalListAdapter.IData() {

                @Override
                public int getEmptyPaddingCount() {
                    return 0;
                }

                @Override
                public List<? extends Object> getListData() {
                    return photos;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_promotion_horizontal_list;
                }

                @Override
                public int getImageViewId() {
                    return R.id.horizontal_item_promotion_image;
                }

                @Override
                public int getMaskViewId() {
                    return R.id.horizontal_item_promotion_framelayout;
                }

                @Override
                public int getClickedBackgroundResource() {
                    return 0;
                }

                @Override
                public String getItemUrl(int pos) {
                    String url = null;
                    // Returns null for an empty list or a null slot. pos must still be within the
                    // list, since get is called with it.
                    if (photos != null && !photos.isEmpty() && photos.get(pos) != null) {
                        Image image = photos.get(pos);
                        url = image.getSmallPhoto();
                    }
                    return url;
                }
            };

            @Override
            public void update(View view) {
                LinearLayoutManager promotionLayoutManager = new LinearLayoutManager(context);
                promotionLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                // Finds the list through holder by the stored resource id rather than casting the
                // view argument.
                ListRecyclerView listView = (ListRecyclerView) holder.getView(promotionsExtra.getResId());
                listView.setLayoutManager(promotionLayoutManager);
                HorizontalListAdapter adapter = new HorizontalListAdapter(context, iPromotionData);
                listView.setAdapter(adapter);
                adapter.setOnItemClickLitener(new HorizontalListAdapter.OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position, Object itemData) {
                        if (itemData != null) {
                            Gson gson = new Gson();
                            ResultListImageBean jsonData = new ResultListImageBean();
                            try {
                                // count comes from the full list size. Because the constructor
                                // stores no null images, the ids 0, 1, 2 and so on match list
                                // positions, so the tapped position sent in the URL names the
                                // image with that id.
                                jsonData.setCount(photos.size());

                                ArrayList<ResultListImageBean.ResultListItem> datas = new ArrayList<ResultListImageBean.ResultListItem>();
                                int i = 0;
                                for (Image image : photos) {
                                    if (image != null) {
                                        ResultListImageBean.ResultListItem data = jsonData.new ResultListItem();
                                        data.setImg_url(image.getOriginPhoto());
                                        data.setTitle("");
                                        data.setId(String.valueOf(i));
                                        datas.add(data);
                                        i++;
                                    }
                                }
                                jsonData.setData(datas);
                            } catch (Exception e) {
                                // A failure while building the payload drops the tap without
                                // opening anything.
                                return;
                            }

                            String url = "http://shenbian.haosou.com/?mdname=normal&mdtype=json&id=" + position;

                            HashMap<String, String> param = new HashMap<>();
                            param.put("CMD_TYPE", "init;start");
                            param.put("LOAD_PATH", Config.SAVE_FILE_PATH);
                            param.put("URL_PARAM", url);
                            // RELATE_PARAM carries the Gson JSON of the count and items, URL_PARAM
                            // carries the tapped position, and LOAD_PATH carries the configured
                            // save path.
                            param.put("RELATE_PARAM", gson.toJson(jsonData));

                            // When the plugin is not installed, the tap does nothing.
                            boolean isPluginExist = PluginManager.getInstance().isInstalled("atlas");
                            // 判断atlas是否安装
                            if (isPluginExist) {
                                new OpenAppUtils().openApp(context, "qatlas://home/from=360map", param);
                            }
                        }
                    }
                });
            }

        };
        // setResId ties this callback to the list view in the layout, and holder.getView in update
        // depends on this same id.
        promotionsExtra.setResId(R.id.detail_market_promotion_list).setVisible(true);
        viewExtras.add(promotionsExtra);
    }

}
