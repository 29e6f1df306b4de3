/*
 * Holds the app's custom permission names as string constants, generated by the build so code can
 * refer to them.
 */
package ch.vs.apps.android.infovs;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ch.vs.apps.android.infovs.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="ch.vs.apps.android.infovs.permission.MAPS_RECEIVE";
    }
}
