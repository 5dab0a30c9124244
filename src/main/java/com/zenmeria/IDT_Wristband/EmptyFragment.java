package com.zenmeria.IDT_Wristband;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbero.R;

/**
 * Blank page shown in the main container while the host's fade animation runs, before the
 * Walking or Sleeping page replaces it.
 */
public class EmptyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.empty, container, false);
	}
}
