package com.zenmeria.IDT_Wristband;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.ralbero.R;

public class MyMarkerView extends MarkerView {

    private TextView tvContent;
    private String unit;
    
    public MyMarkerView(Context context, int layoutResource, String unit) {
        super(context, layoutResource);
        this.unit = unit;
        // The layout passed in must contain step_value, or tvContent will be null when
        // refreshContent runs.
        tvContent = (TextView) findViewById(R.id.step_value);
    }
    
    // callbacks everytime the MarkerView is redrawn, can be used to update the content (user-interface)
    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        // The value is cast to int, so any fraction is dropped. For example, 7.9 shows as "7"
        // followed by the unit.
        tvContent.setText("" + (int)e.getRVal()+ unit); // set the entry-value as the display text
    }

}
