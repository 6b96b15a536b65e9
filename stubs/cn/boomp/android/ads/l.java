/*
 * Stand-in for the ad SDK's banner event listener (cn.boomp.android.ads.l), which can't be had
 * here. Only d, "the banner was shown", is ever sent by the stand-in banner p; a() gives the
 * listener's context.
 */
package cn.boomp.android.ads;

import android.content.Context;

public interface l {

    void a(p bannerView);

    void a(p bannerView, o code);

    void b(p bannerView);

    void c(p bannerView);

    void d(p bannerView);

    void e(p bannerView);

    Context a();
}
