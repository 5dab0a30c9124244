/*
 * Three connection states, each carrying an integer code from 1 for disconnected to 3 for
 * connected, read through getValue.
 */
package com.elbetra.WristbandSDK;

public enum WristbandConnectionState {
	STATE_CONNECTED(3) , 
	STATE_CONNECTINT(2) , 
	STATE_DISCONNECT(1) ;
	
	private int _value=0;
	
	private WristbandConnectionState(int Value)
	{
		this._value = Value;
	}
	public int getValue() 
	{
		    return _value;
	}
}
