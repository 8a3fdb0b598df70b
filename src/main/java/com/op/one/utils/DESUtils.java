/*
 * Encrypts and decrypts strings with DES and carries the ciphertext as Base64 text. Each call
 * builds the key from KEY and creates a new Cipher, so no state is shared between calls or
 * threads. decryptStr reverses encryptStr only because both use the same charset, transformation
 * and key.
 */
package com.op.one.utils;

import java.nio.charset.Charset;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密(DES/ECB/PKCS5Padding, 输出 Base64)。请求参数 "param" 与二维码内容都用它加密,
 * 服务端用同一个类解密, 所以这里只用 JDK 自带的 java.util.Base64 与 javax.crypto。
 */
public class DESUtils {
	private static final String ALGORITHM = "DES";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/** 密钥(DES 只用前 8 个字节) */
	private static final String KEY = "op1Param";

	private static SecretKey getKey() throws Exception {
		// DESKeySpec throws InvalidKeyException if the key material is shorter than 8 bytes.
		DESKeySpec spec = new DESKeySpec(KEY.getBytes(UTF_8));
		SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
		return factory.generateSecret(spec);
	}

	/**
	 * 加密: 明文(UTF-8) -> DES -> Base64。null 按空串处理。
	 */
	public static String encryptStr(String str) {
		if (str == null) {
			str = "";
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			// Padding fills the input to the next multiple of 8 bytes. An empty string becomes 8
			// bytes, which is 12 Base64 characters; an 8-byte input becomes 16 bytes, which is 24
			// characters.
			byte[] data = cipher.doFinal(str.getBytes(UTF_8));
			return Base64.getEncoder().encodeToString(data);
		} catch (Exception e) {
			// Wraps failures in an unchecked exception, so callers need no try block but do get an
			// exception instead of a null.
			throw new IllegalStateException("DES encrypt failed", e);
		}
	}

	/**
	 * 解密: encryptStr 的逆运算。不是合法密文(Base64 或填充错误)时返回 null。
	 */
	public static String decryptStr(String str) {
		if (str == null) {
			return null;
		}
		try {
			// The basic decoder rejects characters outside the Base64 alphabet, so only
			// surrounding whitespace is tolerated.
			byte[] data = Base64.getDecoder().decode(str.trim());
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey());
			return new String(cipher.doFinal(data), UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
