/*
 * Holds algorithm object identifiers as dotted-decimal strings in public static final fields, for
 * code that matches or writes algorithm OIDs by string. Most values are built by appending arcs to
 * a prefix field, so changing a prefix shifts every value derived from it, while a few are full
 * literals that do not follow such a change. Each initializer is a constant expression, so the
 * strings are inlined into callers at compile time and callers must be recompiled after any value
 * changes.
 */
package com.ixvolix.security;

public class AMBObjectId {

/**
 * Root prefix for the arcs under 1.2.804; it is private, so outside code reaches this branch only
 * through derived public fields such as pkiAsymAlg.
 */
private final static String pkiAlg = "1.2.804.2.1.1.1.1";	

// OIDs ГОСТ 28147-89
private final static String gost28147id = pkiAlg + ".1.1";
/**
 * Each mode adds one arc to the private prefix; for example ECB traces to "1.2.804.2.1.1.1.1" +
 * ".1.1" + ".1" = "1.2.804.2.1.1.1.1.1.1.1".
 */
public final static String gost28147ecb  = gost28147id + ".1";
public final static String gost28147ofb  = gost28147id + ".2";
public final static String gost28147cfb  = gost28147id + ".3";
public final static String gost28147mac  = gost28147id + ".4";
public final static String gost28147_wrap  = gost28147id + ".5";

// OIDs ГОСТ 34.311
public final static String gost34311  = pkiAlg + ".2.1";

// OIDs ДСТУ 4145
public final static String pkiAsymAlg = pkiAlg + ".3";
public final static String dstuPolynomial = pkiAsymAlg + ".1.1";
/**
 * Two arcs deeper than dstuPolynomial: "1.2.804.2.1.1.1.1.3.1.1" + ".1.1" gives
 * "1.2.804.2.1.1.1.1.3.1.1.1.1"; the optimal variant below follows the same pattern under .3.1.2.
 */
public final static String dstuPolynomialStd = dstuPolynomial + ".1.1";
public final static String dstuOptimal  = pkiAsymAlg + ".1.2";
public final static String dstuOptimalStd = dstuOptimal + ".1.1";

// ГОСТ 34.310
public final static String gost34310 =  pkiAsymAlg + ".2";		
	
	
// nist
public final static String id_nistAlgorithms = "2.16.840.1.101.3.4";
/**
 * Cipher prefix "2.16.840.1.101.3.4.1"; every AES mode below appends a single arc to it.
 */
public final static String id_aes = id_nistAlgorithms + ".1";

/**
 * The 128-bit group uses arcs 1 to 5 and 8; the 192-bit and 256-bit groups reuse the same last
 * digit at 20 and 40 higher, so id_aes256_CBC is "2.16.840.1.101.3.4.1.42".
 */
public final static String id_aes128_ECB = id_aes + ".1";
public final static String id_aes128_CBC = id_aes + ".2";
public final static String id_aes128_OFB = id_aes + ".3";
public final static String id_aes128_CFB = id_aes + ".4";
public final static String id_aes128_wrap = id_aes + ".5";
/**
 * Padded wrap sits at .8, not .6, and arcs 6 and 7 have no field here.
 */
public final static String id_aes128_wrap_pad = id_aes + ".8";

public final static String id_aes192_ECB = id_aes + ".21";
public final static String id_aes192_CBC = id_aes + ".22";
public final static String id_aes192_OFB = id_aes + ".23";
public final static String id_aes192_CFB = id_aes + ".24";
public final static String id_aes192_wrap = id_aes + ".25";
public final static String id_aes192_wrap_pad = id_aes + ".28";

public final static String id_aes256_ECB = id_aes + ".41";
public final static String id_aes256_CBC = id_aes + ".42";
public final static String id_aes256_OFB = id_aes + ".43";
public final static String id_aes256_CFB = id_aes + ".44";
public final static String id_aes256_wrap = id_aes + ".45";
public final static String id_aes256_wrap_pad = id_aes + ".48";

/**
 * A full literal outside the NIST prefix, unlike the SHA-2 values that follow.
 */
public final static String id_sha1 = "1.3.14.3.2.26";

public final static String id_hashAlgs = id_nistAlgorithms + ".2";
/**
 * Hash arcs are not in digest-size order: 256 is .1, 384 is .2, 512 is .3 and 224 is .4, so
 * id_sha224 is "2.16.840.1.101.3.4.2.4".
 */
public final static String id_sha256 = id_hashAlgs + ".1";

public final static String id_sha384 = id_hashAlgs + ".2";
public final static String id_sha512 = id_hashAlgs + ".3";
public final static String id_sha224 = id_hashAlgs + ".4";
// rsa
private final static String id_rsadsi = "1.2.840.113549";
public final static String id_digestAlgorithm = id_rsadsi + ".2";
/**
 * Resolves to "1.2.840.113549.2.7"; the RFC3370 field on the next line is a separate literal under
 * its own arc, so matching code that accepts both must test both strings.
 */
public final static String id_hmacWithSHA1 = id_digestAlgorithm + ".7";
public final static String id_hmacWithSHA1_RFC3370 = "1.3.6.1.5.5.8.1.2";
public final static String id_hmacWithSHA224 = id_digestAlgorithm + ".8";
public final static String id_hmacWithSHA256 = id_digestAlgorithm + ".9";
public final static String id_hmacWithSHA384 = id_digestAlgorithm + ".10";
public final static String id_hmacWithSHA512 = id_digestAlgorithm + ".11";

/**
 * The two appended arcs give "1.2.840.113549.1.1"; each value in this group adds one more arc, so
 * sha256WithRSAEncryption is "1.2.840.113549.1.1.11".
 */
public final static String pkcs_1 = id_rsadsi + ".1" + ".1";  // PKCS #1
public final static String rsaEncryption  = pkcs_1 + ".1";
public final static String sha1WithRSAEncryption  = pkcs_1 + ".5";
public final static String rsaOAEPEncryptionSET   = pkcs_1 + ".6";
public final static String id_RSAES_OAEP = pkcs_1 + ".7";
public final static String id_mgf1 = pkcs_1 + ".8";
public final static String id_pSpecified = pkcs_1 + ".9";
public final static String id_RSASSA_PSS = pkcs_1 + ".10";
public final static String sha256WithRSAEncryption  = pkcs_1 + ".11";
public final static String sha384WithRSAEncryption  = pkcs_1 + ".12";
public final static String sha512WithRSAEncryption  = pkcs_1 + ".13";
public final static String sha224WithRSAEncryption  = pkcs_1 + ".14";

/**
 * Resolves to "1.2.840.113549.1.5", so id_PBKDF2 is "1.2.840.113549.1.5.12" and id_PBES2 is
 * "1.2.840.113549.1.5.13".
 */
public final static String pkcs_5 = id_rsadsi + ".1" + ".5"; // PKCS #5
public final static String pbeWithSHA1AndDES_CBC = pkcs_5 + ".10";
public final static String pbeWithSHA1AndRC2_CBC = pkcs_5 + ".11";
public final static String id_PBKDF2 = pkcs_5 + ".12";
public final static String id_PBES2 = pkcs_5 + ".13";
	
public final static String id_encryptionAlgorithm = id_rsadsi + ".3";
public final static String id_rc2_cbc = id_encryptionAlgorithm + ".2";
public final static String id_rc2_ecb = id_encryptionAlgorithm + ".3";
public final static String id_des_EDE3_CBC = id_encryptionAlgorithm + ".7";
	
/**
 * Resolves to "1.2.840.113549.1.12"; the password-based ids hang off its .1 arc and bagtypes off
 * .10.1, giving "1.2.840.113549.1.12.10.1".
 */
public final static String pkcs_12 = id_rsadsi + ".1" + ".12";
public final static String pkcs_12PbeIds = pkcs_12 + ".1";
public final static String pbeWithSHA1And128BitRC4 = pkcs_12PbeIds + ".1";
public final static String pbeWithSHA1And40BitRC4 = pkcs_12PbeIds + ".2";
public final static String pbeWithSHAAnd3_KeyTripleDES_CBC = pkcs_12PbeIds + ".3";
public final static String pbeWithSHAAnd2_KeyTripleDES_CBC = pkcs_12PbeIds + ".4";
public final static String pbeWithSHA1And128BitRC2_CBC = pkcs_12PbeIds + ".5";
public final static String pbeWithSHA1AndRC2_40 = pkcs_12PbeIds + ".6";
public final static String bagtypes = pkcs_12 + ".10.1";

/**
 * These six values are full literals under 1.3.14.3.2, not built from a prefix field.
 */
public final static String id_desEDE = "1.3.14.3.2.17";
public final static String id_desECB = "1.3.14.3.2.6";
public final static String id_desCBC = "1.3.14.3.2.7";
public final static String id_desOFB = "1.3.14.3.2.8";
public final static String id_desCFB = "1.3.14.3.2.9";
public final static String id_desMAC = "1.3.14.3.2.10";

/**
 * Resolves to "1.2.840.113549.1.3.1", a string also exposed as id_dhPKCS3_OID.
 */
public final static String id_dhKeyAgreement = id_rsadsi+".1.3.1";

public final static String id_dhX9_42_OID = "1.2.840.10046.2.1";
/**
 * An alias holding the same string as id_dhKeyAgreement, so a table keyed by OID string sees the
 * two as one entry; dh_public_number and id_ecdsa are aliased the same way.
 */
public final static String id_dhPKCS3_OID = id_dhKeyAgreement;
public final static String id_ecPublicKey = "1.2.840.10045.2.1";

public final static String id_ecMQV = "1.3.132.1.13";

public final static String id_dhSinglePass_stdDH_sha1kdf_scheme = "1.3.133.16.840.63.0.2";
public final static String id_dhSinglePass_cofactorDH_sha1kdf_scheme = "1.3.133.16.840.63.0.3";
public final static String id_mqvSinglePass_sha1kdf_scheme = "1.3.133.16.840.63.0.16";
public final static String id_dhSinglePass_stdDH_sha224kdf_scheme = "1.3.132.1.11.0";
public final static String id_dhSinglePass_stdDH_sha256kdf_scheme = "1.3.132.1.11.1";
public final static String id_dhSinglePass_stdDH_sha384kdf_scheme = "1.3.132.1.11.2";
public final static String id_dhSinglePass_stdDH_sha512kdf_scheme = "1.3.132.1.11.3";
public final static String id_ecDH = "1.3.132.1.12";

public final static String id_dhSinglePass_cofactorDH_sha224kdf_scheme = "1.3.132.1.14.0";
public final static String id_dhSinglePass_cofactorDH_sha256kdf_scheme = "1.3.132.1.14.1";
public final static String id_dhSinglePass_cofactorDH_sha384kdf_scheme = "1.3.132.1.14.2";
public final static String id_dhSinglePass_cofactorDH_sha512kdf_scheme = "1.3.132.1.14.3";

/**
 * Written as a literal, yet equal to id_smime + ".3.5"; it will not follow a change to id_rsadsi
 * as the derived S/MIME fields do, and the SSDH value below is likewise id_smime + ".3.10".
 */
public final static String id_alg_ESDH = "1.2.840.113549.1.9.16.3.5";              
public final static String id_alg_SSDH = "1.2.840.113549.1.9.16.3.10";             
public final static String dh_public_number = id_dhX9_42_OID;	

/**
 * Equal to pkiAsymAlg + ".3" (and the ECDH value to pkiAsymAlg + ".4") but spelled out in full, so
 * edits to pkiAlg do not reach them.
 */
public final static String id_ESDH_ua = "1.2.804.2.1.1.1.1.3.3";      
public final static String id_ECDH_ua = "1.2.804.2.1.1.1.1.3.4";  

public final static String id_pkcs9 = id_rsadsi+".1.9";
/**
 * Resolves to "1.2.840.113549.1.9.16"; the two CMS wrap values add .3.6 and .3.7.
 */
public final static String id_smime =   id_pkcs9+".16";
public final static String id_alg_CMS3DESwrap =  id_smime+".3.6";
public final static String id_alg_CMSRC2wrap = id_smime+".3.7";

/**
 * The DSA-with-SHA-2 values sit under the NIST prefix at .3.1 to .3.4, giving
 * "2.16.840.1.101.3.4.3.2" for the SHA-256 form.
 */
public final static String id_dsa_with_sha224 = id_nistAlgorithms + ".3.1";
public final static String id_dsa_with_sha256 = id_nistAlgorithms + ".3.2";     
public final static String id_dsa_with_sha384 = id_nistAlgorithms + ".3.3";     
public final static String id_dsa_with_sha512 = id_nistAlgorithms + ".3.4"; 

public final static String id_ecdsa = id_ecPublicKey;
public final static String id_dsa = "1.2.840.10040.4.1";
/**
 * Unlike the SHA-2 forms above, the SHA-1 DSA value is a literal under 1.3.14.3.2.
 */
public final static String id_dsaWithSHA1 = "1.3.14.3.2.27";
}
