package com.teltevo.tallerbike.callback.setting;

public interface OnPackageService {
  /**
   * option is a byte, so only values from -128 to 127 fit.
   */
  void onAddPackageService(String name , byte option , int index);
}
