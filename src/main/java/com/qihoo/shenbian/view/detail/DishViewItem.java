/*
 * Builds the dish block of a detail list from at most 12 dishes, showing the first three as a
 * picture header and the rest in a RangableView. The header is used only when the first three
 * dishes all carry an image URL. shouldDisplayHeader, shouldDisplayBody and getDisplayBody all
 * come from that same test on the dishes list, so the header extras, the container's visibility
 * and the body contents agree. A click on either part forwards the dish's m_url, or its url when
 * m_url is empty.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.MaskImageView;
import com.qihoo.shenbian.view.RangableView;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜肴的头部列表
 */
public class DishViewItem extends AbstactListViewItem {

    /**
     * For 15 dishes this is a subList view of the first 12 of the detail's list; for 12 or fewer
     * it is the detail's list itself.
     */
    public List<DefaultListBean.Poi.Detail.Dish> dishes;
    private ViewExtra header;
    private ViewExtra container;

    public DishViewItem(DefaultListBean.Poi.Detail detail, Context context){
        super(context);
        if ( detail.getDishes().size() > 12 ){
            dishes = detail.getDishes().subList(0, 12);
        }else {
            dishes = detail.getDishes();
        }
        setViewParams();
    }

    public boolean shouldDisplayHeader(){
        // 向前够3个并且3个对象都要带图片
        if ( dishes == null || dishes.size() < 3 ){
            return false;
        }
        for ( int i = 0; i < 3; i++ ){
            if ( TextUtils.isEmpty( dishes.get(i).getImg_url() ) ){
                return false;
            }
        }
        return true;
    }

    /**
     * With a header and 5 dishes the body shows the last 2, and with exactly 3 dishes it is
     * hidden. Without a header it shows all dishes, even fewer than 3.
     */
    public boolean shouldDisplayBody(){
        return !shouldDisplayHeader() || dishes.size() > 3;
    }

    /**
     * Skips the three header dishes only when the header is shown, so a position reported by the
     * container maps onto this list.
     */
    public List<DefaultListBean.Poi.Detail.Dish> getDisplayBody(){
        if ( shouldDisplayHeader() ){
            return dishes.subList(3, dishes.size());
        }
        return dishes;
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_dish_item;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        // Header extras come before the container. With a header the list holds 11 extras (1
        // header, 3 for each header dish, 1 container); otherwise it holds 2.
        List<ViewExtra> viewExtras = new ArrayList<>();
        addHeaderExtra(viewExtras);
        addHeaderImagesExtra(viewExtras);
        addContainerExtra(viewExtras);
        return viewExtras;
    }

    public void addContainerExtra( List<ViewExtra> viewExtras ){
        container = new ViewExtra(){
            @Override
            public void update(View view) {
                RangableView rangableView = (RangableView)view;
                rangableView.setOnItemClickListener(new RangableView.onItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        // pos indexes getDisplayBody, which in both branches below is the same
                        // list passed to setRecommends.
                        if ( getDisplayBody() != null && getDisplayBody().get(pos) != null ){
                            String url = getDisplayBody().get(pos).getUrl();
                            String murl = getDisplayBody().get(pos).getM_url();
                            if ( TextUtils.isEmpty( murl ) ){
                                murl = url;
                            }
                            forwardUrl(murl);
                        }
                    }
                });
                if ( shouldDisplayHeader() ) {
                    rangableView.setRecommends( getDisplayBody() );
                }else {
                    rangableView.setRecommends( dishes );
                }
                rangableView.populate();
            }
        };
        container.setResId(R.id.detail_dish).setVisible(shouldDisplayBody());
        viewExtras.add(container);
    }

    public void addHeaderExtra( List<ViewExtra> viewExtras ){
        header = new ViewExtra(){};
        header.setResId( R.id.dish_header ).setVisible( shouldDisplayHeader() );
        viewExtras.add(header);
    }

    public void addHeaderImagesExtra( List<ViewExtra> viewExtras ){
        // Returning here means get(0) to get(2) below run only when three dishes with images
        // exist.
        if ( !shouldDisplayHeader() ) return;
        int [] headIds = new int[]{R.id.dish_leftheader, R.id.dish_centerheader, R.id.dish_rightheader};
        int [] imageIds = new int[]{R.id.dish_leftimage, R.id.dish_centerimage, R.id.dish_rightimage};
        int [] titleIds = new int[]{R.id.dish_lefttitle, R.id.dish_centertitle, R.id.dish_righttitle};
        List< DefaultListBean.Poi.Detail.Dish > dishes = this.dishes;
        // Each of the three header slots gets three extras bound to the same dish by index: a
        // clickable layout, an image and a title.
        for ( int i = 0; i < 3; i++ ){
            final DefaultListBean.Poi.Detail.Dish dish = dishes.get(i);

            ViewExtra layoutExtra = new ViewExtra(  ){
                @Override
                public boolean consumeEvent() {
                    return true;
                }

                @Override
                public void onClick(View view) {
                    forwardUrl( TextUtils.isEmpty(dish.getM_url()) ? dish.getUrl() : dish.getM_url() );
                }
            };
            layoutExtra.setResId(headIds[i]).setVisible(true);
            viewExtras.add(layoutExtra);

            ViewExtra imageExtra = new ViewExtra(  ){
                @Override
                public void update(View view) {
                    if ( dish != null ){
                        loadImage( dish.getImg_url(), (MaskImageView)view );
                    }
                }
            };
            imageExtra.setResId(imageIds[i]).setVisible(true);
            viewExtras.add(imageExtra);

            ViewExtra titleExtra = new ViewExtra( ){
                @Override
                public void update(View view) {
                    if ( dish != null ){
                        setText(dish.getName(), view);
                    }
                }
            };
            titleExtra.setResId(titleIds[i]).setVisible(true);
            viewExtras.add(titleExtra);
        }
    }

    @Override
    public boolean uniqueInContext() {
        return true;
    }
}
