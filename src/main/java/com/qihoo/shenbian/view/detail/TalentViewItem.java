/*
 * A list item for one expert-review entry, built from a MapActivity bean: a photo, a title and an
 * HTML brief, with a click opening a web view. The constructor copies the bean's fields and
 * appends the pguid parameter to its link. getViewExtras returns three always-visible extras, for
 * photo, title and review in that order, each bound to its own view id. onClick passes the url to
 * the MapManager reached through the host context, which must be a MapMediatorContainer.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.fragment.MapMediatorContainer;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.MaskImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 达人点评
 */
public class TalentViewItem extends AbstactListViewItem {

    private String title;
    private String brief;
    private String img;

    public void setUrl(String url) {
        // Appends the pguid stored by the constructor. For example, url "...?id=1" with pguid
        // "abc" gives "...?id=1&pguid=abc".
        this.url = url + "&pguid=" + pguid;
    }

    private String url;
    private String pguid;

    private ViewExtra titleExtra;
    private ViewExtra reviewExtra;
    private ViewExtra photoExtra;


    public TalentViewItem(DefaultListBean.Poi.Detail.MapActivity talent, String pguid, Context context) {
        super(context, true);

        this.pguid = pguid;
        this.title = talent.getTitle();
        this.img = talent.getImg();
        this.brief = talent.getBrief();
        this.url = talent.getUrl() + "&pguid=" + pguid;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_talent_item;
    }

    @Override
    public int getViewType() {
        return 5;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
        addPhotoExtra(viewExtras);
        addTitleExtra(viewExtras);
        addReviewExtra(viewExtras);
        return viewExtras;
    }

    public void addPhotoExtra(List<ViewExtra> viewExtras) {
        photoExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                // The view found under R.id.talent_photo must be a MaskImageView, or this cast
                // fails.
                loadImage(img, (MaskImageView) view);
            }
        };

        photoExtra.setResId(R.id.talent_photo).setVisible(true);
        viewExtras.add(photoExtra);
    }

    public void addTitleExtra(List<ViewExtra> viewExtras) {
        titleExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(title, view);
            }
        };

        titleExtra.setResId(R.id.talent_title).setVisible(true);
        viewExtras.add(titleExtra);
    }

    public void addReviewExtra(List<ViewExtra> viewExtras) {
        reviewExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                // A null brief shows as empty. Otherwise the HTML is parsed and only its text is
                // kept, so "<b>Good</b> &amp; cheap" becomes "Good & cheap".
                String formatBrief = brief == null ? "" : Html.fromHtml(brief).toString();
                setText(formatBrief, view);
            }
        };

        reviewExtra.setResId(R.id.talent_content).setVisible(true);
        viewExtras.add(reviewExtra);
    }

    @Override
    public void onClick() {
        if (!TextUtils.isEmpty(url)) {
            // The cast requires the item's context to be a MapMediatorContainer. If the map
            // manager is null, the click does nothing.
            MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
            if (mapManager != null) {
                mapManager.go2Webview("ZhoubianDetailFragment", url);
            }
        }
    }




}
