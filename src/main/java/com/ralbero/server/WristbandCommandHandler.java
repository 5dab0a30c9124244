/*
 * Renders a read-only wristband status page as HTML, with no form and no update path. It shows the
 * eight alarm times from SharedPreferences, the app language, the data source and connection state
 * taken from the hosting activity, the Bluetooth state and static device constants. The alarm
 * section and the connection section each sit in their own try block. If the alarm part fails it
 * is silently left out, while a connection failure prints the exception text in its place; the
 * rest of the page renders either way.
 */
package com.ralbero.server;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.WristbandSDK.WristbandConnectionState;
import com.zenmeria.tool.BluetoothManagerD;
import com.zenmeria.walking.sdk.DeviceType;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.device42.MainActivity;
import com.pelraro.libcore.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class WristbandCommandHandler implements HttpRequestHandler
{
	/**
	 * Names of the two preference files chosen by getSPByDeviceType. Alarm keys are shareTime plus
	 * an index, e.g. "time0" to "time7".
	 */
	public static String SHARE_ALARM = "ALARM";
	public static String SHARE_ALARM_MITAC  = "ALARM_MITAC";
	public static String shareTime = "time";
	public static String shareClkOn = "clkIsOn";
	public static String shareSyncText =  "sync";
	
	
	Context context = null;
	/**
	 * May be null; the two activity lookups below check for that before casting.
	 */
	private final Activity activity;

	public WristbandCommandHandler(Context _applicationContext, Activity _activity) {
		context = _applicationContext;	 
		activity = _activity;
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext)
			throws HttpException, IOException {
		// Produced lazily when the entity is written, so every value reflects the moment of the
		// response.
		HttpEntity entity = new EntityTemplate(new ContentProducer() {

			@Override
			public void writeTo(final OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
				String html = "<html><head></head>";
				html += "<body><h1>Wristband Status<h1><br/>";
				
				try {
					// Always reads the MITAC alarm file on this page.
					SharedPreferences settings = 	getSPByDeviceType(DeviceType.MITAC);
					settings.getString(shareTime + "0", "");
					// Eight subtitles, paired by index with keys "time0" to "time7" in the loop
					// below, whose bound of 8 must match this array's length.
					String[] subtitleRes = {context.getString(R.string.mitac_alarm_subtitle1), 
							 context.getString(R.string.mitac_alarm_subtitle2), 
							 context.getString(R.string.mitac_alarm_subtitle3), 
							 context.getString(R.string.mitac_alarm_subtitle4),
							 context.getString(R.string.mitac_alarm_subtitle5),
							 context.getString(R.string.mitac_alarm_subtitle6),
							 context.getString(R.string.mitac_alarm_subtitle7),
							 context.getString(R.string.mitac_alarm_subtitle8)
					};
					
					html += "lang = " + PrefsHandler.instance().getAppLanguage() + "<br/>";
					settings.edit();	
					for(int j = 0; j < 8;j++)
					{
						// A missing key yields "", so the line reads "subtitle = " with nothing
						// after it.
						html += subtitleRes[j]+ " = " + settings.getString(shareTime + j, "") + "<br/>";
					}
				} catch(Exception  e) {
				}
				
				try {
					DeviceType dataSource = getSelectedDeviceType();
					int connectState =  getConnectionState();
					
					if (DeviceType.IDT.isEqual(dataSource)){
						html += "Data Source = IDT Mode <br/>";								
					} else if (DeviceType.MITAC.isEqual(dataSource)) {
						html += "Data Source = MITAC Mode <br/>";
					} else if (DeviceType.PHONE.isEqual(dataSource))  {
						html += "Data Source = PHONE Mode <br/>";
					} else {
						html += "Data Source = Unknow Mode <br/>";
					}
					
					// The connection state is printed only for the two wristband sources; PHONE
					// mode shows no connection line.
					if(DeviceType.IDT.isEqual(dataSource) ||  DeviceType.MITAC.isEqual(dataSource)){
						if (WristbandConnectionState.STATE_CONNECTINT.isEqual(connectState)){
							html += "ConnectionState = STATE_CONNECTING <br/>";
						} else if (WristbandConnectionState.STATE_CONNECTED.isEqual(connectState)){
							html += "ConnectionState = STATE_CONNECTED <br/>";
						} else if (WristbandConnectionState.STATE_DISCONNECT.isEqual(connectState)){
							html += "ConnectionState = STATE_DISCONNECTED <br/>";
						} else {
							html += "ConnectionState = UNKNOWN <br/>";
						}
					}
				} catch(Exception e) {
					 // Any exception in this block replaces the data source and connection lines
					 // with the exception's text.
					 html += "ConnectionState Exception = "+ e.toString()
							 + "<br/>";
				 }
								
				if (isBluetoothOn()) {
					html += "Bluetooth status = ON <br/>";
				}
				else {
					html += "Bluetooth status = OFF <br/>";
				}
				
				// Static fields read as they are at the time of the request.
				html +="device = " + GsonConstant.Device +"<br/>";
				html +="deviceVerNum = " + GsonConstant.DeviceVerNum + "<br/>";
				
				html += "</body></html>";
				// write content
				writer.write(html);
				writer.flush();
			}
		});

		response.setHeader("Content-Type", "text/html");
		response.setEntity(entity);
	}
	
	public SharedPreferences getSPByDeviceType(DeviceType _type) {
		SharedPreferences rePref = null;
		DeviceType device = _type;
		// Matching is by getValue(), so any DeviceType with MITAC's value picks the MITAC file.
		// Null and every other type fall back to SHARE_ALARM.
		if (device != null && device.getValue() == DeviceType.MITAC.getValue() ) {		
			rePref = context.getSharedPreferences(SHARE_ALARM_MITAC, Context.MODE_PRIVATE);		
			
		} else {
			rePref = context.getSharedPreferences(SHARE_ALARM, Context.MODE_PRIVATE);
		}
		return rePref;
	}
	
	 // -2 when there is no activity, -1 when the activity type is not supported
	 public int  getConnectionState()
	 {
		  // For a supported activity the value comes from its connectionState(), and handle()
		  // matches it against WristbandConnectionState.
		  int rState = -2;
		 if (activity == null){
			 rState = -2;
		 }else if (activity instanceof MainActivity){
		  rState = ((MainActivity) activity).connectionState();
		 } else if (activity instanceof com.zenmeria.IDT_Wristband.MainActivity){
			 Logger.info("non 4.2 main");
			 rState = ((com.zenmeria.IDT_Wristband.MainActivity)activity).connectionState();
		 } else {
			 rState =   -1;
		 }
		 return rState;
	 }
	 
	 public DeviceType getSelectedDeviceType(){
		 // A null activity gives PHONE, and an unsupported activity type gives null.
		 DeviceType deviceType =  DeviceType.PHONE;
		 if (activity == null){
			 deviceType = DeviceType.PHONE;
		 }else if (activity instanceof MainActivity){
			 Logger.info("4.2 main");
			 deviceType = ((MainActivity) activity).getSelectedDeviceType();
		 } else if (activity instanceof com.zenmeria.IDT_Wristband.MainActivity){
			 Logger.info("non 4.2 main");
			 deviceType = ((com.zenmeria.IDT_Wristband.MainActivity)activity).getSelectedDeviceType();
		 } else {
			 Logger.warning("unknown");
			 deviceType =  null;
		 }
		 return  deviceType;
	 }
	 
	 public boolean isBluetoothOn(){
		 // Static check with no dependence on the activity or context fields.
		 return BluetoothManagerD.checkBluetoothIsEnable();
	 }
	 
}
