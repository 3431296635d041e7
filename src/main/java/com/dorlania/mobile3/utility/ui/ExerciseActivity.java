/*
 * Opens UtilityActivity with page type 1; HealthTestActivity uses 2.
 */
package com.dorlania.mobile3.utility.ui;

public class ExerciseActivity extends UtilityActivity
{
	@Override
	protected final int getPageType()
	{ return 1; }
}
