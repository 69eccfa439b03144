package com.admarvel.android.admarvelamazonadapter;

/**
 * Package-private, so only classes in this adapter package can read the version string.
 */
class Version {
  
  /**
   * The current version of the AdMarvel Adapter library.
   */
  static String version = "2.4.3";

}
