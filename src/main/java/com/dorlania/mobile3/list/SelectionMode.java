package com.dorlania.mobile3.list;

/**
 * How many items of a list a SelectionManager lets be checked at once.
 */
public enum SelectionMode {
	SINGLE,
	MULTIPLE
}
