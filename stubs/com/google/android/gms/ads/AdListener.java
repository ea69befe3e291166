// Stand-in for Google's ads SDK, which no registry here serves: only the members that
// MainActivity calls. It reports ad events; the default ones do nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

  public void onAdLoaded() {
  }

  public void onAdClosed() {
  }

}
