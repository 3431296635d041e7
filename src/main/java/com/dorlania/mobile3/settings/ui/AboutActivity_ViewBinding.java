/*
 * Sets AboutActivity's six view fields from the given root view and clears them on unbind; a
 * lookup fails, naming the field, if the view is missing or of the wrong type.
 */
package com.dorlania.mobile3.settings.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class AboutActivity_ViewBinding implements Unbinder{

	private AboutActivity target;

	public AboutActivity_ViewBinding(AboutActivity target,View source){
		this.target=target;
		// The content root is taken as a plain View, so unlike the other five lookups it has no
		// type check.
		target.mContentView=Utils.findRequiredView(source,android.R.id.content,"field 'mContentView'");
		target.mLogoImageView=Utils.findRequiredViewAsType(source,R.id.about_qsc_logo,"field 'mLogoImageView'",ImageView.class);
		target.mVersionText=Utils.findRequiredViewAsType(source,R.id.version,"field 'mVersionText'",TextView.class);
		target.mWordsText=Utils.findRequiredViewAsType(source,R.id.words,"field 'mWordsText'",TextView.class);
		target.toolbar=Utils.findRequiredViewAsType(source,R.id.toolbar,"field 'toolbar'",Toolbar.class);
        target.aboutDevelopers=Utils.findRequiredViewAsType(source,R.id.about_table_developers,"field 'aboutDevelopers'", TableLayout.class);
	}

	@Override
	public void unbind(){
		AboutActivity target=this.target;
		// Clearing a second time throws, since the first call set target to null before clearing
		// the fields.
		if(target==null) throw new IllegalStateException("Bindings already cleared.");
		this.target=null;
		target.mContentView=null;
		target.mLogoImageView=null;
		target.mVersionText=null;
		target.mWordsText=null;
		target.toolbar=null;
        target.aboutDevelopers=null;
	}
}
