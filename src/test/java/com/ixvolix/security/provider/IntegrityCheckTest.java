package com.ixvolix.security.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * AMBProvider's self-integrity check stays in force: loaded from the build output, which is not
 * a jar signed with the embedded certificate, the class refuses to initialize.
 */
class IntegrityCheckTest
{
	@Test
	void unsignedBuildIsRefused()
	{
		ExceptionInInitializerError e = assertThrows(ExceptionInInitializerError.class, AMBProvider::registerInSystem);
		assertInstanceOf(SecurityException.class, e.getCause());
		assertEquals("AMBProvider is tampered.", e.getCause().getMessage());
	}
}
