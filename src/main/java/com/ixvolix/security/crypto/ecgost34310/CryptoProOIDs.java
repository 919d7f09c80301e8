/*
 * Collects the object identifier strings for CryptoPro GOST algorithms, modules and parameter
 * sets. All of them are built by string concatenation from the root arc and a few sub-arcs.
 * Interface fields are implicitly public static final, and each one here is a compile-time
 * constant.
 */
package com.ixvolix.security.crypto.ecgost34310;

public interface CryptoProOIDs {

	/**
	 * Root arc for every identifier below.
	 */
	String id_CryptoPro = "1.2.643.2.2";
	/**
	 * Same value as the root, so algorithm arcs hang directly under 1.2.643.2.2.
	 */
	String id_CryptoPro_algorithms = id_CryptoPro;
	/**
	 * Evaluates to 1.2.643.2.2.1.1; the ASN.1 syntax module identifiers extend it.
	 */
	String id_CryptoPro_modules = id_CryptoPro_algorithms + ".1.1";
	/**
	 * The hash, encryption, signature-curve and exchange-curve parameter sets live under sub-arcs
	 * .30, .31, .35 and .36 of the root.
	 */
	String id_CryptoPro_hashes = id_CryptoPro_algorithms + ".30";
	String id_CryptoPro_encrypts = id_CryptoPro_algorithms + ".31";
	// GOST R 34.11-94
	String id_GostR3411_94 = id_CryptoPro_algorithms + ".9";
	/**
	 * For example, this is 1.2.643.2.2.1.1 plus ".1.1", which gives 1.2.643.2.2.1.1.1.1.
	 */
	String gostR3411_94_DigestSyntax = id_CryptoPro_modules + ".1.1";
	String gostR3411_94_ParamSetSyntax = id_CryptoPro_modules + ".7.1";
	/**
	 * Evaluates to 1.2.643.2.2.30.0; the CryptoPro parameter set that follows ends in .1.
	 */
	String id_GostR3411_94_TestParamSet = id_CryptoPro_hashes + ".0";
	String id_GostR3411_94_CryptoProParamSet = id_CryptoPro_hashes + ".1";
	// GOST R 34.10-2001
	String id_GostR3410_2001 = id_CryptoPro_algorithms + ".19";
	String gostR3410_2001_PKISyntax = id_CryptoPro_modules + ".9.1";
	String gostR3410_2001_SignatureSyntax = id_CryptoPro_modules + ".10.1";
	String gostR3410_2001_ParamSetSyntax = id_CryptoPro_modules + ".12.1";
	String id_GostR3411_94_with_GostR3410_2001 = id_CryptoPro_algorithms + ".3";
	String id_CryptoPro_ecc_signs = id_CryptoPro_algorithms + ".35";
	/**
	 * Evaluates to 1.2.643.2.2.35.0, followed by sets A, B and C as .1 to .3.
	 */
	String id_GostR3410_2001_TestParamSet = id_CryptoPro_ecc_signs + ".0";
	String id_GostR3410_2001_CryptoPro_A_ParamSet = id_CryptoPro_ecc_signs + ".1";
	String id_GostR3410_2001_CryptoPro_B_ParamSet = id_CryptoPro_ecc_signs + ".2";
	String id_GostR3410_2001_CryptoPro_C_ParamSet = id_CryptoPro_ecc_signs + ".3";
	String id_GostR3410_2001_CryptoPro_ESDH = id_CryptoPro_algorithms + ".96";
	String id_GostR3410_2001DH = id_CryptoPro_algorithms + ".98";
	String id_CryptoPro_ecc_exchanges = id_CryptoPro_algorithms  + ".36";
	/**
	 * The exchange parameter sets use the .36 arc, giving 1.2.643.2.2.36.0 and .1.
	 */
	String id_GostR3410_2001_CryptoPro_XchA_ParamSet = id_CryptoPro_ecc_exchanges + ".0";
	String id_GostR3410_2001_CryptoPro_XchB_ParamSet = id_CryptoPro_ecc_exchanges + ".1";
	String id_CryptoPro_policyIds = id_CryptoPro_algorithms + ".38";
	String id_CryptoPro_policyQt = id_CryptoPro_algorithms + ".39";
	String id_CryptoPro_pkixcmp_infos = id_CryptoPro_algorithms + ".41";
	String id_CryptoPro_extensions = id_CryptoPro_algorithms + ".34";
	// GOST 28147-89
	String gost28147_89_EncryptionSyntax = id_CryptoPro_modules + ".4.1";
	String gost28147_89_ParamSetSyntax = id_CryptoPro_modules + ".6.1";
	/**
	 * Evaluates to 1.2.643.2.2.14.1, the same value as the literal OID in CryptoProKeyMeshing;
	 * ".14.0" on the next line denotes no meshing.
	 */
	String id_Gost28147_89_CryptoPro_KeyMeshing = id_CryptoPro_algorithms + ".14.1";
	String id_Gost28147_89_None_KeyMeshing = id_CryptoPro_algorithms + ".14.0";
	String id_Gost28147_89 = id_CryptoPro_algorithms + ".21";
	String id_Gost28147_89_MAC = id_CryptoPro_algorithms + ".22";
	/**
	 * Evaluates to 1.2.643.2.2.31.0; the named encryption parameter sets run from .1 to .7 under
	 * the same arc.
	 */
	String id_Gost28147_89_TestParamSet = id_CryptoPro_encrypts + ".0";
	String id_Gost28147_89_CryptoPro_A_ParamSet = id_CryptoPro_encrypts + ".1";
	String id_Gost28147_89_CryptoPro_B_ParamSet = id_CryptoPro_encrypts + ".2";
	String id_Gost28147_89_CryptoPro_C_ParamSet = id_CryptoPro_encrypts + ".3";
	String id_Gost28147_89_CryptoPro_D_ParamSet = id_CryptoPro_encrypts + ".4";
	String id_Gost28147_89_CryptoPro_Oscar_1_1_ParamSet = id_CryptoPro_encrypts + ".5";
	String id_Gost28147_89_CryptoPro_Oscar_1_0_ParamSet = id_CryptoPro_encrypts + ".6";
	String id_Gost28147_89_CryptoPro_RIC_1_ParamSet = id_CryptoPro_encrypts + ".7";
	// Развернутое использование ключей
	String gost_CryptoPro_ExtendedKeyUsage = id_CryptoPro_modules + ".13.1";

	String id_CryptoPro_private_keys = id_CryptoPro_algorithms + ".37";
	String gost_CryptoPro_PrivateKey = id_CryptoPro_modules + ".14.1";

	String id_Gost28147_89_None_KeyWrap = id_CryptoPro_algorithms + ".13.0";
	/**
	 * Evaluates to 1.2.643.2.2.13.1; CryptoProKeyWrap.OID takes this value and uses it to obtain
	 * its AlgorithmParameters.
	 */
	String id_Gost28147_89_CryptoPro_KeyWrap = id_CryptoPro_algorithms + ".13.1";
	
}
