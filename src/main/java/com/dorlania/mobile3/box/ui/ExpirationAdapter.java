package com.dorlania.mobile3.box.ui;

import android.widget.ArrayAdapter;

import com.dorlania.mobile3.box.client.BoxLimits;

/**
 * The expiration spinner's items: BoxLimits.Expiration's labels, in declaration order, so an
 * expiration's ordinal is its position.
 */
final class ExpirationAdapter extends ArrayAdapter<CharSequence> {
	ExpirationAdapter(final UploadActivity activity) {
		super(activity, android.R.layout.simple_spinner_item);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (final BoxLimits.Expiration expiration : BoxLimits.Expiration.values()) {
			add(activity.getText(expiration.labelRes));
		}
	}
}
