/*
 * Sets the toolbar field of CreateShortcutActivity from the given root view, and unbind clears it
 * again; the lookup fails, naming the field, if the view is missing or of the wrong type.
 */
package com.dorlania.mobile3.settings.shortcut.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlania.mobile3.R;

public class CreateShortcutActivity_ViewBinding implements Unbinder{

	private CreateShortcutActivity target;

	public CreateShortcutActivity_ViewBinding(CreateShortcutActivity target,View source){
		this.target=target;
		target.toolbar=Utils.findRequiredViewAsType(source,R.id.toolbar,"field 'toolbar'",Toolbar.class);
	}

	@Override
	public void unbind(){
		CreateShortcutActivity target=this.target;
		// A second unbind call fails here, since the first one set target to null.
		if(target==null) throw new IllegalStateException("Bindings already cleared.");
		this.target=null;
		target.toolbar=null;
	}
}
