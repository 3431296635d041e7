/*
 * Describes a home-screen entry: id, name and description resources, and a fragment factory.
 */
package com.dorlania.mobile3.home.item;

import android.support.v4.app.Fragment;

// 首页内容项目
public interface HomeItem {
    // 项目ID
    int getId();
    // 名称
    int getNameRes();
    // 描述（简介）
    int getDescriptionRes();

    Fragment createFragment();
}
