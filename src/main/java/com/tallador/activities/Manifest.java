/*
 * Holds the app's custom maps-receive permission name as a string constant.
 */
package com.tallador.activities;

public final class Manifest {
    public static final class permission {
		public static final String MAPS_RECEIVE="com.tallador.activities.permission.MAPS_RECEIVE";
    }
}
