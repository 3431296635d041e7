/*
 * Holds a drawer item's id, which is fixed at construction; getId is final, so subclasses cannot
 * change it.
 */
package com.dorlania.mobile3.main.drawer;

public abstract class BaseDrawerItem implements DrawerItem
{
    private int id;

    public BaseDrawerItem(int id)
    {
        this.id = id;
    }

    @Override
    public final int getId()
    {
        return this.id;
    }
}
