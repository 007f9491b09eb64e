package com.dorvino.android.utils;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAHelper {

	/** The server's RSA public key, X.509 DER encoded, shipped as an asset. */
	public static final String PUBLIC_KEY_ASSET = "public_key.der";

	public static byte[] encrypt(Context context, byte[] data) throws Exception {
		InputStream in = context.getAssets().open(PUBLIC_KEY_ASSET);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1;)
			out.write(buf, 0, n);
		in.close();
		byte[] der = out.toByteArray();
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
