package com.tallador.data.item;

/**
 * Store all kind of item such as Section and normal Item. 
 *  
 */
public interface BaseItem {
	public boolean isSection();
}
