/*
 * Application subclass whose onCreate only delegates to BaseApplication.
 */
package com.lordevan.hyperlapse;

public final class BaseApplication_
    extends BaseApplication
{


    @Override
    public final void onCreate() {
        super.onCreate();
    }

}
