// Stand-in for Google's ads SDK, which no registry here serves, and for its ad service: only the
// members that MainActivity calls. loadAd reports a loaded ad at once; show closes it at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

  private AdListener adListener = new AdListener() {
  };
  private boolean bLoaded = false;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String sAdUnitId) {
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest adRequest) {
    bLoaded = true;
    adListener.onAdLoaded();
  }

  public boolean isLoaded() {
    return bLoaded;
  }

  public void show() {
    if (bLoaded) {
      bLoaded = false;
      adListener.onAdClosed();
    }
  }

}
