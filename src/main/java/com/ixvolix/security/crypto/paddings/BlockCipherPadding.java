package com.ixvolix.security.crypto.paddings;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;

/**
 * A padding that fills the last block of a message.
 */
public interface BlockCipherPadding {

	/** Gives the random source, for paddings that use one; null means the default one. */
	void init(SecureRandom random);

	/**
	 * Fills block from offset to its end.
	 *
	 * @return the number of bytes added.
	 */
	int addPadding(byte[] block, int offset);

	/**
	 * @param block the last block of a padded message.
	 * @return the number of padding bytes at its end.
	 * @throws BadPaddingException if the block is not padded so.
	 */
	int padCount(byte[] block) throws BadPaddingException;
}
