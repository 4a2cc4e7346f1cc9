/*
 * Stands in for Mob's MobApplication (the Mob/ShareSDK base class an app's Application extends so
 * that the SDK is set up when the process starts). Here it is a plain Application: the ShareSDK
 * stand-in needs no set-up.
 */
package com.mob;

import android.app.Application;

public class MobApplication extends Application {
}
