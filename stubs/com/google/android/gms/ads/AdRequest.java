// Stand-in for the ad service's SDK (Google Mobile Ads), which is not rebuilt here: a request holds nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
