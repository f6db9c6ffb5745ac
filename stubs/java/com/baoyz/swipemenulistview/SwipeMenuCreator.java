// Stand-in written for this project for the SwipeMenuListView library, which is not served here.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
