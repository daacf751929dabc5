/*
 * Names the three overlay styles as constants: AppCircle, Belmetix, None.
 */
package com.welronix.powermax;

enum OverlayStyle {
  AppCircle,
  Belmetix,
  None
}
