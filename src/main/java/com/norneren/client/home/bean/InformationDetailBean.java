package com.norneren.client.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 育儿资讯,由Gson按服务器的字段名解析,在页面间以Parcelable传递
 */
public class InformationDetailBean implements Parcelable {

    private String id;
    private String title;
    /**
     * 分类名称
     */
    private String type;
    private String opername;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String opertime;
    /**
     * html内容
     */
    private String content;
    /**
     * 封面图片
     */
    private String cover;
    /**
     * 1:已点赞
     */
    private String praisestate;
    private String praiseCount;
    private String commentCount;
    private String readCount;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getOpername() {
        return opername;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public String getPraisestate() {
        return praisestate;
    }

    public void setPraisestate(String praisestate) {
        this.praisestate = praisestate;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getReadCount() {
        return readCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeString(this.opername);
        dest.writeString(this.opertime);
        dest.writeString(this.content);
        dest.writeString(this.cover);
        dest.writeString(this.praisestate);
        dest.writeString(this.praiseCount);
        dest.writeString(this.commentCount);
        dest.writeString(this.readCount);
    }

    public InformationDetailBean() {
    }

    protected InformationDetailBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.type = in.readString();
        this.opername = in.readString();
        this.opertime = in.readString();
        this.content = in.readString();
        this.cover = in.readString();
        this.praisestate = in.readString();
        this.praiseCount = in.readString();
        this.commentCount = in.readString();
        this.readCount = in.readString();
    }

    public static final Parcelable.Creator<InformationDetailBean> CREATOR = new Parcelable.Creator<InformationDetailBean>() {
        @Override
        public InformationDetailBean createFromParcel(Parcel source) {
            return new InformationDetailBean(source);
        }

        @Override
        public InformationDetailBean[] newArray(int size) {
            return new InformationDetailBean[size];
        }
    };
}
