// A plain stand-in for Hanbang's network SDK (com.hanbang.netsdk): pan/tilt commands.
package com.hanbang.netsdk;

public class NetParamDef {

	public enum PTZAction {
		TURN_UP, TURN_DOWN, TURN_LEFT, TURN_RIGHT, ALL_STOP
	}
}
