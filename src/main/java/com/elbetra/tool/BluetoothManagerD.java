/*
 * Reports whether the default Bluetooth adapter exists and is turned on, and forwards adapter
 * state-change broadcasts to a callback. register stores the callback and registers the receiver
 * on an Activity; unregisterReceiver must later be called with that same Activity. For a state
 * change the receiver passes the EXTRA_STATE value, or BluetoothAdapter.ERROR if the extra is
 * absent, and for any other action it passes -1.
 */
package com.elbetra.tool;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BluetoothManagerD {

	public static String tag = "BluetoothManagerD";
	

    /**
     * Returns false both when the device has no adapter and when the adapter is off; each case is
     * logged.
     */
    public static boolean checkBluetoothIsEnable(){
    	boolean isEnable =false;

        // Checks if Bluetooth is supported on the device.
    	
    	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            LogUtil.i(tag, "Device does not support Bluetooth");
            isEnable = false;
        }
        else if(!mBluetoothAdapter.isEnabled())
        {	
            LogUtil.i(tag, "Bluetooth is not enable");
            isEnable = false;
        }else{
        	LogUtil.i(tag, "Bluetooth is enable");
        	isEnable = true;
        }
        return isEnable;
    }
    	BlueToothStateChanged mBlueToothStateChanged ;
    	/**
    	 * Null on devices without Bluetooth; fetched when the instance is created.
    	 */
    	BluetoothAdapter  btAdapter =BluetoothAdapter.getDefaultAdapter();
    	/**
    	 * The callback is stored before the receiver is registered, so a broadcast never finds it
    	 * unset.
    	 */
    	public void register(Activity act,BlueToothStateChanged blueToothStateChanged){
    		mBlueToothStateChanged = blueToothStateChanged;
    		 IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    		 act.registerReceiver(mReceiver, intentFilter);
    	}

        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                LogUtil.i(tag,"action "+action);
                if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                	// Normally one of the BluetoothAdapter STATE_ constants, such as STATE_ON or
                	// STATE_TURNING_OFF.
                	final int mconnectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                	mBlueToothStateChanged.onBlueToothStateChanged(mconnectionState);
                }else{
                	mBlueToothStateChanged.onBlueToothStateChanged(-1);
                }
                
                if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
                        && btAdapter.getState() != BluetoothAdapter.STATE_TURNING_OFF
                        && btAdapter.getState() != BluetoothAdapter.STATE_OFF
                        && btAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON){
                }
            }
        };
        
        public static enum BluetoothState {
        	STATE_TURNING_OFF,STATE_TURNING_ON,NULL
        } 
        public static interface BlueToothStateChanged{
        	public void onBlueToothStateChanged(int status);
        }
        /**
         * Android throws IllegalArgumentException if this receiver is not registered on act.
         */
        public void unregisterReceiver(Activity act){
        	act.unregisterReceiver(mReceiver);
        }
}
