/*
 * Holds a service's id, name, phone and state as public strings. It is Serializable with a fixed
 * serialVersionUID, so it can be passed as an Intent extra.
 */
package com.norneren.client.home.bean;

import java.io.Serializable;

public class InfoBean implements Serializable{

    private static final long serialVersionUID = -7152088568170489132L;
    /**"id", "":"id(服务号id/更多服务id)",&trade;
     * state","":"状态（0表示关注，1表示取消关注，具体服务或更多时为0）".
     * name":"服务号名称",&trade;
     * "phone":"服务号手机号",
    */
    public String id;
    public String name;
    public String phone;
    public String state;

}
