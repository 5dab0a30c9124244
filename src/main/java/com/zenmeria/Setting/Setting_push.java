/*
 * Shows a push-notification setting as a two-item list, on and off, built from string resources,
 * with a back button that pops the fragment back stack. Selecting either item also pops the back
 * stack and records nothing in this class.
 */
package com.zenmeria.Setting;

import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbero.R;
import com.zenmeria.IDT_Wristband.MainActivity;

public class Setting_push extends BaseFragment{

    private MainActivity act;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting_fragment_push, container, false);
				act = (MainActivity)getActivity();
		final ImageView back = (ImageView)v.findViewById(R.id.backBtn);
		TextView topic = (TextView)v.findViewById(R.id.app_topic);
		topic.setText(R.string.setting_push);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().popBackStack();
			}
		});
		
		ListView listView1 = (ListView)v.findViewById(R.id.settingLV);		
		// Item order sets the positions used below: 0 is the on string and 1 the off string.
		String[] items =new String[] {getResources().getString(R.string.setting_on), getResources().getString(R.string.setting_off)};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
		        android.R.layout.simple_list_item_1, items);
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg) {

                // Both cases do the same thing, so positions 0 and 1 leave the screen identically;
                // any other position does nothing, though the adapter only has two items.
                switch(position){
                    case 0:

                        getActivity().getFragmentManager().popBackStack();
                        break;

                    case 1:
                        getActivity().getFragmentManager().popBackStack();
                        break;

                }
				
			}
		});
		return v;
	}

}
