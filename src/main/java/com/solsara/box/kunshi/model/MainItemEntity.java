/*
 * Describes one main-screen tab: its title, the icon resource ids for the normal and pressed
 * states, and the fragment shown for it. The id passed to the constructor is stored in mId.
 */
package com.solsara.box.kunshi.model;

import android.support.v4.app.Fragment;

public class MainItemEntity {
    String mItemTitle;//标题
    int mItemIcon;//图标
    int mItemIconPress;//图标
    Fragment mFragment;//对应的fragment
    private int mId;


    /**
     * Argument order is id, title, normal icon, pressed icon, fragment. Swapping the two icon ids
     * swaps the selected and unselected looks.
     */
    public MainItemEntity(int id, String itemTitle, int mItemIcon, int mItemIconPress, Fragment mFragment) {
        this.mId = id;
        this.mItemTitle = itemTitle;
        this.mItemIcon = mItemIcon;
        this.mItemIconPress = mItemIconPress;
        this.mFragment = mFragment;
    }


    public String getmItemTitle() {
        return mItemTitle;
    }

    public void setmItemTitle(String mItemTitle) {
        this.mItemTitle = mItemTitle;
    }

    public int getmItemIcon() {
        return mItemIcon;
    }

    public void setmItemIcon(int mItemIcon) {
        this.mItemIcon = mItemIcon;
    }

    public int getmItemIconPress() {
        return mItemIconPress;
    }

    public void setmItemIconPress(int mItemIconPress) {
        this.mItemIconPress = mItemIconPress;
    }

    public Fragment getmFragment() {
        return mFragment;
    }

    public void setmFragment(Fragment mFragment) {
        this.mFragment = mFragment;
    }
}
