package com.norneren.client.home.bean;

/**
 * 发现页的广告图
 */
public class BannerBean {

    /**
     * 图片地址
     */
    private String photourl;
    /**
     * 点击后打开的网页
     */
    private String outsideurl;

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getOutsideurl() {
        return outsideurl;
    }

    public void setOutsideurl(String outsideurl) {
        this.outsideurl = outsideurl;
    }
}
