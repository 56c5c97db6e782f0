package com.norneren.client.home.bean;

/**
 * 学习达人的分类
 */
public class LearningGeniusBean {

    private String id;
    /**
     * 1:进入三级列表 2:直接播放视频
     */
    private String type;
    private String typename;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
