package com.tallador.data.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the request xml before it is sent and decrypts the response.
 * AES/CBC/PKCS5Padding over the UTF-8 bytes with a fixed key; a random IV
 * is put in front of the cipher text, and the whole is Base64 (NO_WRAP),
 * so the result is pure ASCII.
 * Singleton
 *
 */
public class UniCipher {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final byte[] KEY = {
		0x74, 0x61, 0x6c, 0x6c, 0x61, 0x64, 0x6f, 0x72,		// "tallador"
		0x2e, 0x75, 0x6e, 0x69, 0x2e, 0x6b, 0x65, 0x79 };	// ".uni.key"
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final UniCipher self = new UniCipher();

	private final SecretKeySpec mKey = new SecretKeySpec(KEY, "AES");
	private final SecureRandom mRandom = new SecureRandom();

	public static UniCipher getInstance(){
		return self;
	}

	public String encrypt(String plain) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		mRandom.nextBytes(iv);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));

		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decrypt(String encoded) throws GeneralSecurityException {
		byte[] in = Base64.decode(encoded, Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(plain, UTF8);
	}
}
