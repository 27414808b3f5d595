// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry here serves.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
