/*
 * Holds the app's custom maps-receive permission name as a string constant.
 */
package com.zennoza.ui;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.zennoza.ui.permission.MAPS_RECEIVE";
    }
}
