package com.dorlania.mobile3.box.api;

/**
 * A file the box holds under a code: its name, size in bytes and upload time (epoch milliseconds),
 * as the box reports them.
 */
public class BoxFile {
	public final String code;
	public final String name;
	public final long size;
	public final long uploadTimestamp;

	public BoxFile(final String code, final String name, final long size, final long uploadTimestamp) {
		this.code = code;
		this.name = name;
		this.size = size;
		this.uploadTimestamp = uploadTimestamp;
	}
}
