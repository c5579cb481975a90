/*
 * Callback that hands a support-library Fragment to whoever implements it.
 */
package com.tallador.listeners;

import android.support.v4.app.Fragment;

public interface OnSubFragmentListener {
	
	void onSubFragment(Fragment fragment);
}
