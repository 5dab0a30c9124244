package com.zenmeria.IDT_Wristband;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog that opens on the date given as "yyyy-M-d" (today when the text is empty or
 * not a date). Callers override onDateSet to take the picked date, as anonymous subclasses. The
 * fragment manager accepts only public static fragment classes, so show() hands the dialog to the
 * static Host fragment, which calls back this picker.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private String initialDate;

	public DatePickerFragment(String initialDate) {
		this.initialDate = initialDate;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		Host host = new Host();
		host.picker = this;
		host.show(manager, tag);
	}

	Dialog createDialog(android.content.Context context) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		if (initialDate != null) {
			String[] parts = initialDate.trim().split("-");
			if (parts.length == 3) {
				try {
					int y = Integer.parseInt(parts[0].trim());
					int m = Integer.parseInt(parts[1].trim());
					int d = Integer.parseInt(parts[2].trim());
					year = y;
					month = m - 1;
					day = d;
				} catch (NumberFormatException e) {
				}
			}
		}
		return new DatePickerDialog(context, this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
	}

	/**
	 * The fragment the manager holds while the dialog shows. Recreated from saved state it has no
	 * picker to call back, and closes.
	 */
	public static class Host extends DialogFragment {
		DatePickerFragment picker;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (picker == null) {
				setShowsDialog(false);
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return picker.createDialog(getActivity());
		}
	}
}
