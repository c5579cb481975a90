package com.tallador.data.utils;

import android.content.Context;
import android.media.AudioManager;

import com.tallador.activities.R;

/**
 * Application wide constants and the button click sound.
 *
 */
public class _Constants {
	// account icons; XmlLoginParser stores <icon> - 1, so the table is 0-based
	public static final int[] Icon_Resource = {
		R.drawable.user_icon1, R.drawable.user_icon2, R.drawable.user_icon3, R.drawable.user_icon4 };

	private static AudioManager audioManager = null;

	public static void init(Context context){
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Plays the key click; does nothing before init.
	 */
	public static void playBtnSound(){
		if (audioManager != null)
			audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}
}
