package com.norneren.client.home.bean;

/**
 * 育儿资讯的评论,由Gson按服务器的字段名解析
 */
public class InformationReplyBean {

    private String opername;
    private String content;
    /**
     * 被回复人和被回复的内容,直接评论时为空
     */
    private String replyname;
    private String replycontent;
    private String cphotourl;
    private String opertime;
    private String url;

    public String getOpername() {
        return opername;
    }

    public String getContent() {
        return content;
    }

    public String getReplyname() {
        return replyname;
    }

    public String getReplycontent() {
        return replycontent;
    }

    public String getCphotourl() {
        return cphotourl;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getUrl() {
        return url;
    }
}
