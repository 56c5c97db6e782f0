package com.norneren.client.home.bean;

/**
 * 成绩查询的一条成绩,由Gson按服务器的字段名解析
 */
public class GradeBean {

    private String stuname;
    private String course;
    private String score;

    public String getStuname() {
        return stuname;
    }

    public String getCourse() {
        return course;
    }

    public String getScore() {
        return score;
    }
}
