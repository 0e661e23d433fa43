/*
 * Keeps an app-wide set of touch listeners, held by weak references, and relays each touch event
 * to them. CBaseActivity feeds in every touch it dispatches. Listeners whose referents have been
 * collected are dropped during dispatch, so being in the set never keeps a listener alive.
 */
package com.br.pl.base;

import android.view.MotionEvent;

import com.base.sdkbaselib.thread.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public class CGlobal {

    private static HashSet<WeakReference<GlobalDispatchTouchListener>> glTouchListeners = new HashSet<WeakReference<GlobalDispatchTouchListener>>();

    // 全局的 触摸事件监听
    public static void addGlobalDispatchTouchListener(GlobalDispatchTouchListener listener) {
        // WeakReference compares by identity, so the set alone cannot spot a listener added twice;
        // the loop checks referents instead.
        boolean have = false;

        for (WeakReference<GlobalDispatchTouchListener> ref : glTouchListeners) {
            GlobalDispatchTouchListener l = ref.get();
            if (l == listener) {
                have = true;
                break;
            }
        }
        if (!have) {
            // 添加 全局 触摸 监听 弱引用

            glTouchListeners.add(new WeakReference<GlobalDispatchTouchListener>(listener));
        }
    }

    public static void removeGlobalDispatchTouchListener(final GlobalDispatchTouchListener listener) {

        // The search and removal run in a Runnable handed to ThreadManager's postInUI, not
        // directly in the caller.
        ThreadManager.INSTANCE.postInUI(new Runnable() {
            @Override
            public void run() {

                WeakReference<GlobalDispatchTouchListener> tempRef = null;
                for (WeakReference<GlobalDispatchTouchListener> ref : glTouchListeners) {
                    GlobalDispatchTouchListener l = ref.get();
                    if (l == listener) {
                        tempRef = ref;
                        break;
                    }
                }
                if (tempRef != null) {
                    glTouchListeners.remove(tempRef);
                }
            }
        });
    }

    public static void dispatchGlobalTouchEvent(MotionEvent ev) {
        Iterator<WeakReference<GlobalDispatchTouchListener>> iterator = glTouchListeners.iterator();

        // Removing through the iterator prunes cleared references without breaking the loop;
        // listeners are called in HashSet iteration order, which is unspecified.
        while (iterator.hasNext()) {
            WeakReference<GlobalDispatchTouchListener> ref = iterator.next();
            GlobalDispatchTouchListener l = ref.get();
            if (l != null) {
                l.onGlobalDispatchTouchEvent(ev);
            } else {
                iterator.remove();
            }
        }
    }

    public interface GlobalDispatchTouchListener {
        boolean onGlobalDispatchTouchEvent(MotionEvent event);
    }
}
