/*
 * Stand-in for the ad SDK's error code type (cn.boomp.android.ads.o), which can't be had here.
 * The stand-in banner never fails, so no code is ever made.
 */
package cn.boomp.android.ads;

public class o {
}
