package com.norneren.client.home.bean;

/**
 * 成长日记的评论
 */
public class GrowthDairyReplyBean {

    private String id;
    private String content;
    private String masterid;
    private String opertime;
    private String opername;
    private String accesstype;
    private String url;
    private String cphotourl;
    private String mobile;
    private String replycontent;
    private String replyname;
    private String replyid;

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMasterid(String masterid) {
        this.masterid = masterid;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getOpername() {
        return opername;
    }

    public void setOpername(String opername) {
        this.opername = opername;
    }

    public void setAccesstype(String accesstype) {
        this.accesstype = accesstype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCphotourl() {
        return cphotourl;
    }

    public void setCphotourl(String cphotourl) {
        this.cphotourl = cphotourl;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getReplycontent() {
        return replycontent;
    }

    public void setReplycontent(String replycontent) {
        this.replycontent = replycontent;
    }

    public String getReplyname() {
        return replyname;
    }

    public void setReplyname(String replyname) {
        this.replyname = replyname;
    }

    public void setReplyid(String replyid) {
        this.replyid = replyid;
    }
}
