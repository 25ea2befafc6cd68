/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib): the game's native side and its
 * GL thread are not here. runOnGLThread queues the work, in order, on the main thread in place of
 * the GL thread. onCreate tells Cocos2dxHelper the package name, as the engine does.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    private final Handler glThread = new Handler(Looper.getMainLooper());

    /**
     * Only sets the package name; the engine also builds its GL view here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.packageName = getApplicationInfo().packageName;
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
