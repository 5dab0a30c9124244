/*
 * A chart marker that shows the highlighted entry's value with a unit suffix.
 */
package com.elbetra.IDT_Wristband;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.ralbero.R;

public class MyMarkerView extends MarkerView {
	
	private String unit="";

    private TextView tvContent;


	public MyMarkerView(Context context, int layoutResource,String unit) {
		super(context, layoutResource);
		this.unit = unit;
		tvContent = (TextView) findViewById(R.id.step_value);

	}

	@Override
	public void refreshContent(Entry e, int dataSetIndex) {
		// The int cast truncates toward zero: 1234.7 with unit " steps" shows "1234 steps".
		tvContent.setText((int)e.getRVal() + unit);
	}
}
