package com.dorlania.mobile3.settings.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;

import b.a.a.b_2;

public class LicensesPreference extends Preference{

	private b_2 licenseDialog;

	public LicensesPreference(Context context){
		super(context);
		// The same builder setup is repeated in every constructor, so each one ends with the same
		// licenseDialog settings.
		b_2.a_2 builder=new b_2.a_2(context).a().b().c();
		builder.b_5=true;
		builder.a=false;
		licenseDialog=builder.d();
	}

	public LicensesPreference(Context context,AttributeSet attrs){
		super(context,attrs);
		b_2.a_2 builder=new b_2.a_2(context).a().b().c();
		builder.b_5=true;
		builder.a=false;
		licenseDialog=builder.d();
	}

	public LicensesPreference(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		b_2.a_2 builder=new b_2.a_2(context).a().b().c();
		builder.b_5=true;
		builder.a=false;
		licenseDialog=builder.d();
	}

	@Override
	public final void e(){
		// Every call builds a new WebView and AlertDialog. Only the values held in licenseDialog
		// are reused.
		b_2 licenseDialog=this.licenseDialog;
		//Show the licenses HTML in a WebView inside an alert dialog.
		WebView webView=new WebView(licenseDialog.b_5);
		// With a null base URL, relative links in the HTML have no base to resolve against.
		webView.loadDataWithBaseURL(null,licenseDialog.d,"text/html","utf-8",null);
		AlertDialog.Builder builder;
		// An f of 0 keeps the default theme. Any other value is applied as the dialog's theme.
		if(licenseDialog.f!=0){
			builder=new AlertDialog.Builder(new ContextThemeWrapper(licenseDialog.b_5,licenseDialog.f));
		}else{
			builder=new AlertDialog.Builder(licenseDialog.b_5);
		}
		// The single button only dismisses the dialog.
		builder.a(licenseDialog.c).a(webView).a(licenseDialog.e_3,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialogInterface,int which){
				dialogInterface.dismiss();
			}
		});
		AlertDialog dialog=builder.a();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialogInterface){
			}
		});
		dialog.setOnShowListener(new DialogInterface.OnShowListener(){
			@Override
			public void onShow(DialogInterface dialogInterface){
			}
		});
		dialog.show();
	}
}
