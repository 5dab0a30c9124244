/*
 * Reports Bluetooth adapter state. checkBluetoothIsEnable is a static check that returns true only
 * when an adapter exists and is enabled. register stores a callback and listens for adapter state
 * changes on the given Activity. Each broadcast dispatches a flux UPDATE Action whose
 * "DevicePairingStore_Bluetooth" value is true when the adapter is on. It then passes the state to
 * the callback. unregisterReceiver must be paired with register, on the same Activity.
 */
package com.zenmeria.tool;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.pelraro.libcore.Logger;

public class BluetoothManagerD
{
	public static String tag = "BluetoothManagerD";
	/**
	 * The default adapter is captured when the object is built; the receiver reads its live state.
	 */
	BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
	
	BlueToothStateChanged mBlueToothStateChanged;
	
	public static boolean checkBluetoothIsEnable()
	{
		boolean exist = false;
		 
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// A device without Bluetooth has no default adapter and reports false.
		if (mBluetoothAdapter == null)
		{
			Logger.log("Device does not support Bluetooth");
			// Device does not support Bluetooth
		}
		else
		{
			// Device support Bluetooth
			if (!mBluetoothAdapter.isEnabled())
			{
				Logger.log("Bluetooth is not enable");
				// Bluetooth is disable
				exist = false;
			}
			else
			{
				Logger.log("Bluetooth is enable");
				//Bluetooth is enable
				exist = true;
			}
		}
		
		return exist;
		
	}
	
	public enum BluetoothState
	{
		STATE_TURNING_OFF,
		STATE_TURNING_ON,
		NULL;
	}
	
	public interface BlueToothStateChanged
	{
		/**
		 * Receives the raw BluetoothAdapter state constant, or −1 for any other action.
		 */
		public void onBlueToothStateChanged(int state);
	}
	
	public void register(Activity act, BlueToothStateChanged blueToothStateChanged)
	{
		// The callback is stored before the receiver is registered, because onReceive calls it.
		mBlueToothStateChanged = blueToothStateChanged;
		
		IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		act.registerReceiver(mReceiver, filter2);
	}
	
	public void unregisterReceiver(Activity act)
	{
		act.unregisterReceiver(mReceiver);
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	// This action is dispatched on every broadcast, before the action type is checked.
        	Action act = new Action(Action.ActionType.UPDATE);
        	act.addData("DevicePairingStore_Bluetooth", btAdapter.getState() == BluetoothAdapter.STATE_ON);
        	Dispatcher.instance().dispatch(act);
        	
            String action = intent.getAction();
            
            Logger.log("action " + action);
            
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
    			// If the extra is missing, the callback gets BluetoothAdapter.ERROR.
    			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
    			mBlueToothStateChanged.onBlueToothStateChanged(state);
            }
            else
            {
    			mBlueToothStateChanged.onBlueToothStateChanged(-1);
            }
            
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
            		&& btAdapter.getState() != BluetoothAdapter.STATE_TURNING_OFF
            		&& btAdapter.getState() != BluetoothAdapter.STATE_OFF
            		&& btAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON)
            {
            }
        }
    };
}
