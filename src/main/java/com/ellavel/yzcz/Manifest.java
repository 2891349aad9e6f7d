/*
 * Holds the permission name for the Baidu location service as a string constant.
 */
package com.ellavel.yzcz;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE=
                                         "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
