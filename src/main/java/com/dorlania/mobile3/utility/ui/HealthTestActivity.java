/*
 * Opens UtilityActivity with page type 2; ExerciseActivity uses 1.
 */
package com.dorlania.mobile3.utility.ui;

public class HealthTestActivity extends UtilityActivity
{
	@Override
	protected final int getPageType()
	{ return 2; }
}
