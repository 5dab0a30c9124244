/*
 * Stand-in for at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter (served by no registry): an
 * adapter whose views are the cover-flow items that subclasses build.
 */
package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return getCoverFlowItem(position, convertView, parent);
	}
}
