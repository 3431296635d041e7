/*
 * Preference that opens a licenses dialog when clicked. Each of the three constructors configures
 * the same dialog from the raw licenses notices, and onClick only shows it.
 */
package com.dorlania.mobile3.settings.ui;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.dorlania.mobile3.R;

import de.psdev.licensesdialog.LicensesDialog;

public class LicensesPreference extends Preference{

	/**
	 * Built once per preference in the constructor, with the Context passed there, and reused for
	 * every click.
	 */
	private LicensesDialog licenseDialog;

	public LicensesPreference(Context context){
		super(context);
		// The title, close button text and notice list all come from app resources.
		LicensesDialog.Builder builder=new LicensesDialog.Builder(context).setTitle(R.string.notices_title).setCloseText(R.string.notices_close).setNotices(R.raw.licenses);
		// Also lists the dialog library's own license alongside the app's notices.
		builder.setIncludeOwnLicense(true);
		// Shows each notice without its full license text.
		builder.setShowFullLicenseText(false);
		licenseDialog=builder.build();
	}

	public LicensesPreference(Context context,AttributeSet attrs){
		super(context,attrs);
		LicensesDialog.Builder builder=new LicensesDialog.Builder(context).setTitle(R.string.notices_title).setCloseText(R.string.notices_close).setNotices(R.raw.licenses);
		builder.setIncludeOwnLicense(true);
		builder.setShowFullLicenseText(false);
		licenseDialog=builder.build();
	}

	public LicensesPreference(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		LicensesDialog.Builder builder=new LicensesDialog.Builder(context).setTitle(R.string.notices_title).setCloseText(R.string.notices_close).setNotices(R.raw.licenses);
		builder.setIncludeOwnLicense(true);
		builder.setShowFullLicenseText(false);
		licenseDialog=builder.build();
	}

	@Override
	public final void onClick(){
		// Every call builds a new WebView and AlertDialog. Only the values held in licenseDialog
		// are reused.
		//Show the licenses HTML in a WebView inside an alert dialog.
		licenseDialog.showAppCompat();
	}
}
