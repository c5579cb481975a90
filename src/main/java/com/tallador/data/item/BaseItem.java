package com.tallador.data.item;

import java.io.Serializable;

/**
 * Store all kind of item such as Section and normal Item. 
 *  
 */
public interface BaseItem extends Serializable {
	/**
	 * Lets a list tell section header rows apart from ordinary rows.
	 */
	public boolean isSection();
}
