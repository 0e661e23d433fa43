/*
 * Base activity that lays a full-screen FrameLayout over each screen's content for
 * ViewWindowManager, makes the status bar transparent, and relays lifecycle, back-press and touch
 * events. onCreate sets up the status bar and creates the container. Any setContentView overload
 * then adds the container above the content and registers it. Resume, pause and destroy are passed
 * on to ViewWindowManager, with analytics counted around resume and pause, and back presses go to
 * the view windows before the default handling.
 */
package com.br.pl.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.br.pl.base.ui.statusbar.StatusBarManager;
import com.br.pl.base.ui.viewwindow.ViewWindowManager;
import com.qihoo360.replugin.loader.a.PluginAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * description：基类
 */
public class CBaseActivity extends PluginAppCompatActivity {

    public boolean currentIsDarkMode;
    public View darkModeStatusBarBg;
    // view 窗口 管理
    private ViewGroup viewWindowContainer;
    // 是否 处于 Resume 的生命周期状态
    public boolean isResume = false;
    // 本次 入栈后是否为第一次 Resume
    public boolean isFirstResume = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化StatusBar 相关操作的实现类
        StatusBarManager.init(this);
        processWindowOptions();
        initViewWindowContainer();

    }

    /**
     * description：初始化ViewWindowContainer 并没有双addView
     */
    private void initViewWindowContainer() {
        // Only created here; setContentView attaches it later, so an activity that never sets
        // content never shows or registers it.
        viewWindowContainer = new FrameLayout(this);
    }

    /**
     * description：处理 window 选项相关（就是状态栏）
     */
    public void processWindowOptions() {
        // 如果 APP 设备的 SDK 版本在 19 及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 如果 APP 设备的 SDK 版本在 21 及以上
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and up the status bar becomes transparent, and LAYOUT_STABLE with
                // LAYOUT_FULLSCREEN lets content draw behind it. API 19 and 20 get a translucent
                // bar, and older versions keep the default.
                class TempData {
                    static final int FULL_SCREEN = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
                // 设置状态栏颜色 透明
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                //set visibility flags to let your app know that you'd the content to be behind the system bars.
                getWindow().getDecorView().setSystemUiVisibility(
                        TempData.FULL_SCREEN
                );
            } else {
                // 半透明状态栏效果
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * 用于 动作分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every registered global listener sees each touch first; their return values are ignored,
        // and normal dispatch always follows.
        CGlobal.dispatchGlobalTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        addViewWindowContainer();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        addViewWindowContainer();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        addViewWindowContainer();
    }

    /**
     * description：向当前 Activity 添加 ViewWindowContainer
     */
    private void addViewWindowContainer() {
        // The parent check keeps the container from being added twice when setContentView is
        // called more than once; addContentView places it after the content, so it sits on top.
        if (viewWindowContainer.getParent() == null) {
            addContentView(viewWindowContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ViewWindowManager.regAsViewWindowContainer(this, viewWindowContainer);
        }
    }

    /**
     * description：Activity 生命周期 处理时机
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // Only the first resume after the activity is created runs the hook.
        if (isFirstResume) {
            onFirstResume();
        }
        isFirstResume = false;
        ViewWindowManager.dispatchOnResume(this);
        // 添加友盟 活跃统计 数据
        try {
            // Any failure in analytics, of any kind, is swallowed so it cannot interrupt the
            // lifecycle callback.
            MobclickAgent.onResume(this);
        } catch (Throwable e) {
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        // 添加友盟 活跃统计 数据
        try {
            MobclickAgent.onPause(this);
        } catch (Throwable e) {
        }
        // Pause is passed on after analytics, the reverse of the order used in onResume.
        ViewWindowManager.dispatchOnPause(this);
    }

    public void onFirstResume() {
    }

    /**
     * description：关闭全部 ViewWindow 的回调
     */
    public void onViewWindowAllClosed() {
    }

    /**
     * description：返回按键
     */
    @Override
    public void onBackPressed() {
        // Default back handling runs only when onBackPress reports that the press was not
        // consumed.
        if (!onBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * description：返回按键 处理
     */
    public boolean onBackPress() {
        try {
            if (ViewWindowManager.onBackPressed(this)) {
                return true;
            }
        } catch (IllegalStateException e) {
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // View windows are told of destruction before the activity's own teardown.
        ViewWindowManager.dispatchOnDestroy(this);
        super.onDestroy();
    }
}
