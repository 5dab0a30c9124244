/*
 * Stand-in for antistatic.spinnerwheel.adapters.WheelViewAdapter (the spinner-wheel library is
 * served by no registry): the items a wheel shows.
 */
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	/** The view of item index, reusing convertView when it is given. */
	View getItem(int index, View convertView, ViewGroup parent);
}
