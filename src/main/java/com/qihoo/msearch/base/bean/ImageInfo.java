package com.qihoo.msearch.base.bean;

import java.io.Serializable;

/** An image for the image preview: its large picture's URL, and the size and place of the view it opens from. */
public class ImageInfo implements Serializable {
    public String bigImageUrl;
    public int imageViewWidth;
    public int imageViewHeight;
    public int imageViewX;
    public int imageViewY;
}
