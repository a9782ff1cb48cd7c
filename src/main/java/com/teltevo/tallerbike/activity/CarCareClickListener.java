/*
 * Click listener that keeps the CarCareMainActivity given to its constructor; its onClick body has
 * no statements.
 */
package com.teltevo.tallerbike.activity;

import android.view.View;

class CarCareClickListener implements View.OnClickListener{
     private final CarCareMainActivity activity;
     CarCareClickListener(CarCareMainActivity activity){
          this.activity = activity;
     }

     @Override
     public void onClick(View v) {

     }
 }
