/*
 * Builds the ordered list of entries shown on the utilities screen, once per construction. Each
 * entry is an ActivityItem, a WebItem or an inline UtilityItem, and list order is display order.
 * Three entries depend on the active account at build time, so a change of account needs a new
 * registry.
 */
package com.dorlania.mobile3.utility.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.util.ShortcutIntents;
import com.dorlania.mobile3.utility.ui.ExerciseActivity;
import com.dorlania.mobile3.utility.ui.HealthTestActivity;
import com.dorlania.mobile3.utility.ui.InfoCenterWebActivity;
import com.dorlania.mobile3.utility.ui.MailActivity;
import com.dorlania.mobile3.utility.ui.VpnActivity;

import java.util.ArrayList;
import java.util.List;

public final class UtilityRegistry
{
	/**
	 * Used for the only entry here that opens in the launcher web view instead of the plain web
	 * view.
	 */
	public static final Uri zjuWebsitesUri = Uri.parse("https://info.zjuqsc.com/zju-websites");
	private Context context;
	/**
	 * Public and mutable. UtilityListHolder reads it directly after construction, and the order it
	 * is filled in below is the order shown.
	 */
	public List<UtilityItem> utilities;

	public UtilityRegistry(Context context)
	{
		this.context = context;
		// Read once here. The result decides below whether the three account-restricted entries
		// are added.
		boolean isShortAccount = AccountHelper.isActiveAccountShort(context);

		utilities = new ArrayList<>();

	    utilities.add(new ActivityItem(R.string.utility_info_converge_name, R.string.utility_info_converge_description, InfoCenterWebActivity.class));
	    utilities.add(new WebItem(R.string.utility_academic_calendar_name, R.string.utility_academic_calendar_description, "https://info.zjuqsc.com/academic-calendar/"));
		// Inline entry whose intent ShortcutIntents.viewIntent builds from the map address alone.
		// The context argument is unused.
		utilities.add(new UtilityItem() {
			@Override
			public final int getNameRes() {
				return R.string.utility_map_name;
			}

			@Override
			public final int getDescriptionRes() {
				return R.string.utility_map_description;
			}

			@Override
			public final Intent createIntent(Context context) {
				return ShortcutIntents.viewIntent(Uri.parse("http://map.zju.edu.cn/mobile/index"));
			}
		});
		utilities.add(new ActivityItem(R.string.utility_mail_name, R.string.utility_mail_description, MailActivity.class));

		utilities.add(new WebItem(R.string.utility_zju_websites_title, R.string.utility_zju_websites_description, zjuWebsitesUri, true));

		utilities.add(new WebItem(R.string.utility_classroom_usage_name, R.string.utility_classroom_usage_description, "https://app.zjuqsc.com/classroom/"));

		// Short accounts skip the exercise regulations, exercise and health test entries, so every
		// later entry moves up three positions.
		if (!isShortAccount)
		{
			utilities.add(new WebItem(R.string.utility_exercise_regulations_name, R.string.utility_exercise_regulations_description, "https://info.zjuqsc.com/exercise-regulations"));
			utilities.add(new ActivityItem(R.string.utility_exercise_name, R.string.utility_exercise_description, ExerciseActivity.class));
			utilities.add(new ActivityItem(R.string.utility_health_test_name, R.string.utility_health_test_description, HealthTestActivity.class));
		}

		utilities.add(new WebItem(R.string.utility_library_name, R.string.utility_library_description, "http://m.5read.com/zju"));
		utilities.add(new WebItem(R.string.utility_information_commons_name, R.string.utility_information_commons_description, "http://ic.zju.edu.cn/"));

		utilities.add(new ActivityItem(R.string.utility_vpn_name, R.string.utility_vpn_description, VpnActivity.class));
	}
}
