/*
 * Debug form for DevicePairingStore. It shows the Bluetooth and in-app-count flags as radio pairs
 * and device type and connection state as selects. Serial number and MAC address appear as plain
 * text only. On submit, processUpdate parses the four inputs back into typed values and dispatches
 * them as one UPDATE action.
 */
package com.ralbero.server.CommandHandler;

import android.content.Context;
import android.net.Uri;

import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.ralbero.flux.store.DevicePairingStore;

public class DevicePairingStoreCommandHandler extends CommandHandler {
	public DevicePairingStoreCommandHandler(Context context, String path) {
		super(context, path);
		
		// Subscribing lets the store call onStateChanged, which releases the wait in handle()
		// after a dispatched update.
		DevicePairingStore.instance().subscribe(this);
	}
	
	@Override
	protected String getStoreName() {
		return "Device Pairing State";
	}
	
	@Override
	protected void processUpdate(final Uri uri) {
		Action action = new Action(Action.ActionType.UPDATE);
		
		action.addData("force_update", true);
		// Integer.parseInt throws NumberFormatException if a parameter is missing, because
		// getQueryParameter then returns null. So every field in the form must be present in the
		// query.
		action.addData("DevicePairingStore_Bluetooth", 					Integer.parseInt(uri.getQueryParameter("bluetooth_on")) == 1);
		action.addData("DevicePairingStore_Use_Inapp_Count", 			Integer.parseInt(uri.getQueryParameter("use_inapp_count")) == 1);
		// Select values are each enum's value(), which fromInt maps back to the constant.
		action.addData("DevicePairingStore_External_Device_Type", 		DevicePairingStore.DeviceType.fromInt(Integer.parseInt(uri.getQueryParameter("external_device_type"))));
		action.addData("DevicePairingStore_Connection_State", 			DevicePairingStore.ConnectionState.fromInt(Integer.parseInt(uri.getQueryParameter("connection_state"))));
		
		Dispatcher.instance().dispatch(action);
	}

	@Override
	protected String stateToHtml() {
		String html = "";

		html += "Bluetooth On: " + booleanToHtml("bluetooth_on", DevicePairingStore.instance().isBluetoothOn()) + "<br/>";
		html += "Use Inapp Count: " + booleanToHtml("use_inapp_count", DevicePairingStore.instance().isUseInappCount()) + "<br/>";
		
		// external_device_type
		html += "External Device Type: <select name='external_device_type'>";
		// The current store value is marked selected, so submitting without changes sends the same
		// values back.
		DevicePairingStore.DeviceType[] deviceTypes = DevicePairingStore.DeviceType.values();
		for(int i = 0; i < deviceTypes.length; i++) {
			html += "<option value='" + deviceTypes[i].value() + "'";
			if(DevicePairingStore.instance().getExternalDeviceType() == deviceTypes[i]) {
				html += " selected='selected'";
			}
			html += ">" + deviceTypes[i].toString() + "</option>";
		}
		html += "</select><br/>";
		
		// connection_state
		html += "Connection State: <select name='connection_state'>";
		DevicePairingStore.ConnectionState[] connectionStates = DevicePairingStore.ConnectionState.values();
		for(int i = 0; i < connectionStates.length; i++) {
			html += "<option value='" + connectionStates[i].value() + "'";
			if(DevicePairingStore.instance().getConnectionState() == connectionStates[i]) {
				html += " selected='selected'";
			}
			html += ">" + connectionStates[i].toString() + "</option><br/>";
		}
		html += "</select>";
		
		// These two have no input field, so they are never part of an update.
		html += "Device Serial Number: " + DevicePairingStore.instance().getDeviceSerialNumber() + "<br/>";
		html += "Device Mac Address: " + DevicePairingStore.instance().getDeviceMacAddress();
		
		return html;
	}
}
