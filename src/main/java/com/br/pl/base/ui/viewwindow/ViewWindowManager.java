/*
 * Maps each activity to one container, and the window stack is simply that container's child
 * order. showViewWindow pauses the old top, then attaches or raises the window and resumes it when
 * the activity is resumed. removeViewWindow pauses and detaches the window, and the container's
 * hierarchy listener then resumes whichever window is newly on top. The resumed flag on each
 * window makes resume and pause idempotent, so these paths can overlap without doubling callbacks.
 */
package com.br.pl.base.ui.viewwindow;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.br.pl.base.CBaseActivity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps each activity's ViewWindows as the children of the container that CBaseActivity registers:
 * the last child is the top. Hands the activity's resume, pause, destroy and back to them.
 */
public class ViewWindowManager {

    /**
     * Weak keys let an entry go once its activity is collected, even without dispatchOnDestroy;
     * each container is held strongly until then.
     */
    private static final Map<Activity, ViewGroup> containers = new WeakHashMap<>();
    /**
     * The fallback for findActivity when a context leads to no activity. It is cleared when that
     * activity is destroyed.
     */
    private static Activity lastActivity;

    public static void regAsViewWindowContainer(final Activity activity, final ViewGroup container) {
        // Registering the same activity again replaces its container, and the old container keeps
        // its listener.
        containers.put(activity, container);
        lastActivity = activity;
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Only removals of ViewWindows change the stack, so other children are ignored.
                if (child instanceof ViewWindow) {
                    // a window closed, or a page taken away to the background
                    pause((ViewWindow) child);
                    // The next window down is now top and is resumed if the activity is; with none
                    // left, a CBaseActivity gets onViewWindowAllClosed.
                    onTopChanged(activity, container);
                }
            }
        });
    }

    /**
     * The activity of a context; for one that isn't an activity's, the activity last registered.
     */
    static Activity findActivity(Context context) {
        // Activity is itself a ContextWrapper, so this unwraps layers such as a theme wrapper
        // until an Activity turns up.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // An application context ends the loop without an activity. This may be null, and
        // containerOf then throws.
        return lastActivity;
    }

    private static ViewGroup containerOf(Activity activity) {
        ViewGroup container = containers.get(activity);
        if (container == null) {
            // showViewWindow and onBackPressed both come here, so either throws for an
            // unregistered activity, while the dispatch methods do nothing instead.
            throw new IllegalStateException("no ViewWindow container for " + activity);
        }
        return container;
    }

    private static ViewWindow topOf(ViewGroup container) {
        // Scans from the last child back, skipping other views, so a plain view above the windows
        // does not hide the top window.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child instanceof ViewWindow) {
                return (ViewWindow) child;
            }
        }
        return null;
    }

    private static boolean isResumed(Activity activity) {
        // Only a CBaseActivity can count as resumed, so shows and top changes never resume a
        // window of any other activity.
        return activity instanceof CBaseActivity && ((CBaseActivity) activity).isResume;
    }

    private static void resume(ViewWindow window) {
        // A window gets one onViewResume per pause cycle, however many paths call this.
        if (!window.resumed) {
            window.resumed = true;
            window.onViewResume();
        }
    }

    private static void pause(ViewWindow window) {
        if (window.resumed) {
            window.resumed = false;
            window.onViewPause();
        }
    }

    private static void onTopChanged(Activity activity, ViewGroup container) {
        ViewWindow top = topOf(container);
        if (top == null) {
            if (activity instanceof CBaseActivity) {
                ((CBaseActivity) activity).onViewWindowAllClosed();
            }
        } else if (isResumed(activity)) {
            resume(top);
        }
    }

    public static void showViewWindow(Context context, ViewWindow window) {
        if (window == null) {
            return;
        }
        Activity activity = findActivity(context);
        ViewGroup container = containerOf(activity);
        ViewWindow top = topOf(container);
        // When the window is already top, skipping the pause avoids a pause followed at once by a
        // resume.
        if (top != null && top != window) {
            pause(top);
        }
        // Clearing closed lets a window that was closed be shown again and then closed again
        // later.
        window.closed = false;
        // bringToFront moves the window to the last child without a removal, so the hierarchy
        // listener does not fire.
        if (window.getParent() == container) {
            window.bringToFront();
        } else {
            // A window held by another container is detached first. If that container is
            // registered, its listener pauses the window and updates that stack's top.
            if (window.getParent() != null) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            container.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // created is never cleared, even by close, so a window shown again after closing skips
        // onCreate.
        if (!window.created) {
            window.created = true;
            window.onCreate();
        }
        window.onShow();
        // The resume comes after onShow. When the activity is not resumed, dispatchOnResume
        // resumes the window later if it is still top.
        if (isResumed(activity)) {
            resume(window);
        }
    }

    /**
     * Closes the window: pause, onClose while still attached, then it leaves its container. A
     * window already closed is left alone.
     */
    public static void removeViewWindow(ViewWindow window) {
        // closed is set before the callbacks, so a close() from inside onViewPause or onClose
        // returns here at once.
        if (window == null || window.closed) {
            return;
        }
        window.closed = true;
        // Because the window is paused here first, the hierarchy listener's pause finds resumed
        // false and skips it; the listener still resumes the window below.
        pause(window);
        window.onClose();
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
    }

    /**
     * The top window takes the back press; false when the activity has none.
     */
    public static boolean onBackPressed(Activity activity) {
        ViewWindow top = topOf(containerOf(activity));
        if (top == null) {
            return false;
        }
        // The window's own return value is not used: whenever a window is present, the press
        // counts as taken.
        top.onBackPressed();
        return true;
    }

    public static void dispatchOnResume(Activity activity) {
        ViewGroup container = containers.get(activity);
        ViewWindow top = container == null ? null : topOf(container);
        if (top != null) {
            resume(top);
        }
    }

    public static void dispatchOnPause(Activity activity) {
        ViewGroup container = containers.get(activity);
        ViewWindow top = container == null ? null : topOf(container);
        if (top != null) {
            pause(top);
        }
    }

    public static void dispatchOnDestroy(Activity activity) {
        // With the entry gone, later shows or back presses for this activity throw in containerOf.
        ViewGroup container = containers.remove(activity);
        if (lastActivity == activity) {
            lastActivity = null;
        }
        if (container == null) {
            return;
        }
        // Dropping the listener means windows removed as the activity's views go away no longer
        // trigger pauses or top changes.
        container.setOnHierarchyChangeListener(null);
        // Windows are told bottom first and stay attached; none gets onClose or a pause here.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ViewWindow) {
                ((ViewWindow) child).onActivityDestroy();
            }
        }
    }
}
