/*
 * Base for tab screens, adding an abstract init step to BaseActivity.
 */
package com.talrivan.vcard.ui.activity.maintabs;

import com.talrivan.vcard.ui.activity.BaseActivity;

public abstract class TabItemActivity extends BaseActivity {

    // 初始化
    protected abstract void init();
}
