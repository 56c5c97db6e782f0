/*
 * A Serializable post record with public fields; files holds a list of strings, and the date parts
 * and praise state start non-null.
 */
package com.norneren.client.home.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WorksBean implements Serializable {

    public String id;
    public ArrayList<String> files;
    public String label;//自定义标签
    public String labelname;//自定义标签
    public String address;
    public String content;
    public String opertime; //时间
    public String opername;
    public String replytotal;//个人留言总数
    public String sharetotal;//分享总数
    public String praisecount;//点赞总数
    /**
     * The praise state starts as "0" rather than null.
     */
    public String praisestate ="0";
    public String monthYear = ""; //月 年
    public String day = "";
    public String hourMinuteSecond = "";//时：分：秒
    public String photourl = "";
    public String loc ="";


}
