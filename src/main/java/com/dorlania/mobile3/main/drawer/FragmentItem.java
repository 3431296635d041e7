/*
 * Drawer entry that shows a Fragment class, creating it reflectively when asked.
 */
package com.dorlania.mobile3.main.drawer;

import android.support.v4.app.Fragment;

public final class FragmentItem extends SimpleDrawerItem implements FragmentDrawerItem
{
    private Class<? extends Fragment> fragmentClass;

    public FragmentItem(int id, Class<? extends Fragment> fragmentClass)
    {
        super(id);
        this.fragmentClass = fragmentClass;
    }

    @Override
    public Fragment createFragment()
    {
        try
        {
            // Class.newInstance calls the public no-argument constructor, so each listed fragment
            // class needs one; a missing or inaccessible constructor surfaces as a
            // RuntimeException naming the class.
            return this.fragmentClass.newInstance();
        }
        catch (InstantiationException | IllegalAccessException e)
        {
            throw new RuntimeException(
                "Failed to create fragment: " + this.fragmentClass.getName(),
                e
            );
        }
    }
}
