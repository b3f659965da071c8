/*
 * Holds one row of a settings list built around a SettingMenu, along with how that row should look
 * and behave. Each constructor derives the row kind (mType) from settingMenu.getType(). The switch
 * and choice constructors then check the menu and override that kind, throwing RuntimeException on
 * a mismatch. Builder-style methods return this, so options can be chained after construction. The
 * item only stores display and enable dependencies as (menu, selection) pairs or a switch menu,
 * and readers of the getters decide what they mean. getMenuName picks the label from an explicit
 * rename, a choice value or the menu's own name.
 */
package com.mibetro.calverel.model;

import android.util.Pair;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 详细的设定项
 */

public class SettingMenuItem {
    /**
     * The menu this row represents, set once in a constructor. Every constructor dereferences it,
     * so a null menu throws NullPointerException.
     */
    private SettingMenu mSettingMenu;
    public static final int TYPE_ACTION = 1;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_BG_LINE = 2;//背景类型
    public static final int TYPE_GROUP_DIVIDER = 3;//分组分割类型
    public static final int TYPE_GROUP = 4;//分组标题类型
    public static final int TYPE_SWITCH = 5;//SWITCH 类型
    public static final int TYPE_CHOICE_ITEM = 6;//选择项类型
    public static final int TYPE_INVISIBLE = 7;//view不可见的类型
    /**
     * Row kinds that getType can report, chosen by the constructors from the menu type and the
     * constructor used.
     */
    public static final int TYPE_INTRODUCE = 100000;//介绍类型

    private boolean mShowDivideLine;//是否显示分隔线
    private boolean mShowActionMenuDependenceValue;//是否显示actionmenu 依赖的值
    private Pair<String,String> mSwtichIntroduce;//第一个主介绍，第二个副介绍
    private Direction mDirection;
    /**
     * Index into mSettingMenu.getValuesDisplay(), meaningful only for TYPE_CHOICE_ITEM rows.
     */
    private int mChoiceItemIndex;//选择item的索引
    private int mType;
    private boolean mInsideTheButton;//introduce显示位置
    /**
     * Created on the first addDependence4ActionMenu call, so getDependences4ActionMenu returns
     * null until something is added.
     */
    private List<SettingMenu> mDependences4ActionMenu;//actionmenu 依赖的值
    private Pair<SettingMenu,String>  mDependOn4Display; //依赖的settingmenu==selection 指定的selectio
    /**
     * Defaults to false, so isEnableAndShowValue reports false until setEnableAndShowValue(true)
     * is called.
     */
    private boolean enableAndShowValue;
    private Pair<SettingMenu,String>  mDependOn4NoCLick; //依赖的settingmenu==selection 指定的selectio
    private boolean mNoClick;
    private String mStaticValueDisplay;
    private SettingMenu mDependOnSwtich4Display;
    private String mDialogDesc;
    private String mName;
    private String mIntroduce;

    /**
     * Every constructor sets this to true, so rows start clickable.
     */
    private boolean isEnable;//是否可点击


    public enum Direction {
        TOP,
        CENTER,
        BOTTOM,
        ROUND,
        NORMAL,
    }


    private boolean switchChanged;//开关是否改变


    /**
     * Adds a dependency and turns on showing its value.
     */
    public SettingMenuItem addDependence4ActionMenu(SettingMenu settingMenu) {
        return addDependence4ActionMenu(settingMenu, true);
    }

    /**
     * Duplicates are kept. Each call overwrites the single mShowActionMenuDependenceValue flag, so
     * the last call decides it for all dependencies.
     */
    public SettingMenuItem addDependence4ActionMenu(SettingMenu settingMenu, boolean showActionMenuDependenceValue) {
        if (null == mDependences4ActionMenu) {
            mDependences4ActionMenu = new ArrayList<SettingMenu>();
        }
        mDependences4ActionMenu.add(settingMenu);
        this.mShowActionMenuDependenceValue = showActionMenuDependenceValue;
        return this;
    }

    /**
     * Leaves mInsideTheButton as it was, which is false unless the two-argument form set it.
     */
    public SettingMenuItem addIntroduce(String introduce) {
        this.mIntroduce = introduce;
        return this;
    }


    public SettingMenuItem addIntroduce(String introduce, boolean insideTheButton) {
        this.mIntroduce = introduce;
        this.mInsideTheButton = insideTheButton;
        return this;
    }



    public SettingMenuItem addSwtichIntroduce(String parIntroduce,String subIntroduce) {
        this.mSwtichIntroduce = new Pair<>(parIntroduce,subIntroduce);
        return this;
    }


    //依赖的菜单，是否显示
    public SettingMenuItem dependOn4Display(SettingMenu settingMenu, String selection) {
        this.mDependOn4Display = new Pair<>(settingMenu,selection);
        return this;
    }


    //依赖的菜单，是否可点击
    public SettingMenuItem dependOn4Enable(SettingMenu settingMenu, String selection) {
        // The pair is stored in mDependOn4NoCLick and read back through getDependOn4NoClick.
        this.mDependOn4NoCLick = new Pair<>(settingMenu,selection);
        return this;
    }

    public SettingMenuItem dependOnSwtich4Display(SettingMenu settingMenu) {
        // Rejects a non-switch menu before storing anything, so a failed call leaves the previous
        // dependency in place.
        if (!settingMenu.isSwitch()) {
            throw new RuntimeException("not a switch!");
        }
        this.mDependOnSwtich4Display = settingMenu;
        return this;
    }

    public SettingMenuItem setEnabled(boolean enabled) {
        this.isEnable = enabled;
        return this;
    }

    public SettingMenuItem setEnableAndShowValue(boolean enableAndShowValue) {
        this.enableAndShowValue = enableAndShowValue;
        return this;
    }

    /**
     * One-way: nothing in this class clears mNoClick once set.
     */
    public SettingMenuItem noClick() {
        mNoClick = true;
        return this;
    }

    public boolean isNoClick() {
        return mNoClick;
    }

    public SettingMenuItem setStaticValueDisplay(String value) {
        mStaticValueDisplay = value;
        return this;
    }

    public SettingMenuItem rename(String name) {
        mName = name;
        return this;
    }

    public String getStaticValueDisplay() {
        return mStaticValueDisplay;
    }

    public SettingMenu getDependOnSwtich4Display() {
        return this.mDependOnSwtich4Display;
    }

    /**
     * 依赖的settingmenu== selection 指定的selection的位置， 用于显示隐藏
     */
    public Pair<SettingMenu, String> getDependOn4Display() {
        return this.mDependOn4Display;
    }

    public Pair<SettingMenu, String> getDependOn4NoClick() {
        return this.mDependOn4NoCLick;
    }


    public boolean ismShowDivideLine() {
        return mShowDivideLine;
    }

    public Direction getmDirection() {
        return mDirection;
    }

    public void setmDirection(Direction mDirection) {
        this.mDirection = mDirection;
    }

    public SettingMenuItem showDivideLine(boolean showDivideLine) {
        this.mShowDivideLine = showDivideLine;
        return this;
    }

    public Pair<String, String> getSwtichIntroduce() {
        return mSwtichIntroduce;
    }

    public List<SettingMenu> getDependences4ActionMenu() {
        return mDependences4ActionMenu;
    }

    public int getChoiceItemIndex() {
        return mChoiceItemIndex;
    }


    public int getType() {
        return mType;
    }


    public SettingMenu getSettingMenu() {
        return mSettingMenu;
    }

    public boolean isInsideTheButton() {
        return mInsideTheButton;
    }

    /**
     * True only when both flags are set. For example, an enabled row with enableAndShowValue false
     * gives false, and so does a disabled row with it true.
     */
    public boolean isEnableAndShowValue() {
        return isEnable && enableAndShowValue;
    }

    public boolean getEnabled() {
        return isEnable;
    }

    @Nullable
    public String getIntroduce() {
        return mIntroduce;
    }

    @Nullable
    public String getMenuName() {
        // A rename always wins. Otherwise the label depends on the row kind, and divider,
        // background-line and other kinds give null.
        if (mName != null) {
            return mName;
        } else if (mType == SettingMenuItem.TYPE_CHOICE_ITEM) {
            // Choice rows show their own value label. For example, with values display
            // {"Off","Low","High"} and index 2, the label is "High".
            return mSettingMenu.getValuesDisplay()[mChoiceItemIndex];
        } else if (mType == SettingMenuItem.TYPE_NORMAL || mType == SettingMenuItem.TYPE_ACTION
                || mType == SettingMenuItem.TYPE_GROUP || mType == SettingMenuItem.TYPE_SWITCH) {
            return mSettingMenu.getNameString();
        }
        return null;

    }

    public boolean isSwitchChanged() {
        return switchChanged;
    }

    public SettingMenuItem setSwitchChanged(boolean switchChanged) {
        this.switchChanged = switchChanged;
        return this;
    }

    public boolean isShowActionMenuDependenceValue() {
        return mShowActionMenuDependenceValue;
    }


    public String getmDialogDesc() {
        return mDialogDesc;
    }

    /**
     * Only TYPE_NORMAL rows keep desc as the dialog description. For other kinds mDialogDesc stays
     * "".
     */
    public SettingMenuItem(SettingMenu settingMenu, String desc, Direction direction) {
        mDialogDesc = "";
        isEnable = true;
        switchChanged = false;
        mSettingMenu = settingMenu;
        this.mDirection = direction;
        if (settingMenu.getType() == 0) {
            mType = TYPE_NORMAL;
            mDialogDesc = desc;
        } else if (settingMenu.getType() == 1) {
            mType = TYPE_ACTION;
        } else if (settingMenu.getType() == 2) {
            // A type-2 menu that is neither BG_LINE nor GROUP_DIVIDER, like any type outside 0 to
            // 3, leaves mType at its default 0, which is TYPE_NORMAL.
            if (settingMenu.equals(SettingMenu.BG_LINE)) {
                mType = TYPE_BG_LINE;
            } else if (settingMenu.equals(SettingMenu.GROUP_DIVIDER)) {
                mType = TYPE_GROUP_DIVIDER;
            }
        } else if (settingMenu.getType() == 3) {
            mType = TYPE_GROUP;
        }
    }

    public SettingMenuItem(SettingMenu settingMenu, Direction direction) {
        mDialogDesc = "";
        isEnable = true;
        switchChanged = false;
        mSettingMenu = settingMenu;
        this.mDirection = direction;
        if (settingMenu.getType() == 0) {
            mType = TYPE_NORMAL;
        } else if (settingMenu.getType() == 1) {
            mType = TYPE_ACTION;
        } else if (settingMenu.getType() == 2) {
            if (settingMenu.equals(SettingMenu.BG_LINE)) {
                mType = TYPE_BG_LINE;
            } else if (settingMenu.equals(SettingMenu.GROUP_DIVIDER)) {
                mType = TYPE_GROUP_DIVIDER;
            }
        } else if (settingMenu.getType() == 3) {
            mType = TYPE_GROUP;
        }
    }

    /**
     * Same kind mapping as the other constructors, with the direction fixed to NORMAL.
     */
    public SettingMenuItem(SettingMenu settingMenu) {
        mDialogDesc = "";
        isEnable = true;
        switchChanged = false;
        this.mDirection = Direction.NORMAL;
        mSettingMenu = settingMenu;
        if (settingMenu.getType() == 0) {
            mType = TYPE_NORMAL;
        } else if (settingMenu.getType() == 1) {
            mType = TYPE_ACTION;
        } else if (settingMenu.getType() == 2) {
            if (settingMenu.equals(SettingMenu.BG_LINE)) {
                mType = TYPE_BG_LINE;
            } else if (settingMenu.equals(SettingMenu.GROUP_DIVIDER)) {
                mType = TYPE_GROUP_DIVIDER;
            }
        } else if (settingMenu.getType() == 3) {
            mType = TYPE_GROUP;
        }
    }

    public SettingMenuItem(SettingMenu settingMenu, boolean isSwitch, Direction mDirection) {
        // The delegated constructor sets mType first, and it is replaced with TYPE_SWITCH only
        // after the checks pass.
        this(settingMenu);
        this.mDirection = mDirection;
        // Throws unless the caller passed true and the menu is a type-0 switch. The direction is
        // assigned before this check.
        if (!isSwitch || settingMenu.getType() != 0 || !settingMenu.isSwitch())
            throw new RuntimeException("not a switch!");
        mType = TYPE_SWITCH;
    }

    public SettingMenuItem(SettingMenu settingMenu, boolean isSwitch) {
        this(settingMenu);
        if (!isSwitch || settingMenu.getType() != 0 || !settingMenu.isSwitch())
            throw new RuntimeException("not a switch!");
        mType = TYPE_SWITCH;
    }




    /**
     * Builds a row for one value of a menu. The index must lie in [0, length): with three display
     * values, 0 to 2 pass and 3 or -1 throws.
     */
    public SettingMenuItem(SettingMenu settingMenu, int switchStatusIndex, Direction mDirection) {
        this(settingMenu);
        this.mDirection = mDirection;
        if (settingMenu.getType() != 0 || settingMenu.getValuesDisplay() == null || switchStatusIndex < 0 || switchStatusIndex >= settingMenu.getValuesDisplay().length)
            throw new RuntimeException("not a choice item!");
        mType = TYPE_CHOICE_ITEM;
        mChoiceItemIndex = switchStatusIndex;
    }


}
