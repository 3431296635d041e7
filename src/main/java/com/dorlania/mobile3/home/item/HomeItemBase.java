package com.dorlania.mobile3.home.item;

/**
 * Keeps the id and the two resources of a home item; subclasses say how its page is made.
 */
public abstract class HomeItemBase implements HomeItem {
    private final int id;
    private final int nameRes;
    private final int descriptionRes;

    protected HomeItemBase(int id, int nameRes, int descriptionRes) {
        this.id = id;
        this.nameRes = nameRes;
        this.descriptionRes = descriptionRes;
    }

    @Override
    public final int getId() {
        return id;
    }

    @Override
    public final int getNameRes() {
        return nameRes;
    }

    @Override
    public final int getDescriptionRes() {
        return descriptionRes;
    }
}
