// Stand-in for Google's ads SDK, which no registry here serves: only the members that
// MainActivity calls. The stand-in's ads are all test ads, so a request holds nothing.
package com.google.android.gms.ads;

public class AdRequest {

  public static final String DEVICE_ID_EMULATOR = "emulator";

  public static class Builder {

    public Builder addTestDevice(String sDeviceId) {
      return this;
    }

    public AdRequest build() {
      return new AdRequest();
    }

  }

}
