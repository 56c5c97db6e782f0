package com.norneren.client.home.bean;

/**
 * 学校公告的回复,由Gson按服务器的字段名解析
 */
public class AnnounceReplyBean {

    private String opertime;
    private String content;
    /**
     * 1:网站发送 2:客户端发送
     */
    private String accesstype;
    private String username;
    private String cphotourl;
    private String url;

    public String getOpertime() {
        return opertime;
    }

    public String getContent() {
        return content;
    }

    public String getAccesstype() {
        return accesstype;
    }

    public String getUsername() {
        return username;
    }

    public String getCphotourl() {
        return cphotourl;
    }

    public String getUrl() {
        return url;
    }
}
