/*
 * Holds the two string resource ids that every utility entry shares. Subclasses supply only
 * createIntent, and the final getters keep the ids fixed.
 */
package com.dorlania.mobile3.utility.items;

public abstract class BaseUtilityItem implements UtilityItem
{
	private int nameRes;
	private int descriptionRes;

	public BaseUtilityItem(int nameRes, int descriptionRes)
	{
		this.nameRes = nameRes;
		this.descriptionRes = descriptionRes;
	}

	@Override
	public final int getNameRes()
	{
		return nameRes;
	}

	@Override
	public final int getDescriptionRes()
	{
		return descriptionRes;
	}
}
