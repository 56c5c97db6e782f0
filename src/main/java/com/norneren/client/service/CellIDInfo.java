package com.norneren.client.service;

public class CellIDInfo {
		  public int cellId;
		  public int locationAreaCode;
		  public String mobileNetworkCode;
		  public String mobileCountryCode;
		  public String radioType;
		  public String rssi;
		  public String psc;
		  
		  @Override
		  public String toString(){
			  return "cellid="+cellId+",lac="+locationAreaCode+",rssi="+rssi;
		  }
}
