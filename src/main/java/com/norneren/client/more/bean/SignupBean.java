package com.norneren.client.more.bean;

/**
 * 我的报名/订单,由Gson按服务器的字段名解析
 */
public class SignupBean {

    private String id;
    private String actionid;
    private String actiontype;
    private String title;
    /**
     * 多张图片以;分隔
     */
    private String photourl;
    private String orderid;
    private String opertime;
    private String reservename;
    private String reservemobile;
    private String num;
    /**
     * 免费/0.00/金额
     */
    private String price;
    /**
     * 0:未付款 1:已付款 2:已取消
     */
    private String state;

    public String getId() {
        return id;
    }

    public String getActionid() {
        return actionid;
    }

    public String getActiontype() {
        return actiontype;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getReservename() {
        return reservename;
    }

    public String getReservemobile() {
        return reservemobile;
    }

    public String getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public String getState() {
        return state;
    }
}
