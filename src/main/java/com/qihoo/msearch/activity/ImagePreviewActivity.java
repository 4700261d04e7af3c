package com.qihoo.msearch.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.msearch.base.bean.ImageInfo;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.base.utils.HttpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the large images of a review one a page, starting at the tapped one (extras "ID": index,
 * "IMAGE_INFO": the list of ImageInfo); a tap on an image closes the preview.
 */
public class ImagePreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        List<ImageInfo> infos = readImageInfos();
        List<View> pages = new ArrayList<>();
        ImageLoader imageLoader = HttpManager.getInstance().getImageLoader();
        for (ImageInfo info : infos) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            if (info != null && info.bigImageUrl != null) {
                imageLoader.get(info.bigImageUrl, ImageLoader.getImageListener(imageView, 0, 0));
            }
            pages.add(imageView);
        }
        IntroductionAdapter adapter = new IntroductionAdapter();
        adapter.setData(pages);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        int index = getIntent().getIntExtra("ID", 0);
        if (index >= 0 && index < pages.size()) {
            pager.setCurrentItem(index);
        }
    }

    @SuppressWarnings("unchecked")
    private List<ImageInfo> readImageInfos() {
        Object extra = getIntent().getSerializableExtra("IMAGE_INFO");
        if (extra instanceof List) {
            return (List<ImageInfo>) extra;
        }
        return new ArrayList<>();
    }
}
