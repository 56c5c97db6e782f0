/*
 * Holds one praise record with its poster's details and date, plus ExpressionItem entries naming
 * each teacher; teachername defaults to empty.
 */
package com.norneren.client.study.bean;

import java.util.List;

public class ExpressionBean {

    public String tid;
    public String nickname;
    public String photourl;
    public String praise;
    public String operdate;
    public List<ExpressionItem> items;

    public class ExpressionItem{

        public String teacherid;
        public String teachername="";
        public String praise;
    }
}
