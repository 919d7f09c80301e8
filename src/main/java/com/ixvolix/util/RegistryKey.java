package com.ixvolix.util;

/**
 * A key of the Windows registry, named by its full path (e.g. "HKEY_LOCAL_MACHINE\SOFTWARE").
 */
public final class RegistryKey
{
	private final String path;

	RegistryKey(String path)
	{
		this.path = path;
	}

	/** The full path of the key. */
	String getPath()
	{
		return path;
	}
}
