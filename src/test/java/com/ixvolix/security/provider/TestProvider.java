/*
 * Builds a provider named AMB that holds the service, alias and attribute entries AMBProvider
 * registers, and installs it once at the front of the provider list. JCA lookups that name AMB, or
 * name no provider, therefore reach these classes first. The constructor fills Registry with the
 * generator classes and runs the two static registerAlgorithms calls at the points AMBProvider
 * does. Around those calls it puts one entry per line, grouped by service family. Class entries
 * use the Type.Name form, aliases use Alg.Alias.Type.Alias, which names a standard name of the
 * same type, and attributes use "Type.Name Attribute", which the Cipher and key checks read.
 */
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

	/**
	 * Private, so install() is the only way to make one.
	 */
	private TestProvider()
	{
		// AMB is the name that getInstance(..., "AMB") and the check in install match on.
		super("AMB", 4.2D, "AMB entries for tests");
		// -- registry: the Registry.add and registerAlgorithms calls of AMBProvider's constructor
		Registry.add(6, com.ixvolix.security.crypto.prng.DSTURandom.class, new String[] { "DSTU4145" });
		// Kind-6 Registry entries, one generator class per name; RegistryTest reads the default
		// generator once these are present.
		Registry.add(6, com.ixvolix.security.crypto.prng.NullRandom.class, new String[] { "Null" });
		Registry.add(6, com.ixvolix.security.crypto.prng.SHA1PRNG.class, new String[] { "SHA1PRNG" });
		Registry.add(6, com.ixvolix.security.crypto.prng.Hash_DRBG.class, new String[] { "Hash_DRBG" });
		// -- digests
		put("MessageDigest.GOST34311", "com.ixvolix.security.provider.JCEMessageDigest$GOST34311");
		// Each OID is aliased twice, bare and with the OID. prefix, so getInstance accepts either
		// spelling.
		put("Alg.Alias.MessageDigest.1.2.804.2.1.1.1.1.2.1", "GOST34311");
		put("Alg.Alias.MessageDigest.OID.1.2.804.2.1.1.1.1.2.1", "GOST34311");
		put("MessageDigest.SHA1", "com.ixvolix.security.provider.JCEMessageDigest$SHA1");
		put("Alg.Alias.MessageDigest.1.3.14.3.2.26", "SHA1");
		put("Alg.Alias.MessageDigest.OID.1.3.14.3.2.26", "SHA1");
		// Hyphenated spellings map to the standard name, so SHA-1 and SHA1 give the same class.
		put("Alg.Alias.MessageDigest.SHA-1", "SHA1");
		// SHA is a separate service name, with its own OID aliases, bound to the same
		// JCEMessageDigest$SHA1 class.
		put("MessageDigest.SHA", "com.ixvolix.security.provider.JCEMessageDigest$SHA1");
		put("Alg.Alias.MessageDigest.1.3.14.3.2.18", "SHA");
		put("Alg.Alias.MessageDigest.OID.1.3.14.3.2.18", "SHA");
		put("MessageDigest.SHA224", "com.ixvolix.security.provider.JCEMessageDigest$SHA224");
		put("Alg.Alias.MessageDigest.2.16.840.1.101.3.4.2.4", "SHA224");
		put("Alg.Alias.MessageDigest.OID.2.16.840.1.101.3.4.2.4", "SHA224");
		put("Alg.Alias.MessageDigest.SHA-224", "SHA224");
		put("MessageDigest.SHA256", "com.ixvolix.security.provider.JCEMessageDigest$SHA256");
		put("Alg.Alias.MessageDigest.2.16.840.1.101.3.4.2.1", "SHA256");
		put("Alg.Alias.MessageDigest.OID.2.16.840.1.101.3.4.2.1", "SHA256");
		put("Alg.Alias.MessageDigest.SHA-256", "SHA256");
		put("MessageDigest.SHA384", "com.ixvolix.security.provider.JCEMessageDigest$SHA384");
		put("Alg.Alias.MessageDigest.2.16.840.1.101.3.4.2.2", "SHA384");
		put("Alg.Alias.MessageDigest.OID.2.16.840.1.101.3.4.2.2", "SHA384");
		put("Alg.Alias.MessageDigest.SHA-384", "SHA384");
		put("MessageDigest.SHA512", "com.ixvolix.security.provider.JCEMessageDigest$SHA512");
		put("Alg.Alias.MessageDigest.2.16.840.1.101.3.4.2.3", "SHA512");
		put("Alg.Alias.MessageDigest.OID.2.16.840.1.101.3.4.2.3", "SHA512");
		put("Alg.Alias.MessageDigest.SHA-512", "SHA512");
		put("MessageDigest.NONE", "com.ixvolix.security.provider.JCEMessageDigest$NONE");
		put("MessageDigest.RIPEMD160", "com.ixvolix.security.provider.JCEMessageDigest$RIPEMD160");
		put("Alg.Alias.MessageDigest.1.3.36.3.2.1", "RIPEMD160");
		put("Alg.Alias.MessageDigest.OID.1.3.36.3.2.1", "RIPEMD160");
		// -- random
		put("SecureRandom.SHA1PRNG", "com.ixvolix.security.provider.JCESecureRandom$SHA1PRNG");
		put("SecureRandom.Hash_DRBG", "com.ixvolix.security.provider.JCESecureRandom$Hash_DRBG");
		put("SecureRandom.DSTU4145", "com.ixvolix.security.provider.JCESecureRandom$DSTU4145");
		put("SecureRandom.NONE", "com.ixvolix.security.provider.JCESecureRandom$NONE");
		// -- block ciphers
		put("Cipher.GOST28147", "com.ixvolix.security.provider.JCEBlockCipher$GOST28147");
		put("Alg.Alias.Cipher.1.2.804.2.1.1.1.1.1.1.1", "GOST28147");
		put("Cipher.GOST28147CFB", "com.ixvolix.security.provider.JCEBlockCipher$GOST28147CFB");
		put("Alg.Alias.Cipher.1.2.804.2.1.1.1.1.1.1.3", "GOST28147CFB");
		put("Cipher.GOST28147OFB", "com.ixvolix.security.provider.JCEBlockCipher$GOST28147OFB");
		put("Alg.Alias.Cipher.1.2.804.2.1.1.1.1.1.1.2", "GOST28147OFB");
		// Attribute values are upper case and split by |; the requested mode is upper-cased before
		// the match, so cbc matches CBC, while CTR is not offered for GOST28147.
		put("Cipher.GOST28147 SupportedModes", "ECB|CFB|OFB|CBC");
		put("Cipher.GOST28147 SupportedPaddings", "NOPADDING|PKCS5PADDING|PKCS7PADDING|ISO10126PADDING");
		// Only keys whose getFormat() is RAW pass the key-format check for this service.
		put("Cipher.GOST28147 SupportedKeyFormats", "RAW");
		put("Cipher.AES", "com.ixvolix.security.provider.JCEBlockCipher$AES");
		// AES offers CFB and OFB feedback widths from 8 to 128 bits in steps of 8, each as its own
		// mode token.
		put("Cipher.AES SupportedModes", "ECB|CBC|SIC|ICM|CTR|CFB|OFB|CFB8|CFB16|CFB24|CFB32|CFB40|CFB48|CFB56|CFB64|OFB8|OFB16|OFB24|OFB32|OFB40|OFB48|OFB56|OFB64|CFB72|CFB80|CFB88|CFB96|CFB104|CFB112|CFB120|CFB128|OFB72|OFB80|OFB88|OFB96|OFB104|OFB112|OFB120|OFB128");
		put("Cipher.AES SupportedPaddings", "NOPADDING|PKCS5PADDING|PKCS7PADDING|ISO10126PADDING");
		put("Cipher.AES SupportedKeyFormats", "RAW");
		// The full transformation strings are aliases of AES_CBC, so
		// Cipher.getInstance("AES/CBC/PKCS5Padding", "AMB") reaches AES_CBC by exact name before
		// the AES service with its mode attributes is tried.
		put("Cipher.AES_CBC", "com.ixvolix.security.provider.JCEBlockCipher$AES_CBC");
		put("Alg.Alias.Cipher.AES/CBC/PKCS5Padding", "AES_CBC");
		put("Alg.Alias.Cipher.AES/CBC/PKCS7Padding", "AES_CBC");
		put("Alg.Alias.Cipher.2.16.840.1.101.3.4.1.2", "AES_CBC");
		put("Cipher.DES", "com.ixvolix.security.provider.JCEBlockCipher$DES");
		// DES and RC2 stop at 64-bit feedback widths, while DESede goes to 128 as AES does; RC2
		// lists no ICM.
		put("Cipher.DES SupportedModes", "ECB|CBC|CTR|SIC|ICM|CFB|OFB|CFB8|CFB16|CFB24|CFB32|CFB40|CFB48|CFB56|CFB64|OFB8|OFB16|OFB24|OFB32|OFB40|OFB48|OFB56|OFB64");
		put("Cipher.DES SupportedPaddings", "NOPADDING|PKCS5PADDING|PKCS7PADDING|ISO10126PADDING");
		put("Cipher.DES SupportedKeyFormats", "RAW");
		put("Cipher.DESede", "com.ixvolix.security.provider.JCEBlockCipher$DESede");
		// TripleDES resolves to the DESede service and its attributes.
		put("Alg.Alias.Cipher.TripleDES", "DESede");
		put("Cipher.DESede SupportedModes", "ECB|CBC|CTR|SIC|ICM|CFB|OFB|CFB8|CFB16|CFB24|CFB32|CFB40|CFB48|CFB56|CFB64|OFB8|OFB16|OFB24|OFB32|OFB40|OFB48|OFB56|OFB64|CFB72|CFB80|CFB88|CFB96|CFB104|CFB112|CFB120|CFB128|OFB72|OFB80|OFB88|OFB96|OFB104|OFB112|OFB120|OFB128");
		put("Cipher.DESede SupportedPaddings", "NOPADDING|PKCS5PADDING|PKCS7PADDING|ISO10126PADDING");
		put("Cipher.DESede SupportedKeyFormats", "RAW");
		put("Cipher.DESedeCBC", "com.ixvolix.security.provider.JCEBlockCipher$DESedeCBC");
		put("Alg.Alias.Cipher.1.2.840.113549.3.7", "DESedeCBC");
		put("Cipher.RC2", "com.ixvolix.security.provider.JCEBlockCipher$RC2");
		put("Cipher.RC2 SupportedModes", "ECB|CBC|CTR|SIC|CFB|OFB|CFB8|CFB16|CFB24|CFB32|CFB40|CFB48|CFB56|CFB64|OFB8|OFB16|OFB24|OFB32|OFB40|OFB48|OFB56|OFB64");
		put("Cipher.RC2 SupportedPaddings", "NOPADDING|PKCS5PADDING|PKCS7PADDING|ISO10126PADDING");
		put("Cipher.RC2 SupportedKeyFormats", "RAW");
		// RC2 has separate ECB and CBC services, each reached by its own OID; only RC2_CBC carries
		// padding and key-format attributes.
		put("Cipher.RC2_ECB", "com.ixvolix.security.provider.JCEBlockCipher$RC2_ECB");
		put("Alg.Alias.Cipher.1.2.840.113549.3.3", "RC2_ECB");
		put("Cipher.RC2_CBC", "com.ixvolix.security.provider.JCEBlockCipher$RC2_CBC");
		put("Alg.Alias.Cipher.1.2.840.113549.3.2", "RC2_CBC");
		put("Cipher.RC2_CBC SupportedPaddings", "NOPADDING|PKCS5PADDING|PKCS7PADDING|ISO10126PADDING");
		put("Cipher.RC2_CBC SupportedKeyFormats", "RAW");
		// The cms section below adds OID aliases for the DESede, AES, RC2 and GOST28147
		// generators.
		put("KeyGenerator.DES", "com.ixvolix.security.provider.JCEKeyGenerator$DES");
		put("KeyGenerator.AES", "com.ixvolix.security.provider.JCEKeyGenerator$AES");
		put("KeyGenerator.DESede", "com.ixvolix.security.provider.JCEKeyGenerator$DESede");
		put("KeyGenerator.RC2", "com.ixvolix.security.provider.JCEKeyGenerator$RC2");
		put("KeyGenerator.GOST28147", "com.ixvolix.security.provider.JCEKeyGenerator$GOST28147");
		// In this map, secret key factories exist for AES, DESede and RC2, but not for DES or
		// GOST28147.
		put("SecretKeyFactory.AES", "com.ixvolix.security.crypto.blockciphers.AESKeyFactory");
		put("SecretKeyFactory.DESede", "com.ixvolix.security.crypto.blockciphers.DESedeKeyFactory");
		put("SecretKeyFactory.RC2", "com.ixvolix.security.crypto.blockciphers.RC2KeyFactory");
		put("AlgorithmParameters.GOST28147", "com.ixvolix.security.crypto.blockciphers.GOST28147Parameters");
		put("AlgorithmParameters.AES", "com.ixvolix.security.crypto.blockciphers.AESParameters");
		put("AlgorithmParameters.DESede", "com.ixvolix.security.crypto.blockciphers.DESedeParameters");
		put("AlgorithmParameters.DES", "com.ixvolix.security.crypto.blockciphers.DESParameters");
		put("AlgorithmParameters.RC2", "com.ixvolix.security.crypto.blockciphers.RC2Parameters");
		put("AlgorithmParameters.RC2Wrap", "com.ixvolix.security.crypto.blockciphers.RC2wrapParameters");
		put("AlgorithmParameters.CryptoProGost28147", "com.ixvolix.security.crypto.ecgost34310.CryptoProGost28147Parameters");
		// -- macs and key wraps
		// sym
		put("Mac.RC2MAC", "com.ixvolix.security.provider.JCEMac$RC2");
		// Names with a slash such as RC2MAC/CFB8 are plain service names that Mac.getInstance
		// matches whole.
		put("Mac.RC2MAC/CFB8", "com.ixvolix.security.provider.JCEMac$RC2CFB8");
		put("Mac.DESMAC", "com.ixvolix.security.provider.JCEMac$DES");
		put("Mac.DESMAC/CFB8", "com.ixvolix.security.provider.JCEMac$DESCFB8");
		put("Mac.DESedeMAC64", "com.ixvolix.security.provider.JCEMac$DESede");
		put("Mac.DESedeMAC/CFB8", "com.ixvolix.security.provider.JCEMac$DESedeCFB8");
		put("Mac.DESede64with7816d4", "com.ixvolix.security.provider.JCEMac$DESede64with7816d4");
		put("Mac.AESMAC64", "com.ixvolix.security.provider.JCEMac$AES");
		put("Mac.AESMAC/CFB8", "com.ixvolix.security.provider.JCEMac$AESCFB8");
		put("Mac.CmacDES", "com.ixvolix.security.provider.JCEMac$CmacDES");
		put("Mac.CmacDESede", "com.ixvolix.security.provider.JCEMac$CmacDESede");
		put("Mac.CmacRC2", "com.ixvolix.security.provider.JCEMac$CmacRC2");
		put("Mac.CmacAES", "com.ixvolix.security.provider.JCEMac$CmacAES");
		put("Mac.CmacAES128", "com.ixvolix.security.provider.JCEMac$AES128");
		put("Mac.CmacAES192", "com.ixvolix.security.provider.JCEMac$AES192");
		put("Mac.CmacAES256", "com.ixvolix.security.provider.JCEMac$AES256");
		// Each wrap cipher declares one mode and NOPADDING, so a transformation asking for any
		// other mode or padding skips it; AESWrap offers ECB, the other two CBC.
		put("Cipher.DESedeWrap", "com.ixvolix.security.crypto.blockciphers.DESedeWrapCipher");
		put("Cipher.DESedeWrap SupportedModes", "CBC");
		put("Cipher.DESedeWrap SupportedPaddings", "NOPADDING");
		put("Cipher.DESedeWrap SupportedKeyFormats", "RAW");
		put("Cipher.RC2Wrap", "com.ixvolix.security.crypto.blockciphers.RC2WrapCipher");
		put("Cipher.RC2Wrap SupportedModes", "CBC");
		put("Cipher.RC2Wrap SupportedPaddings", "NOPADDING");
		put("Cipher.RC2Wrap SupportedKeyFormats", "RAW");
		put("Cipher.AESWrap", "com.ixvolix.security.crypto.blockciphers.AESWrapCipher");
		put("Cipher.AESWrap SupportedModes", "ECB");
		put("Cipher.AESWrap SupportedPaddings", "NOPADDING");
		put("Cipher.AESWrap SupportedKeyFormats", "RAW");
		// gostsym
		put("Mac.GOST28147MAC", "com.ixvolix.security.provider.JCEMac$GOST28147");
		// Under Mac, GOST28147 is an alias of GOST28147MAC; under Cipher the same name is a
		// separate service, since aliases apply within one service type.
		put("Alg.Alias.Mac.GOST28147", "GOST28147MAC");
		put("Alg.Alias.Mac.1.2.804.2.1.1.1.1.1.1.4", "GOST28147MAC");
		put("Mac.GOST28147MAC SupportedKeyFormats", "RAW");
		put("Mac.HmacSHA1", "com.ixvolix.security.provider.JCEMac$SHA1");
		put("Alg.Alias.Mac.1.2.840.113549.2.7", "HmacSHA1");
		put("Alg.Alias.Mac.HMAC-SHA-1", "HmacSHA1");
		put("Mac.HmacSHA224", "com.ixvolix.security.provider.JCEMac$SHA224");
		put("Mac.HmacSHA256", "com.ixvolix.security.provider.JCEMac$SHA256");
		put("Alg.Alias.Mac.HMAC-SHA-256", "HmacSHA256");
		put("Mac.HmacSHA384", "com.ixvolix.security.provider.JCEMac$SHA384");
		put("Mac.HmacSHA512", "com.ixvolix.security.provider.JCEMac$SHA512");
		// Only this HMAC and GOST28147MAC declare RAW as their key format.
		put("Mac.HmacGOSTR3411", "com.ixvolix.security.provider.JCEMac$GOSTR3411");
		put("Mac.HmacGOSTR3411 SupportedKeyFormats", "RAW");
		put("Alg.Alias.Mac.1.2.643.2.2.10", "HmacGOSTR3411");
		// One key generator per Hmac name, each bound to its own inner class.
		put("KeyGenerator.HmacSHA1", "com.ixvolix.security.provider.JCEKeyGenerator$HMACSHA1");
		put("KeyGenerator.HmacSHA224", "com.ixvolix.security.provider.JCEKeyGenerator$HMACSHA224");
		put("KeyGenerator.HmacSHA256", "com.ixvolix.security.provider.JCEKeyGenerator$HMACSHA256");
		put("KeyGenerator.HmacSHA384", "com.ixvolix.security.provider.JCEKeyGenerator$HMACSHA384");
		put("KeyGenerator.HmacSHA512", "com.ixvolix.security.provider.JCEKeyGenerator$HMACSHA512");
		put("KeyGenerator.HmacGOSTR3411", "com.ixvolix.security.provider.JCEKeyGenerator$HMACGOSTR3411");
		// One Hmac key factory serves HmacSHA256 and HMAC through aliases; other Hmac names have
		// no factory here.
		put("SecretKeyFactory.Hmac", "com.ixvolix.security.crypto.macs.HMacKeyFactory");
		put("Alg.Alias.SecretKeyFactory.HmacSHA256", "Hmac");
		put("Alg.Alias.SecretKeyFactory.HMAC", "Hmac");
		// gostsym end
		// -- ec and ecdsa
		com.ixvolix.security.crypto.math.ec.ECRegistry.registerAlgorithms();
		// The bare name ECDSA gives the SHA1 variant.
		put("Signature.SHA1withECDSA", "com.ixvolix.security.crypto.ecdsa.ECDSASignature$SHA1");
		put("Alg.Alias.Signature.ECDSA", "SHA1withECDSA");
		put("Signature.SHA224withECDSA", "com.ixvolix.security.crypto.ecdsa.ECDSASignature$SHA224");
		put("Signature.SHA256withECDSA", "com.ixvolix.security.crypto.ecdsa.ECDSASignature$SHA256");
		put("Signature.SHA384withECDSA", "com.ixvolix.security.crypto.ecdsa.ECDSASignature$SHA384");
		put("Signature.SHA512withECDSA", "com.ixvolix.security.crypto.ecdsa.ECDSASignature$SHA512");
		put("Signature.NONEwithECDSA", "com.ixvolix.security.crypto.ecdsa.ECDSASignature$Raw");
		// EC is aliased to ECDSA for the generator, the key factory and the parameters, so
		// getInstance("EC", "AMB") gets these classes; with AMB first, a getInstance("EC") that
		// names no provider does too.
		put("KeyPairGenerator.ECDSA", "com.ixvolix.security.crypto.ecdsa.ECKeyPairGenerator");
		put("Alg.Alias.KeyPairGenerator.EC", "ECDSA");
		put("KeyFactory.ECDSA", "com.ixvolix.security.crypto.ecdsa.ECKeyFactory");
		put("Alg.Alias.KeyFactory.EC", "ECDSA");
		// The key factory and the parameters also answer to this OID, in both spellings.
		put("Alg.Alias.KeyFactory.1.2.840.10045.2.1", "ECDSA");
		put("Alg.Alias.KeyFactory.OID.1.2.840.10045.2.1", "ECDSA");
		put("AlgorithmParameters.ECDSA", "com.ixvolix.security.crypto.ecdsa.ECParameters");
		put("Alg.Alias.AlgorithmParameters.EC", "ECDSA");
		put("Alg.Alias.AlgorithmParameters.1.2.840.10045.2.1", "ECDSA");
		put("Alg.Alias.AlgorithmParameters.OID.1.2.840.10045.2.1", "ECDSA");
		// -- dstu 4145
		put("Signature.DSTU4145", "com.ixvolix.security.crypto.dstu4145.DSTU4145Signature");
		// DSTU4145/RAW is a service name of its own, bound to a separate class.
		put("Signature.DSTU4145/RAW", "com.ixvolix.security.crypto.dstu4145.DSTU4145SignatureRaw");
		put("KeyPairGenerator.DSTU4145", "com.ixvolix.security.crypto.dstu4145.DSTU4145KeyPairGenerator");
		put("KeyFactory.DSTU4145", "com.ixvolix.security.crypto.dstu4145.DSTU4145KeyFactory");
		// Both DSTU 4145 arcs map to one key factory, while the parameters keep them apart: the
		// arc ending 3.1.1 gives DSTU4145PB and the one ending 3.1.2 gives DSTU4145ONB.
		put("Alg.Alias.KeyFactory.1.2.804.2.1.1.1.1.3.1.1", "DSTU4145");
		put("Alg.Alias.KeyFactory.1.2.804.2.1.1.1.1.3.1.2", "DSTU4145");
		// PB and ONB share the LittleEndian parameters class, the STD names share BigEndian, and
		// the bare name DSTU4145 aliases the PB parameters.
		put("AlgorithmParameters.DSTU4145PB", "com.ixvolix.security.crypto.dstu4145.DSTU4145AlgorithmParameters$LittleEndian");
		put("Alg.Alias.AlgorithmParameters.1.2.804.2.1.1.1.1.3.1.1", "DSTU4145PB");
		put("Alg.Alias.AlgorithmParameters.DSTU4145", "DSTU4145PB");
		put("AlgorithmParameters.DSTU4145PBSTD", "com.ixvolix.security.crypto.dstu4145.DSTU4145AlgorithmParameters$BigEndian");
		put("Alg.Alias.AlgorithmParameters.1.2.804.2.1.1.1.1.3.1.1.1.1", "DSTU4145PBSTD");
		put("AlgorithmParameters.DSTU4145ONB", "com.ixvolix.security.crypto.dstu4145.DSTU4145AlgorithmParameters$LittleEndian");
		put("Alg.Alias.AlgorithmParameters.1.2.804.2.1.1.1.1.3.1.2", "DSTU4145ONB");
		put("AlgorithmParameters.DSTU4145ONBSTD", "com.ixvolix.security.crypto.dstu4145.DSTU4145AlgorithmParameters$BigEndian");
		put("Alg.Alias.AlgorithmParameters.1.2.804.2.1.1.1.1.3.1.2.1.1", "DSTU4145ONBSTD");
		// -- gost 34.310 and ecgost
		put("Signature.GOST34310", "com.ixvolix.security.crypto.gost34310.GOST34310Signature$GOST34311");
		put("Signature.NONEwithGOST34310", "com.ixvolix.security.crypto.gost34310.GOST34310Signature$NONE");
		put("KeyPairGenerator.GOST34310", "com.ixvolix.security.crypto.gost34310.GOST34310KeyPairGenerator");
		put("KeyFactory.GOST34310", "com.ixvolix.security.crypto.gost34310.GOST34310KeyFactory");
		put("AlgorithmParameters.GOST34310", "com.ixvolix.security.crypto.gost34310.GOST34310Parameters");
		put("AlgorithmParameterGenerator.GOST34310", "com.ixvolix.security.crypto.gost34310.GOST34310ParameterGenerator");
		// Runs here, between the GOST 34.310 and ECGost entries, where AMBProvider's constructor
		// runs it.
		com.ixvolix.security.crypto.ecgost34310.ECGost34310NamedCurves.registerAlgorithms();
		put("Signature.Gost34311withECGost34310", "com.ixvolix.security.crypto.ecgost34310.ECGostR3410Signature$GOST34311");
		put("Signature.NONEwithECGost34310", "com.ixvolix.security.crypto.ecgost34310.ECGostR3410Signature$NONE");
		// The key pair, key factory and parameter services are named ECGostR3410, and ECGost34310
		// is a parameters alias only; the signature names use ECGost34310.
		put("KeyPairGenerator.ECGostR3410", "com.ixvolix.security.crypto.ecgost34310.ECGostR3410KeyPairGenerator");
		put("KeyFactory.ECGostR3410", "com.ixvolix.security.crypto.ecgost34310.ECGostR3410KeyFactory");
		put("AlgorithmParameters.ECGostR3410", "com.ixvolix.security.crypto.ecgost34310.ECGostR3410Parameters");
		put("Alg.Alias.AlgorithmParameters.ECGost34310", "ECGostR3410");
		put("Alg.Alias.AlgorithmParameters.1.2.643.2.2.19", "ECGostR3410");
		put("AlgorithmParameters.Gost28147KeyWrap", "com.ixvolix.security.crypto.ecgost34310.Gost28147KeyWrapParameters");
		put("Alg.Alias.AlgorithmParameters.1.2.643.2.2.13.1", "Gost28147KeyWrap");
		put("Cipher.GOST28147Wrap", "com.ixvolix.security.crypto.blockciphers.GOST28147WrapCipher");
		put("Cipher.Gost28147KeyWrap", "com.ixvolix.security.crypto.ecgost34310.Gost28147KeyWrap");
		put("Cipher.CryptoProKeyWrap", "com.ixvolix.security.crypto.ecgost34310.CryptoProKeyWrap");
		// -- rsa
		put("KeyPairGenerator.RSA", "com.ixvolix.security.crypto.pkcs.pkcs1.RSAKeyPairGenerator");
		put("KeyFactory.RSA", "com.ixvolix.security.crypto.pkcs.pkcs1.RSAKeyFactory");
		put("KeyFactory.RSASSA-PSS", "com.ixvolix.security.crypto.pkcs.pkcs1.RSAPssKeyFactory");
		put("KeyFactory.RSA-OAEP", "com.ixvolix.security.crypto.pkcs.pkcs1.RSAOaepKeyFactory");
		// RSA is an alias of RSAEncription, so Cipher.getInstance("RSA/ECB/PKCS1Padding") finds
		// this service and accepts ECB and PKCS1PADDING from its attributes.
		put("Cipher.RSAEncription", "com.ixvolix.security.crypto.pkcs.pkcs1.PKCS1_v1_5");
		put("Cipher.RSAEncription SupportedModes", "ECB");
		put("Cipher.RSAEncription SupportedPaddings", "NOPADDING|PKCS1PADDING");
		put("Alg.Alias.Cipher.RSA", "RSAEncription");
		put("Cipher.RSA-OAEP", "com.ixvolix.security.crypto.pkcs.pkcs1.PKCS1_v2_1");
		put("Cipher.RSA-OAEP SupportedModes", "ECB");
		// Both the SHA1 and SHA-1 spellings are listed, because the match is literal after
		// upper-casing: OAEPWithSHA-256AndMGF1Padding becomes OAEPWITHSHA-256ANDMGF1PADDING, which
		// is in the list.
		put("Cipher.RSA-OAEP SupportedPaddings", "OAEPWITHSHA1ANDMGF1PADDING|OAEPWITHSHA256ANDMGF1PADDING|OAEPWITHSHA384ANDMGF1PADDING|OAEPWITHSHA512ANDMGF1PADDING|OAEPWITHSHA-1ANDMGF1PADDING|OAEPWITHSHA-256ANDMGF1PADDING|OAEPWITHSHA-384ANDMGF1PADDING|OAEPWITHSHA-512ANDMGF1PADDING");
		put("Signature.SHA1withRSA", "com.ixvolix.security.crypto.pkcs.pkcs1.RSASignaturePKCS1v15$SHA1");
		put("Signature.SHA224withRSA", "com.ixvolix.security.crypto.pkcs.pkcs1.RSASignaturePKCS1v15$SHA224");
		put("Signature.SHA256withRSA", "com.ixvolix.security.crypto.pkcs.pkcs1.RSASignaturePKCS1v15$SHA256");
		put("Signature.SHA384withRSA", "com.ixvolix.security.crypto.pkcs.pkcs1.RSASignaturePKCS1v15$SHA384");
		put("Signature.SHA512withRSA", "com.ixvolix.security.crypto.pkcs.pkcs1.RSASignaturePKCS1v15$SHA512");
		put("Signature.SHA1/RSA/RAW", "com.ixvolix.security.crypto.pkcs.pkcs1.RSASignaturePKCS1v15$RawSHA1");
		put("Signature.SHA256/RSA/RAW", "com.ixvolix.security.crypto.pkcs.pkcs1.RSASignaturePKCS1v15$RawSHA256");
		// NONEwithRSA resolves to the SHA1 RAW variant.
		put("Alg.Alias.Signature.NONEwithRSA", "SHA1/RSA/RAW");
		// With AMB first, an RSASSA-PSS parameters lookup that names no provider lands on
		// PSSParameters here, which ProviderFirstTest goes through.
		put("Signature.RSASSA-PSS", "com.ixvolix.security.crypto.pkcs.pkcs1.RSASignaturePSS");
		put("AlgorithmParameters.RSASSA-PSS", "com.ixvolix.security.crypto.pkcs.pkcs1.PSSParameters");
		put("Alg.Alias.AlgorithmParameters.1.2.840.113549.1.1.10", "RSASSA-PSS");
		put("AlgorithmParameters.RSA-OAEP", "com.ixvolix.security.crypto.pkcs.pkcs1.OAEPParameters");
		put("Alg.Alias.AlgorithmParameters.1.2.840.113549.1.1.7", "RSA-OAEP");
		// -- dsa, dh, ecdh
		// rsadh: dsa and finite field dh
		put("KeyPairGenerator.DSA", "com.ixvolix.security.crypto.dsa.DSAKeyPairGenerator");
		put("KeyFactory.DSA", "com.ixvolix.security.crypto.dsa.DSAKeyFactory");
		put("AlgorithmParameters.DSA", "com.ixvolix.security.crypto.dsa.DSAParameters");
		put("AlgorithmParameterGenerator.DSA", "com.ixvolix.security.crypto.dsa.DSAParameterGenerator");
		put("Signature.SHA1withDSA", "com.ixvolix.security.crypto.dsa.DSASignature$SHA1");
		put("Signature.SHA224withDSA", "com.ixvolix.security.crypto.dsa.DSASignature$SHA224");
		put("Signature.SHA256withDSA", "com.ixvolix.security.crypto.dsa.DSASignature$SHA256");
		put("Signature.SHA384withDSA", "com.ixvolix.security.crypto.dsa.DSASignature$SHA384");
		put("Signature.SHA512withDSA", "com.ixvolix.security.crypto.dsa.DSASignature$SHA512");
		put("Signature.NONEwithDSA", "com.ixvolix.security.crypto.dsa.DSASignature$Raw");
		put("KeyPairGenerator.DH", "com.ixvolix.security.crypto.dh.DHKeyPairGenerator");
		put("KeyFactory.DH", "com.ixvolix.security.crypto.dh.DHKeyFactory");
		put("AlgorithmParameters.DH", "com.ixvolix.security.crypto.dh.DHParameters");
		put("AlgorithmParameterGenerator.DH", "com.ixvolix.security.crypto.dh.DHParameterGeneratorRFC2631");
		// The DH key agreement, next to the DSA and DH key, parameter and generator classes.
		put("KeyAgreement.DH", "com.ixvolix.security.crypto.dh.DHKeyAgreement");
		// rsadh end
		// gost: ecdh
		put("KeyAgreement.ECDH", "com.ixvolix.security.crypto.dh.ECDHKeyAgreement");
		put("KeyPairGenerator.ECDH", "com.ixvolix.security.crypto.dh.ECDHKeyPairGenerator");
		put("KeyFactory.ECDH", "com.ixvolix.security.crypto.dh.ECDHKeyFactory");
		put("AlgorithmParameters.ECDH", "com.ixvolix.security.crypto.dh.ECDHParameters");
		// gost: ecdh end
		// -- pbe and pkcs12
		put("Cipher.PBES2", "com.ixvolix.security.crypto.pkcs.pkcs5.PBES2");
		put("Alg.Alias.Cipher.1.2.840.113549.1.5.13", "PBES2");
		// PBES1 binds the pkcs5 class, while the name PBEWithSHA1AndDESede binds a pkcs12 inner
		// class; these are two different services.
		put("Cipher.PBES1", "com.ixvolix.security.crypto.pkcs.pkcs5.PBEWithSHA1AndDESede");
		put("Cipher.PBEWithSHA1AndDESede", "com.ixvolix.security.crypto.pkcs.pkcs12.PKCS12PBECipher$PBEWithSHA1AndDESede");
		put("Alg.Alias.Cipher.1.2.840.113549.1.12.1.3", "PBEWithSHA1AndDESede");
		put("Cipher.PBEWithSHAAnd2_KeyTripleDES_CBC", "com.ixvolix.security.crypto.pkcs.pkcs12.PKCS12PBECipher$PBEWithSHAAnd2_KeyTripleDES_CBC");
		put("Alg.Alias.Cipher.1.2.840.113549.1.12.1.4", "PBEWithSHAAnd2_KeyTripleDES_CBC");
		put("Cipher.PBEWithSHA1AndRC2_40", "com.ixvolix.security.crypto.pkcs.pkcs12.PKCS12PBECipher$PBEWithSHA1AndRC2_40");
		put("Alg.Alias.Cipher.1.2.840.113549.1.12.1.6", "PBEWithSHA1AndRC2_40");
		put("Cipher.PBEWithSHA1AndRC2_128", "com.ixvolix.security.crypto.pkcs.pkcs12.PKCS12PBECipher$PBEWithSHA1AndRC2_128");
		put("Alg.Alias.Cipher.1.2.840.113549.1.12.1.5", "PBEWithSHA1AndRC2_128");
		put("Mac.HmacPBESHA1", "com.ixvolix.security.crypto.pkcs.pkcs12.HmacPKCS12PBESHA1");
		put("Mac.HmacPBESHA1 SupportedKeyFormats", "RAW");
		put("AlgorithmParameters.PBKDF2", "com.ixvolix.security.crypto.kdf.PBKDF2Parameters");
		put("Alg.Alias.AlgorithmParameters.1.2.840.113549.1.5.12", "PBKDF2");
		// All four PKCS12 PBE OIDs share the one PBES1 parameters class.
		put("AlgorithmParameters.PBES1", "com.ixvolix.security.crypto.pkcs.pkcs5.PBEParameters");
		put("Alg.Alias.AlgorithmParameters.1.2.840.113549.1.12.1.3", "PBES1");
		put("Alg.Alias.AlgorithmParameters.1.2.840.113549.1.12.1.4", "PBES1");
		put("Alg.Alias.AlgorithmParameters.1.2.840.113549.1.12.1.6", "PBES1");
		put("Alg.Alias.AlgorithmParameters.1.2.840.113549.1.12.1.5", "PBES1");
		put("AlgorithmParameters.PBES2", "com.ixvolix.security.crypto.pkcs.pkcs5.PBES2Parameters");
		put("Alg.Alias.AlgorithmParameters.1.2.840.113549.1.5.13", "PBES2");
		// The cms section puts this key again with the same value, which leaves the mapping as it
		// was.
		put("Alg.Alias.AlgorithmParameters.1.2.840.113549.3.2", "RC2");
		// With AMB first, KeyStore.getInstance("PKCS12") that names no provider resolves to this
		// class, so ProviderFirstTest asks SUN by name.
		put("KeyStore.PKCS12", "com.ixvolix.security.crypto.pkcs.pkcs12.PKCS12KeyStore");
		// -- cms
		put("Alg.Alias.KeyGenerator.1.2.840.113549.3.7", "DESede");
		put("Alg.Alias.KeyGenerator.2.16.840.1.101.3.4.1.2", "AES");
		put("Alg.Alias.KeyGenerator.1.2.840.113549.3.2", "RC2");
		put("Alg.Alias.KeyGenerator.1.2.804.2.1.1.1.1.1.1.3", "GOST28147");
		put("Alg.Alias.AlgorithmParameters.1.2.840.113549.3.7", "DESede");
		put("Alg.Alias.AlgorithmParameters.2.16.840.1.101.3.4.1.2", "AES");
		put("Alg.Alias.AlgorithmParameters.2.16.840.1.101.3.4.1.42", "AES");
		put("Alg.Alias.AlgorithmParameters.1.2.840.113549.3.2", "RC2");
		put("Alg.Alias.AlgorithmParameters.1.2.804.2.1.1.1.1.1.1.3", "GOST28147");
		put("Alg.Alias.AlgorithmParameters.1.2.840.113549.1.9.16.3.7", "RC2Wrap");
		// This OID gives plain GOST28147 parameters but the GOST28147Wrap cipher.
		put("Alg.Alias.AlgorithmParameters.1.2.804.2.1.1.1.1.1.1.5", "GOST28147");
		put("Alg.Alias.AlgorithmParameters.1.2.643.2.2.13.0", "Gost28147KeyWrap");
		put("Alg.Alias.Cipher.1.2.840.113549.1.9.16.3.6", "DESedeWrap");
		put("Alg.Alias.Cipher.1.2.840.113549.1.9.16.3.7", "RC2Wrap");
		put("Alg.Alias.Cipher.2.16.840.1.101.3.4.1.5", "AESWrap");
		put("Alg.Alias.Cipher.2.16.840.1.101.3.4.1.45", "AESWrap");
		put("Alg.Alias.Cipher.1.2.804.2.1.1.1.1.1.1.5", "GOST28147Wrap");
		// The two 1.2.643.2.2.13 OIDs share Gost28147KeyWrap parameters but pick different wrap
		// ciphers: .0 gives Gost28147KeyWrap and .1 gives CryptoProKeyWrap.
		put("Alg.Alias.Cipher.1.2.643.2.2.13.0", "Gost28147KeyWrap");
		put("Alg.Alias.Cipher.1.2.643.2.2.13.1", "CryptoProKeyWrap");
		// Signature lookups by DSTU4145PB give the DSTU4145 class.
		put("Alg.Alias.Signature.DSTU4145PB", "DSTU4145");
		put("Alg.Alias.Signature.1.2.804.2.1.1.1.1.3.1.1", "DSTU4145PB");
	}

	/** Installs the provider once, at position 1, as AMBProvider.registerInSystem does. */
	public static synchronized void install()
	{
		// Any provider already named AMB, this one or AMBProvider, blocks the insert. The method
		// is synchronized so that two callers cannot both see null and insert twice. Inserting at
		// 1 moves every other provider down one place.
		if (Security.getProvider("AMB") == null)
			Security.insertProviderAt(new TestProvider(), 1);
	}
}
