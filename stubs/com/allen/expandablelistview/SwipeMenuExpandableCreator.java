/*
 * Stand-in for com.allen.expandablelistview.SwipeMenuExpandableCreator (served by no registry):
 * fills the swipe menu of a group row or a child row.
 */
package com.allen.expandablelistview;

import com.baoyz.swipemenulistview.SwipeMenu;

public interface SwipeMenuExpandableCreator {

	void createGroup(SwipeMenu menu);

	void createChild(SwipeMenu menu);
}
