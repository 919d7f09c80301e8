/*
 * Defines vendor-specific PKCS#11 attribute type codes as long constants, each an offset above the
 * standard CKA_VENDOR_DEFINED base, plus four bit masks for fields of the CKA_FW_VERSION value. A
 * static initializer loads every constant except the base into a private map from numeric value to
 * constant name. getName reads that map to turn a raw tag into a printable name, giving an empty
 * string for values it does not know. The map is written only during class initialization and is
 * only read afterwards.
 */
package com.ixvolix.security.pcsc.p11;

import java.util.HashMap;

/**
 * Holds only static members, so instances carry no state and every use goes through the class
 * itself.
 */
public class ObjectAttribute {

  /**
   * Keyed by the boxed constant value. Every CKA offset shown is distinct and at or above
   * 0x80000000, while the CKG masks are below 4096, so no put in the initializer overwrites
   * another and each entry keeps its own name.
   */
  private static HashMap<Long, String> table = new HashMap<Long, String>();

	/**
	 * The L suffix matters: as an int literal 0x80000000 is negative and would widen to
	 * 0xFFFFFFFF80000000, shifting every derived constant. The base itself is never put into the
	 * table, so getName(CKA_VENDOR_DEFINED) returns an empty string.
	 */
	public final static long CKA_VENDOR_DEFINED = 0x80000000L;

	/**
	 * The sum is a compile-time constant: 0x80000000 + 0x420311 gives 0x80420311, far above the
	 * other offsets, which all fall between 0x0101 and 0x0281.
	 */
	public final static long CKA_SBOX = ( CKA_VENDOR_DEFINED + 0x420311 );

	/**
	 * For example, CKA_USAGE_COUNT is 0x80000000 + 0x0101 = 0x80000101, or 2147483905 in decimal,
	 * and getName(0x80000101L) returns "CKA_USAGE_COUNT".
	 */
	public final static long CKA_USAGE_COUNT = ( CKA_VENDOR_DEFINED + 0x0101 );
	public final static long CKA_TIME_STAMP = ( CKA_VENDOR_DEFINED + 0x0102 );
	public final static long CKA_CHECK_VALUE = ( CKA_VENDOR_DEFINED + 0x0103 );
	public final static long CKA_MECHANISM_LIST = ( CKA_VENDOR_DEFINED + 0x0104 );

	/**
	 * Offsets in this block are not contiguous: 0x012D to 0x012F and 0x0133 to 0x0135 have no
	 * constant, so tags in those gaps resolve to an empty name.
	 */
	public final static long CKA_SIGN_LOCAL_CERT = ( CKA_VENDOR_DEFINED + 0x0127 );
	public final static long CKA_EXPORT = ( CKA_VENDOR_DEFINED + 0x0128 );
	public final static long CKA_EXPORTABLE = ( CKA_VENDOR_DEFINED + 0x0129 );
	public final static long CKA_DELETABLE = ( CKA_VENDOR_DEFINED + 0x012A ); // D
	public final static long CKA_IMPORT = ( CKA_VENDOR_DEFINED + 0x012B );
	public final static long CKA_KEY_SIZE = ( CKA_VENDOR_DEFINED + 0x012C ); // D
	public final static long CKA_ISSUER_STR = ( CKA_VENDOR_DEFINED + 0x0130 );
	public final static long CKA_SUBJECT_STR = ( CKA_VENDOR_DEFINED + 0x0131 );
	public final static long CKA_SERIAL_NUMBER_INT = ( CKA_VENDOR_DEFINED + 0x0132 );
	public final static long CKA_RECORD_COUNT = ( CKA_VENDOR_DEFINED + 0x0136 );
	public final static long CKA_RECORD_NUMBER = ( CKA_VENDOR_DEFINED + 0x0137 );
	public final static long CKA_PURGE = ( CKA_VENDOR_DEFINED + 0x0139 );
	public final static long CKA_EVENT_LOG_FULL = ( CKA_VENDOR_DEFINED + 0x013A );


	/**
	 * This block runs without gaps from 0x0140 to 0x014F, and the realtime clock entries below
	 * continue the same range.
	 */
	public final static long CKA_SECURITY_MODE = ( CKA_VENDOR_DEFINED + 0x0140 ); // C
	public final static long CKA_TRANSPORT_MODE = ( CKA_VENDOR_DEFINED + 0x0141 ); // C
	public final static long CKA_BATCH = ( CKA_VENDOR_DEFINED + 0x0142 ); // C (batch process ID)
	public final static long CKA_HW_STATUS = ( CKA_VENDOR_DEFINED + 0x0143 ); // C
	public final static long CKA_FREE_MEM = ( CKA_VENDOR_DEFINED + 0x0144 ); // D
	public final static long CKA_TAMPER_CMD = ( CKA_VENDOR_DEFINED + 0x0145 ); // C
	public final static long CKA_DATE_OF_MANUFACTURE = ( CKA_VENDOR_DEFINED + 0x0146 ); // D
	public final static long CKA_HALT_CMD = ( CKA_VENDOR_DEFINED + 0x0147 ); // C
	public final static long CKA_APPLICATION_COUNT = ( CKA_VENDOR_DEFINED + 0x0148 ); // D
	public final static long CKA_FW_VERSION = ( CKA_VENDOR_DEFINED + 0x0149 ); // D
	public final static long CKA_RESCAN_PERIPHERALS_CMD = ( CKA_VENDOR_DEFINED + 0x014a ); // C

// realtime clock AAC guard support
	public final static long CKA_RTC_AAC_ENABLED = ( CKA_VENDOR_DEFINED + 0x014b ); // C - if AAC guard active
	public final static long CKA_RTC_AAC_GUARD_SECONDS = ( CKA_VENDOR_DEFINED + 0x014c ); // C - guard threshold in seconds
	public final static long CKA_RTC_AAC_GUARD_COUNT = ( CKA_VENDOR_DEFINED + 0x014d ); // C - number of times guard triggered
	public final static long CKA_RTC_AAC_GUARD_DURATION = ( CKA_VENDOR_DEFINED + 0x014e ); // C - accumulated seconds spent in guarded files
	public final static long CKA_HW_EXT_INFO_STR = ( CKA_VENDOR_DEFINED + 0x014f ); // D

	/**
	 * The offsets 0x0152 to 0x0154 and 0x0157 have no constant here, so those tags also resolve to
	 * an empty name.
	 */
	public final static long CKA_SLOT_ID = ( CKA_VENDOR_DEFINED + 0x0151 );
	public final static long CKA_MAX_SESSIONS = ( CKA_VENDOR_DEFINED + 0x0155 );
	public final static long CKA_MIN_PIN_LEN = ( CKA_VENDOR_DEFINED + 0x0156 );
	public final static long CKA_MAX_PIN_FAIL = ( CKA_VENDOR_DEFINED + 0x0158 );
	public final static long CKA_FLAGS = ( CKA_VENDOR_DEFINED + 0x0159 );
	public final static long CKA_PINPAD_DESC = ( CKA_VENDOR_DEFINED + 0x015a );


	public final static long CKA_VERIFY_OS = ( CKA_VENDOR_DEFINED + 0x0170 );


	public final static long CKA_VERSION = ( CKA_VENDOR_DEFINED + 0x0181 );
	public final static long CKA_MANUFACTURER = ( CKA_VENDOR_DEFINED + 0x0182 );
	public final static long CKA_BUILD_DATE = ( CKA_VENDOR_DEFINED + 0x0183 );
	public final static long CKA_FINGERPRINT = ( CKA_VENDOR_DEFINED + 0x0184 );
	public final static long CKA_ROM_SPACE = ( CKA_VENDOR_DEFINED + 0x0185 ); // D
	public final static long CKA_RAM_SPACE = ( CKA_VENDOR_DEFINED + 0x0186 ); // D
	public final static long CKA_FM_STATUS = ( CKA_VENDOR_DEFINED + 0x0187 ); // D or C
	public final static long CKA_DELETE_FM = ( CKA_VENDOR_DEFINED + 0x0188 ); // C
	public final static long CKA_FM_STARTUP_STATUS = ( CKA_VENDOR_DEFINED + 0x0189 ); // D


	public final static long CKA_CERTIFICATE_START_TIME = ( CKA_VENDOR_DEFINED + 0x0190 );
	public final static long CKA_CERTIFICATE_END_TIME = ( CKA_VENDOR_DEFINED + 0x0191 );


	public final static long CKA_USAGE_LIMIT = ( CKA_VENDOR_DEFINED + 0x0200 );
	public final static long CKA_ADMIN_CERT = ( CKA_VENDOR_DEFINED + 0x0201 );


	public final static long CKA_PKI_ATTRIBUTE_BER_ENCODED = ( CKA_VENDOR_DEFINED + 0x0230 ); // C


	public final static long CKA_HIFACE_MASTER = ( CKA_VENDOR_DEFINED + 0x0250 );	// C

	public final static long CKA_SEED = ( CKA_VENDOR_DEFINED + 0x0260 ); // CD
	public final static long CKA_COUNTER = ( CKA_VENDOR_DEFINED + 0x0261 ); // CD
	public final static long CKA_H_VALUE = ( CKA_VENDOR_DEFINED + 0x0262 ); // C

	public final static long CKA_INTERNAL_1 = ( CKA_VENDOR_DEFINED + 0x0270 ); // CD


	public final static long CKA_AUTH_CHALLENGE = ( CKA_VENDOR_DEFINED + 0x0280 ); // C
	public final static long CKA_TMP_PIN = ( CKA_VENDOR_DEFINED + 0x0281 ); // C

// bit-mask values from attribute CKA_FW_VERSION
	public final static long CKG_BATTERY_LOW	= 1;			// indicator bit masks
	/**
	 * These masks are plain numbers, not offsets from the base. 1 is bit 0, 14 (0xE) covers bits 1
	 * to 3, 240 (0xF0) bits 4 to 7 and 3840 (0xF00) bits 8 to 11, so they never overlap. ANDing a
	 * value with one mask isolates that field alone, e.g. 0x35 & 240 gives 0x30.
	 */
	public final static long CKG_PCB_VERSION	= 14;			// PCB version field
	public final static long CKG_EXTERNAL_PINS	= 240;			// external pin info
	public final static long CKG_FPGA_VERSION	= 3840;			// codec fpga version field

  // maps each attribute value to its constant name
  static {
    // Runs once when the class is initialized. Class initialization completes before getName can
    // run, so lookups never see a partly filled map.
    table.put(CKA_SBOX, "CKA_SBOX");
    table.put(CKA_USAGE_COUNT, "CKA_USAGE_COUNT");
    table.put(CKA_TIME_STAMP, "CKA_TIME_STAMP");
    table.put(CKA_CHECK_VALUE, "CKA_CHECK_VALUE");
    table.put(CKA_MECHANISM_LIST, "CKA_MECHANISM_LIST");

    table.put(CKA_SIGN_LOCAL_CERT, "CKA_SIGN_LOCAL_CERT");
    table.put(CKA_EXPORT, "CKA_EXPORT");
    table.put(CKA_EXPORTABLE, "CKA_EXPORTABLE");

    table.put(CKA_DELETABLE, "CKA_DELETABLE");

    table.put(CKA_IMPORT, "CKA_IMPORT");

    table.put(CKA_KEY_SIZE, "CKA_KEY_SIZE");
    table.put(CKA_ISSUER_STR, "CKA_ISSUER_STR");
    table.put(CKA_SUBJECT_STR, "CKA_SUBJECT_STR");
    table.put(CKA_SERIAL_NUMBER_INT, "CKA_SERIAL_NUMBER_INT");

    table.put(CKA_RECORD_COUNT, "CKA_RECORD_COUNT");
    table.put(CKA_RECORD_NUMBER, "CKA_RECORD_NUMBER");
    table.put(CKA_PURGE, "CKA_PURGE");
    table.put(CKA_EVENT_LOG_FULL, "CKA_EVENT_LOG_FULL");

    table.put(CKA_SECURITY_MODE, "CKA_SECURITY_MODE"); // C
    table.put(CKA_TRANSPORT_MODE, "CKA_TRANSPORT_MODE"); // C
    table.put(CKA_BATCH, "CKA_BATCH"); // C (batch process ID)
    table.put(CKA_HW_STATUS, "CKA_HW_STATUS"); // C
    table.put(CKA_FREE_MEM, "CKA_FREE_MEM"); // D
    table.put(CKA_TAMPER_CMD, "CKA_TAMPER_CMD"); // C
    table.put(CKA_DATE_OF_MANUFACTURE, "CKA_DATE_OF_MANUFACTURE"); // D
    table.put(CKA_HALT_CMD, "CKA_HALT_CMD"); // C
    table.put(CKA_APPLICATION_COUNT, "CKA_APPLICATION_COUNT"); // D
    table.put(CKA_FW_VERSION, "CKA_FW_VERSION"); // D
    table.put(CKA_RESCAN_PERIPHERALS_CMD, "CKA_RESCAN_PERIPHERALS_CMD"); // C

    // realtime clock AAC guard support
    table.put(CKA_RTC_AAC_ENABLED, "CKA_RTC_AAC_ENABLED"); // C - if AAC guard active
    table.put(CKA_RTC_AAC_GUARD_SECONDS, "CKA_RTC_AAC_GUARD_SECONDS"); // C - guard threshold in seconds
    table.put(CKA_RTC_AAC_GUARD_COUNT, "CKA_RTC_AAC_GUARD_COUNT"); // C - number of times guard triggered
    table.put(CKA_RTC_AAC_GUARD_DURATION, "CKA_RTC_AAC_GUARD_DURATION"); // C - accumulated seconds spent in guarded files
    table.put(CKA_HW_EXT_INFO_STR, "CKA_HW_EXT_INFO_STR"); // D

    table.put(CKA_SLOT_ID, "CKA_SLOT_ID");
    table.put(CKA_MAX_SESSIONS, "CKA_MAX_SESSIONS");
    table.put(CKA_MIN_PIN_LEN, "CKA_MIN_PIN_LEN");
    table.put(CKA_MAX_PIN_FAIL, "CKA_MAX_PIN_FAIL");
    table.put(CKA_FLAGS, "CKA_FLAGS");
    table.put(CKA_PINPAD_DESC, "CKA_PINPAD_DESC");


    table.put(CKA_VERIFY_OS, "CKA_VERIFY_OS");

    table.put(CKA_VERSION, "CKA_VERSION");
    table.put(CKA_MANUFACTURER, "CKA_MANUFACTURER");
    table.put(CKA_BUILD_DATE, "CKA_BUILD_DATE");
    table.put(CKA_FINGERPRINT, "CKA_FINGERPRINT");
    table.put(CKA_ROM_SPACE, "CKA_ROM_SPACE"); // D
    table.put(CKA_RAM_SPACE, "CKA_RAM_SPACE"); // D
    table.put(CKA_FM_STATUS, "CKA_FM_STATUS"); // D or C
    table.put(CKA_DELETE_FM, "CKA_DELETE_FM"); // C
    table.put(CKA_FM_STARTUP_STATUS, "CKA_FM_STARTUP_STATUS"); // D

    table.put(CKA_CERTIFICATE_START_TIME, "CKA_CERTIFICATE_START_TIME");
    table.put(CKA_CERTIFICATE_END_TIME, "CKA_CERTIFICATE_END_TIME");

    table.put(CKA_USAGE_LIMIT, "CKA_USAGE_LIMIT");
    table.put(CKA_ADMIN_CERT, "CKA_ADMIN_CERT");


    table.put(CKA_PKI_ATTRIBUTE_BER_ENCODED, "CKA_PKI_ATTRIBUTE_BER_ENCODED");

    table.put(CKA_HIFACE_MASTER, "CKA_HIFACE_MASTER");

    table.put(CKA_SEED, "CKA_SEED"); // CD
    table.put(CKA_COUNTER, "CKA_COUNTER"); // CD

    table.put(CKA_H_VALUE, "CKA_H_VALUE"); // C

    table.put(CKA_INTERNAL_1, "CKA_INTERNAL_1"); // CD

    table.put(CKA_AUTH_CHALLENGE, "CKA_AUTH_CHALLENGE"); // C
    table.put(CKA_TMP_PIN, "CKA_TMP_PIN"); // C

  // bit-mask values from attribute CKA_FW_VERSION
    table.put(CKG_BATTERY_LOW, "CKG_BATTERY_LOW"); // indicator bit masks
    // The masks share the table with the attribute tags, so getName also names small values.
    // getName(14) returns "CKG_PCB_VERSION" and getName(1) returns "CKG_BATTERY_LOW", while a
    // combined mask such as 15 returns an empty string.
    table.put(CKG_PCB_VERSION, "CKG_PCB_VERSION"); // PCB version field
    table.put(CKG_EXTERNAL_PINS, "CKG_EXTERNAL_PINS"); // external pin info
    table.put(CKG_FPGA_VERSION, "CKG_FPGA_VERSION"); // codec fpga version field
  };

  /**
   * Takes any long. An int argument widens to long before boxing, so getName(0x0101) looks up 257,
   * not the vendor tag 0x80000101, and returns an empty string.
   */
  static public String getName(long tag) {
    // The tag is boxed to Long, whose equals compares numeric value, so any long equal to a stored
    // constant matches its entry regardless of where it came from.
    if(table.containsKey(tag)) {
      return table.get(tag);
    } else {
      // Unknown tags, including CKA_VENDOR_DEFINED itself and values in the offset gaps, yield an
      // empty string rather than null. An empty result is the only sign that no constant matched.
      return "";
    }
  }

}
