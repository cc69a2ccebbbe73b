// Stand-in for the Facebook Audience Network SDK's Ad: marker for any ad.
package com.facebook.ads;

public interface Ad {
}
