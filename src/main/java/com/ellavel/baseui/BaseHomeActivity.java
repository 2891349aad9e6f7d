package com.ellavel.baseui;

/**
 * 首页类界面（MainActivity、HomeActivity）的基类，点击入口 things(View) 来自 BaseActivity。
 */
public abstract class BaseHomeActivity extends BaseActivity {
}
