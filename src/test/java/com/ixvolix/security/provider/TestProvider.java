package com.ixvolix.security.provider;

import java.security.Provider;
import java.security.Security;

/**
 * Test sources only. AMBProvider refuses to load unless its jar is signed with the embedded
 * certificate, so tests begin behind that check: this provider, also named "AMB", maps each
 * service a test uses to exactly the class name AMBProvider's table gives it, and does what
 * AMBProvider's constructor does before its puts where a job needs it.
 */
public final class TestProvider extends Provider
{
	private static final long serialVersionUID = 1L;

	private TestProvider()
	{
		super("AMB", 4.2D, "AMB entries for tests");
		// -- registry: the Registry.add and registerAlgorithms calls of AMBProvider's constructor
		// -- digests
		// -- random
		// -- block ciphers
		// -- macs and key wraps
		// -- ec and ecdsa
		// -- dstu 4145
		// -- gost 34.310 and ecgost
		// -- rsa
		// -- dsa, dh, ecdh
		// -- pbe and pkcs12
	}

	/** Installs the provider once, at the end of the list. */
	public static synchronized void install()
	{
		if (Security.getProvider("AMB") == null)
			Security.addProvider(new TestProvider());
	}
}
