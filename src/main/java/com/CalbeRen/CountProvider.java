/*
 * Declares one query that returns how many items an implementer holds.
 */
package com.CalbeRen;

public interface CountProvider {

  int getCount();
}
