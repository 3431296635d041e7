/*
 * Concrete base for drawer items that need nothing beyond an id.
 */
package com.dorlania.mobile3.main.drawer;

public class SimpleDrawerItem extends BaseDrawerItem
{
    public SimpleDrawerItem(int id)
    {
        super(id);
    }
}
