/*
 * A bar-chart marker that shows total sleep for the touched bar, in hours.
 */
package com.elbetra.IDT_Wristband;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.ralbero.R;

import java.util.ArrayList;

public class MyMarkerView2 extends MarkerView {
	
	private String unit="";

    private TextView tvContent;
    private BarDataSet dataSet;


	public MyMarkerView2(Context context, int layoutResource,String unit, BarDataSet dataset) {
		super(context, layoutResource);
		this.unit = unit;
		this.dataSet = dataset;
		tvContent = (TextView) findViewById(R.id.step_value);

	}

	@Override
	public void refreshContent(Entry e, int dataSetIndex) {
		ArrayList<BarEntry> entries=dataSet.getYVals();
		// Looks up the bar at the touched entry's x index in the data set passed to the
		// constructor; the entry needs at least two stacked values.
		BarEntry be = entries.get(e.getXIndex());
		float[] vals = be.getVals();
		// total of the two stacked sleep values
		float totalSleeping = vals[0] + vals[1];
		
		// Two decimals plus the hour label: vals {5.5, 1.25} show "6.75" followed by
		// sleeping_hour.
		tvContent.setText(String.format(
				"%.2f%s",totalSleeping,getResources().getString(R.string.sleeping_hour)));
	}
}
