/*
 * Stand-in for the cocos2d-x engine's helper (org.cocos2dx.lib): the package name of the running
 * game, set by Cocos2dxActivity.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    static String packageName;

    public static String getCocos2dxPackageName() {
        return packageName;
    }
}
