/*
 * Holds one compile-time debug flag for this package, fixed at false.
 */
package com.admarvel.android.admarvelamazonadapter;

public final class Constants {

  public static final boolean DEBUG_ENABLED = false;

}
