package com.zenmeria.IDT_Wristband;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog that opens on the date given as "yyyy-M-d" (today when the text is empty or
 * not a date). Callers override onDateSet to take the picked date.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private String initialDate;

	public DatePickerFragment(String initialDate) {
		this.initialDate = initialDate;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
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
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
	}
}
