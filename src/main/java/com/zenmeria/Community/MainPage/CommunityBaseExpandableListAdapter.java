package com.zenmeria.Community.MainPage;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

import com.ralbero.R;
import com.zenmeria.Network.DownloadImageController;

/**
 * Common base of the community expandable lists (friends, groups, add-friend, share to group).
 * Keeps the image loader, the group arrow images and each group's expanded state, and forwards
 * the loading HUD to the host activity.
 */
public abstract class CommunityBaseExpandableListAdapter extends BaseExpandableListAdapter {
	protected Context _context;
	protected DownloadImageController mDownloadImageController;
	/** [0] is shown for an expanded group, [1] for a collapsed one. */
	protected int[] arrow_resId;
	protected boolean[] isGroupExpanded;

	/** Called by each subclass constructor once its lists are set. */
	protected void inintData() {
		mDownloadImageController = new DownloadImageController();
		mDownloadImageController.Init();
		arrow_resId = new int[] { R.drawable.community_gradient_green_bar_arrow_down,
				R.drawable.community_gradient_green_bar_arrow_up };
		isGroupExpanded = new boolean[getGroupCount()];
	}

	private void fitGroupState() {
		int count = getGroupCount();
		if (isGroupExpanded == null) {
			isGroupExpanded = new boolean[count];
		} else if (isGroupExpanded.length != count) {
			boolean[] states = new boolean[count];
			System.arraycopy(isGroupExpanded, 0, states, 0, Math.min(count, isGroupExpanded.length));
			isGroupExpanded = states;
		}
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		fitGroupState();
		if (groupPosition < isGroupExpanded.length)
			isGroupExpanded[groupPosition] = true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		fitGroupState();
		if (groupPosition < isGroupExpanded.length)
			isGroupExpanded[groupPosition] = false;
	}

	@Override
	public void notifyDataSetChanged() {
		fitGroupState();
		super.notifyDataSetChanged();
	}

	/** Ids are plain positions, as every subclass returns them. */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean isMainActivity() {
		return (_context instanceof com.ralbero.device42.MainActivity)
				|| (_context instanceof com.zenmeria.IDT_Wristband.MainActivity);
	}

	public void showLoadingHUD() {
		if (_context instanceof com.ralbero.device42.MainActivity) {
			((com.ralbero.device42.MainActivity) _context).showLoadingHUD();
		} else if (_context instanceof com.zenmeria.IDT_Wristband.MainActivity) {
			((com.zenmeria.IDT_Wristband.MainActivity) _context).showLoadingHUD();
		}
	}

	public void hideLoadingHUD() {
		if (_context instanceof com.ralbero.device42.MainActivity) {
			((com.ralbero.device42.MainActivity) _context).hideLoadingHUD();
		} else if (_context instanceof com.zenmeria.IDT_Wristband.MainActivity) {
			((com.zenmeria.IDT_Wristband.MainActivity) _context).hideLoadingHUD();
		}
	}
}
