package com.norneren.client.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学校公告,由Gson按服务器的字段名解析,在页面间以Parcelable传递
 */
public class SchoolAnnounceBean implements Parcelable {

    private String id;
    private String title;
    private String opertime;
    private String opername;
    private String viewtotal;
    private String replytotal;
    private String content;
    /**
     * 附带的图片
     */
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getOpername() {
        return opername;
    }

    public String getViewtotal() {
        return viewtotal;
    }

    public String getReplytotal() {
        return replytotal;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.opertime);
        dest.writeString(this.opername);
        dest.writeString(this.viewtotal);
        dest.writeString(this.replytotal);
        dest.writeString(this.content);
        dest.writeString(this.url);
    }

    public SchoolAnnounceBean() {
    }

    protected SchoolAnnounceBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.opertime = in.readString();
        this.opername = in.readString();
        this.viewtotal = in.readString();
        this.replytotal = in.readString();
        this.content = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<SchoolAnnounceBean> CREATOR = new Parcelable.Creator<SchoolAnnounceBean>() {
        @Override
        public SchoolAnnounceBean createFromParcel(Parcel source) {
            return new SchoolAnnounceBean(source);
        }

        @Override
        public SchoolAnnounceBean[] newArray(int size) {
            return new SchoolAnnounceBean[size];
        }
    };
}
