package com.dorlania.mobile3.box.content;

/**
 * The URIs BoxProvider serves; the ordinals are its UriMatcher codes.
 */
enum UriType {
	/** "files": the whole box history. */
	FILES,
	/** "files/<id>": one history row. */
	FILES_ID
}
