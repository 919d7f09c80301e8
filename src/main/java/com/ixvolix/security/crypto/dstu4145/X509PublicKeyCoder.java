/*
 * Abstract encoder and decoder for DSTU 4145 public key bytes. getInstance maps names compared
 * without regard to case, and object identifiers compared exactly, to either the LittleEndian or
 * the BigEndian coder.
 */
package com.ixvolix.security.crypto.dstu4145;

import java.io.IOException;

public abstract class X509PublicKeyCoder {

	public abstract byte[] encode(byte[] p) throws IOException;

	public abstract byte[] decode(byte[] e) throws IOException;

	public static X509PublicKeyCoder getInstance(String name) {
		if (name.equalsIgnoreCase("DSTU4145")
				|| name.equalsIgnoreCase("DSTU4145PB")
				|| name.equalsIgnoreCase("DSTU4145ONB")
				|| name.equals("1.2.804.2.1.1.1.1.3.1.1")
				|| name.equals("1.2.804.2.1.1.1.1.3.1.2")) {
			return new DSTU4145PublicKeyCoder.LittleEndian();
		}
		// The names ending in "STD" and the identifiers with the extra ".1.1" suffix select the
		// big-endian form, and any name in neither list throws.
		if (name.equalsIgnoreCase("DSTU4145STD")
				|| name.equalsIgnoreCase("DSTU4145PBSTD")
				|| name.equalsIgnoreCase("DSTU4145ONBSTD")
				|| name.equals("1.2.804.2.1.1.1.1.3.1.1.1.1")
				|| name.equals("1.2.804.2.1.1.1.1.3.1.2.1.1")) {
			return new DSTU4145PublicKeyCoder.BigEndian();
		}
		throw new IllegalArgumentException("invalid coder name - " + name);
	}
}
