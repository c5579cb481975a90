/*
 * Callback contract that reports separately when a flip-in and a flip-out finish.
 */
package com.tallador.listeners;

public interface FlipCompleteListener {
	
	void flipInComplete();
	void flipOutComplete();
}
