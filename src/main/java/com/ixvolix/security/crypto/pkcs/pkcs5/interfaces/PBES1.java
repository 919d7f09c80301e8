package com.ixvolix.security.crypto.pkcs.pkcs5.interfaces;

import com.ixvolix.security.crypto.blockciphers.Cipher;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * Base of the password-based encryption schemes of PKCS #5 v1 kind (PBES1 and the PKCS #12
 * schemes): a password and a salt with an iteration count give the key and the IV of a block
 * cipher whose mode and padding are fixed.
 */
public abstract class PBES1 extends Cipher {

	/** Finishes the operation without further input. */
	@Override
	public int doFinal(byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		return doFinal(new byte[0], 0, 0, output, outputOffset);
	}
}
