/*
 * Turns stored credentials into request data: a validation URL and form-encoded byte bodies for
 * three logins. Credentials come from the active account through AccountHelper or from two stored
 * preferences. Each body goes through buildFormBody, which URL-encodes the values, and then
 * writeBodyBytes, which serializes the form to bytes. The two preference-based builders show a
 * toast and throw IllegalStateException on an empty value, so callers must catch it.
 */
package com.dorlania.mobile3.utility.logic;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import okio.Buffer;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.util.AccountPreferences;
import com.dorlania.mobile3.util.CipherUtil;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

public class UtilityRequests
{
	private static final String TAG = "a";
	private UtilityRequests()
	{}

	/**
	 * Returns null when there is no active account. Otherwise Uri.encode percent-encodes the name
	 * and password, while type and from are fixed literals that need no encoding.
	 */
	public static String getValidateUrl(Context context)
	{
		Account account = AccountHelper.getActiveAccount(context);
		if(account == null)
		{ return null; }

		String accountName = account.name;
		String accountPassword = AccountHelper.getDecryptedPassword(account, context);

		// Defaults to true, so an account without this key uses the zju_passport type.
		String type = AccountPreferences.forAccount(account, context)
				.getBoolean("metadata_key_use_zju_passport", true)
				? "zju_passport"
				: "jwb";

		// Short names, as judged by AccountHelper.isShortName, use the jw_grs path segment instead
		// of jw.
		String baseUrl =
				"https://m.zjuqsc.com/api/v2/" +
				(AccountHelper.isShortName(accountName) ? "jw_grs" : "jw") +
				"/validate";
		return baseUrl
				+ "?" + "stuid=" + Uri.encode(accountName)
				+ "&" + "pwd=" + Uri.encode(accountPassword)
				+ "&" + "type=" + type
				+ "&" + "from=" + "qsc_mobile_android";
	}

	/**
	 * Encrypts with CipherUtil.encrypt, then applies the regex. For example, an encrypted
	 * 'ab+c/d==' comes out as 'abcd'.
	 */
	private static String sanitizeToken(String token, Context context)
	{
		// Strips '+', '/' and '=' from the transformed value
		return CipherUtil.encrypt(token, context)
				.replaceAll("(\\+|/|=)", "");
	}

	/**
	 * Values are encoded here and added with addEncoded, so FormBody does not encode them twice;
	 * keys go in as given. A null value or an unknown charset throws inside the loop, and the
	 * exception is logged and makes the whole result null.
	 */
	private static FormBody buildFormBody(Map<String, String> params, String charsetName)
	{
		FormBody.Builder builder = new FormBody.Builder();
		for(Map.Entry<String, String> param : params.entrySet())
		{
			try {
				// The value is already URL-encoded in the given charset
				builder.addEncoded(
						param.getKey(),
						URLEncoder.encode(param.getValue(), charsetName));
			} catch(UnsupportedEncodingException | NullPointerException e) {
				Log.e(TAG, "formBodyFromMap: ", e);
				return null;
			}
		}
		return builder.build();
	}

	/**
	 * A null body gives a null array, so a failed buildFormBody reaches the caller as null rather
	 * than as an exception.
	 */
	private static byte[] writeBodyBytes(FormBody body) throws IOException
	{
		if(body == null)
		{ return null; }

		ByteArrayOutputStream baos = new ByteArrayOutputStream(body.size());
		Buffer cb = new Buffer();
		body.writeTo(cb);
		cb.writeTo(baos);
		try {
			cb.writeTo(baos);
			return baos.toByteArray();
		} finally {
			baos.close();
			cb.close();
		}
	}

	public static byte[] buildVpnLoginBody(Context context) throws IOException
	{
		String username = PreferenceHelper.getStringPref("pref_key_zjuwlan_username", null, context);
		if(TextUtils.isEmpty(username))
		{
			ToastUtils.show(R.string.utility_vpn_zjuwlan_username_empty, context);
			throw new IllegalStateException("Username is empty");
		}

		String password = PreferenceHelper.getEncryptedStringPref("pref_key_zjuwlan_password", null, context);
		if(TextUtils.isEmpty(password))
		{
			ToastUtils.show(R.string.utility_vpn_zjuwlan_password_empty, context);
			throw new IllegalStateException("Password is empty");
		}

		// HashMap keeps no insertion order, so the order of fields in the body is unspecified.
		Map<String, String> params = new HashMap<>();
		params.put("service", "PHONE");
		params.put("face", "XJS");
		params.put("locale", "zh_CN");
		params.put("destURL", "/coremail/xphone/main.jsp");
		params.put("uid", username);
		params.put("password", password);
		params.put("action:login", "");

		return writeBodyBytes(buildFormBody(params, "UTF-8"));
	}

	/**
	 * Uses the same preferences and checks as buildVpnLoginBody, but sends only the two j_ fields.
	 */
	public static byte[] buildZjuwlanLoginBody(Context context) throws IOException
	{
		String username = PreferenceHelper.getStringPref("pref_key_zjuwlan_username", null, context);
		if(TextUtils.isEmpty(username))
		{
			ToastUtils.show(R.string.utility_vpn_zjuwlan_username_empty, context);
			throw new IllegalStateException("Username is empty");
		}

		String password = PreferenceHelper.getEncryptedStringPref("pref_key_zjuwlan_password", null, context);
		if(TextUtils.isEmpty(password))
		{
			ToastUtils.show(R.string.utility_vpn_zjuwlan_password_empty, context);
			throw new IllegalStateException("Password is empty");
		}

		Map<String, String> params = new HashMap<>();
		params.put("j_username", username);
		params.put("j_password", password);

		return writeBodyBytes(buildFormBody(params, "UTF-8"));
	}

	/**
	 * Reads the active account without checks. With no account, account.name throws
	 * NullPointerException, and a null password makes the body null.
	 */
	public static byte[] buildWxLoginBody(Context context) throws IOException
	{
		Account account = AccountHelper.getActiveAccount(context);
		String username = account.name;
		String password = AccountHelper.getDecryptedPassword(account, context);
		Map<String, String> params = new HashMap<>();
		params.put("username", username);
		params.put("password", password);
		params.put("postflag", "1");
		params.put("mode", "2");
		params.put("wx_login", "1");
		params.put("open_id", sanitizeToken(username, context));

		return writeBodyBytes(buildFormBody(params, "UTF-8"));
	}

	/**
	 * Throws NullPointerException when there is no active account, whereas getValidateUrl returns
	 * null.
	 */
	public static String getSafeAccountName(Context context)
	{ return sanitizeToken(AccountHelper.getActiveAccount(context).name, context); }
}
