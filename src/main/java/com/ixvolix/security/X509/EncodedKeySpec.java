/*
 * Key specification type that exposes encoded key bytes and their format name.
 */
package com.ixvolix.security.X509;

import java.security.spec.KeySpec;

public interface EncodedKeySpec extends KeySpec {
	byte[] getEncoded();
	String getFormat();
}
