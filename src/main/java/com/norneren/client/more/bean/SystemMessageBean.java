package com.norneren.client.more.bean;

/**
 * 系统消息
 */
public class SystemMessageBean {

    private String id;
    private String content;
    private String msgtype;
    private String msgtypestr;
    private String opername;
    private String opertime;
    private String operuser;

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public void setMsgtypestr(String msgtypestr) {
        this.msgtypestr = msgtypestr;
    }

    public void setOpername(String opername) {
        this.opername = opername;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public void setOperuser(String operuser) {
        this.operuser = operuser;
    }

    @Override
    public String toString() {
        return "SystemMessageBean [id=" + id + ", content=" + content + ", msgtype=" + msgtype + ", msgtypestr="
                + msgtypestr + ", opername=" + opername + ", opertime=" + opertime + ", operuser=" + operuser + "]";
    }
}
