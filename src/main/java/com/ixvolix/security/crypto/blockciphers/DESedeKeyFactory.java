package com.ixvolix.security.crypto.blockciphers;

import java.security.spec.KeySpec;

/**
 * SecretKeyFactory "DESede": a DESedeKeySpec (this package's or javax's) or a SecretKeySpec of 16 or
 * 24 bytes in, a SecretKeySpec out.
 */
public class DESedeKeyFactory extends RawKeyFactory {

	public DESedeKeyFactory() {
		super("DESede");
	}

	@Override
	boolean isValidLength(int length) {
		return length == 16 || length == 24;
	}

	@Override
	byte[] keyBytes(KeySpec spec) {
		if (spec instanceof DESedeKeySpec)
			return ((DESedeKeySpec) spec).getKey();
		if (spec instanceof javax.crypto.spec.DESedeKeySpec)
			return ((javax.crypto.spec.DESedeKeySpec) spec).getKey();
		return super.keyBytes(spec);
	}
}
