// Stand-in for the swipe-menu list library's SwipeMenuCreator, which no registry here serves:
// fills the menu of each row's view type.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
