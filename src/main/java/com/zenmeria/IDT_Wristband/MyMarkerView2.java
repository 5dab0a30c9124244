/*
 * Drives a tooltip bubble for a stacked sleep bar chart. On each refresh it looks up the bar at
 * the highlighted entry's x index in the data set given to the constructor, then picks one of six
 * bubble images, an offset and text margins from where that bar sits across the chart and how tall
 * it is. It then writes quality sleep and total sleep as hours and minutes. The constructor sets a
 * default bubble and offset, and every refresh replaces both.
 */
package com.zenmeria.IDT_Wristband;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.ArrayList;

public class MyMarkerView2 extends MarkerView {

    private TextView tvContent;
    private String unit;
    private ImageView dataBackGroundImage;
    /**
     * Must be the data set the chart draws, since refreshContent indexes its entries by the
     * highlighted x index and reads the first two stack values of that bar.
     */
    private BarDataSet dataSet;
    public MyMarkerView2(Context context, int layoutResource, String unit, BarDataSet dataSet) {
        super(context, layoutResource);
        this.unit = unit;
        this.dataSet = dataSet;
        tvContent = (TextView) findViewById(R.id.step_value);
        dataBackGroundImage = (ImageView) findViewById(R.id.walkStat_bubble);
        this.setDataBackGroundImage(R.drawable.bubble_bottom_sun);
        this.setOffsets(0, -this.getMeasuredHeight());
    }
    
    public void setDataBackGroundImage(int resid){
        dataBackGroundImage.setImageResource(resid);
    }
    
    /**
     * Changes and returns the same params object; refreshContent applies it to the layout
     * afterwards with setLayoutParams.
     */
    public RelativeLayout.LayoutParams setTopMargin(RelativeLayout.LayoutParams params){
        params.setMargins(15, 15, 20, 10);
        return params;
    }
    public RelativeLayout.LayoutParams setBottomMargin(RelativeLayout.LayoutParams params){
        params.setMargins(15, 10, 20, 10);
        return params;
    }
    
    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        
        //get the bubble text
        ArrayList<BarEntry> entries = dataSet.getYVals();
        BarEntry be = entries.get(e.getXIndex());
        float[] vals = be.getVals();
        for(float val : vals){
            Logger.log("all val" + val);
        }
        // The first two stack values are summed, so each bar needs at least two values or the
        // array access fails.
        float totalSleeping = vals[0] + vals[1];
        // Starting at 10 keeps the height threshold at 7 or more; if the tallest bar is 12, the
        // threshold becomes 8.4.
        float maxSleepTime = 10;
        float dataDisplay = entries.size();
        for(BarEntry hi : entries){
            if(hi.getVal() > maxSleepTime){
                maxSleepTime = hi.getVal();
            }
            Logger.log(hi.getVal() + " " + hi.getRVal()+ " " + hi.getXIndex());
        }
        // The three zones are x below 15% of the entry count, x above 75%, and the middle; with 20
        // entries, x below 3 is left and x above 15 is right.
        float optimunPointY = maxSleepTime * 0.7F;
        float optimunPointX1 = dataDisplay * 0.15F;
        float optimunPointX2 = dataDisplay * 0.75F;
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.step_value_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        
        if(be.getXIndex() < optimunPointX1){
            // Bars above 70% of the tallest get a full bubble pushed slightly down with top
            // margins; shorter bars get a bubble lifted by its whole height, above the point.
            if(totalSleeping > optimunPointY ){
                this.setDataBackGroundImage(R.drawable.bubble_full_sun);
                // Integer arithmetic truncates: with a width of 150 this shifts left by 22 pixels,
                // while the right zone shifts by 90% and the middle by 30% or 50%.
                this.setOffsets(-this.getMeasuredWidth() *3/20, this.getMeasuredHeight() * 1/20);
                params = setTopMargin(params);
            }
            else
            {
                this.setDataBackGroundImage(R.drawable.bubble_bottom_sun);
                this.setOffsets(-this.getMeasuredWidth() *3/20, -this.getMeasuredHeight());
                params = setBottomMargin(params);

            }
        }else if(be.getXIndex() > optimunPointX2){
            if(totalSleeping > optimunPointY){
                this.setDataBackGroundImage(R.drawable.bubble_full_sat);
                this.setOffsets(-this.getMeasuredWidth() * 9/10, this.getMeasuredHeight() * 1/20);
                params = setTopMargin(params);

            }else
            {
                this.setDataBackGroundImage(R.drawable.bubble_bottom_sat);
                this.setOffsets(-this.getMeasuredWidth() *9/10, -this.getMeasuredHeight());
                params = setBottomMargin(params);

            }
        }else{
            if( totalSleeping > optimunPointY){
                this.setDataBackGroundImage(R.drawable.bubble_full_new);
                this.setOffsets(-this.getMeasuredWidth() *3/10, this.getMeasuredHeight() * 1/20);
                params = setTopMargin(params);

            }else{
                this.setDataBackGroundImage(R.drawable.bubble_normal);
                this.setOffsets(-this.getMeasuredWidth() *1/2, -this.getMeasuredHeight());
                params = setBottomMargin(params);


            }
        }
        layout.setLayoutParams(params);
        Logger.log(getResources().getDisplayMetrics().widthPixels + " + " + this.getMeasuredWidth());
        float qualityTime = vals[1];
        // Minutes are rounded before the split: 7.99 hours gives 479 minutes, so 7 h 59 min, and
        // 7.999 gives 480, so 8 h 0 min.
        int qualitySleepHr = Math.round(60 * qualityTime) / 60;
        float qualitySleepMin = Math.round(60 * qualityTime) % 60;
        // When both values are zero this is 0/0, and the percentage text is blanked further down.
        double percentage = vals[1] / (vals[1] + vals[0]) * 100;
        int totalSleepHr = Math.round((vals[1] + vals[0]) * 60) / 60;
        float totalSleepMin = Math.round((vals[1] + vals[0]) * 60) % 60;
        Logger.log(qualitySleepHr + "+"+qualitySleepMin+"+"+percentage+"+"+totalSleepHr+"+" + totalSleepMin+"+");
        
        String totalSleepMinString = String.format("%d%s",Math.round(totalSleepMin),getResources().getString(R.string.sleeping_minute)) ;
        String totalQualitySleepMinString = String.format("%d%s",Math.round(qualitySleepMin),getResources().getString(R.string.sleeping_minute));
        String perencetgeString = String.format("(%d%%)",Math.round(percentage));
        
        // A zero-minute part is dropped, so the line reads only the hour count and unit.
        if(Math.round(totalSleepMin) == 0){
            totalSleepMinString = "";
        }
        if(Math.round(qualitySleepMin) == 0 ){
            totalQualitySleepMinString = "";
        }
        if(vals[1] + vals[0] == 0){
            perencetgeString = "";
        }
        
        // Two lines per label: quality hours, minutes and percentage, then total hours and
        // minutes.
        String content = String.format("%s:\n%d%s%s%s\n%s:\n%d%s%s",
                getResources().getString(R.string.hi_quo_sleeping),qualitySleepHr,getResources().getString(R.string.sleeping_hour),totalQualitySleepMinString,perencetgeString,
                getResources().getString(R.string.sleeping_time),totalSleepHr,getResources().getString(R.string.sleeping_hour),totalSleepMinString);
        tvContent.setText(content); // set the sleep summary as the display text
    }
}
