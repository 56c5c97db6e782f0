/*
 * Holds one activity record entirely as strings, including counts, ids, price and times. Every
 * field starts as an empty string, so a getter returns "" rather than null until a setter stores
 * something else. Values go in only through the setters and come out through the getters and
 * toString. There is no validation, parsing or shared state, and calls can come in any order.
 */
package com.norneren.client.home.bean;

/**
 * A plain mutable holder with only the default constructor. It does not implement Serializable, so
 * it cannot be passed as a Serializable extra the way the other beans here can.
 */
public class MixinActivityBean {
    /**
     * Every field below defaults to the empty string, so a new instance can be read or
     * concatenated without null checks; only a setter called with null makes a getter return null.
     */
    private String endtime = "";
    private String enter_num = "";
    private String actionlogstate = "";
    private String sponsormoney = "";
    private String photourl = "";
    private String state = "";
    private String sponsorstate = "";
    private String recommend = "";
    /**
     * Number-like fields such as this one, enter_num and reality_num are still strings. A caller
     * that needs a number must parse them, and Integer.parseInt or Integer.valueOf throws
     * NumberFormatException on the default "".
     */
    private String actionlognum = "";
    private String id = "";
    private String time = "";
    private String name = "";
    private String replytotal = "";
    private String opername = "";
    private String consult = "";
    private String apply_time = "";
    private String logo = "";
    private String issys = "";
    private String reality_num = "";
    private String provinceid = "";
    private String cityid = "";
    private String content = "";
    /**
     * The price is kept as text, so no rounding or currency handling happens here; the getter
     * returns exactly the string the setter received.
     */
    private String price = "";
    private String urltype = "";
    private String address = "";
    /**
     * The praise count is text, so incrementing it means parsing, adding and storing a new string:
     * "4" is parsed to 4, becomes 5, and is stored as "5".
     */
    private String praisecount = "";
    private String activitytypename = "";
    private String opertime = "";
    private String mobile = "";
    /**
     * The praise state is a string flag, and no set of allowed values is enforced here; any
     * string, including "", is accepted.
     */
    private String praisestate = "";
    private String outsideurl = "";
    private String type = "";

    /**
     * The values of type, outsideurl and praisestate do not appear in the toString output.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOutsideurl() {
        return outsideurl;
    }

    public void setOutsideurl(String outsideurl) {
        this.outsideurl = outsideurl;
    }

    public String getPraisestate() {
        return praisestate;
    }

    public void setPraisestate(String praisestate) {
        this.praisestate = praisestate;
    }

    /**
     * Setters store the argument as given, with no trimming and no null or format check, so a null
     * argument replaces the "" default.
     */
    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setEnter_num(String enter_num) {
        this.enter_num = enter_num;
    }

    public void setActionlogstate(String actionlogstate) {
        this.actionlogstate = actionlogstate;
    }

    public void setSponsormoney(String sponsormoney) {
        this.sponsormoney = sponsormoney;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSponsorstate(String sponsorstate) {
        this.sponsorstate = sponsorstate;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public void setActionlognum(String actionlognum) {
        this.actionlognum = actionlognum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReplytotal(String replytotal) {
        this.replytotal = replytotal;
    }

    public void setOpername(String opername) {
        this.opername = opername;
    }

    public void setConsult(String consult) {
        this.consult = consult;
    }

    public void setApply_time(String apply_time) {
        this.apply_time = apply_time;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setIssys(String issys) {
        this.issys = issys;
    }

    public void setReality_num(String reality_num) {
        this.reality_num = reality_num;
    }

    public void setProvinceid(String provinceid) {
        this.provinceid = provinceid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setUrltype(String urltype) {
        this.urltype = urltype;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPraisecount(String praisecount) {
        this.praisecount = praisecount;
    }

    public void setActivitytypename(String activitytypename) {
        this.activitytypename = activitytypename;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getEnter_num() {
        return enter_num;
    }

    public String getActionlogstate() {
        return actionlogstate;
    }

    public String getSponsormoney() {
        return sponsormoney;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getState() {
        return state;
    }

    public String getSponsorstate() {
        return sponsorstate;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getActionlognum() {
        return actionlognum;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getReplytotal() {
        return replytotal;
    }

    public String getOpername() {
        return opername;
    }

    public String getConsult() {
        return consult;
    }

    public String getApply_time() {
        return apply_time;
    }

    public String getLogo() {
        return logo;
    }

    public String getIssys() {
        return issys;
    }

    public String getReality_num() {
        return reality_num;
    }

    public String getProvinceid() {
        return provinceid;
    }

    public String getCityid() {
        return cityid;
    }

    public String getContent() {
        return content;
    }

    public String getPrice() {
        return price;
    }

    public String getUrltype() {
        return urltype;
    }

    public String getAddress() {
        return address;
    }

    public String getPraisecount() {
        return praisecount;
    }

    public String getActivitytypename() {
        return activitytypename;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Builds a one-line dump of 29 fields, each in single quotes. It leaves out type, outsideurl
     * and praisestate, so two instances that differ only in those print the same. With all
     * defaults the output reads MixinActivityBean{endtime='', enter_num='', ...} with empty quotes
     * throughout.
     */
    @Override
    public String toString() {
        return "MixinActivityBean{" +
                "endtime='" + endtime + '\'' +
                ", enter_num='" + enter_num + '\'' +
                ", actionlogstate='" + actionlogstate + '\'' +
                ", sponsormoney='" + sponsormoney + '\'' +
                ", photourl='" + photourl + '\'' +
                ", state='" + state + '\'' +
                ", sponsorstate='" + sponsorstate + '\'' +
                ", recommend='" + recommend + '\'' +
                ", actionlognum='" + actionlognum + '\'' +
                ", id='" + id + '\'' +
                ", time='" + time + '\'' +
                ", name='" + name + '\'' +
                ", replytotal='" + replytotal + '\'' +
                ", opername='" + opername + '\'' +
                ", consult='" + consult + '\'' +
                ", apply_time='" + apply_time + '\'' +
                ", logo='" + logo + '\'' +
                ", issys='" + issys + '\'' +
                ", reality_num='" + reality_num + '\'' +
                ", provinceid='" + provinceid + '\'' +
                ", cityid='" + cityid + '\'' +
                ", content='" + content + '\'' +
                ", price='" + price + '\'' +
                ", urltype='" + urltype + '\'' +
                ", address='" + address + '\'' +
                ", praisecount='" + praisecount + '\'' +
                ", activitytypename='" + activitytypename + '\'' +
                ", opertime='" + opertime + '\'' +
                ", mobile='" + mobile + '\'' +
                '}';
    }
}
