package com.dorlania.mobile3.webapp.util;

import android.content.Context;
import android.webkit.WebViewClient;

import com.dorlania.mobile3.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Error messages used in {@link com.dorlania.mobile3.webapp.ui.WebAppBaseActivity}.
 */
public final class WebErrorMessages {

	private static final Map<Integer, Integer> errorMessages = new HashMap<>();

	static {
		errorMessages.put(WebViewClient.ERROR_UNKNOWN, R.string.webapp_base_error_message_unknown);
		errorMessages.put(WebViewClient.ERROR_FILE_NOT_FOUND, R.string.webapp_base_error_message_file_not_found);
		errorMessages.put(WebViewClient.ERROR_HOST_LOOKUP, R.string.webapp_base_error_message_host_lookup);
		errorMessages.put(WebViewClient.ERROR_TIMEOUT, R.string.webapp_base_error_message_timeout);
	}

	/**
	 * Get error message for a specific error in {@link com.dorlania.mobile3.webapp.ui.WebAppBaseActivity}.
	 * @param errorCode see {@link WebViewClient#onReceivedError(android.webkit.WebView, int, String, String)}
	 * @param context required for loading strings
	 * @return specific string, or null to use default message by the caller
	 */
	public static String getErrorMessage(int errorCode, Context context) {
		Integer messageResId = errorMessages.get(errorCode);
		return messageResId != null ? context.getString(messageResId) : null;
	}
}
