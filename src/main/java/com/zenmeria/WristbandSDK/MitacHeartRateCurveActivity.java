/*
 * Draws the RR intervals from the intent's "finalRRInterval" extra on a HeartRateCurveView, and
 * closes when its outer view is tapped.
 */
package com.zenmeria.WristbandSDK;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zenmeria.IDT_Wristband.LocaleManagement;
import com.ralbero.PrefsHandler;
import com.ralbero.R;

public class MitacHeartRateCurveActivity extends Activity {
	public static final String TAG = "MitacHeartRateCurveFragment";
	private HeartRateCurveView hrv;
	private View heart_rate_cruve_view;
	private String ekgType;
	private String showEkgType;
	private boolean isGoBackRecord;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is applied before setContentView so the inflated layout resolves its strings
		// in the app language stored in PrefsHandler.
		LocaleManagement.changeLocale(PrefsHandler.instance().getAppLanguage(), this);
		setContentView(R.layout.mitac_heart_rate_curve_fragment); 
		
		hrv = (HeartRateCurveView) findViewById(R.id.hrv);
		heart_rate_cruve_view = findViewById(R.id.heart_rate_cruve_view);
		
		// The intent must carry extras: getExtras() returns null otherwise, and the reads below
		// would throw.
		Bundle bundle = getIntent().getExtras();
		int[] mpts = bundle.getIntArray("finalRRInterval");
		ekgType = bundle.getString("ekgType");
		bundle.getInt("index");
		showEkgType = bundle.getString("showEkgType");
		isGoBackRecord = bundle.getBoolean("goBackRecordList", false);

		hrv.setData(mpts);
		
		heart_rate_cruve_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	} 
    
}
