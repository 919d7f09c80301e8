/*
 * Builds a JCA/JCE provider named "AMB" whose property table maps service keys of the form
 * "<Type>.<Algorithm>" to implementation class names, and maps "Alg.Alias.<Type>.<Name>" keys to
 * the algorithm they stand for. Class initialisation first runs selfIntegrityChecking: it finds
 * the jar this class was loaded from, opens it through a nested JarVerifier, reads each entry so
 * the JDK checks its signature, and requires that signed entries carry the certificate embedded
 * here as the first certificate of a signer chain. If that check fails, the static block throws
 * and the class cannot be used at all. The constructor then runs the add* helpers, which only call
 * put, inside one privileged block, followed by a batch of Registry.add calls. The static flags
 * verifiedSelfIntegrity and providerCert are shared by every instance and cache the check's
 * outcome and the parsed certificate.
 */
package com.ixvolix.security.provider;

import com.ixvolix.security.crypto.blockciphers.DESedeCipher;
import com.ixvolix.security.crypto.blockciphers.DESedeParameterSpec;
import com.ixvolix.security.crypto.blockciphers.DESedeParameters;
import com.ixvolix.security.crypto.blockciphers.RC2Cipher;
import com.ixvolix.security.crypto.blockciphers.RC2Parameters;
import com.ixvolix.security.crypto.ecgost34310.ECGost34310NamedCurves;
import com.ixvolix.security.crypto.kdf.PBKDF2ParameterSpec;
import com.ixvolix.security.crypto.kdf.PBKDF2Parameters;
import com.ixvolix.security.crypto.math.ec.ECRegistry;
import com.ixvolix.security.crypto.pkcs.pkcs1.OAEPParameterSpec;
import com.ixvolix.security.crypto.pkcs.pkcs1.OAEPParameters;
import com.ixvolix.security.crypto.pkcs.pkcs1.PSSParameterSpec;
import com.ixvolix.security.crypto.pkcs.pkcs1.PSSParameters;
import com.ixvolix.security.crypto.pkcs.pkcs1.RSAKeyFactory;
import com.ixvolix.security.crypto.pkcs.pkcs1.RSAKeyGenParameterSpec;
import com.ixvolix.security.crypto.pkcs.pkcs1.RSAKeyPairGenerator;
import com.ixvolix.security.crypto.pkcs.pkcs1.RSAOaepKeyFactory;
import com.ixvolix.security.crypto.pkcs.pkcs1.RSAPssKeyFactory;
import com.ixvolix.security.crypto.pkcs.pkcs5.PBEKeyGenParameterSpec;
import com.ixvolix.security.crypto.pkcs.pkcs5.PBEParameterSpec;
import com.ixvolix.security.crypto.pkcs.pkcs5.PBEParameters;
import com.ixvolix.security.crypto.pkcs.pkcs5.PBES2;
import com.ixvolix.security.crypto.pkcs.pkcs5.PBES2ParameterSpec;
import com.ixvolix.security.crypto.pkcs.pkcs5.PBES2Parameters;
import com.ixvolix.security.crypto.prng.DSTURandom;
import com.ixvolix.security.crypto.prng.Hash_DRBG;
import com.ixvolix.security.crypto.prng.NullRandom;
import com.ixvolix.security.crypto.prng.SHA1PRNG;
import com.ixvolix.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * JCA/JCE provider of the AMB cryptographic algorithms.
 */
public class AMBProvider extends Provider implements Serializable
{
	/**
	 * Passed to the Provider super constructor and also used by registerInSystem to look the
	 * provider up, so renaming it changes the duplicate check as well.
	 */
	private static final String		PROVIDER_NAME	= "AMB";
	/**
	 * Version number handed to the Provider base class; nothing in this class reads it back.
	 */
	private static final double	VERSION			= 4.2D;
	/**
	 * Free-text description given to the Provider base class; no code here parses it, so it does
	 * not have to match the services that are actually put below.
	 */
	private static final String	INFO			= "AMB Provider v4.2, CESARIS (DSTU 4145-2002 PB&ONB, GOST 34.310-95, GOST 34.310-2004, RSA, DSA, ECDSA signature; GOST 28147-89, 3DES, AES, DES, RC2 encrypting; GOST 34311-95, SHA-1, SHA-224, SHA-256, SHA-384, SHA-512 digests; DH, ECDH KeyAgreement; PBES1, PBES2, CMAC, HMAC; PKCS12 keyStore; CMS, PKCS7, PKCS10, X509 Certificate and CRL, Time-Stamp, OCSP, and...)";

	/**
	 * Provider is already Serializable through Properties, so a fixed id keeps the serialized form
	 * stable when the class body changes.
	 */
	private static final long	serialVersionUID= -957009045245136208L;

	//
	// Self integrity checking provider by code signing
	//
    private static boolean verifiedSelfIntegrity = false;
    /**
     * Parsed lazily from bytesOfProviderCert on the first integrity check and reused after that;
     * stays null if parsing fails. The boolean just above is set only after a successful verify
     * and short-circuits later checks.
     */
    private static X509Certificate providerCert = null;
    
    /**
     * Base64 text of a DER-encoded X.509 certificate, kept as a literal so the check needs no
     * external file; the line breaks inside are handled by the decoder at the next field.
     */
    private static final String AMBProviderCert = 
      "MIIDGTCCAtegAwIBAgICA58wCwYHKoZIzjgEAwUAMIGQMQswCQYDVQQGEwJVUzEL\n" 
    + "MAkGA1UECBMCQ0ExEjAQBgNVBAcTCVBhbG8gQWx0bzEdMBsGA1UEChMUU3VuIE1p\n" 
    + "Y3Jvc3lzdGVtcyBJbmMxIzAhBgNVBAsTGkphdmEgU29mdHdhcmUgQ29kZSBTaWdu\n" 
    + "aW5nMRwwGgYDVQQDExNKQ0UgQ29kZSBTaWduaW5nIENBMB4XDTEzMDQyMjIzMjgy\n" 
    + "MFoXDTE4MDQyNjIzMjgyMFowWzEdMBsGA1UEChMUU3VuIE1pY3Jvc3lzdGVtcyBJ\n" 
    + "bmMxIzAhBgNVBAsTGkphdmEgU29mdHdhcmUgQ29kZSBTaWduaW5nMRUwEwYDVQQD\n" 
    + "EwxBTUIgZ3JvdXAgVUEwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCP\n" 
    + "QDO0XSmYkMPgKiwmwmD6/Ita0L867sADcFsVtWW2BVt9wOnxdO1Suid/iiQ/m/7N\n" 
    + "P0WNEs7LWHdUF2OaeqkRRi/OrRzvW7TKCDf64F8YnLBPNNo+Uf/Jmd0YqQzvHyzt\n" 
    + "8ABZKnw0rbbdpDEcSllSxDmkyRjxKqwq9Qw9cCuSTjRFkxX5Yc8bNHqqW6h5uVn+\n" 
    + "FG75FNsowBubIWBdwlmCctc6EDgObus82R98soXw1niUPHh8Vrl+FQKW8+ONNz6W\n" 
    + "QoXyzsTfhaizLRYKzpcN4IG25pv7cKhd0vvOMoP8tfosDqYQP937GCTHeJc8xvPk\n" 
    + "3/DmPhxytUfOrzFsR/s9AgMBAAGjgYgwgYUwEQYJYIZIAYb4QgEBBAQDAgQQMA4G\n" 
    + "A1UdDwEB/wQEAwIF4DAdBgNVHQ4EFgQUZE0lgz2x8oA10axRaadZSsh/hOMwHwYD\n" 
    + "VR0jBBgwFoAUZeL0hsnTTvCRTliiavXYeFqawaYwIAYDVR0RBBkwF4EVbWFydHlu\n" 
    + "QGl0c3dheS5raWV2LnVhMAsGByqGSM44BAMFAAMvADAsAhQtA0ntUZ3y0tUpVJ6S\n" 
    + "ORkUtHn6iAIULLdX+BY4cP571G6sb6ognfwaVXg=";
	
    /**
     * Static initialisers run in textual order, so this field is filled before the static block
     * below calls init(); if it were moved after that block it would still be null when
     * setupProviderCert runs, the check would fail and the class would refuse to load.
     */
    private static final byte[] bytesOfProviderCert = Base64.decode(AMBProviderCert);
    
	/**
	 * Runs once, when the class is first initialised and before any constructor or static method
	 * can execute, so no AMBProvider can exist unless the jar check has passed.
	 */
	static
	{
		// A SecurityException escaping here surfaces to the caller as ExceptionInInitializerError,
		// and later uses of the class fail with NoClassDefFoundError.
		init();
	}

	/**
	 * Kept separate from the static block so the failure path is a single method; it has no state
	 * of its own and relies on the cached flags inside selfIntegrityChecking.
	 */
	private static void init()
	{
		// A false result covers a missing code source location, a jar that cannot be opened, a jar
		// with no manifest, unsigned class files, and a signer other than the embedded
		// certificate; all of these end in the same exception.
		if (!selfIntegrityChecking())
		    throw new SecurityException("AMBProvider is tampered.");
	}

	/**
	 * By the time this runs, class initialisation has already verified the jar, so the constructor
	 * only fills in services.
	 */
	public AMBProvider()
	{
		// Registers name, version and description first; the put calls below need the Provider
		// base to be set up.
		super(PROVIDER_NAME, VERSION, INFO);
		// The puts and registry calls run inside doPrivileged so that they use this code's own
		// permissions rather than those of whoever constructs the provider, which matters when a
		// SecurityManager guards provider property changes.
		AccessController.doPrivileged(new PrivilegedAction<Object>()
		{
			// Order matters only where two helpers write the same key: a later put replaces the
			// earlier value, so the sequence of add* calls decides which entry is kept.
			public Object run()
			{
				// These two registrations run before any service is put, inside the same
				// privileged block; what they register lives in those classes, not here.
				ECRegistry.registerAlgorithms();
				ECGost34310NamedCurves.registerAlgorithms();
				// Each add* helper covers one engine type and writes only put entries; none of
				// them loads a class, so a misspelled class name shows up only when that service
				// is requested through getInstance.
				addMessageDigestAlgorithms();
				addSignatureAlgorithms();
				addBlockCipherAlgorithms();
				addMacAlgorithms();
				addKeyFactory();
				addSecretKeyFactory();
				addKeyPairGenerators();
				addKeyGenerators();
				addKeyAgreement();
				addAlgorithmParameters();
				addAlgorithmParameterGenerator();
				addKeyStore();
				// SecureRandom services are added last; they use nested classes of JCESecureRandom
				// and do not depend on entries from the earlier helpers.
				addRandomAlgorithms();	

				// Registry.add pairs an implementation or parameter class with a list of names,
				// using the kind code noted below; the same name list can appear under several
				// codes, such as the OAEP names used for parameters, spec and key factory.
				try
				{
					// the first argument is the Registry's service kind code
					Registry.add(9, OAEPParameters.class, new String[] { "OAEP", "RSAES-OAEP", "PKCS1_v2_1", "RSA-OAEP", "1.2.840.113549.1.1.7" });
					// The same five OAEP names are registered for the parameter-spec class here
					// and for the key factory on the next line, so one name resolves to different
					// classes depending on the kind code requested.
					Registry.add(8, OAEPParameterSpec.class, new String[] { "OAEP", "RSAES-OAEP", "PKCS1_v2_1", "RSA-OAEP", "1.2.840.113549.1.1.7" });
					Registry.add(15, RSAOaepKeyFactory.class, new String[] { "OAEP", "RSAES-OAEP", "PKCS1_v2_1", "RSA-OAEP", "1.2.840.113549.1.1.7" });
					Registry.add(8, PSSParameterSpec.class, new String[] { "RSASSA-PSS", "1.2.840.113549.1.1.10" });
					Registry.add(9, PSSParameters.class, new String[] { "RSASSA-PSS", "1.2.840.113549.1.1.10" });
					Registry.add(15, RSAPssKeyFactory.class, new String[] { "RSASSA-PSS", "1.2.840.113549.1.1.10" });
					Registry.add(8, RSAKeyGenParameterSpec.class, new String[] { "RSAKeyGen", "1.2.840.113549.1.1.1" });
					// RSA key pair generator and key factory share the names "RSA" and the
					// rsaEncryption OID string, separated only by their kind codes.
					Registry.add(13, RSAKeyPairGenerator.class, new String[] { "RSA", "1.2.840.113549.1.1.1" });
					Registry.add(15, RSAKeyFactory.class, new String[] { "RSA", "1.2.840.113549.1.1.1" });
					Registry.add(9, PBKDF2Parameters.class, new String[] { "PBKDF2", "1.2.840.113549.1.5.12" });
					Registry.add(8, PBKDF2ParameterSpec.class, new String[] { "PBKDF2", "1.2.840.113549.1.5.12" });
					Registry.add(9, PBES2Parameters.class, new String[] { "PBES2", "1.2.840.113549.1.5.13" });
					Registry.add(3, PBES2.class, new String[] { "PBES2", "1.2.840.113549.1.5.13" });
					// The only call here that passes a single String instead of a String array, so
					// Registry must accept both forms.
					Registry.add(8, PBEKeyGenParameterSpec.class, "PBEKeyGen");
					Registry.add(8, PBEParameterSpec.class, new String[] { "PBES1", "PBE" });
					Registry.add(9, PBEParameters.class, new String[] { "PBES1", "PBE" });
					Registry.add(8, PBES2ParameterSpec.class, new String[] { "PBES2", "1.2.840.113549.1.5.13" });
					Registry.add(9, PBES2Parameters.class, new String[] { "PBES2", "1.2.840.113549.1.5.13" });
					Registry.add(3, PBES2.class, new String[] { "PBES2", "1.2.840.113549.1.5.13" });
					Registry.add(8, DESedeParameterSpec.class, new String[] { "DESede" });
					Registry.add(9, DESedeParameters.class, new String[] { "DESede" });
					Registry.add(3, DESedeCipher.class, new String[] { "DESede" });
					// RC2ParameterSpec is the javax.crypto class, not one from this library, while
					// its parameters class on the next line comes from the blockciphers package.
					Registry.add(8, RC2ParameterSpec.class, new String[] { "RC2", "RC2_ECB", "RC2_CBC" });
					Registry.add(9, RC2Parameters.class, new String[] { "RC2", "RC2_ECB", "RC2_CBC" });
					Registry.add(3, RC2Cipher.class, new String[] { "RC2" });	
					// The four random generators share one kind code, each under a single name.
					Registry.add(6, DSTURandom.class, new String[] { "DSTU4145" });			
					Registry.add(6, NullRandom.class, new String[] { "Null" });
					Registry.add(6, SHA1PRNG.class, new String[] { "SHA1PRNG" });	
				    Registry.add(6, Hash_DRBG.class, new String[] { "Hash_DRBG" });	
				} catch (Exception e)
				{
					// Any failure in the batch above stops construction; only the message text is
					// carried into the RuntimeException, which leaves doPrivileged unchanged as an
					// unchecked exception.
					throw new RuntimeException("Internal error AMBProvider init: " + e.getMessage());
				}
				// PrivilegedAction must return a value; the constructor ignores it.
				return null;
			}
		});
	}

	/**
	 * add JCE Key Agreement
	 */
	private void addKeyAgreement()
	{
		// The trailing dot lets SERVICE+"DH" form the key "KeyAgreement.DH", the form Provider
		// expects for a service entry whose value is a class name.
		final String SERVICE		="KeyAgreement.";
		// Alias keys use the prefix "Alg.Alias.KeyAgreement."; their values are the algorithm
		// name, not a class name.
		final String ALIAS			="Alg.Alias."+SERVICE;
		// Class names are plain strings here; the classes are only loaded when the service is
		// first used.
		String KAPACKAGE			="com.ixvolix.security.crypto.dh.";
		// DiffieHellman
		// key agreement.
		this.put(SERVICE+"DH", KAPACKAGE+"DHKeyAgreement");
		this.put(ALIAS+"DiffieHellman", "DH");
		// Most OIDs in this class are registered twice, once with the "OID." prefix and once bare,
		// so both getInstance("OID.1.2.840.113549.1.3.1") and getInstance("1.2.840.113549.1.3.1")
		// resolve to DH.
		this.put(ALIAS+"OID." + "1.2.840.113549.1.3.1", "DH");
		this.put(ALIAS+"1.2.840.113549.1.3.1", "DH");
		this.put(ALIAS+"OID." + "1.2.840.10046.2.1", "DH");
		this.put(ALIAS+"1.2.840.10046.2.1", "DH");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.3", "DH");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.3", "DH");
		
		// SupportedKeyClasses holds class or interface names joined by "|"; the JCA uses it when
		// choosing a provider from the key passed to init, so keys of types not named here are not
		// routed to this service by that check.
		this.put(SERVICE+"DH SupportedKeyClasses", "javax.crypto.interfaces.DHPublicKey" + "|" + "javax.crypto.interfaces.DHPrivateKey"+
				"|" + "com.ixvolix.security.crypto.dh.DHPublicKey" + "|" + "com.ixvolix.security.crypto.dh.DHPrivateKey");
		// ECDH
		// key agreement
		this.put(SERVICE+"ECDH", KAPACKAGE + "ECDHKeyAgreement");
		// These three OIDs, each in both forms, lead to the same ECDH implementation as the plain
		// name.
		this.put(ALIAS+"OID." + "1.2.840.10045.2.1", "ECDH");
		this.put(ALIAS+"1.2.840.10045.2.1", "ECDH");
		this.put(ALIAS+"OID." + "1.3.132.1.12", "ECDH");
		this.put(ALIAS+"1.3.132.1.12", "ECDH");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.4", "ECDH");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.4", "ECDH");
		
		// Only this library's own ECDH key classes are named, so delayed provider selection does
		// not match ECDH keys of other implementations here.
		this.put(SERVICE+"ECDH SupportedKeyClasses", "com.ixvolix.security.crypto.dh.ECDHPublicKey|com.ixvolix.security.crypto.dh.ECDHPrivateKey");
	}

	/**
	 * Add JCE Secure Random.
	 */
	private void addRandomAlgorithms()
	{
		// Each value names a nested class, so the "$" in the prefix is needed: Class.forName
		// expects the binary name "Outer$Inner", not "Outer.Inner".
		final String SERVICE	= "SecureRandom.";
		String RNGPACKAGE		= "com.ixvolix.security.provider.JCESecureRandom$";

		// Random Algorithms
		this.put(SERVICE+"SHA1PRNG", RNGPACKAGE + "SHA1PRNG");
		// Hash_DRBG keeps the underscore in its service name, so getInstance must be called with
		// that exact spelling, since no alias is registered for it.
		this.put(SERVICE+"Hash_DRBG", RNGPACKAGE + "Hash_DRBG");
		this.put(SERVICE+"DSTU4145", RNGPACKAGE + "DSTU4145");
		// "NONE" is one more SecureRandom service backed by a nested class like the others.
		this.put(SERVICE+"NONE", RNGPACKAGE + "NONE");
	}

	/**
	 * Add JCE Mac Algorithm
	 */
	private void addMacAlgorithms()
	{
		// Most Mac services are nested classes of JCEMac, reached through the "$" prefix below; a
		// few use classes from other packages.
		final String SERVICE	= "Mac.";
		final String ALIAS		= "Alg.Alias."+SERVICE;
		String MACPACKAGE		= "com.ixvolix.security.provider.JCEMac$";

		// GOST28147
		// mac.
		this.put(SERVICE+"GOST28147MAC",			MACPACKAGE+"GOST28147");
		// Both the short name and the OID lead to GOST28147MAC, whose class is JCEMac$GOST28147.
		this.put(ALIAS+"GOST28147",				"GOST28147MAC");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.1.1.4",	"GOST28147MAC");
		// RAW is the format returned by SecretKeySpec.getFormat, so keys built from raw bytes pass
		// this format check.
		this.put(SERVICE+"GOST28147MAC SupportedKeyFormats",			"RAW");
		//
		// RC2
		// Mac
		this.put(SERVICE+"RC2MAC",			MACPACKAGE+"RC2");
		// The plain name "RC2" as a Mac alias means the block-cipher MAC, while the CFB8 variant
		// below is a separate service with its own class.
		this.put(ALIAS+"RC2",				"RC2MAC");
		
		// Each CFB8 variant gets its service name with "/" plus alias spellings without a
		// separator, with "-", and with the cipher name first, so callers may use any of them.
		this.put(SERVICE+"RC2MAC/CFB8",		MACPACKAGE+"RC2CFB8");
		this.put(ALIAS+"RC2/CFB8",			"RC2MAC/CFB8");
		this.put(ALIAS+"RC2MACCFB8",			"RC2MAC/CFB8");
		this.put(ALIAS+"RC2MAC-CFB8",		"RC2MAC/CFB8");

		//
		// DES
		//
		this.put(SERVICE+"DESMAC",			MACPACKAGE+"DES");
		// The plain "DES" alias selects the DESMAC service; the CFB8 form is reached only through
		// its own names.
		this.put(ALIAS+"DES",				"DESMAC");
		this.put(SERVICE+"DESMAC/CFB8",		MACPACKAGE+"DESCFB8");
		this.put(ALIAS+"DESMACCFB8",		"DESMAC/CFB8");    
		this.put(ALIAS+"DESMAC-CFB8",		"DESMAC/CFB8");   
		this.put(ALIAS+"DES/CFB8",			"DESMAC/CFB8");

		//
		// DES EDE
		//
		this.put(SERVICE+"DESedeMAC64",			MACPACKAGE+"DESede");
		// The 64 in the service name is part of the name only; "DESedeMAC" and "DESede" both point
		// to it.
		this.put(ALIAS+"DESedeMAC",				"DESedeMAC64");
		this.put(ALIAS+"DESede",				"DESedeMAC64");
		this.put(SERVICE+"DESedeMAC/CFB8",		MACPACKAGE+"DESedeCFB8");
		this.put(ALIAS+"DESedeMACCFB8",			"DESedeMAC/CFB8");
		this.put(ALIAS+"DESedeMAC-CFB8",		"DESedeMAC/CFB8");    
		this.put(ALIAS+"DESede/CFB8",			"DESedeMAC/CFB8");

		//
		//DESede64with7816d4
		//
		this.put(SERVICE+"DESede64with7816d4",			MACPACKAGE+"DESede64with7816d4");
		// Two long spellings of the ISO 7816-4 padding variant resolve to the shorter service name
		// DESede64with7816d4.
		this.put(ALIAS+"DESedeMAC64withISO7816-4Padding",	"DESede64with7816d4");
		this.put(ALIAS+"DESedeMACwithISO78164",			"DESede64with7816d4");
		//
		// AES
		//
		this.put(SERVICE+"AESMAC64",			MACPACKAGE+"AES");
		// As with DESede, "AESMAC" and "AES" alias the service named AESMAC64.
		this.put(ALIAS+"AESMAC",				"AESMAC64");
		this.put(ALIAS+"AES",				"AESMAC64");
		this.put(SERVICE+"AESMAC/CFB8",		MACPACKAGE+"AESCFB8");
		this.put(ALIAS+"AESMACCFB8",			"AESMAC/CFB8");
		this.put(ALIAS+"AESMAC-CFB8",		"AESMAC/CFB8");
		this.put(ALIAS+"AES/CFB8",			"AESMAC/CFB8");

		//
		// CMAC
		//
		this.put(SERVICE+"CmacDES", MACPACKAGE + "CmacDES");
		// Each CMAC service has a single hyphenated alias of the form "CMAC-<cipher>".
		this.put(ALIAS+"CMAC-DES", "CmacDES");
		
		this.put(SERVICE+"CmacDESede", MACPACKAGE + "CmacDESede");
		this.put(ALIAS+"CMAC-DESede", "CmacDESede");
		
		this.put(SERVICE+"CmacRC2", MACPACKAGE + "CmacRC2");
		this.put(ALIAS+"CMAC-RC2", "CmacRC2");
		
		this.put(SERVICE+"CmacAES", MACPACKAGE + "CmacAES");
		this.put(ALIAS+"CMAC-AES", "CmacAES");

		// The key-size specific CMAC services map to nested classes named AES128, AES192 and
		// AES256, not Cmac-prefixed ones, so the class name cannot be derived from the service
		// name.
		this.put(SERVICE+"CmacAES128", MACPACKAGE + "AES128");
		this.put(ALIAS+"CMAC-AES128",  "CmacAES128");
		this.put(ALIAS+"CMAC-AES-128", "CmacAES128");
		
		this.put(SERVICE+"CmacAES192", MACPACKAGE + "AES192");
		this.put(ALIAS+"CMAC-AES192",  "CmacAES192");
		this.put(ALIAS+"CMAC-AES-192", "CmacAES192");
		
		this.put(SERVICE+"CmacAES256", MACPACKAGE + "AES256");
		this.put(ALIAS+"CMAC-AES256",  "CmacAES256");
		this.put(ALIAS+"CMAC-AES-256", "CmacAES256");

		// HMAC with SHA digests
		this.addHMACAlgorithm("SHA1", "SHA1");
		// addHMACAlgorithm must create "HmacSHA1" before the OID helper points aliases at it; both
		// helpers build the name the same way, "Hmac" + "SHA1", so the digest name passed to each
		// must match.
		this.addHMACAliasOid("SHA1", "1.3.6.1.5.5.8.1.2");
		this.addHMACAliasOid("SHA1", "1.2.840.113549.2.7");
		// The helper produces "HMAC-SHA1" from digest name "SHA1", so the spelling with a hyphen
		// inside the digest name is added by hand.
		this.put(ALIAS+"HMAC-SHA-1",	"HmacSHA1");
		
		this.addHMACAlgorithm("SHA224", "SHA224");
		this.addHMACAliasOid("SHA224", "1.2.840.113549.2.8");
		this.put(ALIAS+"HMAC-SHA-224",	"HmacSHA224");
		
		this.addHMACAlgorithm("SHA256", "SHA256");
		this.addHMACAliasOid("SHA256", "1.2.840.113549.2.9");
		this.put(ALIAS+"HMAC-SHA-256",	"HmacSHA256");
		
		this.addHMACAlgorithm("SHA384", "SHA384");
		this.addHMACAliasOid("SHA384", "1.2.840.113549.2.10");
		this.put(ALIAS+"HMAC-SHA-384",	"HmacSHA384");
		
		this.addHMACAlgorithm("SHA512", "SHA512");
		this.addHMACAliasOid("SHA512", "1.2.840.113549.2.11");
		this.put(ALIAS+"HMAC-SHA-512",	"HmacSHA512");
		
		// Unlike the other HMACs, this service uses a class from the pkcs12 package and gets no
		// KeyGenerator entry.
		this.put(SERVICE+"HmacPBESHA1",  "com.ixvolix.security.crypto.pkcs.pkcs12.HmacPKCS12PBESHA1");
		this.put(SERVICE+"HmacPBESHA1 SupportedKeyFormats", "RAW");
		this.put(ALIAS+"HMAC-PBESHA1",	 "HmacPBESHA1");
		
// Hmac-GOSTR3411
		MACPACKAGE= "com.ixvolix.security.provider.";
		// MACPACKAGE is reassigned to the bare package above, so "JCEMac$" is appended here; the
		// resulting class name equals the earlier prefix plus "GOSTR3411".
		this.put(SERVICE+"HmacGOSTR3411",  MACPACKAGE +"JCEMac$"+"GOSTR3411");
		this.put(SERVICE+"HmacGOSTR3411 SupportedKeyFormats", "RAW");
		this.put(ALIAS+"HMAC_GOSTR3411",   "HmacGOSTR3411");
		// The OID alias is registered for the Mac here and again for the KeyGenerator below, so
		// both engines accept the same identifier.
		this.put(ALIAS+"1.2.643.2.2.10",   "HmacGOSTR3411");
		this.put(ALIAS+"OID." + "1.2.643.2.2.10",   "HmacGOSTR3411");
		this.put(ALIAS+"HMAC-GOSTR3411",   "HmacGOSTR3411");
		this.put(ALIAS+"HMACGOSTR3411",    "HmacGOSTR3411");
		this.put(ALIAS+"HMACGOST34311",    "HmacGOSTR3411");
		this.put(ALIAS+"HMAC-GOST34311",   "HmacGOSTR3411");
		this.put(ALIAS+"HMAC_GOST34311",   "HmacGOSTR3411");

// HmacGOSTR3411 KeyGenerator 
		String SERVICE_KEYGEN   = "KeyGenerator.";
		// The GOST HMAC key generator is written out by hand rather than through addHMACAlgorithm
		// because its alias set differs, with underscore and GOST34311 spellings and an OID.
		String ALIAS_KEYGEN     = "Alg.Alias."+SERVICE_KEYGEN;
		MACPACKAGE = "com.ixvolix.security.provider.";
		// The nested class name HMACGOSTR3411 is the upper-case form of the service name, the same
		// rule addHMACAlgorithm applies with toUpperCase.
		this.put(SERVICE_KEYGEN+"HmacGOSTR3411",  MACPACKAGE +"JCEKeyGenerator$"+"HMACGOSTR3411");
		this.put(ALIAS_KEYGEN+"1.2.643.2.2.10",   "HmacGOSTR3411");
		this.put(ALIAS_KEYGEN+"OID." + "1.2.643.2.2.10",   "HmacGOSTR3411");
	    this.put(ALIAS_KEYGEN+"HMAC_GOSTR3411",   "HmacGOSTR3411");
	    this.put(ALIAS_KEYGEN+"HMAC-GOSTR3411",   "HmacGOSTR3411");
	    this.put(ALIAS_KEYGEN+"HMACGOSTR3411",    "HmacGOSTR3411");
	    this.put(ALIAS_KEYGEN+"HMACGOST34311",    "HmacGOSTR3411");
	    this.put(ALIAS_KEYGEN+"HMAC-GOST34311",   "HmacGOSTR3411");
	    this.put(ALIAS_KEYGEN+"HMAC_GOST34311",   "HmacGOSTR3411");
		// The attribute key needs the space before "SupportedKeyFormats"; without it Provider
		// would treat the whole string as an algorithm name.
		this.put(SERVICE_KEYGEN+"HmacGOSTR3411"+" SupportedKeyFormats", "RAW");
		
	}

	/*
	 * example name is "SHA1", "SHA224" with HmacSHA1, HmacSHA224
	 */
	private void addHMACAlgorithm(String digestName, String implName)
	{
		// Writes a Mac service, six alias spellings, a KeyGenerator service and the same six
		// aliases for it. Example with digestName "SHA256", implName "SHA256": the Mac key
		// "Mac.HmacSHA256" maps to JCEMac$SHA256, and aliases such as "HMAC/SHA256" and
		// "HMACwithSHA256" all point to "HmacSHA256".
		final String 	SERVICE	= "Mac.";
		final String 	ALIAS		= "Alg.Alias."+SERVICE;
		final String 	MACPACKAGE= "com.ixvolix.security.provider.JCEMac$";
		final String 	hmacName = "Hmac" + digestName;
		
		// Hmac-<digestName>
		this.put(SERVICE + hmacName, MACPACKAGE + implName);
		this.put(ALIAS + "HMAC-" + digestName, hmacName);
		this.put(ALIAS + "HMAC/" + digestName, hmacName);
		this.put(ALIAS + "HMAC" + digestName, hmacName);
		this.put(ALIAS + "Hmac-" + digestName, hmacName);
		this.put(ALIAS + "Hmac/" + digestName, hmacName);
		this.put(ALIAS + "HMACwith" + digestName, hmacName);
		
		// HmacKeyGenerator
		final String 	SERVICE_KEYGEN   = "KeyGenerator.";
		final String 	ALIAS_KEYGEN     = "Alg.Alias."+SERVICE_KEYGEN;
		final String 	KEYGENPACKAGE= "com.ixvolix.security.provider.JCEKeyGenerator$";
		
		// The key generator class name is derived, not passed in: "HmacSHA256".toUpperCase() gives
		// "HMACSHA256", so JCEKeyGenerator must contain a nested class with exactly that
		// upper-case name.
		this.put(SERVICE_KEYGEN + hmacName, KEYGENPACKAGE + hmacName.toUpperCase());
		
		this.put(ALIAS_KEYGEN + "HMAC-" + digestName, hmacName);
		this.put(ALIAS_KEYGEN + "HMAC/" + digestName, hmacName);
		this.put(ALIAS_KEYGEN + "HMAC" + digestName, hmacName);
		this.put(ALIAS_KEYGEN + "Hmac-" + digestName, hmacName);
		this.put(ALIAS_KEYGEN + "Hmac/" + digestName, hmacName);
		this.put(ALIAS_KEYGEN + "HMACwith" + digestName, hmacName);
		
		// Marks the generator's keys as RAW, matching the Mac entry's key format.
		this.put(SERVICE_KEYGEN+ hmacName + " SupportedKeyFormats", "RAW");
	}
	
	/**
	 * Adds six alias keys for one OID: bare and "OID."-prefixed forms under Mac, KeyGenerator and
	 * AlgorithmParameters, all pointing to the same HMAC name.
	 */
	private void addHMACAliasOid(String digestName, String oid)
	{
		// Must yield the same name addHMACAlgorithm created, so the same digestName must be passed
		// to both; for "SHA1" the target is "HmacSHA1".
		final String 	hmacName = "Hmac" + digestName;

		String alias = "Alg.Alias.Mac."+oid;
				this.put(alias, hmacName);
		alias = "Alg.Alias.Mac.OID."+oid;
				this.put(alias, hmacName);

		// KeyGenerator
		String keyGenAlias = "Alg.Alias.KeyGenerator."+oid;
		      this.put(keyGenAlias, hmacName);
		      keyGenAlias = "Alg.Alias.KeyGenerator.OID."+oid;
		      this.put(keyGenAlias, hmacName);

	    // AlgorithmParameters
	    String algParamsAlias = "Alg.Alias.AlgorithmParameters."+oid;
	          this.put(algParamsAlias, hmacName);
	          algParamsAlias = "Alg.Alias.AlgorithmParameters.OID."+oid;
	          this.put(algParamsAlias, hmacName);
	}
	


	/**
	 * Add JCE Message Digest
	 */
	private void addMessageDigestAlgorithms()
	{
		// Every digest service here is a nested class of JCEMessageDigest, except that "SHA"
		// reuses the SHA1 class.
		final String SERVICE	= "MessageDigest.";
		final String ALIAS		= "Alg.Alias."+SERVICE;			
		String digestPackage	= "com.ixvolix.security.provider.JCEMessageDigest$";

		// GOST34311
		this.put(SERVICE+"GOST34311",		digestPackage+"GOST34311");
		// The national hash is reachable by its name and by its OID in both forms.
		this.put(ALIAS+"1.2.804.2.1.1.1.1.2.1", "GOST34311");
		this.put(ALIAS+"OID."+"1.2.804.2.1.1.1.1.2.1", "GOST34311");
		//
		// SHA-1
		//
		this.put(SERVICE+"SHA1",			digestPackage+"SHA1");
		this.put(ALIAS+"1.3.14.3.2.26",		"SHA1");
		this.put(ALIAS+"OID." + "1.3.14.3.2.26", "SHA1");
		this.put(ALIAS+"SHA-1",				"SHA1");
		// "SHA" is registered as a second service sharing the SHA1 class, rather than as an alias,
		// so the 1.3.14.3.2.18 aliases on the next lines point to a real service.
		this.put(SERVICE+"SHA",				digestPackage+"SHA1");
		this.put(ALIAS+"1.3.14.3.2.18",		"SHA");
		this.put(ALIAS+"OID." + "1.3.14.3.2.18", "SHA");
		//
		// SHA-2 family
		//
		this.put(SERVICE+"SHA224",			digestPackage+"SHA224");
		// For each SHA-2 member the OID in both forms and the hyphenated name such as "SHA-224"
		// resolve to the unhyphenated service name.
		this.put(ALIAS+"2.16.840.1.101.3.4.2.4", "SHA224");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.2.4", "SHA224");
		this.put(ALIAS+"SHA-224",				"SHA224");
		
		this.put(SERVICE+"SHA256",			digestPackage+"SHA256");
		this.put(ALIAS+"2.16.840.1.101.3.4.2.1", "SHA256");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.2.1", "SHA256");
		this.put(ALIAS+"SHA-256",				"SHA256");
		
		this.put(SERVICE+"SHA384",			digestPackage+"SHA384");
		this.put(ALIAS+"2.16.840.1.101.3.4.2.2", "SHA384");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.2.2", "SHA384");
		this.put(ALIAS+"SHA-384",				"SHA384");
		
		this.put(SERVICE+"SHA512",			digestPackage+"SHA512");
		this.put(ALIAS+"2.16.840.1.101.3.4.2.3", "SHA512");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.2.3", "SHA512");
		this.put(ALIAS+"SHA-512",				"SHA512");
		//
		// NONE	
		//		
		this.put(SERVICE+"NONE",			digestPackage+"NONE");
		
		// RIPEMD160
		this.put(SERVICE+"RIPEMD160",			digestPackage+"RIPEMD160");
		// RIPEMD160 gets its OID in both forms but no hyphenated alias.
		this.put(ALIAS+"1.3.36.3.2.1",			"RIPEMD160");
		this.put(ALIAS+"OID." + "1.3.36.3.2.1", "RIPEMD160");
	}

	/**
	 * Add JCE Signature
	 */
	private void addSignatureAlgorithms()
	{
		// Alias targets in this method are sometimes other aliases rather than service names, as
		// with "DSTU4145-PB" pointing to "DSTU4145PB", so renaming one intermediate alias breaks
		// the names that lead to it.
		final String SERVICE	= "Signature.";
		final String ALIAS		= "Alg.Alias."+SERVICE;
		// The variable is reused as a prefix for each algorithm group and is reassigned before
		// every group, so a put moved above a reassignment would pick up the wrong class name.
		String signaturePackage	= "com.ixvolix.security.crypto.dstu4145.DSTU4145Signature";
		
		//
		// dstu4145 Signature, OID
		//  dstu4145PB=1.2.804.2.1.1.1.1.3.1.1
		//  dstu4145PBSTD=1.2.804.2.1.1.1.1.3.1.1.1.1
		//  dstu4145ONB=1.2.804.2.1.1.1.1.3.1.2
		//  dstu4145ONBSTD=1.2.804.2.1.1.1.1.3.1.2.1.1
		//

		//
		// DSTU4145 Signature RAW
		//

		this.put(SERVICE+"DSTU4145/RAW", "com.ixvolix.security.crypto.dstu4145.DSTU4145SignatureRaw");
		
		// The PB and ONB raw forms and the "NONEWith" spellings all share the single raw
		// implementation class.
		this.put(ALIAS+"DSTU4145PB/RAW", "DSTU4145/RAW");
		this.put(ALIAS+"DSTU4145ONB/RAW", "DSTU4145/RAW");
		this.put(ALIAS+"NONEWithDSTU4145", "DSTU4145/RAW");
		this.put(ALIAS+"NONEWithDSTU4145PB", "DSTU4145/RAW");
		this.put(ALIAS+"NONEWithDSTU4145ONB", "DSTU4145/RAW");

		// PB
		this.put(SERVICE+"DSTU4145", signaturePackage);
		
		// PB, ONB and their STD forms are aliases of one service, DSTU4145, so which variant is
		// used must be decided from keys or parameters inside that class, not from the name.
		this.put(ALIAS+"DSTU4145PB", "DSTU4145");       
		this.put(ALIAS+"DSTU4145-PB", "DSTU4145PB"); 
		
		this.put(ALIAS+"DSTU4145PBSTD", "DSTU4145");
		this.put(ALIAS+"DSTU4145PB-STD", "DSTU4145PBSTD"); 
		
		// ONB
		this.put(ALIAS+"DSTU4145ONB", "DSTU4145");       
		this.put(ALIAS+"DSTU4145-ONB", "DSTU4145ONB"); 
		
		this.put(ALIAS+"DSTU4145ONBSTD", "DSTU4145");
		this.put(ALIAS+"DSTU4145ONB-STD", "DSTU4145ONBSTD"); 
		
		// PB
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.1" /* dstu4145PB */, "DSTU4145PB");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.1" /* dstu4145PB */, "DSTU4145PB");
		// A "SHA1with" prefix on the DSTU OID maps to the same signature class as the GOST34311
		// pairings below.
		this.put(ALIAS+"SHA1with" + "1.2.804.2.1.1.1.1.3.1.1" /* dstu4145PB */, "DSTU4145PB");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.1.1.1" /* dstu4145PBSTD */, "DSTU4145PBSTD");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.1.1.1" /* dstu4145PBSTD */, "DSTU4145PBSTD");

		// The compound "<digest OID>With<signature OID>" name is registered in both "With" and
		// "with" spellings.
		this.put(ALIAS+"1.2.804.2.1.1.1.1.2.1" + "With" + "1.2.804.2.1.1.1.1.3.1.1" /* dstu4145PB */, "DSTU4145PB");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.2.1" + "with" + "1.2.804.2.1.1.1.1.3.1.1" /* dstu4145PB */, "DSTU4145PB");

		this.put(ALIAS+"GOST34311With" + "1.2.804.2.1.1.1.1.3.1.1" /* dstu4145PB */, "DSTU4145PB");
		
		// The name without a variant suffix is taken as the PB variant.
		this.put(ALIAS+"GOST34311WithDSTU4145", "DSTU4145PB");		
		this.put(ALIAS+"GOST34311WithDSTU4145PB", "DSTU4145PB");
		this.put(ALIAS+"GOST34311WithDSTU4145-PB","DSTU4145PB");
		
		// GOST34311 paired with ONB and with the PB STD OID points to the matching variant
		// aliases.
		this.put(ALIAS+"GOST34311WithDSTU4145ONB","DSTU4145ONB");
		this.put(ALIAS+"GOST34311With" + "1.2.804.2.1.1.1.1.3.1.1.1.1" /* dstu4145PBSTD */, "DSTU4145PBSTD");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.2.1" + "With" + "1.2.804.2.1.1.1.1.3.1.1.1.1" /* dstu4145PBSTD */, "DSTU4145PBSTD");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.2.1" + "with" + "1.2.804.2.1.1.1.1.3.1.1.1.1" /* dstu4145PBSTD */, "DSTU4145PBSTD");

		// ONB
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.2" /* dstu4145ONB */, "DSTU4145ONB");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.2" /* dstu4145ONB */, "DSTU4145ONB");
		this.put(ALIAS+"SHA1with" + "1.2.804.2.1.1.1.1.3.1.2" /* dstu4145ONB */, "DSTU4145ONB");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.2.1.1" /* dstu4145ONBSTD */, "DSTU4145ONBSTD");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.2.1.1" /* dstu4145ONBSTD */, "DSTU4145ONBSTD");

		// Pairs the GOST34311 digest name and OID with both ONB OIDs.
		this.put(ALIAS+"GOST34311With" + "1.2.804.2.1.1.1.1.3.1.2" /* dstu4145ONB */, "DSTU4145ONB");		
		this.put(ALIAS+"GOST34311With" + "1.2.804.2.1.1.1.1.3.1.2.1.1" /* dstu4145ONBSTD */, "DSTU4145ONBSTD");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.2.1" + "With" + "1.2.804.2.1.1.1.1.3.1.2" /* dstu4145ONB */, "DSTU4145ONB");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.2.1" + "With" + "1.2.804.2.1.1.1.1.3.1.2.1.1" /* dstu4145ONBSTD */, "DSTU4145ONBSTD");

		//
		// RSA
		//
		signaturePackage		= "com.ixvolix.security.crypto.pkcs.pkcs1.RSASignaturePKCS1v15$";
		// The prefix was reassigned above to RSASignaturePKCS1v15$, so "SHA1" names a nested
		// class.
		this.put(SERVICE+"SHA1withRSA",			signaturePackage+"SHA1");
		this.put(ALIAS+"SHA1WithRSA",				"SHA1withRSA");
		this.put(ALIAS+"sha1withrsa",				"SHA1withRSA");
		this.put(ALIAS+"SHA1WithRSAEncryption",	"SHA1withRSA");
		this.put(ALIAS+"SHA1withRSAEncryption",	"SHA1withRSA");
		this.put(ALIAS+"SHA1/RSA",				"SHA1withRSA");
		// Older names "SHA1/RSA" and "SHA/RSA" and three further OIDs all lead to SHA1withRSA.
		this.put(ALIAS+"SHA/RSA",					"SHA1withRSA");
		this.put(ALIAS+"1.2.840.113549.1.1.5",		"SHA1withRSA");    	    
		this.put(ALIAS+"OID." + "1.2.840.113549.1.1.5",	"SHA1withRSA");    	    
		this.put(ALIAS+"1.3.14.3.2.29",			"SHA1withRSA");    
		this.put(ALIAS+"1.3.14.3.2.15",			"SHA1withRSA");      
		// Compound aliases built from the digest OID and the rsaEncryption OID target
		// "SHA1WithRSA", which is itself an alias defined earlier.
		this.put(ALIAS+"1.3.14.3.2.26" + "with" + "1.2.840.113549.1.1.1", "SHA1WithRSA");
		this.put(ALIAS+"SHAwithRSA",				"SHA1withRSA");
		this.put(ALIAS+"1.3.14.3.2.18" + "with" + "1.2.840.113549.1.1.1", "SHA1WithRSA");
		this.put(ALIAS+"1.3.14.3.2.18" + "WithRSA", "SHA1WithRSA");
		//
		this.put(SERVICE+"SHA224withRSA",			signaturePackage+"SHA224");
		// Each SHA-2 RSA service has a "/RSA" alias, its signature OID in both forms and a
		// compound "<digest OID>WithRSA" name.
		this.put(ALIAS+"SHA224/RSA",				"SHA224withRSA");
		this.put(ALIAS+"1.2.840.113549.1.1.14",	"SHA224withRSA");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.1.14",	"SHA224withRSA");
		this.put(ALIAS+"2.16.840.1.101.3.4.2.4" + "WithRSA",	"SHA224WithRSA");
		//
		this.put(SERVICE+"SHA256withRSA",			signaturePackage+"SHA256");
		this.put(ALIAS+"SHA256/RSA",				"SHA256withRSA");
		this.put(ALIAS+"1.2.840.113549.1.1.11",	"SHA256withRSA");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.1.11",	"SHA256withRSA");
		this.put(ALIAS+"2.16.840.1.101.3.4.2.1" + "WithRSA",	"SHA256WithRSA");
		//
		this.put(SERVICE+"SHA384withRSA",			signaturePackage+"SHA384");
		this.put(ALIAS+"SHA384/RSA",				"SHA384withRSA");
		this.put(ALIAS+"1.2.840.113549.1.1.12",	"SHA384withRSA");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.1.12",	"SHA384withRSA");
		this.put(ALIAS+"2.16.840.1.101.3.4.2.2" + "WithRSA",	"SHA384WithRSA");
		//
		this.put(SERVICE+"SHA512withRSA",			signaturePackage+"SHA512");
		this.put(ALIAS+"SHA512/RSA",				"SHA512withRSA");
		this.put(ALIAS+"1.2.840.113549.1.1.13",	"SHA512withRSA");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.1.13",	"SHA512withRSA");
		this.put(ALIAS+"2.16.840.1.101.3.4.2.3" + "WithRSA",	"SHA512WithRSA");
		//
		this.put("Signature.SHA1withRSA SupportedKeyClasses", 
				"com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPublicKey" + "|" +
		"com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPrivateKey");
		//
		// NONE	
		//		
		this.put(SERVICE+"SHA1/RSA/RAW",			signaturePackage+"RawSHA1");
		// The RAW services use nested classes with a "Raw" prefix, one per digest; the next lines
		// make the NONE names lead to the SHA1 one.
		this.put(SERVICE+"SHA224/RSA/RAW",			signaturePackage+"RawSHA224");
		this.put(SERVICE+"SHA256/RSA/RAW",			signaturePackage+"RawSHA256");
		this.put(SERVICE+"SHA384/RSA/RAW",			signaturePackage+"RawSHA384");
		this.put(SERVICE+"SHA512/RSA/RAW",			signaturePackage+"RawSHA512");
		//
		this.put(ALIAS+"NONEwithRSA",				"SHA1/RSA/RAW");
		this.put(ALIAS+"NONEwithRSA/PSS",			"SHA1/RSA/RAW");
		//
		// RSASSA-PSS
		//
		this.put(SERVICE+"RSASSA-PSS",				"com.ixvolix.security.crypto.pkcs.pkcs1.RSASignaturePSS");
		// The PSS signature uses its own class, not a nested one, and is reachable by its OID and
		// by "SHA/RSA/PSS".
		this.put(ALIAS+"1.2.840.113549.1.1.10",	"RSASSA-PSS");	
		this.put(ALIAS+"SHA/RSA/PSS",				"RSASSA-PSS");	
		
		//
		// DSA
		//
		signaturePackage = "com.ixvolix.security.crypto.dsa.DSASignature$";

		// The prefix now points to DSASignature$, whose nested classes are named by digest.
		this.put(SERVICE+"SHA1withDSA",			signaturePackage+"SHA1");
		this.put(ALIAS+"SHA1/DSA",					"SHA1withDSA");
		// A bare "DSA" signature request picks the SHA1 variant.
		this.put(ALIAS+"DSA",						"SHA1withDSA");
		this.put(ALIAS+"1.2.840.10040.4.3",		"SHA1withDSA");
		this.put(ALIAS+"OID." + "1.2.840.10040.4.3",	"SHA1withDSA");
		
		this.put(ALIAS+"1.3.14.3.2.13",			"SHA1withDSA");
		this.put(ALIAS+"1.3.14.3.2.27",			"SHA1withDSA");
		// The compound name joins the SHA-1 OID and the DSA key OID with "with".
		this.put(ALIAS+"1.3.14.3.2.26" + "with" + "1.2.840.10040.4.1","SHA1withDSA");
		//
		this.put(SERVICE+"SHA224withDSA",			signaturePackage+"SHA224");
		this.put(ALIAS+"SHA224/DSA",				"SHA224withDSA");
		// For SHA-2 DSA the signature OID is registered in both forms, plus a compound name from
		// digest OID and DSA key OID.
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.3.1",	"SHA224withDSA");
		this.put(ALIAS+"2.16.840.1.101.3.4.3.1",	"SHA224withDSA");    
		this.put(ALIAS+"2.16.840.1.101.3.4.2.4" + "with" + "1.2.840.10040.4.1","SHA224withDSA");
		//
		this.put(SERVICE+"SHA256withDSA",			signaturePackage+"SHA256");
		this.put(ALIAS+"SHA256/DSA",				"SHA256withDSA");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.3.2",	"SHA256withDSA");
		this.put(ALIAS+"2.16.840.1.101.3.4.3.2",	"SHA256withDSA");    
		this.put(ALIAS+"2.16.840.1.101.3.4.2.1" + "with" + "1.2.840.10040.4.1","SHA256withDSA");
		//
		this.put(SERVICE+"SHA384withDSA",			signaturePackage+"SHA384");
		this.put(ALIAS+"SHA384/DSA",				"SHA384withDSA");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.3.3",	"SHA384withDSA");
		this.put(ALIAS+"2.16.840.1.101.3.4.3.3",	"SHA384withDSA");    
		this.put(ALIAS+"2.16.840.1.101.3.4.2.2" + "with" + "1.2.840.10040.4.1","SHA384withDSA");
		//
		this.put(SERVICE+"SHA512withDSA",			signaturePackage+"SHA512");
		this.put(ALIAS+"SHA512/DSA",				"SHA512withDSA");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.3.4",	"SHA512withDSA");
		this.put(ALIAS+"2.16.840.1.101.3.4.3.4",	"SHA512withDSA");    
		this.put(ALIAS+"2.16.840.1.101.3.4.2.3" + "with" + "1.2.840.10040.4.1","SHA512withDSA");
		//
		this.put(SERVICE+"NONEwithDSA",			signaturePackage+"Raw");	
		this.put(ALIAS+"NONE/DSA",					"NONEwithDSA");   
		this.put(ALIAS+"DSA/RAW",					"NONEwithDSA");   

		//
		// GOST 34.310
		//
		signaturePackage = "com.ixvolix.security.crypto.gost34310.GOST34310Signature$GOST34311";
		
		// The prefix names a nested class directly, so the service value is the prefix itself with
		// nothing appended.
		this.put(SERVICE+"GOST34310", signaturePackage);
		
		// Two spellings, differing in the case of "with", both lead to GOST34310.
		this.put(ALIAS+"GOST34311withGOST34310", "GOST34310");
		this.put(ALIAS+"GOST34311WithGOST34310", "GOST34310");
		
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.2",	"GOST34310");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.2",	"GOST34310");
		// Like the DSTU entries, a "SHA1with" prefix on the OID is accepted and maps to the
		// GOST34311-based class.
		this.put(ALIAS+"SHA1with" + "1.2.804.2.1.1.1.1.3.2",	"GOST34310");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.2.1" + "with" + "1.2.804.2.1.1.1.1.3.2",	"GOST34310");
		
		// The prefix is switched to the NONE nested class for the raw service on the following
		// lines.
		signaturePackage = "com.ixvolix.security.crypto.gost34310.GOST34310Signature$NONE";
		this.put(SERVICE+"NONEwithGOST34310", signaturePackage);
		this.put(ALIAS+"GOST34310/RAW", "NONEwithGOST34310");
		//
		// ECGOST34.310		
		//
		signaturePackage = "com.ixvolix.security.crypto.ecgost34310.ECGostR3410Signature$GOST34311";
		
		// The EC GOST signature has the longest alias list here; every name below, including the
		// two OID-based forms, leads to this one service.
		this.put(SERVICE+"Gost34311withECGost34310", signaturePackage); 
		
		// Year-based and "R"-spelled names are accepted as synonyms of the same service.
		this.put(ALIAS+"ECGost34310", "Gost34311withECGost34310");
		this.put(ALIAS+"GostR3410-2001", "Gost34311withECGost34310");
		this.put(ALIAS+"Gost34310-2004", "Gost34311withECGost34310");
		this.put(ALIAS+"ECGostR3410", "Gost34311withECGost34310");
		this.put(ALIAS+"Gost34311withECGostR3410", "Gost34311withECGost34310");
		this.put(ALIAS+"GostR3411withECGost34310", "Gost34311withECGost34310");
		this.put(ALIAS+"GostR3411withECGostR3410", "Gost34311withECGost34310");
		
		this.put(ALIAS+"OID." + "1.2.643.2.2.3",	"Gost34311withECGost34310");
		this.put(ALIAS+"1.2.643.2.2.3",	"Gost34311withECGost34310");
		// The compound name joins two OIDs from the 1.2.643 arc with "with".
		this.put(ALIAS+"1.2.643.2.2.9" + "with" + "1.2.643.2.2.19",	"Gost34311withECGost34310");
		
		this.put(ALIAS+"Gost34311/ECGost34310", "Gost34311withECGost34310");
		this.put(ALIAS+"GostR3411/ECGostR3410", "Gost34311withECGost34310");
		
		signaturePackage = "com.ixvolix.security.crypto.ecgost34310.ECGostR3410Signature$NONE";
		// The raw EC GOST service has one alias with a "/RAW" suffix.
		this.put(SERVICE+"NONEwithECGost34310", signaturePackage);
		this.put(ALIAS+"ECGost34310/RAW", "NONEwithECGost34310");

		//
		// ECDSA
		//
		signaturePackage = "com.ixvolix.security.crypto.ecdsa.ECDSASignature$";

		// The prefix now points to ECDSASignature$, with nested classes named by digest plus Raw.
		this.put(SERVICE+"SHA1withECDSA",			signaturePackage+"SHA1");
		this.put(ALIAS+"SHA1/ECDSA",				"SHA1withECDSA");
		// Both "ECDSA" and "EC" as signature names default to SHA1withECDSA.
		this.put(ALIAS+"ECDSA",					"SHA1withECDSA");
		this.put(ALIAS+"EC",						"SHA1withECDSA");
		this.put(ALIAS+"SHA1withEC",				"SHA1withECDSA");
		
		this.put(ALIAS+"1.2.840.10045.4.1",		"SHA1withECDSA");	
		this.put(ALIAS+"OID." + "1.2.840.10045.4.1",	"SHA1withECDSA");
		// Compound names join the digest OID or name with the EC public key OID.
		this.put(ALIAS+"1.3.14.3.2.26" + "with" + "1.2.840.10045.2.1","SHA1withECDSA");
		this.put(ALIAS+"SHA1with" + "1.2.840.10045.2.1","SHA1withECDSA");
		//
		this.put(SERVICE+"SHA224withECDSA",			signaturePackage+"SHA224");
		this.put(ALIAS+"SHA224/ECDSA",				"SHA224withECDSA");
		this.put(ALIAS+"SHA224withEC",				"SHA224withECDSA");
		this.put(ALIAS+"1.2.840.10045.4.3.1", 		"SHA224withECDSA");	
		this.put(ALIAS+"OID." + "1.2.840.10045.4.3.1",	"SHA224withECDSA");
		this.put(ALIAS+"2.16.840.1.101.3.4.2.4" + "with" + "1.2.840.10045.2.1","SHA224withECDSA");
		this.put(ALIAS+"SHA224with" + "1.2.840.10045.2.1","SHA224withECDSA");
		//
		this.put(SERVICE+"SHA256withECDSA",			signaturePackage+"SHA256");
		this.put(ALIAS+"SHA256/ECDSA",				"SHA256withECDSA");
		this.put(ALIAS+"SHA256withEC",				"SHA256withECDSA");
		this.put(ALIAS+"1.2.840.10045.4.3.2", 		"SHA256withECDSA");	
		this.put(ALIAS+"OID." + "1.2.840.10045.4.3.2",	"SHA256withECDSA");
		this.put(ALIAS+"2.16.840.1.101.3.4.2.1" + "with" + "1.2.840.10045.2.1","SHA256withECDSA");
		this.put(ALIAS+"SHA256with" + "1.2.840.10045.2.1","SHA256withECDSA");
		//
		this.put(SERVICE+"SHA384withECDSA",			signaturePackage+"SHA384");
		this.put(ALIAS+"SHA384/ECDSA",				"SHA384withECDSA");
		this.put(ALIAS+"SHA384withEC",				"SHA384withECDSA");
		this.put(ALIAS+"1.2.840.10045.4.3.3", 		"SHA384withECDSA");	
		this.put(ALIAS+"OID." + "1.2.840.10045.4.3.3",	"SHA384withECDSA");
		this.put(ALIAS+"2.16.840.1.101.3.4.2.2" + "with" + "1.2.840.10045.2.1","SHA384withECDSA");
		this.put(ALIAS+"SHA384with" + "1.2.840.10045.2.1","SHA384withECDSA");
		//
		this.put(SERVICE+"SHA512withECDSA",			signaturePackage+"SHA512");
		this.put(ALIAS+"SHA512/ECDSA",				"SHA512withECDSA");
		this.put(ALIAS+"SHA512withEC",				"SHA512withECDSA");
		this.put(ALIAS+"1.2.840.10045.4.3.4", 		"SHA512withECDSA");	
		this.put(ALIAS+"OID." + "1.2.840.10045.4.3.4",	"SHA512withECDSA");
		this.put(ALIAS+"2.16.840.1.101.3.4.2.3" + "with" + "1.2.840.10045.2.1","SHA512withECDSA");
		this.put(ALIAS+"SHA512with" + "1.2.840.10045.2.1","SHA512withECDSA");
		//
		this.put(SERVICE+"NONEwithECDSA",			signaturePackage+"Raw");		
		this.put(ALIAS+"NONE/ECDSA",					"NONEwithECDSA");
		this.put(ALIAS+"ECDSA/RAW",					"NONEwithECDSA");		
	}

	/**
	 * Add JCE Ciphers (GOST28147, AES, DES, 3DES, RC2, RSA, PBE, key wrap)
	 */
	private void addBlockCipherAlgorithms()
	{
		final String SERVICE	= "Cipher.";
		final String ALIAS		= "Alg.Alias." + SERVICE;
		// Used for the GOST28147, AES, DES, DESede and RC2 families; later groups reassign it to
		// other packages.
		String cipherPackage	= "com.ixvolix.security.provider.JCEBlockCipher$";
		

		//
		// GOST28147
		//
		//   GOST28147/cfb8/NoPadding
		//   GOST28147/ofb8/NoPadding
		//   GOST28147/ecb/PKCS7Padding
		//   GOST28147/cbc/NoPadding
		//   GOST28147/ecb/ISO10126Padding
		//   ....
		//
		this.put(SERVICE+"GOST28147",		cipherPackage+"GOST28147");
		// The plain name, one OID in both forms, "GOST-28147" and "GOST28147ECB" all resolve to
		// the base cipher, while CFB and OFB have their own services below.
		this.put(ALIAS+"1.2.804.2.1.1.1.1.1.1.1", "GOST28147");	
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.1.1.1",	"GOST28147");	
		this.put(ALIAS+"GOST-28147",		"GOST28147");
		this.put(ALIAS+"GOST28147ECB",		"GOST28147");
		
		// CFB and OFB are registered as separate services with their own OIDs, so a request by OID
		// gets the class for that mode directly.
		this.put(SERVICE+"GOST28147CFB",		cipherPackage+"GOST28147CFB");	
		this.put(ALIAS+"1.2.804.2.1.1.1.1.1.1.3", "GOST28147CFB"); 
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.1.1.3",	"GOST28147CFB");
		
		this.put(SERVICE+"GOST28147OFB",		cipherPackage+"GOST28147OFB");	
		this.put(ALIAS+"1.2.804.2.1.1.1.1.1.1.2", "GOST28147OFB");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.1.1.2",	"GOST28147OFB");

		// This OID from the 1.2.643 arc is mapped to the same base GOST28147 cipher.
		this.put(ALIAS+"CryptoProGost28147",		"GOST28147");
		this.put(ALIAS+"1.2.643.2.2.21",		"GOST28147");
		this.put(ALIAS+"OID." + "1.2.643.2.2.21",	"GOST28147");
		
		// Cipher.getInstance with a full "alg/mode/padding" string compares the mode and padding
		// against these "|"-separated upper-case lists before choosing this service.
		this.put(SERVICE+"GOST28147 SupportedModes",
		"ECB|CFB|OFB|CBC");	
		this.put(SERVICE+"GOST28147 SupportedPaddings",
		"NOPADDING|PKCS5PADDING|PKCS7PADDING|ISO10126PADDING");
		this.put(SERVICE+"GOST28147 SupportedKeyFormats",
		"RAW");
		//
		// AES 
		//
		this.put(SERVICE+"AES", cipherPackage+"AES");	
		// "Rijndael" and the AES arc OID both resolve to the general AES service.
		this.put(ALIAS+"2.16.840.1.101.3.4.1", "AES");	
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1",		"AES");	
		this.put(ALIAS+"Rijndael", "AES");
		
		// The list names CFB and OFB with bit sizes in steps of 8, such as CFB8 to CFB128; a mode
		// not listed here is not offered by this provider for AES.
		this.put(SERVICE+"AES SupportedModes",
		"ECB|CBC|SIC|ICM|CTR|CFB|OFB|CFB8|CFB16|CFB24|CFB32|CFB40|CFB48|CFB56|CFB64|OFB8|OFB16|OFB24|OFB32|OFB40|OFB48|OFB56|OFB64|CFB72|CFB80|CFB88|CFB96|CFB104|CFB112|CFB120|CFB128|OFB72|OFB80|OFB88|OFB96|OFB104|OFB112|OFB120|OFB128");	
		this.put(SERVICE+"AES SupportedPaddings",
		"NOPADDING|PKCS5PADDING|PKCS7PADDING|ISO10126PADDING");
		this.put(SERVICE+"AES SupportedKeyFormats",
		"RAW");

		// Because Cipher.getInstance tries the full transformation string as an algorithm name
		// first, registering "AES/CBC/PKCS5Padding" as an alias sends such requests straight to
		// AES_CBC.
		this.put(SERVICE+"AES_CBC", cipherPackage+"AES_CBC");
		this.put(ALIAS+"AES/CBC/PKCS5Padding", "AES_CBC");
		this.put(ALIAS+"AES/CBC/PKCS7Padding", "AES_CBC");
		// Three OIDs with last arcs 2, 22 and 42 all lead to the one CBC service, in both forms.
		this.put(ALIAS+"2.16.840.1.101.3.4.1.2",	"AES_CBC");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.2",	"AES_CBC");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.22",	"AES_CBC");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.22",	"AES_CBC");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.42",	"AES_CBC");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.42",	"AES_CBC");
		
		//
		// DES 
		//
		this.put(SERVICE+"DES", cipherPackage+"DES");
		// DES lists CFB and OFB only up to 64 bits, in line with its 64-bit block, while DESede
		// below lists them up to 128.
		this.put(SERVICE+"DES SupportedModes",
		"ECB|CBC|CTR|SIC|ICM|CFB|OFB|CFB8|CFB16|CFB24|CFB32|CFB40|CFB48|CFB56|CFB64|OFB8|OFB16|OFB24|OFB32|OFB40|OFB48|OFB56|OFB64");
		this.put(SERVICE+"DES SupportedPaddings",
		"NOPADDING|PKCS5PADDING|PKCS7PADDING|ISO10126PADDING");	
		this.put(SERVICE+"DES SupportedKeyFormats",
		"RAW");

		// Four OIDs from the 1.3.14.3.2 arc, each in both forms, resolve to the DES cipher.
		this.put(ALIAS+"1.3.14.3.2.6",	"DES");
		this.put(ALIAS+"OID." + "1.3.14.3.2.6",	"DES");
		this.put(ALIAS+"1.3.14.3.2.7",	"DES");
		this.put(ALIAS+"OID." + "1.3.14.3.2.7",	"DES");                         
		this.put(ALIAS+"1.3.14.3.2.9",	"DES");
		this.put(ALIAS+"OID." + "1.3.14.3.2.9",	"DES");	  
		this.put(ALIAS+"1.3.14.3.2.8",	"DES");
		this.put(ALIAS+"OID." + "1.3.14.3.2.8",	"DES");
		
		//
		// DES EDE 
		//
		this.put(SERVICE+"DESede", cipherPackage+"DESede");
		// "TripleDES" and "TDEA" are accepted as names for DESede.
		this.put(ALIAS+"TripleDES",	"DESede");
		this.put(ALIAS+"TDEA",		"DESede");
		
		this.put(SERVICE+"DESede SupportedModes",
		"ECB|CBC|CTR|SIC|ICM|CFB|OFB|CFB8|CFB16|CFB24|CFB32|CFB40|CFB48|CFB56|CFB64|OFB8|OFB16|OFB24|OFB32|OFB40|OFB48|OFB56|OFB64|CFB72|CFB80|CFB88|CFB96|CFB104|CFB112|CFB120|CFB128|OFB72|OFB80|OFB88|OFB96|OFB104|OFB112|OFB120|OFB128");	
		this.put(SERVICE+"DESede SupportedPaddings",
		"NOPADDING|PKCS5PADDING|PKCS7PADDING|ISO10126PADDING");
		this.put(SERVICE+"DESede SupportedKeyFormats","RAW");

		// The CBC form of DESede is a separate service reached by "DES-EDE3-CBC" and its OID.
		this.put(SERVICE+"DESedeCBC", cipherPackage+"DESedeCBC");
		this.put(ALIAS+"DES-EDE3-CBC",	"DESedeCBC");
		this.put(ALIAS+"1.2.840.113549.3.7",	"DESedeCBC");
		this.put(ALIAS+"OID." + "1.2.840.113549.3.7",	"DESedeCBC");
		
		//
		// RC2 
		//
		this.put(SERVICE+"RC2", cipherPackage+"RC2");
		// RC2 has ECB, CBC and counter modes plus CFB and OFB up to 64 bits.
		this.put(SERVICE+"RC2 SupportedModes",
		"ECB|CBC|CTR|SIC|CFB|OFB|CFB8|CFB16|CFB24|CFB32|CFB40|CFB48|CFB56|CFB64|OFB8|OFB16|OFB24|OFB32|OFB40|OFB48|OFB56|OFB64");	
		this.put(SERVICE+"RC2 SupportedPaddings",
		"NOPADDING|PKCS5PADDING|PKCS7PADDING|ISO10126PADDING");
		this.put(SERVICE+"RC2 SupportedKeyFormats",
		"RAW");

		// RC2_ECB is a separate service reached by its OID in both forms.
		this.put(SERVICE+"RC2_ECB", cipherPackage+"RC2_ECB");
		this.put(ALIAS+"1.2.840.113549.3.3",	"RC2_ECB");
		this.put(ALIAS+"OID." + "1.2.840.113549.3.3",	"RC2_ECB");
		
		this.put(SERVICE+"RC2 SupportedPaddings",
		"NOPADDING|PKCS5PADDING|PKCS7PADDING|ISO10126PADDING");
		this.put(SERVICE+"RC2 SupportedKeyFormats",
		"RAW");

		// RC2_CBC has its own OID aliases and its own padding and key-format attributes.
		this.put(SERVICE+"RC2_CBC", cipherPackage+"RC2_CBC");
		this.put(ALIAS+"1.2.840.113549.3.2",	"RC2_CBC");
		this.put(ALIAS+"OID." + "1.2.840.113549.3.2",	"RC2_CBC");
		
		this.put(SERVICE+"RC2_CBC SupportedPaddings",
		"NOPADDING|PKCS5PADDING|PKCS7PADDING|ISO10126PADDING");
		this.put(SERVICE+"RC2_CBC SupportedKeyFormats",
		"RAW");

		// RSA PKCS#1

		String signaturePackage = "com.ixvolix.security.crypto.pkcs.";
		// The service name is spelled "RSAEncription" and every alias below targets that exact
		// spelling; the variable holds a package prefix despite its name.
		this.put(SERVICE+"RSAEncription", signaturePackage + "pkcs1.PKCS1_v1_5");
		this.put(SERVICE+"RSAEncription SupportedModes", "ECB");	
		this.put(SERVICE+"RSAEncription SupportedPaddings", "NOPADDING|PKCS1PADDING");	
		this.put(SERVICE+"RSAEncription SupportedKeyFormats", "RAW");	
		// Key classes are the java.security.interfaces RSA types, unlike the RSA signature
		// entries, which name this library's own interfaces.
		this.put(SERVICE+"RSAEncription SupportedKeyClasses",
		"java.security.interfaces.RSAPublicKey" + "|" +
		"java.security.interfaces.RSAPrivateKey");

		// The plain name "RSA" as a Cipher request resolves to the PKCS#1 v1.5 class.
		this.put(ALIAS+"1.2.840.113549.1.1.1",	"RSAEncription");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.1.1",	"RSAEncription");
		this.put(ALIAS+"PKCS1_v1_5",			"RSAEncription");
		this.put(ALIAS+"RSA",					"RSAEncription");
		this.put(ALIAS+"RSAESPKCS1-v1_5",		"RSAEncription");

		// OAEP is a separate service class; its padding list below names the SHA variants with and
		// without a hyphen.
		this.put(SERVICE+"RSA-OAEP",			signaturePackage + "pkcs1.PKCS1_v2_1");
		this.put(ALIAS+"RSAES-OAEP",			"RSA-OAEP");
		this.put(ALIAS+"OAEP",	"RSA-OAEP");
		this.put(ALIAS+"PKCS1_v2_1",			"RSA-OAEP");
		this.put(ALIAS+"1.2.840.113549.1.1.7",	"RSA-OAEP");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.1.7",	"RSA-OAEP");

		this.put(SERVICE+"RSA-OAEP SupportedModes",
		"ECB");
		// Each supported digest appears twice, for example OAEPWITHSHA256ANDMGF1PADDING and
		// OAEPWITHSHA-256ANDMGF1PADDING.
		this.put(SERVICE+"RSA-OAEP SupportedPaddings",
		"OAEPWITHSHA1ANDMGF1PADDING|OAEPWITHSHA256ANDMGF1PADDING|OAEPWITHSHA384ANDMGF1PADDING|OAEPWITHSHA512ANDMGF1PADDING|OAEPWITHSHA-1ANDMGF1PADDING|OAEPWITHSHA-256ANDMGF1PADDING|OAEPWITHSHA-384ANDMGF1PADDING|OAEPWITHSHA-512ANDMGF1PADDING");
		this.put(SERVICE+"RSA-OAEP SupportedKeyFormats",
		"RAW");

		// password based encryption PBES2

		this.put(SERVICE+"PBES2", "com.ixvolix.security.crypto.pkcs.pkcs5.PBES2");
		// PBES2 as a Cipher is reachable by its OID in both forms.
		this.put(ALIAS+"1.2.840.113549.1.5.13",				"PBES2");
		this.put(ALIAS+"OID."+"1.2.840.113549.1.5.13",	"PBES2");

		// PBES1 
		this.put(SERVICE+"PBES1", "com.ixvolix.security.crypto.pkcs.pkcs5.PBEWithSHA1AndDESede");	

		// PKCS12PBECipher

		cipherPackage ="com.ixvolix.security.crypto.pkcs.pkcs12.PKCS12PBECipher$";

		// The prefix now points to PKCS12PBECipher$, so each PBE service name is also the nested
		// class name.
		this.put(SERVICE+"PBEWithSHA1AndDESede", cipherPackage+"PBEWithSHA1AndDESede"); 
		this.put(ALIAS+"1.2.840.113549.1.12.1.3",		"PBEWithSHA1AndDESede");
		this.put(ALIAS+"OID."+"1.2.840.113549.1.12.1.3",		"PBEWithSHA1AndDESede");
		this.put(ALIAS+"pbeWithSHAAnd3-KeyTripleDES-CBC",	"PBEWithSHA1AndDESede");
		this.put(ALIAS+"pbeWithSHAAnd3_KeyTripleDES_CBC",	"PBEWithSHA1AndDESede");
		this.put(ALIAS+"PBEWithSHAAndDESede",				"PBEWithSHA1AndDESede");
		
		// The two-key triple DES variant has its own nested class and OID.
		this.put(SERVICE+"PBEWithSHAAnd2_KeyTripleDES_CBC", cipherPackage+"PBEWithSHAAnd2_KeyTripleDES_CBC");
		this.put(ALIAS+"1.2.840.113549.1.12.1.4",			"PBEWithSHAAnd2_KeyTripleDES_CBC");
		this.put(ALIAS+"OID."+"1.2.840.113549.1.12.1.4",			"PBEWithSHAAnd2_KeyTripleDES_CBC");
	    this.put(ALIAS+"pbeWithSHAAnd2-KeyTripleDES-CBC",	"PBEWithSHAAnd2_KeyTripleDES_CBC");

		// Several spellings with "_", "-" and bit-size forms lead to the 40-bit RC2 variant.
		this.put(SERVICE+"PBEWithSHA1AndRC2_40", cipherPackage+"PBEWithSHA1AndRC2_40"); 
		this.put(ALIAS+"1.2.840.113549.1.12.1.6",			"PBEWithSHA1AndRC2_40");
		this.put(ALIAS+"OID."+"1.2.840.113549.1.12.1.6",				"PBEWithSHA1AndRC2_40");
		this.put(ALIAS+"PBEWithSHA1AndRC2-40",				"PBEWithSHA1AndRC2_40");
		this.put(ALIAS+"PBEWithSHA1And40BitRC2-CBC",		"PBEWithSHA1AndRC2_40");

		// Same alias pattern as the 40-bit RC2 entry, for the 128-bit variant.
		this.put(SERVICE+"PBEWithSHA1AndRC2_128", cipherPackage+"PBEWithSHA1AndRC2_128"); 
		this.put(ALIAS+"1.2.840.113549.1.12.1.5",			"PBEWithSHA1AndRC2_128");
		this.put(ALIAS+"OID."+"1.2.840.113549.1.12.1.5",				"PBEWithSHA1AndRC2_128");
		this.put(ALIAS+"PBEWithSHA1AndRC2-128",			"PBEWithSHA1AndRC2_128");
		this.put(ALIAS+"PBEWithSHA1And128BitRC2-CBC",		"PBEWithSHA1AndRC2_128");		
		
		//
		// Key wrap ciphers
		//
		cipherPackage ="com.ixvolix.security.crypto.blockciphers.";

		// DESede
		this.put(SERVICE+"DESedeWrap", cipherPackage+"DESedeWrapCipher");
		// Key-wrap ciphers each declare one mode, NOPADDING and RAW keys.
		this.put(SERVICE+"DESedeWrap SupportedModes",	"CBC");
		this.put(SERVICE+"DESedeWrap SupportedPaddings", "NOPADDING");
		this.put(SERVICE+"DESedeWrap SupportedKeyFormats", "RAW");

		this.put(ALIAS+"DES-EDE3-Wrap",				"DESedeWrap");
		// The wrap OID and "DES-EDE3-Wrap" lead to this service.
		this.put(ALIAS+"1.2.840.113549.1.9.16.3.6",	"DESedeWrap");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.9.16.3.6","DESedeWrap");
		
		// RC2
		//
		this.put(SERVICE+"RC2Wrap", cipherPackage+"RC2WrapCipher");
		// RC2Wrap follows the same attribute pattern as DESedeWrap and is reachable only by its
		// OID.
		this.put(SERVICE+"RC2Wrap SupportedModes",	"CBC");
		this.put(SERVICE+"RC2Wrap SupportedPaddings", "NOPADDING");
		this.put(SERVICE+"RC2Wrap SupportedKeyFormats", "RAW");

		this.put(ALIAS+"1.2.840.113549.1.9.16.3.7",	"RC2Wrap");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.9.16.3.7","RC2Wrap");

		// AES
		//
		this.put(SERVICE+"AESWrap", cipherPackage+"AESWrapCipher");
		// AESWrap declares ECB, unlike the CBC wrap ciphers above.
		this.put(SERVICE+"AESWrap SupportedModes",	"ECB");
		this.put(SERVICE+"AESWrap SupportedPaddings", "NOPADDING");
		this.put(SERVICE+"AESWrap SupportedKeyFormats", "RAW");

		// Three OIDs, with last arcs 5, 25 and 45, each in both forms, lead to AESWrap.
		this.put(ALIAS+"2.16.840.1.101.3.4.1.5",			"AESWrap");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.5",	"AESWrap");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.25",			"AESWrap");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.25",	"AESWrap");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.45",			"AESWrap");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.45",	"AESWrap");
		
		// GOST28147
		//
		cipherPackage ="com.ixvolix.security.crypto.blockciphers.";
		// The GOST wrap cipher declares CFB as its mode.
		this.put(SERVICE+"GOST28147Wrap", cipherPackage+"GOST28147WrapCipher");
		this.put(SERVICE+"GOST28147Wrap SupportedModes",	"CFB");
		this.put(SERVICE+"GOST28147Wrap SupportedPaddings", "NOPADDING");
		this.put(SERVICE+"GOST28147Wrap SupportedKeyFormats", "RAW");

		this.put(ALIAS+"1.2.804.2.1.1.1.1.1.1.5",						"GOST28147Wrap");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.1.1.5","GOST28147Wrap");

		//  Gost28147KeyWrap
		cipherPackage ="com.ixvolix.security.crypto.ecgost34310.";
		// This key-wrap class and the next come from the ecgost34310 package, each reachable by
		// one OID ending in .0 or .1.
		this.put(SERVICE+"Gost28147KeyWrap", cipherPackage+"Gost28147KeyWrap");
		this.put(SERVICE+"Gost28147KeyWrap SupportedModes",	"ECB");
		this.put(SERVICE+"Gost28147KeyWrap SupportedPaddings", "NOPADDING");
		this.put(SERVICE+"Gost28147KeyWrap SupportedKeyFormats", "RAW");

		this.put(ALIAS+"1.2.643.2.2.13.0",						"Gost28147KeyWrap");
		this.put(ALIAS+"OID." + "1.2.643.2.2.13.0",	"Gost28147KeyWrap");

		// CryptoProKeyWrap 
		cipherPackage ="com.ixvolix.security.crypto.ecgost34310.";
		// Same attribute pattern as Gost28147KeyWrap above.
		this.put(SERVICE+"CryptoProKeyWrap", cipherPackage+"CryptoProKeyWrap");
		this.put(SERVICE+"CryptoProKeyWrap SupportedModes",	"ECB");
		this.put(SERVICE+"CryptoProKeyWrap SupportedPaddings", "NOPADDING");
		this.put(SERVICE+"CryptoProKeyWrap SupportedKeyFormats", "RAW");

		this.put(ALIAS+"1.2.643.2.2.13.1",						"CryptoProKeyWrap");
		this.put(ALIAS+"OID." + "1.2.643.2.2.13.1",	"CryptoProKeyWrap");

		this.put(ALIAS+"OID." + "1.2.643.2.2.19",	"ECGostR3410");
		this.put(ALIAS+"OID." + "1.2.643.2.2.19",	"ECGost34310");
	}

	/**
	 * Add JCE key pair generators (DSTU4145, RSA, DH, ECDH, ECDSA, ECGOST34310, DSA, GOST34310)
	 */
	private void addKeyPairGenerators()
	{
		// Aliases here follow the same two-step pattern as the signatures, with OIDs pointing to
		// the variant alias names.
		String SERVICE	= "KeyPairGenerator.";
		final String ALIAS		= "Alg.Alias."+SERVICE;
		final String GENPACKAGE= "com.ixvolix.security.crypto.";

		//
		// DSTU4145
		//
		this.put(SERVICE+"DSTU4145",				GENPACKAGE+"dstu4145.DSTU4145KeyPairGenerator");
		
		// All four DSTU variants and their hyphenated spellings resolve to one generator class.
		this.put(ALIAS+"DSTU4145PB",				"DSTU4145");       
		this.put(ALIAS+"DSTU4145-PB",				"DSTU4145PB"); 
		
		this.put(ALIAS+"DSTU4145PBSTD",				"DSTU4145");
		this.put(ALIAS+"DSTU4145PB-STD",			"DSTU4145PBSTD"); 
		
		this.put(ALIAS+"DSTU4145ONB",				"DSTU4145");       
		this.put(ALIAS+"DSTU4145-ONB",				"DSTU4145ONB"); 
		
		this.put(ALIAS+"DSTU4145ONBSTD",			"DSTU4145");
		this.put(ALIAS+"DSTU4145ONB-STD",    		"DSTU4145ONBSTD"); 
		
		// The ONB and PB OIDs, each in both forms, resolve to their variant aliases.
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.2"/*dstu4145ONB*/,   "DSTU4145ONB");
		this.put(ALIAS+"OID." +"1.2.804.2.1.1.1.1.3.1.2"/*dstu4145ONB*/,"DSTU4145ONB");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.2.1.1"/*dstu4145ONBSTD*/,"DSTU4145ONBSTD");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.2.1.1"/*dstu4145ONBSTD*/,"DSTU4145ONBSTD");

		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.1"/*dstu4145PB*/,"DSTU4145PB");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.1"/*dstu4145PB*/,"DSTU4145PB");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.1.1.1"/*dstu4145PBSTD*/,"DSTU4145PBSTD");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.1.1.1" /*dstu4145PBSTD*/,"DSTU4145PBSTD");

		//
		// RSA
		//
		this.put(SERVICE+"RSA",					GENPACKAGE+"pkcs.pkcs1.RSAKeyPairGenerator");	
		// The rsaEncryption OID in both forms selects the RSA generator.
		this.put(ALIAS+"1.2.840.113549.1.1.1",	"RSA");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.1.1",	"RSA");			

		//
		// DH
		//
		this.put(SERVICE+"DH",						GENPACKAGE+"dh.DHKeyPairGenerator");		

		// "DiffieHellman", "Diffie-Hellman" and three OIDs, each in both forms, resolve to DH.
		this.put(ALIAS+"DiffieHellman",			"DH");			
		this.put(ALIAS+"Diffie-Hellman",			"DH");			
		this.put(ALIAS+"OID." + "1.2.840.113549.1.3.1",		"DH");			
		this.put(ALIAS+"1.2.840.113549.1.3.1",		"DH");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.3",		"DH");			
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.3",	"DH");
		this.put(ALIAS+"OID." + "1.2.840.10046.2.1",		"DH");			
		this.put(ALIAS+"1.2.840.10046.2.1",		"DH");
		
		// ECDH gets its own generator class, separate from the ECDSA one below.
		this.put(SERVICE+"ECDH",					GENPACKAGE+"dh.ECDHKeyPairGenerator");		

		this.put(ALIAS+"OID." + "1.3.132.1.12",		"ECDH");			
		this.put(ALIAS+"1.3.132.1.12",		"ECDH");			
		
		// This key is written again a few lines below with the value "ECDSA"; Provider keeps the
		// later value, so this OID selects the ECDSA generator.
		this.put(ALIAS+"OID." + "1.2.840.10045.2.1",	"ECDH");
		this.put(ALIAS+"1.2.840.10045.2.1",	"ECDH");
		
		this.put(ALIAS+"OID." + "1.3.132.1.13",					"ECDH");
		this.put(ALIAS+"1.3.132.1.13",											"ECDH");
		
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.4",	"ECDH");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.4",	"ECDH");
		
		// ECDSA's generator is ECKeyPairGenerator, also reachable as "EC".
		this.put(SERVICE+"ECDSA",					GENPACKAGE+"ecdsa.ECKeyPairGenerator");
		
		// Because of the overwrite noted above, "EC" and the EC public key OID both end up at
		// ECDSA.
		this.put(ALIAS+"EC",							"ECDSA");
		this.put(ALIAS+"1.2.840.10045.2.1",	"ECDSA");
		this.put(ALIAS+"OID." + "1.2.840.10045.2.1",	"ECDSA");

		//
		// ECGOST34310
		//
		
		this.put(SERVICE+"ECGostR3410",			GENPACKAGE+"ecgost34310.ECGostR3410KeyPairGenerator");	
		
		// Year-based names and "ECGost34310" resolve to ECGostR3410.
		this.put(ALIAS+"ECGost34310",				"ECGostR3410");
		this.put(ALIAS+"Gost34310-2004",			"ECGostR3410");
		this.put(ALIAS+"GostR3410-2001",			"ECGostR3410");
		
		// The OID in both forms selects the EC GOST generator.
		this.put(ALIAS+"OID." + "1.2.643.2.2.19",	"ECGostR3410");
		this.put(ALIAS+"1.2.643.2.2.19",											"ECGostR3410");

		//
		// DSA
		//	

		this.put(SERVICE+"DSA",					GENPACKAGE+"dsa.DSAKeyPairGenerator");		

		// Two DSA OIDs, each in both forms.
		this.put(ALIAS+"OID." + "1.2.840.10040.4.1",		"DSA");			
		this.put(ALIAS+"1.2.840.10040.4.1",			"DSA");			
		this.put(ALIAS+"OID." + "1.3.14.3.2.12",		"DSA");			
		this.put(ALIAS+"1.3.14.3.2.12",			"DSA");

		//
		// GOST 34.310
		//
		this.put(SERVICE+"GOST34310",				GENPACKAGE+"gost34310.GOST34310KeyPairGenerator");	
		
		// The national GOST34310 generator is reachable by its OID in both forms.
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.2",	"GOST34310");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.2",											"GOST34310");
	}

	/**
	 * Add JCE Key Generators (DES, 3DES, AES, RC2, GOST28147, PBE)
	 */
	private void addKeyGenerators()
	{
		// Key generators here are nested classes of JCEKeyGenerator, named after the algorithm.
		String SERVICE	= "KeyGenerator.";
		final String ALIAS		= "Alg.Alias."+SERVICE;
		final String GENPACKAGE= "com.ixvolix.security.provider.JCEKeyGenerator$";

		//
		// DES
		//
		this.put(SERVICE+"DES",					GENPACKAGE+"DES");
		// The same four DES OIDs as in the Cipher section lead to the DES key generator.
		this.put(ALIAS+"1.3.14.3.2.6",	"DES");
		this.put(ALIAS+"OID." + "1.3.14.3.2.6",	"DES");
		this.put(ALIAS+"1.3.14.3.2.7",	"DES");
		this.put(ALIAS+"OID." + "1.3.14.3.2.7",	"DES");                         
		this.put(ALIAS+"1.3.14.3.2.9",	"DES");
		this.put(ALIAS+"OID." + "1.3.14.3.2.9",	"DES");	  
		this.put(ALIAS+"1.3.14.3.2.8",	"DES");
		this.put(ALIAS+"OID." + "1.3.14.3.2.8",	"DES");

		//
		// AES
		//

		this.put(SERVICE+"AES",					GENPACKAGE+"AES");
		// Cipher-mode and wrap OIDs from the AES arc are all mapped to the one AES generator, so a
		// key can be generated from the OID of the mode it will be used with.
		this.put(ALIAS+"Rijndael",	"AES");	
		this.put(ALIAS+"2.16.840.1.101.3.4.1",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1",		"AES");
		
		// "AES_CBC" is an alias here, while in the Cipher section it is a service name.
		this.put(ALIAS+"AES_CBC",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.2",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.2",	"AES");
		
		this.put(ALIAS+"2.16.840.1.101.3.4.1.5",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.5",	"AES");
		
		// For last arcs 8, 28 and 48 only the bare OID is registered here, with no "OID." form.
		this.put(ALIAS+"2.16.840.1.101.3.4.1.8",	"AES");

		this.put(ALIAS+"2.16.840.1.101.3.4.1.22",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.22",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.25",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.25",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.28",	"AES");

		this.put(ALIAS+"2.16.840.1.101.3.4.1.42",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.42",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.45",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.45",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.48",	"AES");

		//
		// DESEDE
		//
		this.put(SERVICE+"DESede",				GENPACKAGE+"DESede");
		// TripleDES and TDEA names plus two OIDs, each in both forms, lead to the DESede
		// generator.
		this.put(ALIAS+"TripleDES",	"DESede");
		this.put(ALIAS+"TDEA",		"DESede");
		this.put(ALIAS+"1.3.14.3.2.17",	"DESede");
		this.put(ALIAS+"OID." + "1.3.14.3.2.17",	"DESede");
		this.put(ALIAS+"1.2.840.113549.3.7",	"DESede");
		this.put(ALIAS+"OID." + "1.2.840.113549.3.7",	"DESede");

		//
		// RC2
		//

		this.put(SERVICE+"RC2",				GENPACKAGE+"RC2");
		// "RC2_CBC" and the RC2-CBC OID select the RC2 generator.
		this.put(ALIAS+"RC2_CBC",	"RC2");
		this.put(ALIAS+"1.2.840.113549.3.2",	"RC2");
		this.put(ALIAS+"OID." + "1.2.840.113549.3.2",	"RC2");

		//
		// GOST28147
		//
		this.put(SERVICE+"GOST28147",			GENPACKAGE+"GOST28147");			
		// The mode OIDs for ECB, CFB and OFB, the 1.2.643 cipher OID and both key-wrap OIDs all
		// generate plain GOST28147 keys.
		this.put(ALIAS+"GOST-28147",			"GOST28147");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.1.1.3", "GOST28147");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.1.1.3",	"GOST28147");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.1.1.1", "GOST28147");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.1.1.1",	"GOST28147");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.1.1.2", "GOST28147");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.1.1.2",	"GOST28147");
		this.put(ALIAS+"Gost28147-94",			"GOST28147");
		this.put(ALIAS+"1.2.643.2.2.21",		"GOST28147");
		this.put(ALIAS+"OID." + "1.2.643.2.2.21",	"GOST28147");
		// Both key-wrap OIDs, ending in .1 and .0, are listed so that a wrap key can be requested
		// by OID.
		this.put(ALIAS+"1.2.643.2.2.13.1",		"GOST28147");
		this.put(ALIAS+"OID." + "1.2.643.2.2.13.1", "GOST28147");
		
		this.put(ALIAS+"1.2.643.2.2.13.0",		"GOST28147");
		this.put(ALIAS+"OID." + "1.2.643.2.2.13.0",						"GOST28147");

	    //
	    // PBE 
	    //
	    
	    String SecretKeyGENPACKAGE= "com.ixvolix.security.crypto.";
		// "SecretKeyGenerator" is not one of the standard JCA engine types, so the standard
		// getInstance methods do not look up these keys; they are read only by code that asks for
		// this prefix directly.
		String PBE_SERVICE	= "SecretKeyGenerator.";
	    this.put(PBE_SERVICE+"PBE", 		GENPACKAGE+ SecretKeyGENPACKAGE + "pkcs.pkcs5.PBEKeyGenerator");

		final String PBE_ALIAS		= "Alg.Alias."+PBE_SERVICE;

	    // The PBES2 OID and the names "PBES1" and "PBES2" all lead to the single "PBE" entry.
	    this.put(PBE_ALIAS+"1.2.840.113549.1.5.13",	"PBE"); 
		this.put(PBE_ALIAS+"OID." + "1.2.840.113549.1.5.13",	"PBE");
		this.put(PBE_ALIAS+"PBES1","PBE");
	    this.put(PBE_ALIAS+"PBES2","PBE");

		// PBES1
		this.put(PBE_ALIAS+"OID." + "1.2.840.113549.1.12.1.3",	"PBE"); //"PBEWithSHA1And168BitTripleDES"
		// The PKCS#12 PBE OIDs ending in .3, .4, .5 and .6, plus one from the PKCS#5 arc, each in
		// both forms, resolve to PBE.
		this.put(PBE_ALIAS+"1.2.840.113549.1.12.1.3",	"PBE"); 

		this.put(PBE_ALIAS+"OID." + "1.2.840.113549.1.12.1.4",	"PBE"); //"PBEWithSHAAnd2_KeyTripleDES_CBC"
		this.put(PBE_ALIAS+"1.2.840.113549.1.12.1.4",	"PBE"); 

		this.put(PBE_ALIAS+"OID." + "1.2.840.113549.1.5.10",		"PBE");
		this.put(PBE_ALIAS+"1.2.840.113549.1.5.10",	"PBE");   

		this.put(PBE_ALIAS+"OID." + "1.2.840.113549.1.12.1.6",	"PBE"); //"PBEWithSHAAnd40BitRC2" 
		this.put(PBE_ALIAS+"1.2.840.113549.1.12.1.6",	"PBE"); 
		
		this.put(PBE_ALIAS+"OID." + "1.2.840.113549.1.12.1.5",	"PBE");
		this.put(PBE_ALIAS+"1.2.840.113549.1.12.1.5",	"PBE");
	}

	/**
	 * Add JCE algorithm parameters and algorithm parameter specs
	 */
	private void addAlgorithmParameters()
	{
		final String SERVICE	= "AlgorithmParameters.";
		final String ALIAS		= "Alg.Alias."+SERVICE;
		// The nested classes are named by byte order: the PB and ONB entries share LittleEndian
		// and the STD forms share BigEndian.
		String paramsPackage	= "com.ixvolix.security.crypto.dstu4145.DSTU4145AlgorithmParameters$";

		//
		// DSTU4145
		//
		this.put(SERVICE+"DSTU4145PB",		paramsPackage+"LittleEndian");
		// The PB OID in both forms, "DSTU4145-PB" and plain "DSTU4145" lead to DSTU4145PB.
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.1",	"DSTU4145PB");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.1",	"DSTU4145PB");
		this.put(ALIAS+"DSTU4145-PB",		"DSTU4145PB");
		// A plain "DSTU4145" parameters request therefore gets the little-endian PB encoding.
		this.put(ALIAS+"DSTU4145",			"DSTU4145PB");

		// The STD variant differs from the plain one only by class, BigEndian.
		this.put(SERVICE+"DSTU4145PBSTD",	paramsPackage+"BigEndian");
		this.put(ALIAS+"DSTU4145PB-STD",	"DSTU4145PBSTD");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.1.1.1",	"DSTU4145PBSTD");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.1.1.1",	"DSTU4145PBSTD");

		// ONB reuses the LittleEndian class, so it is the name and OID that separate it from PB,
		// not the encoding class.
		this.put(SERVICE+"DSTU4145ONB",		paramsPackage+"LittleEndian");
		this.put(ALIAS+"DSTU4145-ONB",		"DSTU4145ONB");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.2",	"DSTU4145ONB");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.2",	"DSTU4145ONB");

		this.put(SERVICE+"DSTU4145ONBSTD",	paramsPackage+"BigEndian");
		this.put(ALIAS+"DSTU4145ONB-STD",	"DSTU4145ONBSTD");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.2.1.1",	"DSTU4145ONBSTD");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.2.1.1",	"DSTU4145ONBSTD");

		//
		// GOST28147
		//
		paramsPackage = "com.ixvolix.security.crypto.blockciphers.";
		// The prefix now points to the blockciphers package, reused for AES, DESede, DES and RC2
		// below.
		this.put(SERVICE+"GOST28147",		paramsPackage+"GOST28147Parameters");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.1.1.1",	"GOST28147");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.1.1.1",	"GOST28147");
		this.put(ALIAS+"GOST28147ECB",		"GOST28147");
		// "AlgorithmParameterSpec" is not a standard JCA engine type either, so these entries
		// follow the alias pattern but are read only by code that looks for this prefix.
		this.put("AlgorithmParameterSpec.GOST28147",	paramsPackage+"GOST28147ParameterSpec");
		this.put("Alg.Alias.AlgorithmParameterSpec.1.2.804.2.1.1.1.1.1.1.1",	"GOST28147");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.1.2.804.2.1.1.1.1.1.1.1",	"GOST28147");

		// Mode and wrap names and OIDs for GOST28147 all share one parameters class.
		this.put(ALIAS+"GOST28147CFB",		"GOST28147");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.1.1.3",	"GOST28147");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.1.1.3",	"GOST28147");
		this.put(ALIAS+"GOST28147OFB",		"GOST28147");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.1.1.2",	"GOST28147");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.1.1.2",	"GOST28147");
		this.put(ALIAS+"GOST28147Wrap",		"GOST28147");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.1.1.5",	"GOST28147");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.1.1.5",	"GOST28147");

		//
		// AES
		//
		this.put(SERVICE+"AES",				paramsPackage+"AESParameters");
		// Names and cipher-mode OIDs from the AES arc, each in both forms, resolve to
		// AESParameters.
		this.put(ALIAS+"Rijndael",			"AES");
		this.put(ALIAS+"AES_CBC",			"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1",	"AES");
		this.put("AlgorithmParameterSpec.AES",	paramsPackage+"AESParameterSpec");
		this.put("Alg.Alias.AlgorithmParameterSpec.2.16.840.1.101.3.4.1",	"AES");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.2.16.840.1.101.3.4.1",	"AES");

		// These cover last arcs 1 to 5 and 8, then the 2x and 4x groups below, so one parameters
		// class answers for every listed AES mode OID.
		this.put(ALIAS+"2.16.840.1.101.3.4.1.2",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.2",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.4",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.4",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.1",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.1",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.3",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.3",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.5",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.5",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.8",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.8",	"AES");

		this.put(ALIAS+"2.16.840.1.101.3.4.1.22",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.22",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.24",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.24",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.21",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.21",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.23",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.23",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.25",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.25",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.28",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.28",	"AES");

		this.put(ALIAS+"2.16.840.1.101.3.4.1.42",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.42",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.44",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.44",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.41",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.41",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.43",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.43",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.45",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.45",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.48",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.48",	"AES");

		//
		// DESede
		//
		this.put(SERVICE+"DESede",			paramsPackage+"DESedeParameters");
		// DESede parameters are reachable by both triple-DES OIDs and the "DESedeCBC" name.
		this.put(ALIAS+"TripleDES",			"DESede");
		this.put(ALIAS+"TDEA",				"DESede");
		this.put(ALIAS+"1.3.14.3.2.17",		"DESede");
		this.put(ALIAS+"OID." + "1.3.14.3.2.17",	"DESede");
		this.put(ALIAS+"DESedeCBC",			"DESede");
		this.put(ALIAS+"1.2.840.113549.3.7",	"DESede");
		this.put(ALIAS+"OID." + "1.2.840.113549.3.7",	"DESede");
		// The spec entry carries the CBC OID only, not the 1.3.14.3.2.17 one.
		this.put("AlgorithmParameterSpec.DESede",	paramsPackage+"DESedeParameterSpec");
		this.put("Alg.Alias.AlgorithmParameterSpec.1.2.840.113549.3.7",	"DESede");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.1.2.840.113549.3.7",	"DESede");

		//
		// DES
		//
		this.put(SERVICE+"DES",				paramsPackage+"DESParameters");
		// DES gets parameters and spec classes but no spec aliases.
		this.put("AlgorithmParameterSpec.DES",	paramsPackage+"DESParameterSpec");
		// The same four DES OIDs as above, each in both forms.
		this.put(ALIAS+"1.3.14.3.2.6",		"DES");
		this.put(ALIAS+"OID." + "1.3.14.3.2.6",	"DES");
		this.put(ALIAS+"1.3.14.3.2.7",		"DES");
		this.put(ALIAS+"OID." + "1.3.14.3.2.7",	"DES");
		this.put(ALIAS+"1.3.14.3.2.9",		"DES");
		this.put(ALIAS+"OID." + "1.3.14.3.2.9",	"DES");
		this.put(ALIAS+"1.3.14.3.2.8",		"DES");
		this.put(ALIAS+"OID." + "1.3.14.3.2.8",	"DES");

		//
		// RC2
		//
		this.put(SERVICE+"RC2",				paramsPackage+"RC2Parameters");
		// RC2 parameters answer to "RC2_CBC" and the RC2-CBC OID.
		this.put(ALIAS+"RC2_CBC",			"RC2");
		this.put(ALIAS+"1.2.840.113549.3.2",	"RC2");
		this.put(ALIAS+"OID." + "1.2.840.113549.3.2",	"RC2");
		this.put("AlgorithmParameterSpec.RC2",	paramsPackage+"RC2ParameterSpec");
		this.put("Alg.Alias.AlgorithmParameterSpec.1.2.840.113549.3.2",	"RC2");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.1.2.840.113549.3.2",	"RC2");

		// The class names here are spelled "RC2wrap" with a lower-case w, while the service is
		// "RC2Wrap".
		this.put(SERVICE+"RC2Wrap",			paramsPackage+"RC2wrapParameters");
		this.put(ALIAS+"1.2.840.113549.1.9.16.3.7",	"RC2Wrap");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.9.16.3.7",	"RC2Wrap");
		this.put("AlgorithmParameterSpec.RC2Wrap",	paramsPackage+"RC2wrapParameterSpec");
		this.put("Alg.Alias.AlgorithmParameterSpec.1.2.840.113549.1.9.16.3.7",	"RC2Wrap");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.1.2.840.113549.1.9.16.3.7",	"RC2Wrap");

		//
		// PBKDF2
		//
		this.put(SERVICE+"PBKDF2",			"com.ixvolix.security.crypto.kdf.PBKDF2Parameters");
		// "PKCS12PBE" and "PBKDF2WithHmacSHA1" are aliases of PBKDF2 parameters.
		this.put(ALIAS+"PKCS12PBE",			"PBKDF2");
		this.put(ALIAS+"1.2.840.113549.1.5.12",	"PBKDF2");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.5.12",	"PBKDF2");
		this.put(ALIAS+"PBKDF2WithHmacSHA1",	"PBKDF2");
		this.put("AlgorithmParameterSpec.PBKDF2",	"com.ixvolix.security.crypto.kdf.PBKDF2ParameterSpec");
		this.put("Alg.Alias.AlgorithmParameterSpec.1.2.840.113549.1.5.12",	"PBKDF2");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.1.2.840.113549.1.5.12",	"PBKDF2");

		//
		// PBES1
		//
		paramsPackage = "com.ixvolix.security.crypto.pkcs.pkcs5.";
		// The prefix was switched above to pkcs5 for PBES1 and PBES2.
		this.put(SERVICE+"PBES1",			paramsPackage+"PBEParameters");
		this.put(ALIAS+"PBE",				"PBES1");
		this.put(ALIAS+"PBEWithSHA1AndDESede",	"PBES1");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.12.1.3",	"PBES1");
		this.put(ALIAS+"1.2.840.113549.1.12.1.3",	"PBES1");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.12.1.4",	"PBES1");
		this.put(ALIAS+"1.2.840.113549.1.12.1.4",	"PBES1");
		this.put("AlgorithmParameterSpec.PBES1",	paramsPackage+"PBEParameterSpec");
		this.put("Alg.Alias.AlgorithmParameterSpec.1.2.840.113549.1.12.1.3",	"PBES1");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.1.2.840.113549.1.12.1.3",	"PBES1");
		this.put("Alg.Alias.AlgorithmParameterSpec.1.2.840.113549.1.12.1.4",	"PBES1");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.1.2.840.113549.1.12.1.4",	"PBES1");

		// These aliases target "PBEWithSHA1AndDESede", itself an alias of PBES1 two steps up, so
		// they reach PBES1 only through that alias.
		this.put(ALIAS+"PBEWithSHAAnd3-KeyTripleDES-CBC",	"PBEWithSHA1AndDESede");
		this.put(ALIAS+"PBEWithSHAAnd2-KeyTripleDES-CBC",	"PBEWithSHA1AndDESede");
		this.put(ALIAS+"PBEWithSHAAnd3_KeyTripleDES_CBC",	"PBEWithSHA1AndDESede");
		this.put(ALIAS+"PBEWithSHAAnd2_KeyTripleDES_CBC",	"PBEWithSHA1AndDESede");

		// RC2-based PBE names and OIDs point straight to PBES1.
		this.put(ALIAS+"PBEWithSHA1AndRC2_40",			"PBES1");
		this.put(ALIAS+"PBEWithSHA1AndRC2-40",			"PBES1");
		this.put(ALIAS+"PBEWithSHA1And40BitRC2-CBC",	"PBES1");
		this.put(ALIAS+"PBEWithSHA1And40BitRC2_CBC",	"PBES1");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.12.1.6",	"PBES1");
		this.put(ALIAS+"1.2.840.113549.1.12.1.6",	"PBES1");

		this.put(ALIAS+"PBEWithSHA1And128BitRC2_CBC",	"PBES1");
		this.put(ALIAS+"PBEWithSHA1And128BitRC2-CBC",	"PBES1");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.12.1.5",	"PBES1");
		this.put(ALIAS+"1.2.840.113549.1.12.1.5",	"PBES1");

		//
		// PBES2
		//
		this.put(SERVICE+"PBES2",			paramsPackage+"PBES2Parameters");
		// PBES2 parameters have OID aliases only.
		this.put(ALIAS+"1.2.840.113549.1.5.13",	"PBES2");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.5.13",	"PBES2");

		//
		// RSASSA-PSS
		//
		this.put(SERVICE+"RSASSA-PSS",		"com.ixvolix.security.crypto.pkcs.pkcs1.PSSParameters");
		// Besides the OID, "PSS" and the five "SHA...WITHRSAANDMGF1" names resolve to the PSS
		// parameters.
		this.put(ALIAS+"1.2.840.113549.1.1.10",	"RSASSA-PSS");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.1.10",	"RSASSA-PSS");
		this.put(ALIAS+"PSS",				"RSASSA-PSS");
		this.put("AlgorithmParameterSpec.RSASSA-PSS",	"com.ixvolix.security.crypto.pkcs.pkcs1.PSSParameterSpec");
		this.put("Alg.Alias.AlgorithmParameterSpec.1.2.840.113549.1.1.10",	"RSASSA-PSS");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.1.2.840.113549.1.1.10",	"RSASSA-PSS");
		this.put(ALIAS+"SHA1WITHRSAANDMGF1",	"RSASSA-PSS");
		this.put(ALIAS+"SHA224WITHRSAANDMGF1",	"RSASSA-PSS");
		this.put(ALIAS+"SHA256WITHRSAANDMGF1",	"RSASSA-PSS");
		this.put(ALIAS+"SHA384WITHRSAANDMGF1",	"RSASSA-PSS");
		this.put(ALIAS+"SHA512WITHRSAANDMGF1",	"RSASSA-PSS");

		//
		// RSA-OAEP
		//
		this.put(SERVICE+"RSA-OAEP",		"com.ixvolix.security.crypto.pkcs.pkcs1.OAEPParameters");
		// OAEP parameters use the same names and OID as the OAEP cipher and key factory.
		this.put(ALIAS+"RSAES-OAEP",		"RSA-OAEP");
		this.put(ALIAS+"OAEP",				"RSA-OAEP");
		this.put(ALIAS+"1.2.840.113549.1.1.7",	"RSA-OAEP");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.1.7",	"RSA-OAEP");
		this.put("AlgorithmParameterSpec.RSA-OAEP",	"com.ixvolix.security.crypto.pkcs.pkcs1.OAEPParameterSpec");
		this.put("Alg.Alias.AlgorithmParameterSpec.1.2.840.113549.1.1.7",	"RSA-OAEP");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.1.2.840.113549.1.1.7",	"RSA-OAEP");

		//
		// DSA
		//
		this.put(SERVICE+"DSA",				"com.ixvolix.security.crypto.dsa.DSAParameters");
		// Two DSA OIDs, each in both forms.
		this.put(ALIAS+"1.2.840.10040.4.1",	"DSA");
		this.put(ALIAS+"OID." + "1.2.840.10040.4.1",	"DSA");
		this.put(ALIAS+"1.3.14.3.2.12",		"DSA");
		this.put(ALIAS+"OID." + "1.3.14.3.2.12",	"DSA");

		//
		// DH
		//
		this.put(SERVICE+"DH",				"com.ixvolix.security.crypto.dh.DHParameters");
		// DH parameters share the names and OIDs used for the DH key pair generator.
		this.put(ALIAS+"DiffieHellman",		"DH");
		this.put(ALIAS+"Diffie-Hellman",	"DH");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.3.1",	"DH");
		this.put(ALIAS+"1.2.840.113549.1.3.1",	"DH");
		this.put(ALIAS+"OID." + "1.2.840.10046.2.1",	"DH");
		this.put(ALIAS+"1.2.840.10046.2.1",	"DH");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.3",	"DH");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.3",	"DH");

		//
		// ECDH
		//
		this.put(SERVICE+"ECDH",			"com.ixvolix.security.crypto.dh.ECDHParameters");
		// The EC public key OID written here is written again below for ECDSA, and the later value
		// is kept, so it resolves to ECDSA parameters.
		this.put(ALIAS+"OID." + "1.3.132.1.12",	"ECDH");
		this.put(ALIAS+"1.3.132.1.12",		"ECDH");
		this.put(ALIAS+"OID." + "1.2.840.10045.2.1",	"ECDH");
		this.put(ALIAS+"1.2.840.10045.2.1",	"ECDH");
		this.put(ALIAS+"OID." + "1.3.132.1.13",	"ECDH");
		this.put(ALIAS+"1.3.132.1.13",		"ECDH");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.4",	"ECDH");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.4",	"ECDH");

		//
		// DH KDF
		//
		paramsPackage = "com.ixvolix.security.crypto.dh.";
		// DHKDF has one alias, "DH_KDF", for parameters and for the spec.
		this.put(SERVICE+"DHKDF",			paramsPackage+"DHKDFParameters");
		this.put(ALIAS+"DH_KDF",			"DHKDF");
		this.put("AlgorithmParameterSpec.DHKDF",	paramsPackage+"DHKDFParameterSpec");
		this.put("Alg.Alias.AlgorithmParameterSpec.DH_KDF",	"DHKDF");

		//
		// GOST 34.310
		//
		paramsPackage = "com.ixvolix.security.crypto.gost34310.";
		// The national GOST34310 parameters answer to "GOST-34310" and the OID.
		this.put(SERVICE+"GOST34310",		paramsPackage+"GOST34310Parameters");
		this.put(ALIAS+"GOST-34310",		"GOST34310");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.2",	"GOST34310");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.2",	"GOST34310");
		this.put("AlgorithmParameterSpec.GOST34310",	paramsPackage+"GOST34310ParameterSpec");
		this.put("Alg.Alias.AlgorithmParameterSpec.GOST-34310",	"GOST34310");
		this.put("Alg.Alias.AlgorithmParameterSpec.1.2.804.2.1.1.1.1.3.2",	"GOST34310");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.1.2.804.2.1.1.1.1.3.2",	"GOST34310");

		//
		// ECDSA
		//
		this.put(SERVICE+"ECDSA",			"com.ixvolix.security.crypto.ecdsa."+"ECParameters");
		// "EC" and the EC public key OID end at ECParameters.
		this.put(ALIAS+"EC",				"ECDSA");
		this.put(ALIAS+"1.2.840.10045.2.1",	"ECDSA");
		this.put(ALIAS+"OID." + "1.2.840.10045.2.1",	"ECDSA");

		//
		// ECGOST34310
		//
		paramsPackage = "com.ixvolix.security.crypto.ecgost34310.";
		// Upper-case and year-based spellings and the OID all lead to ECGostR3410 parameters.
		this.put(SERVICE+"ECGostR3410",		paramsPackage+"ECGostR3410Parameters");
		this.put(ALIAS+"ECGOSTR3410",		"ECGostR3410");
		this.put(ALIAS+"ECGOST34310",		"ECGostR3410");
		this.put(ALIAS+"ECGost34310",		"ECGostR3410");
		this.put(ALIAS+"Gost34310-2004",	"ECGostR3410");
		this.put(ALIAS+"GostR3410-2001",	"ECGostR3410");
		this.put(ALIAS+"1.2.643.2.2.19",	"ECGostR3410");
		this.put(ALIAS+"OID." + "1.2.643.2.2.19",	"ECGostR3410");
		this.put("AlgorithmParameterSpec.ECGostR3410",	paramsPackage+"ECGostR3410ParameterSpec");
		this.put("Alg.Alias.AlgorithmParameterSpec.Gost34310-2004",	"ECGostR3410");
		this.put("Alg.Alias.AlgorithmParameterSpec.GostR3410-2001",	"ECGostR3410");
		this.put("Alg.Alias.AlgorithmParameterSpec.1.2.643.2.2.19",	"ECGostR3410");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.1.2.643.2.2.19",	"ECGostR3410");

		//
		// Gost28147KeyWrap
		//
		this.put(SERVICE+"Gost28147KeyWrap",	paramsPackage+"Gost28147KeyWrapParameters");
		// Both key-wrap OIDs, ending in .0 and .1, share one parameters class.
		this.put(ALIAS+"1.2.643.2.2.13.0",	"Gost28147KeyWrap");
		this.put(ALIAS+"OID." + "1.2.643.2.2.13.0",	"Gost28147KeyWrap");
		this.put(ALIAS+"1.2.643.2.2.13.1",	"Gost28147KeyWrap");
		this.put(ALIAS+"OID." + "1.2.643.2.2.13.1",	"Gost28147KeyWrap");
		this.put("AlgorithmParameterSpec.Gost28147KeyWrap",	paramsPackage+"Gost28147KeyWrapParameterSpec");
		this.put("Alg.Alias.AlgorithmParameterSpec.1.2.643.2.2.13.0",	"Gost28147KeyWrap");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.1.2.643.2.2.13.0",	"Gost28147KeyWrap");
		this.put("Alg.Alias.AlgorithmParameterSpec.1.2.643.2.2.13.1",	"Gost28147KeyWrap");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.1.2.643.2.2.13.1",	"Gost28147KeyWrap");

		//
		// CryptoProGost28147
		//
		this.put(SERVICE+"CryptoProGost28147",	paramsPackage+"CryptoProGost28147Parameters");
		// This OID from the 1.2.643 arc maps to its own parameters class here, whereas in the
		// Cipher section it maps to the GOST28147 cipher.
		this.put(ALIAS+"1.2.643.2.2.21",	"CryptoProGost28147");
		this.put(ALIAS+"OID." + "1.2.643.2.2.21",	"CryptoProGost28147");
		this.put("AlgorithmParameterSpec.CryptoProGost28147",	paramsPackage+"CryptoProGost28147ParameterSpec");
		this.put("Alg.Alias.AlgorithmParameterSpec.1.2.643.2.2.21",	"CryptoProGost28147");
		this.put("Alg.Alias.AlgorithmParameterSpec.OID.1.2.643.2.2.21",	"CryptoProGost28147");
	}

	/**
	 * Add JCE algorithm parameter generators (DH, DSA, GOST34310)
	 */
	private void addAlgorithmParameterGenerator()
	{
		final String SERVICE	= "AlgorithmParameterGenerator.";
		final String ALIAS		= "Alg.Alias."+SERVICE;

		// DH parameter generation uses the class DHParameterGeneratorRFC2631 and answers to both
		// DH OIDs.
		this.put(SERVICE+"DH",				"com.ixvolix.security.crypto.dh.DHParameterGeneratorRFC2631");
		this.put(ALIAS+"DiffieHellman",		"DH");
		this.put(ALIAS+"Diffie-Hellman",	"DH");
		this.put(ALIAS+"OID." + "1.2.840.10046.2.1",	"DH");
		this.put(ALIAS+"1.2.840.10046.2.1",	"DH");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.3.1",	"DH");
		this.put(ALIAS+"1.2.840.113549.1.3.1",	"DH");

		// DSA parameter generation answers to the same two OIDs as the DSA keys.
		this.put(SERVICE+"DSA",				"com.ixvolix.security.crypto.dsa.DSAParameterGenerator");
		this.put(ALIAS+"1.2.840.10040.4.1",	"DSA");
		this.put(ALIAS+"OID." + "1.2.840.10040.4.1",	"DSA");
		this.put(ALIAS+"1.3.14.3.2.12",		"DSA");
		this.put(ALIAS+"OID." + "1.3.14.3.2.12",	"DSA");

		// GOST34310 parameter generation answers to its OID in both forms.
		this.put(SERVICE+"GOST34310",		"com.ixvolix.security.crypto.gost34310.GOST34310ParameterGenerator");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.2",	"GOST34310");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.2",	"GOST34310");
	}

	/**
	 * Add JCE key store (PKCS12)
	 */
	private void addKeyStore()
	{
		final String SERVICE	= "KeyStore.";
		final String ALIAS		= "Alg.Alias."+SERVICE;

		// PKCS12 is the only key store registered; its OID in both forms is accepted as a name.
		this.put(SERVICE+"PKCS12",			"com.ixvolix.security.crypto.pkcs.pkcs12.PKCS12KeyStore");
		this.put(ALIAS+"1.2.840.113549.1.12",	"PKCS12");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.12",	"PKCS12");
	}

	/**
	 * Add JCE key factories (DSTU4145, RSA, DSA, DH, ECDH, GOST34310, ECDSA, ECGOST34310, RSASSA-PSS, RSA-OAEP)
	 */
	private void addKeyFactory()
	{
		final String SERVICE	= "KeyFactory.";
		final String ALIAS		= "Alg.Alias."+SERVICE;
		final String ROOT		= "com.ixvolix.security.crypto.";

		// Unlike the key pair generator, all four DSTU OIDs and the variant names point straight
		// to one factory, with no alias chains.
		this.put(SERVICE+"DSTU4145",				ROOT+"dstu4145.DSTU4145KeyFactory");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.1",	"DSTU4145"); 
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.1",	"DSTU4145"); 
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.1.1.1",	"DSTU4145"); 
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.1.1.1",	"DSTU4145"); 
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.2",	"DSTU4145"); 
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.2",	"DSTU4145"); 
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.1.2.1.1",	"DSTU4145"); 
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.1.2.1.1",	"DSTU4145");

		this.put(ALIAS+"DSTU4145PB", "DSTU4145");
		this.put(ALIAS+"DSTU4145PBSTD", "DSTU4145");
		this.put(ALIAS+"DSTU4145PB-STD", "DSTU4145");
        this.put(ALIAS+"DSTU4145ONB", "DSTU4145");	  
        this.put(ALIAS+"DSTU4145ONB-STD", "DSTU4145");

		// The RSA factory answers to the rsaEncryption OID in both forms.
		this.put(SERVICE+"RSA",						ROOT+"pkcs.pkcs1.RSAKeyFactory");
		this.put(ALIAS+"1.2.840.113549.1.1.1",		"RSA");
		this.put(ALIAS+"OID." + "1.2.840.113549.1.1.1",		"RSA");	

		this.put(SERVICE+"DSA",						ROOT+"dsa.DSAKeyFactory");
		this.put(ALIAS+"OID." + "1.2.840.10040.4.1",		"DSA");			
		this.put(ALIAS+"1.2.840.10040.4.1", 		"DSA");	
		// The older DSA OID is registered only in bare form here.
		this.put(ALIAS+"1.3.14.3.2.12",		        "DSA");

		// DH factory names match those of the DH generator.
		this.put(SERVICE+"DH",						ROOT+"dh.DHKeyFactory");		
		this.put(ALIAS+"DiffieHellman",				"DH");			
		this.put(ALIAS+"Diffie-Hellman",			"DH");			
		this.put(ALIAS+"OID." + "1.2.840.113549.1.3.1",		"DH");			
		this.put(ALIAS+"1.2.840.113549.1.3.1",		"DH");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.3",		"DH");			
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.3",	"DH");
		this.put(ALIAS+"OID." + "1.2.840.10046.2.1",		"DH");			
		this.put(ALIAS+"1.2.840.10046.2.1",		"DH");

		this.put(SERVICE+"ECDH",							ROOT+"dh.ECDHKeyFactory");		

		this.put(ALIAS+"OID." + "1.3.132.1.12",		"ECDH");			
		this.put(ALIAS+"1.3.132.1.12",		"ECDH");			
		
		// As with the key pair generators, this EC OID is written again below for ECDSA, and the
		// later value is the one kept.
		this.put(ALIAS+"OID." + "1.2.840.10045.2.1",	"ECDH");
		this.put(ALIAS+"1.2.840.10045.2.1",	"ECDH");
		
		this.put(ALIAS+"OID." + "1.3.132.1.13",					"ECDH");
		this.put(ALIAS+"1.3.132.1.13",											"ECDH");
		
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.4",	"ECDH");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.4",	"ECDH");
		
		//
		// GOST 34.310
		//
		
		this.put(SERVICE+"GOST34310",				ROOT+"gost34310.GOST34310KeyFactory");	

		// GOST34310 keys also answer to "GOST-34310" here.
		this.put(ALIAS+"GOST-34310",		"GOST34310");
		this.put(ALIAS+"OID." + "1.2.804.2.1.1.1.1.3.2",	"GOST34310");
		this.put(ALIAS+"1.2.804.2.1.1.1.1.3.2",											"GOST34310");
		
		this.put(SERVICE+"ECDSA",				ROOT+"ecdsa.ECKeyFactory");
		
		// "EC" names the ECDSA factory.
		this.put(ALIAS+"EC", 		"ECDSA");
		this.put(ALIAS+"1.2.840.10045.2.1",		"ECDSA");	
		this.put(ALIAS+"OID." + "1.2.840.10045.2.1",		"ECDSA");	

		this.put(SERVICE+"ECGostR3410",				ROOT+"ecgost34310.ECGostR3410KeyFactory");	
		
		// The same EC GOST synonyms as the generator and signature sections.
		this.put(ALIAS+"ECGost34310",		"ECGostR3410");
		this.put(ALIAS+"Gost34310-2004",		"ECGostR3410");
		this.put(ALIAS+"GostR3410-2001",		"ECGostR3410");
		
		this.put(ALIAS+"1.2.643.2.2.19",									"ECGostR3410");
		this.put(ALIAS+"OID." + "1.2.643.2.2.19",	"ECGostR3410");
		
		// PSS and OAEP get dedicated RSA key factories, reachable by their OIDs.
		this.put(SERVICE+"RSASSA-PSS",					ROOT+"pkcs.pkcs1.RSAPssKeyFactory");		

		this.put(ALIAS+"1.2.840.113549.1.1.10",		"RSASSA-PSS");			
		this.put(ALIAS+"OID." + "1.2.840.113549.1.1.10", "RSASSA-PSS");			
		
		this.put(SERVICE+"RSA-OAEP",					ROOT+"pkcs.pkcs1.RSAOaepKeyFactory");
		
		this.put(ALIAS+"RSAES-OAEP",					"RSA-OAEP"); 
		this.put(ALIAS+"OAEP",							"RSA-OAEP"); 
		this.put(ALIAS+"1.2.840.113549.1.1.7",			"RSA-OAEP"); 
		this.put(ALIAS+"OID." + "1.2.840.113549.1.1.7", "RSA-OAEP");
	}

	/**
	 * Add JCE secret key factories (AES, DESEDE, RC2, HMAC)
	 */
	private void addSecretKeyFactory()
	{
		final String SERVICE	= "SecretKeyFactory.";
		final String ALIAS		= "Alg.Alias."+SERVICE;
		final String ROOT		= "com.ixvolix.security.crypto.";
		
		// AES
		this.put(SERVICE+"AES",					ROOT+"blockciphers.AESKeyFactory");			
		// AES secret keys answer to names such as "AES128CBC" and to every AES mode OID listed, so
		// one factory serves all key sizes.
		this.put(ALIAS+"Rijndael",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1",		"AES");
		this.put(ALIAS+"AES128CBC",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.2",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.2",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.5",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.5",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.8",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.8",	"AES");
		this.put(ALIAS+"AES192CBC",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.22",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.22",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.25",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.25",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.28",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.28",	"AES");
		this.put(ALIAS+"AES256CBC",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.42",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.42",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.45",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.45",	"AES");
		this.put(ALIAS+"2.16.840.1.101.3.4.1.48",	"AES");
		this.put(ALIAS+"OID." + "2.16.840.1.101.3.4.1.48",	"AES");

		// DESEDE
		this.put(SERVICE+"DESede",				ROOT+"blockciphers.DESedeKeyFactory");
		// The triple-DES factory answers to both triple-DES OIDs.
		this.put(ALIAS+"TripleDES",	"DESede");
		this.put(ALIAS+"TDEA",		"DESede");
		this.put(ALIAS+"1.3.14.3.2.17",	"DESede");
		this.put(ALIAS+"OID." + "1.3.14.3.2.17",	"DESede");
		this.put(ALIAS+"1.2.840.113549.3.7",	"DESede");
		this.put(ALIAS+"OID." + "1.2.840.113549.3.7",	"DESede");

		// RC2
		this.put(SERVICE+"RC2",					ROOT+"blockciphers.RC2KeyFactory");
		// RC2 keys answer to the RC2-CBC OID and "RC2_CBC".
		this.put(ALIAS+"1.2.840.113549.3.2",	"RC2");	
		this.put(ALIAS+"OID." + "1.2.840.113549.3.2",	"RC2");	
		this.put(ALIAS+"RC2_CBC",	"RC2");	

		// One HMAC key factory serves all SHA-based HMAC names through the aliases below.
		this.put(SERVICE+"Hmac",					ROOT+"macs.HMacKeyFactory");

		// Both SHA1 HMAC OIDs are listed; the SHA-2 HMACs are listed by name only.
		this.put(ALIAS+"HmacSHA1",			"Hmac"); 
		this.put(ALIAS+"1.2.840.113549.2.7",	"Hmac");
		this.put(ALIAS+"OID." + "1.2.840.113549.2.7",	"Hmac");
		this.put(ALIAS+"1.3.6.1.5.5.8.1.2",	"Hmac");
		this.put(ALIAS+"OID." + "1.3.6.1.5.5.8.1.2",	"Hmac");
		this.put(ALIAS+"HmacSHA224",			"Hmac"); 
		this.put(ALIAS+"HmacSHA256",			"Hmac"); 
		this.put(ALIAS+"HmacSHA384",			"Hmac"); 
		this.put(ALIAS+"HmacSHA512",			"Hmac"); 
		this.put(ALIAS+"HMAC",			"Hmac"); 

	}

	/**
	 * Calling this static method initialises the class first, so the jar check has already passed
	 * before the lookup runs.
	 */
	public static void registerInSystem()
	{
		// The lookup by name prevents a second AMBProvider from being inserted when this is called
		// more than once.
		if (Security.getProvider(PROVIDER_NAME) == null)
		{
			// Position 1 gives this provider top priority and moves every other provider down one
			// place.
			Security.insertProviderAt(new AMBProvider(), 1);
		}
	}
	
	/**
	 * Verifies that the jar holding this provider is signed with the provider certificate.
	 * 
	 * @return true if the provider jar is verified
	 */
	public static boolean selfIntegrityChecking()
	{
		// Only success is cached; after a failure the whole check runs again on the next call.
		if(verifiedSelfIntegrity) return true;
		
	    // Reading the protection domain may need a permission, hence the privileged block.
	    URL location = (URL) AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run() {
                        return AMBProvider.class.getProtectionDomain().getCodeSource().getLocation();
                    }
                });
	    
	    // Without a code source location there is no jar to check, which counts as failure.
	    if( location == null ) return false;
	    
		// The verifier keeps its own opened JarFile, so it is built fresh for each full check.
		JarVerifier verifier = new JarVerifier(location);

	    try {			
			// The certificate is parsed once and kept in the static field for later checks.
			if(providerCert == null)
				providerCert = setupProviderCert();
			
			// verify reports every mismatch as an exception; any exception, including a parsing
			// error, becomes false below.
			verifier.verify(providerCert);
		}
	    catch(Exception exSelfChecking) {
	    	return false;
	    }
	    
	    // The flag is set only after verify returns normally.
	    verifiedSelfIntegrity = true;
	    return verifiedSelfIntegrity;
	}
	
	/**
	 * Parses the embedded bytes with the standard X.509 CertificateFactory; parse errors propagate
	 * to selfIntegrityChecking.
	 */
	private static X509Certificate setupProviderCert() throws IOException, CertificateException {

		CertificateFactory	cFactory = CertificateFactory.getInstance("X.509");

		ByteArrayInputStream in = new ByteArrayInputStream(bytesOfProviderCert);
		X509Certificate	cert	= (X509Certificate)cFactory.generateCertificate(in);
		// The byte stream is closed after parsing; it holds no system resource.
		in.close();
		
		return cert;
	}

	/**
	 * Opens the jar at a given URL, forces every entry to be read so its signature is checked,
	 * then compares each entry's signer with an expected certificate.
	 */
	public static class JarVerifier
	{

        /**
         * Replaced by the "jar:" form of the URL when the jar is first opened.
         */
        private URL jarURL = null;
        /**
         * Opened once by the first verify call and reused by later calls on the same verifier.
         */
        private JarFile jarFile = null;
  
        public JarVerifier(URL jarURL)
        {
            this.jarURL = jarURL;
        }
 
        /**
         * Retrieve and validate a Jar file from a URL.
         * 
         * @param jarURL The URL of the Jar file to retrieve
         */
	    private JarFile retrieveJarFileFromURL(URL jarURL)
	        throws PrivilegedActionException, java.net.MalformedURLException, IOException
	    {
	        // Wraps a plain URL for JarURLConnection: "file:/lib/x.jar" becomes
	        // "jar:file:/lib/x.jar!/".
	        if (!jarURL.getProtocol().equalsIgnoreCase("jar")) 
	            jarURL = new URL("jar:" + jarURL.toString() + "!/");
	        // The anonymous action reads JarVerifier.this.jarURL, so the rewritten URL must be
	        // stored in the field before the action runs.
	        this.jarURL = jarURL;

	        JarFile jarFile = (JarFile)AccessController.doPrivileged(
	                new PrivilegedExceptionAction() {
	                    public Object run() throws Exception {
	                        // Disabling caches gives a JarFile opened for this check instead of a
	                        // shared cached one.
	                        JarURLConnection jarConn = (JarURLConnection)JarVerifier.this.jarURL.openConnection();
	                        jarConn.setUseCaches(false);

	                        // Open the connection before getting the JarFile to
	                        // make sure we'll have a JarFile with verifier
	                        jarConn.connect();
	                        // Connecting first means the returned JarFile was opened by the
	                        // connection with verification enabled, as the comment above notes.
	                        return jarConn.getJarFile();
	                    }
	                });
	        
			// verify signed
	        if(jarFile.getManifest() == null)
	        	throw new SecurityException("The provider is not signed");

			// Presence of a manifest is the only test here; signatures are checked later, in
			// verify.
			return jarFile;
	    }
		
		/**
		 * verify Jar.
		 * 
		 */
		public void verify(X509Certificate signedBy) throws PrivilegedActionException, MalformedURLException, IOException
		{
			// A null certificate is rejected before the jar is opened.
			if(signedBy == null)
				throw	new SecurityException(
						"Provider certificate is invalid");			
			try {
				// The jar is opened lazily; any failure there, including a checked exception, is
				// turned into a SecurityException with the original as cause.
				if(jarFile == null) {
					jarFile = retrieveJarFileFromURL(jarURL);
				}
			}
			catch(Exception e) {
				// initCause keeps the underlying error visible in the stack trace.
				final SecurityException se = new SecurityException();
				se.initCause(e);
				throw	se;
			}
			
			// collect all file entries of the jar
			Vector		certsVec = new Vector();
	        
	        // verify signed
	        if(jarFile.getManifest() == null)
	        	throw new SecurityException("The provider is not signed");

	        // read every entry completely so that its signature gets verified
            byte[] buffer = new byte[8192];
            // JarEntry.getCertificates returns the signers only after the entry's data has been
            // fully read, so the first loop must read each entry to the end.
            Enumeration entries = jarFile.entries();
            while (entries.hasMoreElements()) {
            	JarEntry je = (JarEntry) entries.nextElement();
            	// Directories have no content and no signature, so they are skipped.
            	if (je.isDirectory()) continue;

            	// Entries are stored so the second loop can inspect their certificates after
            	// reading.
            	certsVec.addElement(je);
            	
				// The contents are discarded; reading them to the end lets the JarFile check the
				// entry against its signature.
				InputStream is = jarFile.getInputStream(je);
				int n;
				// The loop only drains the stream; n is not used.
				while ((n = is.read(buffer)) != -1) {
				}
				is.close();
            }
			
			// so far so good
			// verify that the public key matches on every entry
			
			Enumeration filesEnum = certsVec.elements();
			// Second pass: every collected entry must have a chain whose first certificate equals
			// the expected one.
			while(filesEnum.hasMoreElements())
			{
				JarEntry	je = (JarEntry)filesEnum.nextElement();
				// Holds the certificates of every signer chain for this entry, one chain after
				// another in a single array.
				Certificate	certList[] = je.getCertificates();

				// Entries without certificates are allowed only under META-INF, where the manifest
				// and signature files themselves live; any other unsigned entry fails.
				if(certList == null || certList.length == 0)
				{
					String	name = je.getName();
					if (!name.startsWith("META-INF"))
						throw	new SecurityException(
								"The provider has unsigned class files.");
					continue;
				}
				
				// Index into certList where the next chain starts.
				int i = 0;

				boolean trustedEntry = false;
				// Walks the flat array chain by chain until one chain's first certificate matches;
				// later chains are not examined once a match is found.
				while(getAChain(certList, i) != null && !trustedEntry)
				{
					X509Certificate[] aCertChain = getAChain(certList, i);
					// Advances past the chain just returned; chain length is at least 1, so the
					// loop always moves forward.
					i += aCertChain.length;

					// Certificate.equals compares encoded forms, so the entry signer must be
					// exactly the embedded certificate; issuers further up the chain are not
					// compared.
					if(aCertChain[0].equals(signedBy)) {
						trustedEntry = true;
						break;
					}
				}
				
				// An entry signed only by other certificates fails the whole check.
				if(trustedEntry == false)
					throw	new SecurityException(
							"The provider is not signed by a trusted signer");
			}

		}

		/**
		 * Splits certStuff starting at i into one chain by following issuer-to-subject links.
		 * Example [A issued by B, B issued by C, D issued by E]: from i=0, B's subject equals A's
		 * issuer, so i moves to 1; D's subject differs from B's issuer, so it stops and returns
		 * [A, B]. From i=2 it returns [D]; from i=3 it returns null.
		 */
		private static X509Certificate[] getAChain(Certificate certStuff[], int i)
		{
			// Past the end of the array there is no chain, which ends the caller's loop.
			if(i > certStuff.length -1)
				return null;
			
			int startIndex = i;
			// The next certificate joins the chain only when its subject equals the current one's
			// issuer.
			while((i < certStuff.length -1) && ((X509Certificate)certStuff[i+1]).getSubjectDN().equals(((X509Certificate)certStuff[i]).getIssuerDN()) )
				i ++;
			// Chain length is from the start index to the last linked certificate, inclusive.
			int count =  i - startIndex +1;
			X509Certificate[] newChain = new X509Certificate[count];
			for(int j=0; j < count; j++)
				newChain[j] = (X509Certificate)certStuff[startIndex+j];
			return newChain;
		}

	    /**
	     * Closes the JarFile opened by verify when the verifier is collected.
	     */
	    @Override
	    protected void finalize() throws Throwable
	    {
	    	jarFile.close();
	    	super.finalize();
	    }
	}
}
