package com.syvatro.ezdo.util;

/**
 * Takes over the back key of a BaseActivity or dialog fragment that holds it.
 */
public interface OnBackPressedListener {

    void doBack();

}
