package cn.bridaren.shuidi.ui;

import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;

/**
 * Base of the screens that name it: the common screen behaviour of ActivityClearDrawables.
 */
public class BaseActivity extends ActivityClearDrawables {
}
