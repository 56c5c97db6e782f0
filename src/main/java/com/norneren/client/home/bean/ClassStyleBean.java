/*
 * Carries one post of the class-style list as fifteen string fields with plain getters and
 * setters. It implements Parcelable so instances can be passed between Android components:
 * writeToParcel writes every field in a fixed order, the Parcel constructor reads them back in
 * that same order, and CREATOR is what Android calls to rebuild an instance or an array.
 */
package com.norneren.client.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班级风采列表的item,风风貌
 */
public class ClassStyleBean implements Parcelable {

    /**
     * 点赞状态
     */
    private String praisestate;
    /**
     * 用户的头像
     */
    private String icon;
    /**
     * 文件夹名称
     */
    private String photoname;
    /**
     * 图片路径
     */
    private String photourl;
    /**
     * 动态的url
     */
    private String url;
    /**
     * 动态的id
     */
    private String id;
    /**
     * 用户手机号
     */
    private String opermobile;
    /**
     * 用户姓名
     */
    private String name;
    /**
     * 点赞数量
     */
    private String praisecount;
    /**
     * 评论总数
     */
    private String replytotal;
    /**
     * 点赞列表,逗号分隔
     */
    private String praise;
    /**
     * 时间
     */
    private String opertime;
    /**
     * 班级id
     */
    private String classid;
    /**
     * 登录用户的手机号
     */
    private String mobile;
    /**
     * 是否审核，1表示审核通过，2==不通过
     */
    private String check;

    /**
     * Accessors do no checking or conversion, so values come back exactly as set, including null.
     */
    public String getPraisestate() {
        return praisestate;
    }

    public void setPraisestate(String praisestate) {
        this.praisestate = praisestate;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPhotoname() {
        return photoname;
    }

    public void setPhotoname(String photoname) {
        this.photoname = photoname;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpermobile() {
        return opermobile;
    }

    public void setOpermobile(String opermobile) {
        this.opermobile = opermobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPraisecount() {
        return praisecount;
    }

    public void setPraisecount(String praisecount) {
        this.praisecount = praisecount;
    }

    public String getReplytotal() {
        return replytotal;
    }

    public void setReplytotal(String replytotal) {
        this.replytotal = replytotal;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    /**
     * Returns 0 because the bean holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the format of the parcel. Each writeString must match the
     * readString at the same position in the Parcel constructor. A new field has to be added at
     * the same place in both methods; otherwise every later field is read into the wrong member.
     * Null strings are written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.praisestate);
        dest.writeString(this.icon);
        dest.writeString(this.photoname);
        dest.writeString(this.photourl);
        dest.writeString(this.url);
        dest.writeString(this.id);
        dest.writeString(this.opermobile);
        dest.writeString(this.name);
        dest.writeString(this.praisecount);
        dest.writeString(this.replytotal);
        dest.writeString(this.praise);
        dest.writeString(this.opertime);
        dest.writeString(this.classid);
        dest.writeString(this.mobile);
        dest.writeString(this.check);
    }

    /**
     * Leaves every field null so an instance can be filled through the setters.
     */
    public ClassStyleBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected ClassStyleBean(Parcel in) {
        this.praisestate = in.readString();
        this.icon = in.readString();
        this.photoname = in.readString();
        this.photourl = in.readString();
        this.url = in.readString();
        this.id = in.readString();
        this.opermobile = in.readString();
        this.name = in.readString();
        this.praisecount = in.readString();
        this.replytotal = in.readString();
        this.praise = in.readString();
        this.opertime = in.readString();
        this.classid = in.readString();
        this.mobile = in.readString();
        this.check = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray creates a typed array of the
     * requested size.
     */
    public static final Parcelable.Creator<ClassStyleBean> CREATOR = new Parcelable.Creator<ClassStyleBean>() {
        @Override
        public ClassStyleBean createFromParcel(Parcel source) {
            return new ClassStyleBean(source);
        }

        @Override
        public ClassStyleBean[] newArray(int size) {
            return new ClassStyleBean[size];
        }
    };
}
