/*
 * Stand-in for the obfuscated support-library class android.support.v4.app.ac, the real
 * android.support.v4.app.FragmentTransaction. The code only receives it as the unused second
 * parameter of the tab callbacks (android.support.v7.a.e), so it is an empty placeholder type.
 */
package android.support.v4.app;

public class ac {
}
