/*
 * Minimal drawer entry contract: an id that matches the navigation menu item id.
 */
package com.dorlania.mobile3.main.drawer;

public interface DrawerItem
{
    public int getId();
}
