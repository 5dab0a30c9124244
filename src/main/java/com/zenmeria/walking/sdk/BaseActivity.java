/*
 * Routes wristband scanning, connecting, disconnecting and connection-state queries either to the
 * inherited IDT implementation or to a factory for the device type. The type comes from
 * selectedDeviceType once switchDevice has set it, otherwise from Util, and a null type takes the
 * inherited IDT path. Resuming the activity or finding a device rebuilds the factory and registers
 * this activity as its adapter. Destroying the activity releases the factory. While isPause is
 * false, connecting, disconnected and found events go to the parent only for IDT, then to
 * overridable Handle hooks.
 */
package com.zenmeria.walking.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.util.LogUtils;
import com.zenmeria.walking.sdk.util.PreferenceManager;
import com.zenmeria.walking.sdk.util.Util;
import com.zenmeria.walking.sdk.wristband.WristbandInterface;
import com.zenmeria.walking.sdk.wristband.idt.IDTWristbandBaseActivity;
import com.zenmeria.walking.sdk.wristband.idt.IdtWristbandFactory;
import com.zenmeria.walking.sdk.wristband.mitac.MitacWristbandFactory;
import com.dravelor.wristband2.api.WristbandHelper;

public class BaseActivity extends IDTWristbandBaseActivity implements WristbandAdapter {
    private static final String TAG = "BaseActivity";
    /**
     * Cleared in onResume and set again in onPause and onStop, so it is true before the first
     * resume and whenever the activity is paused or stopped.
     */
    protected boolean isActivityStop = true;
    protected WristbandInterface wristbandFactory;
    /**
     * Set only by switchDevice; while non-null it overrides the type stored through Util.
     */
    protected DeviceType selectedDeviceType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Device device = DBManager.instance().findActiveDevice();
        if(device != null ){
        	if(device.getDeviceType() == DeviceType.IDT.getValue()){
        	}
        }
    }
    
    public void onStop(){
        super.onStop();
        isActivityStop = true;
    }
    
    public void onPause(){
        super.onPause();
        isActivityStop = true;
    }
    
    protected void onResume(){
        // The flag is cleared and the factory rebuilt before super.onResume, so the factory
        // already exists when the parent's resume logic runs.
        isActivityStop = false;
        initWristbandFactory();
        super.onResume();
    }
    
    @Override
    public void onDestroy(){
        // Lets the factory release what it holds before the activity itself is torn down.
        if(wristbandFactory != null){
            wristbandFactory.destory();
        }
        super.onDestroy();
    }
    
    public void doReconnect(){
    	// Does nothing when already connected; otherwise reconnects to the active device from the
    	// database, skipping it when it is the phone.
    	if(getConnectionState() != WristbandInterface.STATE_CONNECTED){
    		Log.d(TAG, "do reconnect...");
    		Device device = DBManager.instance().findActiveDevice();
    		if(device!=null){
    			if(device.getDeviceType() != DeviceType.PHONE.getValue()){
	    			doConnect(device.getAddress());
	    		}
    		}
    	}
    }
    
	@Override
	protected void enableAutoReconnect(boolean flag) {
		DeviceType deviceType = getSelectedDeviceType();
		// A null device type falls through to the inherited IDT behaviour, the same rule used by
		// the scan, connect and disconnect methods.
		if(deviceType != null && deviceType.getValue() != DeviceType.IDT.getValue()){
			if(wristbandFactory != null){
				wristbandFactory.enableAutoReconnect(flag);
			}
		}else{
			super.enableAutoReconnect(flag);
		}
	}
    
	public void doScan() {
		// With Bluetooth off nothing happens, and a type that is neither IDT nor MITAC, such as
		// PHONE, starts no scan.
		if (Util.isBluetoothEnabled()) {
			DeviceType deviceType = getSelectedDeviceType();
			if(deviceType != null && deviceType.getValue() != DeviceType.IDT.getValue()){
				if (deviceType.getValue() == DeviceType.MITAC.getValue()) {
					if (wristbandFactory != null) {
						wristbandFactory.startScan();
					}
				}
			}else{
				super.doScan();
			}
		}
	}

    public void stopScan(){
		DeviceType deviceType = getSelectedDeviceType();
    	if(deviceType != null && deviceType.getValue() != DeviceType.IDT.getValue()){
    		if(wristbandFactory != null){
        		wristbandFactory.stopScan();
        	}
    	}else{
    		super.stopScan();
    	}
    }
    
	public void doConnect(String address) {
		if (address != null && Util.isBluetoothEnabled()) {
			DeviceType deviceType = getSelectedDeviceType();
			if(deviceType != null && deviceType.getValue() != DeviceType.IDT.getValue()){
				if (wristbandFactory != null) {
					// Errors from the factory are logged and not rethrown, so callers get no
					// failure signal here.
					try {
						wristbandFactory.connect(address);
					} catch (Exception err) {
						LogUtils.e(TAG, err.getMessage(), err);
					}
				}
			}else{
				super.doConnect(address);
			}
		}
	}

    protected boolean isServiceRunning(){
        return super.isServiceRunning();
    }
    
    public void doDisconnect(){
    	DeviceType deviceType = getSelectedDeviceType();
    	if(deviceType != null && deviceType.getValue() != DeviceType.IDT.getValue()){
    		if(wristbandFactory != null){
        		wristbandFactory.disconnect();
        	}
    	}else{
    		super.doDisconnect();
    	}
    }
    
    @Override
    public void onServiceReady(){
    	LogUtils.d(TAG, "onServiceReady start");
        super.onServiceReady();
    }
    
    @Override
	public void onDeviceConnectingHandle() {
		super.onDeviceConnectingHandle();
	}

	@Override
	public void onDeviceConnected(String address) {
	}

	@Override
    public void onDeviceConnecting() {
    	// While paused, the event is dropped entirely, including the hook.
    	if(isPause){
    		return;
    	}
		DeviceType deviceType = getSelectedDeviceType();
		if(deviceType != null && deviceType.getValue() == DeviceType.IDT.getValue()){
            super.onDeviceConnecting();
		}
    	// The hook runs for every device type, after the IDT-only parent handling.
    	onDeviceConnectingHandle();
    	PreferenceManager.instance().breakOffSyncData();
    }
    
    @Override
    public void onDeviceDisconnected() {
    	if(isPause){
    		return;
    	}
        // The wristband status is recorded as disconnected for every device type, before any
        // dispatch.
        PreferenceManager.instance().setWristbandStatus(false);
    	DeviceType deviceType = getSelectedDeviceType();
    	if(deviceType != null && deviceType.getValue() == DeviceType.IDT.getValue()){
    		super.onDeviceDisconnected();
    	}
    	onDeviceDisconnectedHandle();
    }
    
    @Override
    public void onDeviceConnectedHandle(String address){
    	super.onDeviceConnectedHandle(address);
		if(selectedDeviceType != null && selectedDeviceType.getValue() == DeviceType.IDT.getValue()){
		}
    }
    
    @Override
    public void onDeviceDisconnectedHandle(){
    	
    }
    
    public void onServiceReadyHandle(){
    	
    }
    
    public void onDeviceFound(String deviceName, String uuid, String macAddress, int rssi){
    	if(isPause){
    		return;
    	}
    	// The factory is rebuilt on every found device, so it follows any change in the selected
    	// type.
    	initWristbandFactory();
    	DeviceType deviceType = getSelectedDeviceType();
    	if(deviceType != null){
    		if(deviceType.getValue() == (DeviceType.IDT.getValue())){
    			super.onDeviceFound(deviceName, uuid, macAddress, rssi);
    		}
    	}
    	onDeviceFoundHandle(deviceName, uuid, macAddress, rssi);
    }
    
    public void onDeviceFoundHandle(String deviceName, String uuid, String macAddress, int rssi){
    	
    }
    
    public void switchDevice(DeviceType deviceType){
    	if(deviceType == null){
    		return;
    	}
    	// Stored in memory first so that getSelectedDeviceType, and therefore initWristbandFactory
    	// below, already see the new type.
    	selectedDeviceType = deviceType;
    	if(wristbandFactory!= null){
    	}
    	// PHONE is persisted through setSelectedDeviceType and every other type through
    	// setSelectDeviceType.
    	if(deviceType.getValue() == DeviceType.PHONE.getValue()){
    		PreferenceManager.instance().setSelectedDeviceType(deviceType);
    	}else{
        	PreferenceManager.instance().setSelectDeviceType(deviceType);
    	}
        if(deviceType.getValue() == DeviceType.IDT.getValue()){
            initIDT();
        }
        initWristbandFactory();
    }
    
    private void initWristbandFactory(){
    	DeviceType deviceType = getSelectedDeviceType();
    	// Types other than IDT and MITAC leave the current factory unchanged.
    	if(deviceType != null){
    		if(deviceType.getValue() == DeviceType.IDT.getValue()){
    			// The old factory's adapter is cleared before it is replaced, so that factory
    			// stops calling back into this activity.
    			if(wristbandFactory != null){
    				wristbandFactory.setWristbandAdapter(null);
    			}
    			IdtWristbandFactory factory = IdtWristbandFactory.instance();
    			factory.setWristbandHelper(WristbandHelper.getInstance());
    			wristbandFactory = factory;
    			if(wristbandFactory != null){
    				wristbandFactory.setWristbandAdapter(this);
    	    		wristbandFactory.init();
    			}
    		}else if(deviceType.getValue() == DeviceType.MITAC.getValue()){
    			if(wristbandFactory != null){
					wristbandFactory.setWristbandAdapter(null);
				}
				wristbandFactory = MitacWristbandFactory.instance();
    			wristbandFactory.setWristbandAdapter(this);
				wristbandFactory.init();
       		}
            
    	}
    }
    
    public DeviceType getSelectedDeviceType(){
      	if(selectedDeviceType != null){
    		return selectedDeviceType;
    	}
      	return Util.getSelectedDeviceType(getApplicationContext());
    }
    
    public int getConnectionState(){
    	DeviceType deviceType = getSelectedDeviceType();
    	if (deviceType != null && DeviceType.IDT.getValue() == deviceType.getValue()) {
			return super.getConnectionState();
		}
        // -1 means no factory exists yet for a non-IDT type.
        return wristbandFactory != null ? wristbandFactory.getConnectionState()  : -1;
    }
    
    public void leaveActivity(){
        super.leaveActivity();
    }
    
    protected BluetoothDevice getConnectedBluetoothDevice(String btDeviceAddress){
    	BluetoothDevice device = null;
    	// Returns null for a null address, or when getRemoteDevice throws IllegalArgumentException
    	// for a malformed address, because the exception is caught.
    	if(btDeviceAddress != null){
    		BluetoothManager manager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
    		try {
				device = manager.getAdapter().getRemoteDevice(btDeviceAddress);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return device;
    }
}
