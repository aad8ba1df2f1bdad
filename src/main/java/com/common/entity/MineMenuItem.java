/*
 * A plain bean that a menu list is built from. It holds only an item type, two resource ids and a
 * flag, with no logic of its own. Fields left unset read as null, 0 and false.
 */
package com.common.entity;

import com.jalnelia.aclass.fragment.MineFragment;

/**
 * One row of the mine tab's menu: what it does, its title and icon, and whether a divider
 * follows it. The title is set as titleRes and read as nameRes, the divider set as showDivider and
 * read as showLine.
 */
public class MineMenuItem {
    private MineFragment.ItemType type;
    private int titleRes;
    private int iconRes;
    private boolean showDivider;

    public MineFragment.ItemType getType() {
        return type;
    }

    public void setType(MineFragment.ItemType type) {
        this.type = type;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getNameRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public boolean isShowLine() {
        return showDivider;
    }
}
