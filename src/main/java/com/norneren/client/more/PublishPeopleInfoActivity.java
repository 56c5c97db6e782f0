package com.norneren.client.more;

/**
 * 人员信息
 */
public class PublishPeopleInfoActivity {
}
