/*
 * Gives names to numeric mechanism codes and to the CKD_ codes listed with them. Each code is a
 * public long constant, and a static initializer copies the codes into a private map keyed by
 * value, with the constant's name as the text. getName is the only reader: it returns the stored
 * name, or "CKM_Unknown" when the code has no entry. The map is filled once, when the class is
 * initialized, and no shown code changes it after that. Several constants share a value, and a map
 * holds one name per key, so for each shared value getName returns only the name that was put
 * last.
 */
package com.ixvolix.security.pcsc.p11;

import java.util.HashMap;

/**
 * Has only static members, so callers use getName and the constants without creating an instance.
 * An instance made through the implicit constructor carries no state.
 */
public class Mechanisms {

	/**
	 * Maps each registered code, boxed to Long, to the exact name of its constant. This
	 * declaration must stay above the static block, because static initializers run in the order
	 * they appear and the block's puts use this map. Java finishes class initialization before
	 * getName can run, so every reader sees the complete contents. HashMap keeps one value per
	 * key, which is why each shared code resolves to a single name.
	 */
	private static HashMap<Long, String> table = new HashMap<Long, String>();

	/**
	 * These fields are compile-time constants, so other classes that use them copy the number into
	 * their own compiled code. After changing a value here, recompile those classes, or they keep
	 * the old number. Adding a constant does not make getName know it; it also needs a put in the
	 * static block. Zero is a real code here: getName(0) returns "CKM_RSA_PKCS_KEY_PAIR_GEN" and
	 * does not treat zero as missing.
	 */
	public static final long CKM_RSA_PKCS_KEY_PAIR_GEN = 0x00000000L;
	public static final long CKM_RSA_PKCS = 0x00000001L;
	public static final long CKM_RSA_9796 = 0x00000002L;
	public static final long CKM_RSA_X_509 = 0x00000003L;
	public static final long CKM_MD2_RSA_PKCS = 0x00000004L;
	public static final long CKM_MD5_RSA_PKCS = 0x00000005L;
	public static final long CKM_SHA1_RSA_PKCS = 0x00000006L;
	public static final long CKM_RIPEMD128_RSA_PKCS = 0x00000007L;
	public static final long CKM_RIPEMD160_RSA_PKCS = 0x00000008L;
	public static final long CKM_RSA_PKCS_OAEP = 0x00000009L;
	public static final long CKM_RSA_X9_31_KEY_PAIR_GEN = 0x0000000AL;
	public static final long CKM_RSA_X9_31 = 0x0000000BL;
	public static final long CKM_SHA1_RSA_X9_31 = 0x0000000CL;
	public static final long CKM_DSA_KEY_PAIR_GEN = 0x00000010L;
	public static final long CKM_DSA = 0x00000011L;
	public static final long CKM_DSA_SHA1 = 0x00000012L;
	public static final long CKM_DH_PKCS_KEY_PAIR_GEN = 0x00000020L;
	public static final long CKM_DH_PKCS_DERIVE = 0x00000021L;
	public static final long CKM_X9_42_DH_KEY_PAIR_GEN = 0x00000030L;
	public static final long CKM_X9_42_DH_DERIVE = 0x00000031L;
	public static final long CKM_X9_42_DH_HYBRID_DERIVE = 0x00000032L;
	public static final long CKM_X9_42_MQV_DERIVE = 0x00000033L;
	/**
	 * The declarations are not kept in numeric order: 0x46 comes before 0x40 here, and the SHA224
	 * codes below sit among the SHA256 ones. Neither the map nor getName depends on the order of
	 * declarations.
	 */
	public static final long CKM_SHA224_RSA_PKCS = 0x00000046L;
	public static final long CKM_SHA256_RSA_PKCS = 0x00000040L;
	public static final long CKM_SHA384_RSA_PKCS = 0x00000041L;
	public static final long CKM_SHA512_RSA_PKCS = 0x00000042L;
	public static final long CKM_RC2_KEY_GEN = 0x00000100L;
	public static final long CKM_RC2_ECB = 0x00000101L;
	public static final long CKM_RC2_CBC = 0x00000102L;
	public static final long CKM_RC2_MAC = 0x00000103L;
	public static final long CKM_RC2_MAC_GENERAL = 0x00000104L;
	public static final long CKM_RC2_CBC_PAD = 0x00000105L;
	public static final long CKM_RC4_KEY_GEN = 0x00000110L;
	public static final long CKM_RC4 = 0x00000111L;
	public static final long CKM_DES_KEY_GEN = 0x00000120L;
	public static final long CKM_DES_ECB = 0x00000121L;
	public static final long CKM_DES_CBC = 0x00000122L;
	public static final long CKM_DES_MAC = 0x00000123L;
	public static final long CKM_DES_MAC_GENERAL = 0x00000124L;
	public static final long CKM_DES_CBC_PAD = 0x00000125L;
	public static final long CKM_DES2_KEY_GEN = 0x00000130L;
	public static final long CKM_DES3_KEY_GEN = 0x00000131L;
	public static final long CKM_DES3_ECB = 0x00000132L;
	public static final long CKM_DES3_CBC = 0x00000133L;
	public static final long CKM_DES3_MAC = 0x00000134L;
	public static final long CKM_DES3_MAC_GENERAL = 0x00000135L;
	public static final long CKM_DES3_CBC_PAD = 0x00000136L;
	public static final long CKM_CDMF_KEY_GEN = 0x00000140L;
	public static final long CKM_CDMF_ECB = 0x00000141L;
	public static final long CKM_CDMF_CBC = 0x00000142L;
	public static final long CKM_CDMF_MAC = 0x00000143L;
	public static final long CKM_CDMF_MAC_GENERAL = 0x00000144L;
	public static final long CKM_CDMF_CBC_PAD = 0x00000145L;
	public static final long CKM_MD2 = 0x00000200L;
	public static final long CKM_MD2_HMAC = 0x00000201L;
	public static final long CKM_MD2_HMAC_GENERAL = 0x00000202L;
	public static final long CKM_MD5 = 0x00000210L;
	public static final long CKM_MD5_HMAC = 0x00000211L;
	public static final long CKM_MD5_HMAC_GENERAL = 0x00000212L;
	public static final long CKM_SHA_1 = 0x00000220L;
	public static final long CKM_SHA_1_HMAC = 0x00000221L;
	public static final long CKM_SHA_1_HMAC_GENERAL = 0x00000222L;
	public static final long CKM_RIPEMD128 = 0x00000230L;
	public static final long CKM_RIPEMD128_HMAC = 0x00000231L;
	public static final long CKM_RIPEMD128_HMAC_GENERAL = 0x00000232L;
	public static final long CKM_RIPEMD160 = 0x00000240L;
	public static final long CKM_RIPEMD160_HMAC = 0x00000241L;
	public static final long CKM_RIPEMD160_HMAC_GENERAL = 0x00000242L;
	public static final long CKM_SHA224 = 0x00000255L;
	public static final long CKM_SHA256 = 0x00000250L;
	public static final long CKM_SHA224_HMAC = 0x00000256L;
	public static final long CKM_SHA256_HMAC = 0x00000251L;
	public static final long CKM_SHA224_HMAC_GENERAL = 0x00000257L;
	public static final long CKM_SHA256_HMAC_GENERAL = 0x00000252L;
	public static final long CKM_SHA384 = 0x00000260L;
	public static final long CKM_SHA384_HMAC = 0x00000261L;
	public static final long CKM_SHA384_HMAC_GENERAL = 0x00000262L;
	public static final long CKM_SHA512 = 0x00000270L;
	public static final long CKM_SHA512_HMAC = 0x00000271L;
	public static final long CKM_SHA512_HMAC_GENERAL = 0x00000272L;
	public static final long CKM_CAST_KEY_GEN = 0x00000300L;
	public static final long CKM_CAST_ECB = 0x00000301L;
	public static final long CKM_CAST_CBC = 0x00000302L;
	public static final long CKM_CAST_MAC = 0x00000303L;
	public static final long CKM_CAST_MAC_GENERAL = 0x00000304L;
	public static final long CKM_CAST_CBC_PAD = 0x00000305L;
	public static final long CKM_CAST3_KEY_GEN = 0x00000310L;
	public static final long CKM_CAST3_ECB = 0x00000311L;
	public static final long CKM_CAST3_CBC = 0x00000312L;
	public static final long CKM_CAST3_MAC = 0x00000313L;
	public static final long CKM_CAST3_MAC_GENERAL = 0x00000314L;
	public static final long CKM_CAST3_CBC_PAD = 0x00000315L;
	public static final long CKM_CAST5_KEY_GEN = 0x00000320L;
	public static final long CKM_CAST5_ECB = 0x00000321L;
	public static final long CKM_CAST5_CBC = 0x00000322L;
	public static final long CKM_CAST5_MAC = 0x00000323L;
	public static final long CKM_CAST5_MAC_GENERAL = 0x00000324L;
	public static final long CKM_CAST5_CBC_PAD = 0x00000325L;
	/**
	 * The six CAST128 constants repeat the CAST5 values 0x320 to 0x325 one for one. Both sets are
	 * put in the map, so each of these keys holds only the name put last; the static block decides
	 * which one that is.
	 */
	public static final long CKM_CAST128_KEY_GEN = 0x00000320L;
	public static final long CKM_CAST128_ECB = 0x00000321L;
	public static final long CKM_CAST128_CBC = 0x00000322L;
	public static final long CKM_CAST128_MAC = 0x00000323L;
	public static final long CKM_CAST128_MAC_GENERAL = 0x00000324L;
	public static final long CKM_CAST128_CBC_PAD = 0x00000325L;
	public static final long CKM_RC5_KEY_GEN = 0x00000330L;
	public static final long CKM_RC5_ECB = 0x00000331L;
	public static final long CKM_RC5_CBC = 0x00000332L;
	public static final long CKM_RC5_MAC = 0x00000333L;
	public static final long CKM_RC5_MAC_GENERAL = 0x00000334L;
	public static final long CKM_RC5_CBC_PAD = 0x00000335L;
	public static final long CKM_IDEA_KEY_GEN = 0x00000340L;
	public static final long CKM_IDEA_ECB = 0x00000341L;
	public static final long CKM_IDEA_CBC = 0x00000342L;
	public static final long CKM_IDEA_MAC = 0x00000343L;
	public static final long CKM_IDEA_MAC_GENERAL = 0x00000344L;
	public static final long CKM_IDEA_CBC_PAD = 0x00000345L;
	public static final long CKM_GENERIC_SECRET_KEY_GEN = 0x00000350L;
	public static final long CKM_CONCATENATE_BASE_AND_KEY = 0x00000360L;
	public static final long CKM_CONCATENATE_BASE_AND_DATA = 0x00000362L;
	public static final long CKM_CONCATENATE_DATA_AND_BASE = 0x00000363L;
	public static final long CKM_XOR_BASE_AND_DATA = 0x00000364L;
	public static final long CKM_EXTRACT_KEY_FROM_KEY = 0x00000365L;
	public static final long CKM_SSL3_PRE_MASTER_KEY_GEN = 0x00000370L;
	public static final long CKM_SSL3_MASTER_KEY_DERIVE = 0x00000371L;
	public static final long CKM_SSL3_KEY_AND_MAC_DERIVE = 0x00000372L;
	public static final long CKM_SSL3_MASTER_KEY_DERIVE_DH = 0x00000373L;
	public static final long CKM_TLS_PRE_MASTER_KEY_GEN = 0x00000374L;
	public static final long CKM_TLS_MASTER_KEY_DERIVE = 0x00000375L;
	public static final long CKM_TLS_KEY_AND_MAC_DERIVE = 0x00000376L;
	public static final long CKM_TLS_MASTER_KEY_DERIVE_DH = 0x00000377L;
	public static final long CKM_SSL3_MD5_MAC = 0x00000380L;
	public static final long CKM_SSL3_SHA1_MAC = 0x00000381L;
	public static final long CKM_MD5_KEY_DERIVATION = 0x00000390L;
	public static final long CKM_MD2_KEY_DERIVATION = 0x00000391L;
	public static final long CKM_SHA1_KEY_DERIVATION = 0x00000392L;
	public static final long CKM_SHA224_KEY_DERIVATION = 0x00000396L;
	public static final long CKM_SHA256_KEY_DERIVATION = 0x00000393L;
	public static final long CKM_SHA384_KEY_DERIVATION = 0x00000394L;
	public static final long CKM_SHA512_KEY_DERIVATION = 0x00000395L;
	public static final long CKM_PBE_MD2_DES_CBC = 0x000003A0L;
	public static final long CKM_PBE_MD5_DES_CBC = 0x000003A1L;
	public static final long CKM_PBE_MD5_CAST_CBC = 0x000003A2L;
	public static final long CKM_PBE_MD5_CAST3_CBC = 0x000003A3L;
	public static final long CKM_PBE_MD5_CAST5_CBC = 0x000003A4L;
	/**
	 * Has the same value as CKM_PBE_MD5_CAST5_CBC, 0x3A4. The next pair shares 0x3A5 in the same
	 * way.
	 */
	public static final long CKM_PBE_MD5_CAST128_CBC = 0x000003A4L;
	public static final long CKM_PBE_SHA1_CAST5_CBC = 0x000003A5L;
	public static final long CKM_PBE_SHA1_CAST128_CBC = 0x000003A5L;
	public static final long CKM_PBE_SHA1_RC4_128 = 0x000003A6L;
	public static final long CKM_PBE_SHA1_RC4_40 = 0x000003A7L;
	public static final long CKM_PBE_SHA1_DES3_EDE_CBC = 0x000003A8L;
	public static final long CKM_PBE_SHA1_DES2_EDE_CBC = 0x000003A9L;
	public static final long CKM_PBE_SHA1_RC2_128_CBC = 0x000003AAL;
	public static final long CKM_PBE_SHA1_RC2_40_CBC = 0x000003ABL;
	public static final long CKM_PKCS5_PBKD2 = 0x000003B0L;
	public static final long CKM_PBA_SHA1_WITH_SHA1_HMAC = 0x000003C0L;
	public static final long CKM_KEY_WRAP_LYNKS = 0x00000400L;
	public static final long CKM_KEY_WRAP_SET_OAEP = 0x00000401L;
	public static final long CKM_SKIPJACK_KEY_GEN = 0x00001000L;
	public static final long CKM_SKIPJACK_ECB64 = 0x00001001L;
	public static final long CKM_SKIPJACK_CBC64 = 0x00001002L;
	public static final long CKM_SKIPJACK_OFB64 = 0x00001003L;
	public static final long CKM_SKIPJACK_CFB64 = 0x00001004L;
	public static final long CKM_SKIPJACK_CFB32 = 0x00001005L;
	public static final long CKM_SKIPJACK_CFB16 = 0x00001006L;
	public static final long CKM_SKIPJACK_CFB8 = 0x00001007L;
	public static final long CKM_SKIPJACK_WRAP = 0x00001008L;
	public static final long CKM_SKIPJACK_PRIVATE_WRAP = 0x00001009L;
	public static final long CKM_SKIPJACK_RELAYX = 0x0000100AL;
	public static final long CKM_KEA_KEY_PAIR_GEN = 0x00001010L;
	public static final long CKM_KEA_KEY_DERIVE = 0x00001011L;
	public static final long CKM_FORTEZZA_TIMESTAMP = 0x00001020L;
	public static final long CKM_BATON_KEY_GEN = 0x00001030L;
	public static final long CKM_BATON_ECB128 = 0x00001031L;
	public static final long CKM_BATON_ECB96 = 0x00001032L;
	public static final long CKM_BATON_CBC128 = 0x00001033L;
	public static final long CKM_BATON_COUNTER = 0x00001034L;
	public static final long CKM_BATON_SHUFFLE = 0x00001035L;
	public static final long CKM_BATON_WRAP = 0x00001036L;
	public static final long CKM_ECDSA_KEY_PAIR_GEN = 0x00001040L;
	/**
	 * Shares 0x1040 with CKM_ECDSA_KEY_PAIR_GEN. Either constant gives the same number to any
	 * caller, but getName can report only one of the two names.
	 */
	public static final long CKM_EC_KEY_PAIR_GEN = 0x00001040L;
	public static final long CKM_ECDSA = 0x00001041L;
	public static final long CKM_ECDSA_SHA1 = 0x00001042L;
	public static final long CKM_ECDH1_DERIVE = 0x00001050L;
	public static final long CKM_ECDH1_COFACTOR_DERIVE = 0x00001051L;
	public static final long CKM_ECMQV_DERIVE = 0x00001052L;
	public static final long CKM_JUNIPER_KEY_GEN = 0x00001060L;
	public static final long CKM_JUNIPER_ECB128 = 0x00001061L;
	public static final long CKM_JUNIPER_CBC128 = 0x00001062L;
	public static final long CKM_JUNIPER_COUNTER = 0x00001063L;
	public static final long CKM_JUNIPER_SHUFFLE = 0x00001064L;
	public static final long CKM_JUNIPER_WRAP = 0x00001065L;
	public static final long CKM_FASTHASH = 0x00001070L;
	public static final long CKM_AES_KEY_GEN = 0x00001080L;
	public static final long CKM_AES_ECB = 0x00001081L;
	public static final long CKM_AES_CBC = 0x00001082L;
	public static final long CKM_AES_MAC = 0x00001083L;
	public static final long CKM_AES_MAC_GENERAL = 0x00001084L;
	public static final long CKM_AES_CBC_PAD = 0x00001085L;
	public static final long CKM_DSA_PARAMETER_GEN = 0x00002000L;
	public static final long CKM_DH_PKCS_PARAMETER_GEN = 0x00002001L;
	public static final long CKM_X9_42_DH_PARAMETER_GEN = 0x00002002L;
	/**
	 * From here, most codes have the 0x80000000 bit set. As long literals with the L suffix they
	 * are positive: 0x80000013L is 2147483667. A caller that holds such a code in a signed 32-bit
	 * int and widens it to long gets -2147483629 instead. That value matches no key, so getName
	 * returns "CKM_Unknown" for it.
	 */
	public static final long CKM_DSA_SHA1_PKCS = 0x80000013L;
	public static final long CKM_DES_MDC_2_PAD1 = 0x80000200L;
	public static final long CKM_ARDFP = 0x80000204L;
	public static final long CKM_NVB = 0x80000205L;
	/**
	 * Each *_ECB_PAD code in this run equals the matching *_ECB code plus 0x80000000. For example,
	 * CKM_DES_ECB is 0x121 and CKM_DES_ECB_PAD is 0x80000121, so the two never share a map key.
	 */
	public static final long CKM_DES_ECB_PAD = 0x80000121L;
	public static final long CKM_CAST5_ECB_PAD = 0x80000321L;
	/**
	 * Repeats CKM_CAST5_ECB_PAD's value 0x80000321, which keeps the CAST5 and CAST128 pairing used
	 * above.
	 */
	public static final long CKM_CAST128_ECB_PAD = 0x80000321L;
	public static final long CKM_DES3_ECB_PAD = 0x80000132L;
	public static final long CKM_IDEA_ECB_PAD = 0x80000341L;
	public static final long CKM_RC2_ECB_PAD = 0x80000101L;
	public static final long CKM_DES_DERIVE_ECB = 0x80000500L;
	public static final long CKM_DES_DERIVE_CBC = 0x80000501L;
	public static final long CKM_DES3_DERIVE_ECB = 0x80000502L;
	public static final long CKM_DES3_DERIVE_CBC = 0x80000503L;
	public static final long CKM_DES3_RETAIL_CFB_MAC = 0x80000510L;
	public static final long CKM_SHA1_RSA_PKCS_TIMESTAMP = 0x80000600L;
	public static final long CKM_DES_BCFv = 0x8000038eL;
	public static final long CKM_DES3_BCF = 0x8000038fL;
	/**
	 * These two codes, 0x80000134 and 0x80000135, differ from CKM_DES3_MAC (0x134) and
	 * CKM_DES3_MAC_GENERAL (0x135) only by the high bit. Each of the four therefore keeps its own
	 * map entry.
	 */
	public static final long CKM_DES3_X919_MAC = 0x80000134L;
	public static final long CKM_DES3_X919_MAC_GENERAL = 0x80000135L;
	public static final long CKM_DECODE_PKCS_7 = 0x80000935L;
	public static final long CKM_DES_OFB64 = 0x80000940L;
	public static final long CKM_DES3_OFB64 = 0x80000941L;
	/**
	 * At 0x80000364 this differs from CKM_XOR_BASE_AND_DATA at 0x364, so the two names never
	 * displace each other.
	 */
	public static final long CKM_XOR_BASE_AND_KEY = 0x80000364L;
	public static final long CKM_ENCODE_ATTRIBUTES = 0x80000950L;
	public static final long CKM_ENCODE_X_509 = 0x80000951L;
	public static final long CKM_ENCODE_PKCS_10 = 0x80000952L;
	public static final long CKM_DECODE_X_509 = 0x80000953L;
	public static final long CKM_ENCODE_PUBLIC_KEY = 0x80000954L;
	public static final long CKM_ENCODE_X_509_LOCAL_CERT = 0x80000955L;
	public static final long CKM_WRAPKEY_DES3_ECB = 0x80000961L;
	public static final long CKM_WRAPKEY_DES3_CBC = 0x80000962L;
	public static final long CKM_WRAPKEY_AES_CBC = 0x80000963L;
	public static final long CKM_DES3_DDD_CBC = 0x80000964L;
	public static final long CKM_KEY_TRANSLATION = 0x8000001BL;
	public static final long CKM_OS_UPGRADE = 0x80000990L;
	public static final long CKM_FM_DOWNLOAD = 0x80000991L;
	public static final long CKM_PP_LOAD_SECRET = 0x800009a0L;
	public static final long CKM_VISA_CVV = 0x800009b0L;
	public static final long CKM_ZKA_MDC_2_KEY_DERIVATION = 0x800009c0L;
	public static final long CKM_SEED_KEY_GEN = 0x800009d0L;
	public static final long CKM_SEED_ECB = 0x800009d1L;
	public static final long CKM_SEED_CBC = 0x800009d2L;
	public static final long CKM_SEED_MAC = 0x800009d3L;
	public static final long CKM_SEED_MAC_GENERAL = 0x800009d4L;
	public static final long CKM_SEED_ECB_PAD = 0x800009d5L;
	public static final long CKM_SEED_CBC_PAD = 0x800009d6L;
	public static final long CKM_REPLICATE_TOKEN_RSA_AES = 0x800009e0L;
	public static final long CKM_SECRET_SHARE_WITH_ATTRIBUTES = 0x800009f0L;
	public static final long CKM_SECRET_RECOVER_WITH_ATTRIBUTES = 0x800009f1L;
	public static final long CKM_PKCS12_PBE_EXPORT = 0x800009F2L;
	public static final long CKM_PKCS12_PBE_IMPORT = 0x800009F3L;
	public static final long CKM_ECIES = 0x80000A00L;
	/**
	 * Minus one as a long. It has its own entry, so getName(-1L) returns "CKM_INVALID_VALUE" and
	 * not "CKM_Unknown". It cannot meet any of the high-bit codes, because those are all positive
	 * longs.
	 */
	public static final long CKM_INVALID_VALUE = -1L;
	public static final long CKM_ARIA_KEY_GEN = 0x00000560L;
	public static final long CKM_ARIA_ECB = 0x00000561L;
	public static final long CKM_ARIA_CBC = 0x00000562L;
	public static final long CKM_ARIA_MAC = 0x00000563L;
	public static final long CKM_ARIA_MAC_GENERAL = 0x00000564L;
	public static final long CKM_ARIA_CBC_PAD = 0x00000565L;
	public static final long CKM_ARIA_ECB_ENCRYPT_DATA = 0x00000566L;
	public static final long CKM_ARIA_CBC_ENCRYPT_DATA = 0x00000567L;
	public static final long CKM_AES_KEY_WRAP = 0x00001090L;
	public static final long CKM_AES_KEY_WRAP_PAD = 0x00001091L;
	public static final long CKM_WRAPKEYBLOB_AES_CBC = 0x80000970L;
	public static final long CKM_WRAPKEYBLOB_DES3_CBC = 0x80000971L;
	public static final long CKM_OS_UPGRADE_2 = 0x80000994L;
	public static final long CKM_FM_DOWNLOAD_2 = 0x80000995L;
	public static final long CKM_SET_ATTRIBUTES = 0x80000a10L;
	/**
	 * Never put in the map, so getName(CKM_VENDOR_DEFINED) returns "CKM_Unknown", even though many
	 * codes in this class are numerically at or above this value.
	 */
	public static final long CKM_VENDOR_DEFINED = 0x80000000L;
	/**
	 * The GOST and DSTU codes are not in numeric order: KEY_GEN is 0x80420041, while the cipher
	 * modes run from 0x80420011 to 0x80420016. Lookup uses exact values only, so the spread has no
	 * effect.
	 */
	public static final long CKM_GOST28147_KEY_GEN = 0x80420041L;
	public static final long CKM_GOST28147_ECB = 0x80420011L;
	public static final long CKM_GOST28147_OFB = 0x80420012L;
	public static final long CKM_GOST28147_CFB = 0x80420013L;
	public static final long CKM_GOST28147_MAC = 0x80420014L;
	public static final long CKM_GOST28147_MAC_GENERAL = 0x80420015L;
	public static final long CKM_GOST28147_KEY_WRAP = 0x80420016L;
	public static final long CKM_GOST34311 = 0x80420021L;
	public static final long CKM_DSTU4145_KEY_PAIR_GEN = 0x80420042L;
	public static final long CKM_DSTU4145 = 0x80420031L;
	public static final long CKM_DSTU4145_WITH_GOST34311 = 0x80420032L;
	public static final long CKM_DSTU4145_ECDH = 0x80420043L;
	public static final long CKM_DSTU4145_ECDH_COFACTOR_DERIVE = 0x80420044L;
	/**
	 * The CKD_ constants share the one map with the CKM_ codes, and the map is keyed only by
	 * number. A CKD_ value equal to a mechanism code therefore replaces that mechanism's name.
	 * getName returns CKD_ names too, even though its fallback text starts with CKM_.
	 */
	public static final long CKD_GOST34311_KDF = 0x80420211L;
	public static final long CKD_NULL = 0x80000001L;
	public static final long CKD_SHA1_KDF = 0x80000002L;
	public static final long CKD_SHA224_KDF = 0x80000003L;
	public static final long CKD_SHA256_KDF = 0x80000004L;
	public static final long CKD_SHA384_KDF = 0x80000005L;
	public static final long CKD_SHA512_KDF = 0x80000006L;
	public static final long CKD_RIPEMD160_KDF = 0x80000007L;
	/**
	 * Its value 0x12 equals CKM_DSA_SHA1, while its neighbours below carry the 0x80000000 bit. The
	 * static block decides which of the two names the key 0x12 keeps.
	 */
	public static final long CKD_SHA1_NIST_KDF = 0x00000012L;
	/**
	 * Has the value 0x80000013, the same as CKM_DSA_SHA1_PKCS. The two names compete for one map
	 * key.
	 */
	public static final long CKD_SHA224_NIST_KDF = 0x80000013L;
	public static final long CKD_SHA256_NIST_KDF = 0x80000014L;
	public static final long CKD_SHA384_NIST_KDF = 0x80000015L;
	public static final long CKD_SHA512_NIST_KDF = 0x80000016L;
	public static final long CKD_RIPEMD160_NIST_KDF = 0x80000017L;
	/**
	 * Each step in this family adds 0x01000000, from 0x82000000 for SHA1 up to 0x87000000 for
	 * RIPEMD160. Every other code here is at or below 0x80420211, so these keys cannot collide
	 * with any of them.
	 */
	public static final long CKD_SHA1_SES_KDF = 0x82000000L;
	public static final long CKD_SHA224_SES_KDF = 0x83000000L;
	public static final long CKD_SHA256_SES_KDF = 0x84000000L;
	public static final long CKD_SHA384_SES_KDF = 0x85000000L;
	public static final long CKD_SHA512_SES_KDF = 0x86000000L;
	public static final long CKD_RIPEMD160_SES_KDF = 0x87000000L;
	/**
	 * The five CKD_SES_*_CTR constants are not put in the map, so getName looks up only the bare
	 * number. CKD_SES_ENC_CTR is 1, which gives "CKM_RSA_PKCS". CKD_SES_AUTH_CTR is 2, which gives
	 * "CKM_RSA_9796". The values 3 and 4 give "CKM_RSA_X_509" and "CKM_MD2_RSA_PKCS".
	 */
	public static final long CKD_SES_ENC_CTR = 0x0001L;
	public static final long CKD_SES_AUTH_CTR = 0x0002L;
	public static final long CKD_SES_ALT_ENC_CTR = 0x0003L;
	public static final long CKD_SES_ALT_AUTH_CTR = 0x0004L;
	/**
	 * This is 0xffff, which is 65535. It matches no entry, so getName returns "CKM_Unknown" for
	 * it.
	 */
	public static final long CKD_SES_MAX_CTR = 0xffffL;

	static {

		// The block runs once, during class initialization. Each put stores a code boxed to Long
		// together with a string literal. When a code is put a second time, HashMap keeps the
		// later name, so for shared values the order of these lines decides what getName returns.
		// Moving or adding a line can change the name reported for a shared value.
		table.put(CKM_RSA_PKCS_KEY_PAIR_GEN, "CKM_RSA_PKCS_KEY_PAIR_GEN");
		table.put(CKM_RSA_PKCS, "CKM_RSA_PKCS");
		table.put(CKM_RSA_9796, "CKM_RSA_9796");
		table.put(CKM_RSA_X_509, "CKM_RSA_X_509");
		table.put(CKM_MD2_RSA_PKCS, "CKM_MD2_RSA_PKCS");
		table.put(CKM_MD5_RSA_PKCS, "CKM_MD5_RSA_PKCS");
		table.put(CKM_SHA1_RSA_PKCS, "CKM_SHA1_RSA_PKCS");
		table.put(CKM_RIPEMD128_RSA_PKCS, "CKM_RIPEMD128_RSA_PKCS");
		table.put(CKM_RIPEMD160_RSA_PKCS, "CKM_RIPEMD160_RSA_PKCS");
		table.put(CKM_RSA_PKCS_OAEP, "CKM_RSA_PKCS_OAEP");
		table.put(CKM_RSA_X9_31_KEY_PAIR_GEN, "CKM_RSA_X9_31_KEY_PAIR_GEN");
		table.put(CKM_RSA_X9_31, "CKM_RSA_X9_31");
		table.put(CKM_SHA1_RSA_X9_31, "CKM_SHA1_RSA_X9_31");
		table.put(CKM_DSA_KEY_PAIR_GEN, "CKM_DSA_KEY_PAIR_GEN");
		table.put(CKM_DSA, "CKM_DSA");
		// Replaced near the end of this block by CKD_SHA1_NIST_KDF, which has the same value,
		// 0x12.
		table.put(CKM_DSA_SHA1, "CKM_DSA_SHA1");
		table.put(CKM_DH_PKCS_KEY_PAIR_GEN, "CKM_DH_PKCS_KEY_PAIR_GEN");
		table.put(CKM_DH_PKCS_DERIVE, "CKM_DH_PKCS_DERIVE");
		table.put(CKM_X9_42_DH_KEY_PAIR_GEN, "CKM_X9_42_DH_KEY_PAIR_GEN");
		table.put(CKM_X9_42_DH_DERIVE, "CKM_X9_42_DH_DERIVE");
		table.put(CKM_X9_42_DH_HYBRID_DERIVE, "CKM_X9_42_DH_HYBRID_DERIVE");
		table.put(CKM_X9_42_MQV_DERIVE, "CKM_X9_42_MQV_DERIVE");
		table.put(CKM_SHA224_RSA_PKCS, "CKM_SHA224_RSA_PKCS");
		table.put(CKM_SHA256_RSA_PKCS, "CKM_SHA256_RSA_PKCS");
		table.put(CKM_SHA384_RSA_PKCS, "CKM_SHA384_RSA_PKCS");
		table.put(CKM_SHA512_RSA_PKCS, "CKM_SHA512_RSA_PKCS");
		table.put(CKM_RC2_KEY_GEN, "CKM_RC2_KEY_GEN");
		table.put(CKM_RC2_ECB, "CKM_RC2_ECB");
		table.put(CKM_RC2_CBC, "CKM_RC2_CBC");
		table.put(CKM_RC2_MAC, "CKM_RC2_MAC");
		table.put(CKM_RC2_MAC_GENERAL, "CKM_RC2_MAC_GENERAL");
		table.put(CKM_RC2_CBC_PAD, "CKM_RC2_CBC_PAD");
		table.put(CKM_RC4_KEY_GEN, "CKM_RC4_KEY_GEN");
		table.put(CKM_RC4, "CKM_RC4");
		table.put(CKM_DES_KEY_GEN, "CKM_DES_KEY_GEN");
		table.put(CKM_DES_ECB, "CKM_DES_ECB");
		table.put(CKM_DES_CBC, "CKM_DES_CBC");
		table.put(CKM_DES_MAC, "CKM_DES_MAC");
		table.put(CKM_DES_MAC_GENERAL, "CKM_DES_MAC_GENERAL");
		table.put(CKM_DES_CBC_PAD, "CKM_DES_CBC_PAD");
		table.put(CKM_DES2_KEY_GEN, "CKM_DES2_KEY_GEN");
		table.put(CKM_DES3_KEY_GEN, "CKM_DES3_KEY_GEN");
		table.put(CKM_DES3_ECB, "CKM_DES3_ECB");
		table.put(CKM_DES3_CBC, "CKM_DES3_CBC");
		table.put(CKM_DES3_MAC, "CKM_DES3_MAC");
		table.put(CKM_DES3_MAC_GENERAL, "CKM_DES3_MAC_GENERAL");
		table.put(CKM_DES3_CBC_PAD, "CKM_DES3_CBC_PAD");
		table.put(CKM_CDMF_KEY_GEN, "CKM_CDMF_KEY_GEN");
		table.put(CKM_CDMF_ECB, "CKM_CDMF_ECB");
		table.put(CKM_CDMF_CBC, "CKM_CDMF_CBC");
		table.put(CKM_CDMF_MAC, "CKM_CDMF_MAC");
		table.put(CKM_CDMF_MAC_GENERAL, "CKM_CDMF_MAC_GENERAL");
		table.put(CKM_CDMF_CBC_PAD, "CKM_CDMF_CBC_PAD");
		table.put(CKM_MD2, "CKM_MD2");
		table.put(CKM_MD2_HMAC, "CKM_MD2_HMAC");
		table.put(CKM_MD2_HMAC_GENERAL, "CKM_MD2_HMAC_GENERAL");
		table.put(CKM_MD5, "CKM_MD5");
		table.put(CKM_MD5_HMAC, "CKM_MD5_HMAC");
		table.put(CKM_MD5_HMAC_GENERAL, "CKM_MD5_HMAC_GENERAL");
		table.put(CKM_SHA_1, "CKM_SHA_1");
		table.put(CKM_SHA_1_HMAC, "CKM_SHA_1_HMAC");
		table.put(CKM_SHA_1_HMAC_GENERAL, "CKM_SHA_1_HMAC_GENERAL");
		table.put(CKM_RIPEMD128, "CKM_RIPEMD128");
		table.put(CKM_RIPEMD128_HMAC, "CKM_RIPEMD128_HMAC");
		table.put(CKM_RIPEMD128_HMAC_GENERAL, "CKM_RIPEMD128_HMAC_GENERAL");
		table.put(CKM_RIPEMD160, "CKM_RIPEMD160");
		table.put(CKM_RIPEMD160_HMAC, "CKM_RIPEMD160_HMAC");
		table.put(CKM_RIPEMD160_HMAC_GENERAL, "CKM_RIPEMD160_HMAC_GENERAL");
		table.put(CKM_SHA224, "CKM_SHA224");
		table.put(CKM_SHA256, "CKM_SHA256");
		table.put(CKM_SHA224_HMAC, "CKM_SHA224_HMAC");
		table.put(CKM_SHA256_HMAC, "CKM_SHA256_HMAC");
		table.put(CKM_SHA224_HMAC_GENERAL, "CKM_SHA224_HMAC_GENERAL");
		table.put(CKM_SHA256_HMAC_GENERAL, "CKM_SHA256_HMAC_GENERAL");
		table.put(CKM_SHA384, "CKM_SHA384");
		table.put(CKM_SHA384_HMAC, "CKM_SHA384_HMAC");
		table.put(CKM_SHA384_HMAC_GENERAL, "CKM_SHA384_HMAC_GENERAL");
		table.put(CKM_SHA512, "CKM_SHA512");
		table.put(CKM_SHA512_HMAC, "CKM_SHA512_HMAC");
		table.put(CKM_SHA512_HMAC_GENERAL, "CKM_SHA512_HMAC_GENERAL");
		table.put(CKM_CAST_KEY_GEN, "CKM_CAST_KEY_GEN");
		table.put(CKM_CAST_ECB, "CKM_CAST_ECB");
		table.put(CKM_CAST_CBC, "CKM_CAST_CBC");
		table.put(CKM_CAST_MAC, "CKM_CAST_MAC");
		table.put(CKM_CAST_MAC_GENERAL, "CKM_CAST_MAC_GENERAL");
		table.put(CKM_CAST_CBC_PAD, "CKM_CAST_CBC_PAD");
		table.put(CKM_CAST3_KEY_GEN, "CKM_CAST3_KEY_GEN");
		table.put(CKM_CAST3_ECB, "CKM_CAST3_ECB");
		table.put(CKM_CAST3_CBC, "CKM_CAST3_CBC");
		table.put(CKM_CAST3_MAC, "CKM_CAST3_MAC");
		table.put(CKM_CAST3_MAC_GENERAL, "CKM_CAST3_MAC_GENERAL");
		table.put(CKM_CAST3_CBC_PAD, "CKM_CAST3_CBC_PAD");
		// CKM_CAST5_KEY_GEN and CKM_CAST128_KEY_GEN are both 0x320, so the next put overwrites
		// this entry. The same CAST5-then-CAST128 order continues through 0x325 and leaves only
		// CAST128 names. For example, getName(0x321) returns "CKM_CAST128_ECB".
		table.put(CKM_CAST5_KEY_GEN, "CKM_CAST5_KEY_GEN");
		table.put(CKM_CAST128_KEY_GEN, "CKM_CAST128_KEY_GEN");
		table.put(CKM_CAST5_ECB, "CKM_CAST5_ECB");
		table.put(CKM_CAST128_ECB, "CKM_CAST128_ECB");
		table.put(CKM_CAST5_CBC, "CKM_CAST5_CBC");
		table.put(CKM_CAST128_CBC, "CKM_CAST128_CBC");
		table.put(CKM_CAST5_MAC, "CKM_CAST5_MAC");
		table.put(CKM_CAST128_MAC, "CKM_CAST128_MAC");
		table.put(CKM_CAST5_MAC_GENERAL, "CKM_CAST5_MAC_GENERAL");
		table.put(CKM_CAST128_MAC_GENERAL, "CKM_CAST128_MAC_GENERAL");
		table.put(CKM_CAST5_CBC_PAD, "CKM_CAST5_CBC_PAD");
		table.put(CKM_CAST128_CBC_PAD, "CKM_CAST128_CBC_PAD");
		table.put(CKM_RC5_KEY_GEN, "CKM_RC5_KEY_GEN");
		table.put(CKM_RC5_ECB, "CKM_RC5_ECB");
		table.put(CKM_RC5_CBC, "CKM_RC5_CBC");
		table.put(CKM_RC5_MAC, "CKM_RC5_MAC");
		table.put(CKM_RC5_MAC_GENERAL, "CKM_RC5_MAC_GENERAL");
		table.put(CKM_RC5_CBC_PAD, "CKM_RC5_CBC_PAD");
		table.put(CKM_IDEA_KEY_GEN, "CKM_IDEA_KEY_GEN");
		table.put(CKM_IDEA_ECB, "CKM_IDEA_ECB");
		table.put(CKM_IDEA_CBC, "CKM_IDEA_CBC");
		table.put(CKM_IDEA_MAC, "CKM_IDEA_MAC");
		table.put(CKM_IDEA_MAC_GENERAL, "CKM_IDEA_MAC_GENERAL");
		table.put(CKM_IDEA_CBC_PAD, "CKM_IDEA_CBC_PAD");
		table.put(CKM_GENERIC_SECRET_KEY_GEN, "CKM_GENERIC_SECRET_KEY_GEN");
		table.put(CKM_CONCATENATE_BASE_AND_KEY, "CKM_CONCATENATE_BASE_AND_KEY");
		table.put(CKM_CONCATENATE_BASE_AND_DATA, "CKM_CONCATENATE_BASE_AND_DATA");
		table.put(CKM_CONCATENATE_DATA_AND_BASE, "CKM_CONCATENATE_DATA_AND_BASE");
		table.put(CKM_XOR_BASE_AND_DATA, "CKM_XOR_BASE_AND_DATA");
		table.put(CKM_EXTRACT_KEY_FROM_KEY, "CKM_EXTRACT_KEY_FROM_KEY");
		table.put(CKM_SSL3_PRE_MASTER_KEY_GEN, "CKM_SSL3_PRE_MASTER_KEY_GEN");
		table.put(CKM_SSL3_MASTER_KEY_DERIVE, "CKM_SSL3_MASTER_KEY_DERIVE");
		table.put(CKM_SSL3_KEY_AND_MAC_DERIVE, "CKM_SSL3_KEY_AND_MAC_DERIVE");
		table.put(CKM_SSL3_MASTER_KEY_DERIVE_DH, "CKM_SSL3_MASTER_KEY_DERIVE_DH");
		table.put(CKM_TLS_PRE_MASTER_KEY_GEN, "CKM_TLS_PRE_MASTER_KEY_GEN");
		table.put(CKM_TLS_MASTER_KEY_DERIVE, "CKM_TLS_MASTER_KEY_DERIVE");
		table.put(CKM_TLS_KEY_AND_MAC_DERIVE, "CKM_TLS_KEY_AND_MAC_DERIVE");
		table.put(CKM_TLS_MASTER_KEY_DERIVE_DH, "CKM_TLS_MASTER_KEY_DERIVE_DH");
		table.put(CKM_SSL3_MD5_MAC, "CKM_SSL3_MD5_MAC");
		table.put(CKM_SSL3_SHA1_MAC, "CKM_SSL3_SHA1_MAC");
		table.put(CKM_MD5_KEY_DERIVATION, "CKM_MD5_KEY_DERIVATION");
		table.put(CKM_MD2_KEY_DERIVATION, "CKM_MD2_KEY_DERIVATION");
		table.put(CKM_SHA1_KEY_DERIVATION, "CKM_SHA1_KEY_DERIVATION");
		table.put(CKM_SHA224_KEY_DERIVATION, "CKM_SHA224_KEY_DERIVATION");
		table.put(CKM_SHA256_KEY_DERIVATION, "CKM_SHA256_KEY_DERIVATION");
		table.put(CKM_SHA384_KEY_DERIVATION, "CKM_SHA384_KEY_DERIVATION");
		table.put(CKM_SHA512_KEY_DERIVATION, "CKM_SHA512_KEY_DERIVATION");
		table.put(CKM_PBE_MD2_DES_CBC, "CKM_PBE_MD2_DES_CBC");
		table.put(CKM_PBE_MD5_DES_CBC, "CKM_PBE_MD5_DES_CBC");
		table.put(CKM_PBE_MD5_CAST_CBC, "CKM_PBE_MD5_CAST_CBC");
		table.put(CKM_PBE_MD5_CAST3_CBC, "CKM_PBE_MD5_CAST3_CBC");
		// 0x3A4 again: the CAST128 put that follows replaces this name. The next pair does the
		// same for 0x3A5, which ends up as "CKM_PBE_SHA1_CAST128_CBC".
		table.put(CKM_PBE_MD5_CAST5_CBC, "CKM_PBE_MD5_CAST5_CBC");
		table.put(CKM_PBE_MD5_CAST128_CBC, "CKM_PBE_MD5_CAST128_CBC");
		table.put(CKM_PBE_SHA1_CAST5_CBC, "CKM_PBE_SHA1_CAST5_CBC");
		table.put(CKM_PBE_SHA1_CAST128_CBC, "CKM_PBE_SHA1_CAST128_CBC");
		table.put(CKM_PBE_SHA1_RC4_128, "CKM_PBE_SHA1_RC4_128");
		table.put(CKM_PBE_SHA1_RC4_40, "CKM_PBE_SHA1_RC4_40");
		table.put(CKM_PBE_SHA1_DES3_EDE_CBC, "CKM_PBE_SHA1_DES3_EDE_CBC");
		table.put(CKM_PBE_SHA1_DES2_EDE_CBC, "CKM_PBE_SHA1_DES2_EDE_CBC");
		table.put(CKM_PBE_SHA1_RC2_128_CBC, "CKM_PBE_SHA1_RC2_128_CBC");
		table.put(CKM_PBE_SHA1_RC2_40_CBC, "CKM_PBE_SHA1_RC2_40_CBC");
		table.put(CKM_PKCS5_PBKD2, "CKM_PKCS5_PBKD2");
		table.put(CKM_PBA_SHA1_WITH_SHA1_HMAC, "CKM_PBA_SHA1_WITH_SHA1_HMAC");
		table.put(CKM_KEY_WRAP_LYNKS, "CKM_KEY_WRAP_LYNKS");
		table.put(CKM_KEY_WRAP_SET_OAEP, "CKM_KEY_WRAP_SET_OAEP");
		table.put(CKM_SKIPJACK_KEY_GEN, "CKM_SKIPJACK_KEY_GEN");
		table.put(CKM_SKIPJACK_ECB64, "CKM_SKIPJACK_ECB64");
		table.put(CKM_SKIPJACK_CBC64, "CKM_SKIPJACK_CBC64");
		table.put(CKM_SKIPJACK_OFB64, "CKM_SKIPJACK_OFB64");
		table.put(CKM_SKIPJACK_CFB64, "CKM_SKIPJACK_CFB64");
		table.put(CKM_SKIPJACK_CFB32, "CKM_SKIPJACK_CFB32");
		table.put(CKM_SKIPJACK_CFB16, "CKM_SKIPJACK_CFB16");
		table.put(CKM_SKIPJACK_CFB8, "CKM_SKIPJACK_CFB8");
		table.put(CKM_SKIPJACK_WRAP, "CKM_SKIPJACK_WRAP");
		table.put(CKM_SKIPJACK_PRIVATE_WRAP, "CKM_SKIPJACK_PRIVATE_WRAP");
		table.put(CKM_SKIPJACK_RELAYX, "CKM_SKIPJACK_RELAYX");
		table.put(CKM_KEA_KEY_PAIR_GEN, "CKM_KEA_KEY_PAIR_GEN");
		table.put(CKM_KEA_KEY_DERIVE, "CKM_KEA_KEY_DERIVE");
		table.put(CKM_FORTEZZA_TIMESTAMP, "CKM_FORTEZZA_TIMESTAMP");
		table.put(CKM_BATON_KEY_GEN, "CKM_BATON_KEY_GEN");
		table.put(CKM_BATON_ECB128, "CKM_BATON_ECB128");
		table.put(CKM_BATON_ECB96, "CKM_BATON_ECB96");
		table.put(CKM_BATON_CBC128, "CKM_BATON_CBC128");
		table.put(CKM_BATON_COUNTER, "CKM_BATON_COUNTER");
		table.put(CKM_BATON_SHUFFLE, "CKM_BATON_SHUFFLE");
		table.put(CKM_BATON_WRAP, "CKM_BATON_WRAP");
		// The next line overwrites this entry, because both constants are 0x1040, so
		// getName(0x1040) returns "CKM_EC_KEY_PAIR_GEN".
		table.put(CKM_ECDSA_KEY_PAIR_GEN, "CKM_ECDSA_KEY_PAIR_GEN");
		table.put(CKM_EC_KEY_PAIR_GEN, "CKM_EC_KEY_PAIR_GEN");
		table.put(CKM_ECDSA, "CKM_ECDSA");
		table.put(CKM_ECDSA_SHA1, "CKM_ECDSA_SHA1");
		table.put(CKM_ECDH1_COFACTOR_DERIVE, "CKM_ECDH1_COFACTOR_DERIVE");
		table.put(CKM_ECMQV_DERIVE, "CKM_ECMQV_DERIVE");
		table.put(CKM_JUNIPER_KEY_GEN, "CKM_JUNIPER_KEY_GEN");
		table.put(CKM_JUNIPER_ECB128, "CKM_JUNIPER_ECB128");
		table.put(CKM_JUNIPER_CBC128, "CKM_JUNIPER_CBC128");
		table.put(CKM_JUNIPER_COUNTER, "CKM_JUNIPER_COUNTER");
		table.put(CKM_JUNIPER_SHUFFLE, "CKM_JUNIPER_SHUFFLE");
		table.put(CKM_JUNIPER_WRAP, "CKM_JUNIPER_WRAP");
		table.put(CKM_FASTHASH, "CKM_FASTHASH");
		table.put(CKM_AES_KEY_GEN, "CKM_AES_KEY_GEN");
		table.put(CKM_AES_ECB, "CKM_AES_ECB");
		table.put(CKM_AES_CBC, "CKM_AES_CBC");
		table.put(CKM_AES_MAC, "CKM_AES_MAC");
		table.put(CKM_AES_MAC_GENERAL, "CKM_AES_MAC_GENERAL");
		table.put(CKM_AES_CBC_PAD, "CKM_AES_CBC_PAD");
		table.put(CKM_DSA_PARAMETER_GEN, "CKM_DSA_PARAMETER_GEN");
		table.put(CKM_DH_PKCS_PARAMETER_GEN, "CKM_DH_PKCS_PARAMETER_GEN");
		table.put(CKM_X9_42_DH_PARAMETER_GEN, "CKM_X9_42_DH_PARAMETER_GEN");
		// Replaced later in the block when CKD_SHA224_NIST_KDF, also 0x80000013, is put. getName
		// therefore never returns this name.
		table.put(CKM_DSA_SHA1_PKCS, "CKM_DSA_SHA1_PKCS");
		table.put(CKM_DES_MDC_2_PAD1, "CKM_DES_MDC_2_PAD1");
		table.put(CKM_ARDFP, "CKM_ARDFP");
		table.put(CKM_NVB, "CKM_NVB");
		table.put(CKM_DES_ECB_PAD, "CKM_DES_ECB_PAD");
		// CKM_CAST128_ECB_PAD on the next line has the same value, 0x80000321, and takes this
		// entry's place.
		table.put(CKM_CAST5_ECB_PAD, "CKM_CAST5_ECB_PAD");
		table.put(CKM_CAST128_ECB_PAD, "CKM_CAST128_ECB_PAD");
		table.put(CKM_DES3_ECB_PAD, "CKM_DES3_ECB_PAD");
		table.put(CKM_IDEA_ECB_PAD, "CKM_IDEA_ECB_PAD");
		table.put(CKM_RC2_ECB_PAD, "CKM_RC2_ECB_PAD");
		table.put(CKM_DES_DERIVE_ECB, "CKM_DES_DERIVE_ECB");
		table.put(CKM_DES_DERIVE_CBC, "CKM_DES_DERIVE_CBC");
		table.put(CKM_DES3_DERIVE_ECB, "CKM_DES3_DERIVE_ECB");
		table.put(CKM_DES3_DERIVE_CBC, "CKM_DES3_DERIVE_CBC");
		table.put(CKM_DES3_RETAIL_CFB_MAC, "CKM_DES3_RETAIL_CFB_MAC");
		table.put(CKM_SHA1_RSA_PKCS_TIMESTAMP, "CKM_SHA1_RSA_PKCS_TIMESTAMP");
		table.put(CKM_DES_BCFv, "CKM_DES_BCFv");
		table.put(CKM_DES3_BCF, "CKM_DES3_BCF");
		table.put(CKM_DES3_X919_MAC, "CKM_DES3_X919_MAC");
		table.put(CKM_DES3_X919_MAC_GENERAL, "CKM_DES3_X919_MAC_GENERAL");
		table.put(CKM_DECODE_PKCS_7, "CKM_DECODE_PKCS_7");
		table.put(CKM_DES_OFB64, "CKM_DES_OFB64");
		table.put(CKM_DES3_OFB64, "CKM_DES3_OFB64");
		table.put(CKM_XOR_BASE_AND_KEY, "CKM_XOR_BASE_AND_KEY");
		table.put(CKM_ENCODE_ATTRIBUTES, "CKM_ENCODE_ATTRIBUTES");
		table.put(CKM_ENCODE_X_509, "CKM_ENCODE_X_509");
		table.put(CKM_ENCODE_PKCS_10, "CKM_ENCODE_PKCS_10");
		table.put(CKM_DECODE_X_509, "CKM_DECODE_X_509");
		table.put(CKM_ENCODE_PUBLIC_KEY, "CKM_ENCODE_PUBLIC_KEY");
		table.put(CKM_ENCODE_X_509_LOCAL_CERT, "CKM_ENCODE_X_509_LOCAL_CERT");
		table.put(CKM_WRAPKEY_DES3_ECB, "CKM_WRAPKEY_DES3_ECB");
		table.put(CKM_WRAPKEY_DES3_CBC, "CKM_WRAPKEY_DES3_CBC");
		table.put(CKM_WRAPKEY_AES_CBC, "CKM_WRAPKEY_AES_CBC");
		table.put(CKM_DES3_DDD_CBC, "CKM_DES3_DDD_CBC");
		table.put(CKM_KEY_TRANSLATION, "CKM_KEY_TRANSLATION");
		table.put(CKM_OS_UPGRADE, "CKM_OS_UPGRADE");
		table.put(CKM_FM_DOWNLOAD, "CKM_FM_DOWNLOAD");
		table.put(CKM_PP_LOAD_SECRET, "CKM_PP_LOAD_SECRET");
		table.put(CKM_VISA_CVV, "CKM_VISA_CVV");
		table.put(CKM_ZKA_MDC_2_KEY_DERIVATION, "CKM_ZKA_MDC_2_KEY_DERIVATION");
		table.put(CKM_SEED_KEY_GEN, "CKM_SEED_KEY_GEN");
		table.put(CKM_SEED_ECB, "CKM_SEED_ECB");
		table.put(CKM_SEED_CBC, "CKM_SEED_CBC");
		table.put(CKM_SEED_MAC, "CKM_SEED_MAC");
		table.put(CKM_SEED_MAC_GENERAL, "CKM_SEED_MAC_GENERAL");
		table.put(CKM_SEED_ECB_PAD, "CKM_SEED_ECB_PAD");
		table.put(CKM_SEED_CBC_PAD, "CKM_SEED_CBC_PAD");
		table.put(CKM_REPLICATE_TOKEN_RSA_AES, "CKM_REPLICATE_TOKEN_RSA_AES");
		table.put(CKM_SECRET_SHARE_WITH_ATTRIBUTES, "CKM_SECRET_SHARE_WITH_ATTRIBUTES");
		table.put(CKM_SECRET_RECOVER_WITH_ATTRIBUTES, "CKM_SECRET_RECOVER_WITH_ATTRIBUTES");
		table.put(CKM_PKCS12_PBE_EXPORT, "CKM_PKCS12_PBE_EXPORT");
		table.put(CKM_PKCS12_PBE_IMPORT, "CKM_PKCS12_PBE_IMPORT");
		table.put(CKM_ECIES, "CKM_ECIES");
		// Placed apart from the other ECDH entries. Its value 0x1050 is shared with no other
		// constant, so the position has no effect on output.
		table.put(CKM_ECDH1_DERIVE, "CKM_ECDH1_DERIVE");
		// Key -1L is the only negative key in the map.
		table.put(CKM_INVALID_VALUE, "CKM_INVALID_VALUE");
		table.put(CKM_ARIA_KEY_GEN, "CKM_ARIA_KEY_GEN");
		table.put(CKM_ARIA_ECB, "CKM_ARIA_ECB");
		table.put(CKM_ARIA_CBC, "CKM_ARIA_CBC");
		table.put(CKM_ARIA_MAC, "CKM_ARIA_MAC");
		table.put(CKM_ARIA_MAC_GENERAL, "CKM_ARIA_MAC_GENERAL");
		table.put(CKM_ARIA_CBC_PAD, "CKM_ARIA_CBC_PAD");
		table.put(CKM_ARIA_ECB_ENCRYPT_DATA, "CKM_ARIA_ECB_ENCRYPT_DATA");
		table.put(CKM_ARIA_CBC_ENCRYPT_DATA, "CKM_ARIA_CBC_ENCRYPT_DATA");
		table.put(CKM_AES_KEY_WRAP, "CKM_AES_KEY_WRAP");
		table.put(CKM_AES_KEY_WRAP_PAD, "CKM_AES_KEY_WRAP_PAD");
		table.put(CKM_WRAPKEYBLOB_AES_CBC, "CKM_WRAPKEYBLOB_AES_CBC");
		table.put(CKM_WRAPKEYBLOB_DES3_CBC, "CKM_WRAPKEYBLOB_DES3_CBC");
		table.put(CKM_OS_UPGRADE_2, "CKM_OS_UPGRADE_2");
		table.put(CKM_FM_DOWNLOAD_2, "CKM_FM_DOWNLOAD_2");
		table.put(CKM_SET_ATTRIBUTES, "CKM_SET_ATTRIBUTES");
		table.put(CKM_GOST28147_KEY_GEN, "CKM_GOST28147_KEY_GEN");
		table.put(CKM_GOST28147_ECB, "CKM_GOST28147_ECB");
		table.put(CKM_GOST28147_OFB, "CKM_GOST28147_OFB");
		table.put(CKM_GOST28147_CFB, "CKM_GOST28147_CFB");
		table.put(CKM_GOST28147_MAC, "CKM_GOST28147_MAC");
		table.put(CKM_GOST28147_MAC_GENERAL, "CKM_GOST28147_MAC_GENERAL");
		table.put(CKM_GOST28147_KEY_WRAP, "CKM_GOST28147_KEY_WRAP");
		table.put(CKM_GOST34311, "CKM_GOST34311");
		table.put(CKM_DSTU4145_KEY_PAIR_GEN, "CKM_DSTU4145_KEY_PAIR_GEN");
		table.put(CKM_DSTU4145, "CKM_DSTU4145");
		table.put(CKM_DSTU4145_WITH_GOST34311, "CKM_DSTU4145_WITH_GOST34311");
		table.put(CKM_DSTU4145_ECDH, "CKM_DSTU4145_ECDH");
		table.put(CKM_DSTU4145_ECDH_COFACTOR_DERIVE, "CKM_DSTU4145_ECDH_COFACTOR_DERIVE");
		// The CKD_ entries are put after every CKM_ entry. They therefore take the two keys they
		// share with mechanisms: 0x12 from CKM_DSA_SHA1 and 0x80000013 from CKM_DSA_SHA1_PKCS.
		table.put(CKD_GOST34311_KDF, "CKD_GOST34311_KDF");
		table.put(CKD_NULL, "CKD_NULL");
		table.put(CKD_SHA1_KDF, "CKD_SHA1_KDF");
		table.put(CKD_SHA224_KDF, "CKD_SHA224_KDF");
		table.put(CKD_SHA256_KDF, "CKD_SHA256_KDF");
		table.put(CKD_SHA384_KDF, "CKD_SHA384_KDF");
		table.put(CKD_SHA512_KDF, "CKD_SHA512_KDF");
		table.put(CKD_RIPEMD160_KDF, "CKD_RIPEMD160_KDF");
		// Overwrites the "CKM_DSA_SHA1" entry at key 0x12, so getName(CKM_DSA_SHA1) returns
		// "CKD_SHA1_NIST_KDF".
		table.put(CKD_SHA1_NIST_KDF, "CKD_SHA1_NIST_KDF");
		// Overwrites the "CKM_DSA_SHA1_PKCS" entry, so getName(0x80000013L) returns
		// "CKD_SHA224_NIST_KDF".
		table.put(CKD_SHA224_NIST_KDF, "CKD_SHA224_NIST_KDF");
		table.put(CKD_SHA256_NIST_KDF, "CKD_SHA256_NIST_KDF");
		table.put(CKD_SHA384_NIST_KDF, "CKD_SHA384_NIST_KDF");
		table.put(CKD_SHA512_NIST_KDF, "CKD_SHA512_NIST_KDF");
		table.put(CKD_RIPEMD160_NIST_KDF, "CKD_RIPEMD160_NIST_KDF");
		table.put(CKD_SHA1_SES_KDF, "CKD_SHA1_SES_KDF");
		table.put(CKD_SHA224_SES_KDF, "CKD_SHA224_SES_KDF");
		table.put(CKD_SHA256_SES_KDF, "CKD_SHA256_SES_KDF");
		table.put(CKD_SHA384_SES_KDF, "CKD_SHA384_SES_KDF");
		table.put(CKD_SHA512_SES_KDF, "CKD_SHA512_SES_KDF");
		// This is the last put. CKM_VENDOR_DEFINED and the CKD_SES_*_CTR constants get no entry of
		// their own.
		table.put(CKD_RIPEMD160_SES_KDF, "CKD_RIPEMD160_SES_KDF");

	}

	/**
	 * Returns the name stored for the code, or "CKM_Unknown" when the code has no entry. The long
	 * is boxed to Long for the lookup, and Long equality compares values. Any long equal to a
	 * registered code therefore matches, whether it came from a constant or was computed, and an
	 * int argument is widened to long at the call. The result is never null, because every stored
	 * name is a string literal. For a value shared by several constants only the name put last
	 * comes back: getName(CKM_CAST5_ECB) returns "CKM_CAST128_ECB".
	 */
	public static String getName(long mechanism) {
		// containsKey and get make two lookups. The map is not changed after class initialization,
		// so an entry found by the first lookup is still there for the second.
		if (table.containsKey(mechanism)) {
			return table.get(mechanism);
		} else {
			// The fallback for any code without an entry, including CKM_VENDOR_DEFINED,
			// CKD_SES_MAX_CTR and codes sign-extended from a negative int. The text starts with
			// CKM_ even when the caller meant a CKD_ value.
			return "CKM_Unknown";
		}
	}

}
