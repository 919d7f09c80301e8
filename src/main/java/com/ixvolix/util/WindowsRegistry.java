package com.ixvolix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the Windows registry through the system's "reg query" command (Windows only).
 */
public class WindowsRegistry
{
	/** The HKEY_LOCAL_MACHINE root key. */
	public static final RegistryKey HKEY_LOCAL_MACHINE = new RegistryKey("HKEY_LOCAL_MACHINE");

	/**
	 * Opens a subkey of the given key.
	 *
	 * @throws IOException if the key does not exist or cannot be read.
	 */
	public RegistryKey openKey(RegistryKey parent, String subPath) throws IOException
	{
		RegistryKey key = new RegistryKey(parent.getPath() + "\\" + subPath);
		query(key.getPath());
		return key;
	}

	/**
	 * Returns the names of the direct subkeys of the given key.
	 */
	public List<String> listKeys(RegistryKey key) throws IOException
	{
		String prefix = key.getPath() + "\\";
		List<String> names = new ArrayList<String>();
		for (String line : query(key.getPath()).split("\r?\n"))
			if (line.regionMatches(true, 0, prefix, 0, prefix.length()))
				names.add(line.substring(prefix.length()).trim());
		return names;
	}

	/**
	 * Returns a REG_BINARY value as hex digits.
	 */
	public String readBinary(RegistryKey key, String valueName) throws IOException
	{
		return readValue(key, valueName);
	}

	/**
	 * Returns a REG_MULTI_SZ (or REG_SZ) value as "reg query" prints it, the strings of a
	 * REG_MULTI_SZ separated by "\0".
	 */
	public String readMulti(RegistryKey key, String valueName) throws IOException
	{
		return readValue(key, valueName);
	}

	private String readValue(RegistryKey key, String valueName) throws IOException
	{
		Pattern p = Pattern.compile("^\\s*" + Pattern.quote(valueName) + "\\s+REG_\\w+\\s*(.*)$",
				Pattern.MULTILINE);
		Matcher m = p.matcher(query(key.getPath(), "/v", valueName));
		if (!m.find())
			throw new IOException("Registry value not found: " + valueName);
		return m.group(1).trim();
	}

	/** Runs "reg query" with the given arguments and returns its output. */
	private static String query(String... args) throws IOException
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add("reg");
		cmd.add("query");
		for (String a : args)
			cmd.add(a);
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		try
		{
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
		}
		catch (IOException e)
		{
			process.destroy();
			throw e;
		}
		finally
		{
			in.close();
		}
		try
		{
			if (process.waitFor() != 0)
				throw new IOException("reg query " + args[0] + " failed: " + out.toString().trim());
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new IOException(e.toString());
		}
		return out.toString();
	}
}
