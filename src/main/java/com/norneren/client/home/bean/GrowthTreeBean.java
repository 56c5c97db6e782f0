/*
 * Plain holder of one growth-tree entry. Counts, states and times are kept as strings and
 * attachments as a list of strings, and the class has no behavior, so values stay exactly as they
 * were filled in.
 */
package com.norneren.client.home.bean;

import java.util.List;

public class GrowthTreeBean {

	/**"id":""ID(type=1，id为空)""type":"type为1代表当前月份汇总,
	 *"praisecount":""赞数,&trade;
	 *"sharetotal":"分享数",
	 *"praisestate":""赞标识(未点赞:0;已经点赞:1),
	 *"files":""type为4有附件上传
	 *"replytotal":""评论数,&trade;
	 *"content":""type为.1代表汇总内容和id为空，否则不为空
	 *"type":""类型(1,表示当前,2表示历史，3表示日记，4表示其它,),&trade;
	 *"opertime":""操作时间(yyyy-MM-dd HH:mm:ss)
	*/
	
	public String id;
	public String type;//类型（1,表示当前，2表示历史，3表示日记，4表示其它）,&trade;"
	public String praisecount;//赞数,&trade;
	public String sharetotal;
	public String praisestate;//赞标识(未点赞:0;已经点赞:1),
	public List<String> files;
	public String replytotal;
	public String content;
	public String opertime;
	
}
