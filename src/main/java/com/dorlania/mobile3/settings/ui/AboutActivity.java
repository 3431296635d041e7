/*
 * Builds the About screen: it binds its views, shows the app version and one randomly picked line,
 * counts logo taps to switch on debug options, and fills a table with developer cards three to a
 * row. Developer names, nicknames and avatar paths come from three parallel string arrays read by
 * index.
 */
package com.dorlania.mobile3.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.ToastUtils;

import java.util.Random;

public class AboutActivity extends BaseActivity{

    private int clickCount=0; /** Count of clicks on the logo in AboutActivity. */

    //Butter Knife.
    @BindView(android.R.id.content) View mContentView;
    @BindView(R.id.about_qsc_logo) ImageView mLogoImageView;
    @BindView(R.id.version) TextView mVersionText;
    @BindView(R.id.words) TextView mWordsText;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.about_table_developers) TableLayout aboutDevelopers;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
    	//Butter Knife.
        ButterKnife.bind(this);
        //Set version text.
        final String baseVersion=AppUtils.getPackageInfo(this).versionName;
        final String channel="stable";
        final String version;
        // A non-empty channel other than stable would add the channel name to the version text;
        // with channel fixed to stable, the plain about_version format is used.
        if(!TextUtils.isEmpty(channel)&&!"stable".equals(channel))version=getString(R.string.about_version_channel,baseVersion,channel);
        else version=getString(R.string.about_version,baseVersion);
        mVersionText.setText(version);
        //Set words.
        final String[] words=getResources().getStringArray(R.array.about_words);
        final Random random=new Random();
        // nextInt(words.length) gives an index from 0 to length-1, and an empty array would make
        // nextInt throw.
        final int randomIndex=random.nextInt(words.length);
        mWordsText.setText(words[randomIndex]);
        //Logo Click Listener.
        mLogoImageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Context context=getApplicationContext();
                // clickCount lives on the activity, so taps add up until it is recreated; only the
                // exact counts 10, 20 and 40 do anything, so taps past 40 are ignored.
                clickCount++;
				if(clickCount==10)ToastUtils.showToast(getText(R.string.home_calendar_hint_count_three),Toast.LENGTH_SHORT,context);
				if(clickCount==20)ToastUtils.showToast(getText(R.string.home_calendar_hint_count_more),Toast.LENGTH_SHORT,context);
				if(clickCount==40){
					// On the 40th tap the stored flag decides the toast: false turns debug options
					// on and says so, true only reports that they are already on.
					boolean isDebugOptionsEnabled=PreferenceHelper.getBooleanPref("pref_key_debug_options_enabled",false,AboutActivity.this);
					if(!isDebugOptionsEnabled){
						PreferenceHelper.setBooleanPref("pref_key_debug_options_enabled",true,AboutActivity.this);
                        ToastUtils.showToast(R.string.about_debug_options_enabled,AboutActivity.this);
                    }else ToastUtils.showToast(R.string.about_debug_options_already_enabled,AboutActivity.this);
				}
			}
		});
        setupToolbar(toolbar);
        populateDevelopers();
    }

    private void populateDevelopers(){
        final String[] names=getResources().getStringArray(R.array.about_developers_name);
        final String[] nicknames=getResources().getStringArray(R.array.about_developers_nickname);
        final String[] paths=getResources().getStringArray(R.array.about_developers_avatar);
        // Items go into a TableRow that is handed to the table after every third item, so seven
        // names give rows of 3, 3 and 1.
        TableRow row=new TableRow(getBaseContext());
        // names drives the loop, so the nickname and avatar arrays need at least as many entries.
        for(int i=0;i<names.length;i++){
            final LinearLayout item=(LinearLayout)LayoutInflater.from(row.getContext()).inflate(R.layout.about_developers_item,row,false);
            TextView name=(TextView)item.findViewById(R.id.about_developers_item_nickname);
            name=(TextView)item.findViewById(R.id.about_developers_item_name);
            name.setText(names[i]);
            name=(TextView)item.findViewById(R.id.about_developers_item_nickname);
            name.setText(nicknames[i]);
            // An avatar failure is only printed, so a bad path or view does not stop the rest of
            // the list.
            try{
                SimpleDraweeView avatar=(SimpleDraweeView)item.findViewById(R.id.about_developers_item_avatar);
                avatar.setImageURI("asset:///"+paths[i]);
            }catch(Exception e){
                e.printStackTrace();
            }
            row.addView(item);
            if(i%3==2){
                aboutDevelopers.addView(row);
                row=new TableRow(getBaseContext());
            }
        }
        // Adds the last row with the leftover one or two items, or an empty row when the count is
        // a multiple of three.
        aboutDevelopers.addView(row);
    }

    @Override
    public final void navigateUp(){
    	AppUtils.selectDrawerItem(this,R.id.settings_drawer_item);
    }
}
