/*
 * A Serializable record of one media item whose public fields are set directly, including a play
 * link and a file type.
 */
package com.norneren.client.home.bean;

import java.io.Serializable;

public class StudySpaceThreeBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public String url;
    public String photourl;
    public String time;
    public String listennum;
    public String showUrl;//播放链接
    public String type; //文件类型

}
