/*
 * Declares a callback that receives the index of a selected item.
 */
package com.CalbeRen;

public interface ItemClickListener {

  void onIndexSelected(int index);
}
