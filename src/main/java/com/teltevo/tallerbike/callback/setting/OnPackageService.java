package com.teltevo.tallerbike.callback.setting;

public interface OnPackageService {
  /**
   * service_id is a byte, so only ids from -128 to 127 fit.
   */
  void onAddPackageService(String type , byte service_id , int quantity);
}
