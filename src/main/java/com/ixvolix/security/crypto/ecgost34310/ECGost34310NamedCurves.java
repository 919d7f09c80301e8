/*
 * Keeps a catalog of six GOST R 34.10-2001 elliptic curve parameter sets. Two static Hashtables,
 * filled once when the class loads, map each curve name to its dotted OID and back, and getOID,
 * getName and getNames only read them. registerAlgorithms hands each nested parameter class to the
 * inherited add method under three aliases, and a static flag stops later calls from registering
 * again. Each nested class is a curve over a prime field whose no-argument constructor passes its
 * OID constant and fixed hex strings to ECDomainParametersGFP. The class has only static members
 * and a private constructor, so it cannot be instantiated.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.security.crypto.math.ec.ECDomainParameters;
import com.ixvolix.security.provider.Registry;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Каталог именованных эллиптических кривых.
 */
public final class ECGost34310NamedCurves extends Registry {
	private static final long serialVersionUID = 1L;

	/**
	 * Соответствие имени кривой её OID.
	 */
	private static final Hashtable<String, String> objOIds = new Hashtable<String, String>();
	/**
	 * Соответствие OID кривой её имени.
	 */
	private static final Hashtable<String, String> names = new Hashtable<String, String>();
	/**
	 * Признак того, что кривые уже зарегистрированы в хранилище.
	 */
	private static boolean registered = false;

	static {
		// The two tables are kept as exact inverses by hand: each name put here has its OID put
		// into names below with this name as the value. Adding a curve therefore needs one line in
		// each block, one add call in registerCommon and a nested class whose OID constant
		// matches.
		objOIds.put("GostR3410-2001-TestParamSet", "1.2.643.2.2.35.0");
		objOIds.put("GostR3410-2001-CryptoPro-A", "1.2.643.2.2.35.1");
		objOIds.put("GostR3410-2001-CryptoPro-B", "1.2.643.2.2.35.2");
		objOIds.put("GostR3410-2001-CryptoPro-C", "1.2.643.2.2.35.3");
		objOIds.put("GostR3410-2001-CryptoPro-XchA", "1.2.643.2.2.36.0");
		objOIds.put("GostR3410-2001-CryptoPro-XchB", "1.2.643.2.2.36.1");

		// getName reads this table, so a missing or mistyped entry here makes getName return null
		// for that OID while getOID still finds the name.
		names.put("1.2.643.2.2.35.0", "GostR3410-2001-TestParamSet");
		names.put("1.2.643.2.2.35.1", "GostR3410-2001-CryptoPro-A");
		names.put("1.2.643.2.2.35.2", "GostR3410-2001-CryptoPro-B");
		names.put("1.2.643.2.2.35.3", "GostR3410-2001-CryptoPro-C");
		names.put("1.2.643.2.2.36.0", "GostR3410-2001-CryptoPro-XchA");
		names.put("1.2.643.2.2.36.1", "GostR3410-2001-CryptoPro-XchB");
	}

	/**
	 * Создание экземпляров не поддерживается.
	 */
	private ECGost34310NamedCurves() {
	}

	/**
	 * Поиск OID именованной кривой по её имени.
	 *
	 * @param name имя искомой именованной кривой
	 *
	 * @return строка представления OID искомой именованной кривой
	 */
	public static String getOID(String name) {
		// A name that is not in the table gives null, and a null name makes Hashtable throw
		// NullPointerException. For example, "GostR3410-2001-CryptoPro-A" gives
		// "1.2.643.2.2.35.1".
		return objOIds.get(name);
	}

	/**
	 * Поиск имени именованной кривой по её OID.
	 *
	 * @param oid строка представления OID искомой именованной кривой
	 *
	 * @return  имя искомой именованной кривой
	 */
	public static String getName(String oid) {
		// This is the inverse of getOID: "1.2.643.2.2.36.0" yields
		// "GostR3410-2001-CryptoPro-XchA", and any OID not among the six yields null.
		return names.get(oid);
	}

	/**
	 * Перечисление имён всех известных именованных кривых.
	 *
	 * @return перечисление имён кривых
	 */
	public static Enumeration getNames() {
		// These are the keys of objOIds in Hashtable order, not insertion order.
		// ECGostR3410CurveParameterSpec casts each element to String and passes it to getOID to
		// build a spec for every named curve.
		return objOIds.keys();
	}

	/**
	 * Однократная регистрация всех именованных кривых в общем хранилище.
	 */
	public static void registerAlgorithms() {
		// After the first successful run, every later call returns here without touching the
		// registry.
		if (registered)
			return;

		registerCommon();
		// The flag is set only after registerCommon returns, so if registration throws, the next
		// call runs it again from the start.
		registered = true;
	}

	/**
	 * Регистрация поддержки всех возможных имен всех именованных кривых в общем хранилище.
	 */
	private static void registerCommon() {
		// Each class is added under three aliases: its name, its dotted OID and the same OID
		// prefixed with "OID.". All of them must agree with the tables above and with the class's
		// own OID constant.
		add(8, GostR3410_2001_TestParamSet.class, new String[] { "GostR3410-2001-TestParamSet", "1.2.643.2.2.35.0", "OID.1.2.643.2.2.35.0" });
		add(8, GostR3410_2001_CryptoPro_A.class, new String[] { "GostR3410-2001-CryptoPro-A", "1.2.643.2.2.35.1", "OID.1.2.643.2.2.35.1" });
		add(8, GostR3410_2001_CryptoPro_B.class, new String[] { "GostR3410-2001-CryptoPro-B", "1.2.643.2.2.35.2", "OID.1.2.643.2.2.35.2" });
		add(8, GostR3410_2001_CryptoPro_C.class, new String[] { "GostR3410-2001-CryptoPro-C", "1.2.643.2.2.35.3", "OID.1.2.643.2.2.35.3" });
		add(8, GostR3410_2001_CryptoPro_XchA.class, new String[] { "GostR3410-2001-CryptoPro-XchA", "1.2.643.2.2.36.0", "OID.1.2.643.2.2.36.0" });
		add(8, GostR3410_2001_CryptoPro_XchB.class, new String[] { "GostR3410-2001-CryptoPro-XchB", "1.2.643.2.2.36.1", "OID.1.2.643.2.2.36.1" });
	}

	/**
	 * Параметры кривой GostR3410-2001-CryptoPro-XchB
	 */
	public static final class GostR3410_2001_CryptoPro_XchB extends ECDomainParameters.ECDomainParametersGFP {
		/**
		 * This is the first constructor argument, and ECGostR3410CurveParameterSpec reads it back
		 * through getOID() to set its curveOID.
		 */
		public static final String OID = "1.2.643.2.2.36.1";

		public GostR3410_2001_CryptoPro_XchB() {
			// These seven strings are exactly those passed by GostR3410_2001_CryptoPro_C, so the
			// two sets differ only in their OID.
			super(OID, //
				"00 9B9F605F 5A858107 AB1EC85E 6B41C8AA CF846E86 789051D3 7998F7B9 022D7598", //
				"00 00000000 00000000 00000000 00000000 00000000 00000000 00000000 0000805A", //
				"00 9B9F605F 5A858107 AB1EC85E 6B41C8AA CF846E86 789051D3 7998F7B9 022D759B", //
				"04 00000000 00000000 00000000 00000000 00000000 00000000 00000000 00000000 41ECE557 43711A8C 3CBF3783 CD08C0EE 4D4DC440 D4641A8F 366E550D FDB3BB67", //
				"00 9B9F605F 5A858107 AB1EC85E 6B41C8AA 582CA351 1EDDFB74 F02F3A65 98980BB9", //
				"01", //
				"" //
			);
		}
	}

	/**
	 * Параметры кривой GostR3410-2001-CryptoPro-XchA
	 */
	public static final class GostR3410_2001_CryptoPro_XchA extends ECDomainParameters.ECDomainParametersGFP {
		public static final String OID = "1.2.643.2.2.36.0";

		public GostR3410_2001_CryptoPro_XchA() {
			// These strings repeat those of GostR3410_2001_CryptoPro_A word for word, so the two
			// sets differ only in their OID.
			super(OID, //
				"00 FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFD94", //
				"00 00000000 00000000 00000000 00000000 00000000 00000000 00000000 000000A6", //
				"00 FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFD97", //
				"04 00000000 00000000 00000000 00000000 00000000 00000000 00000000 00000001 8D91E471 E0989CDA 27DF505A 453F2B76 35294F2D DF23E3B1 22ACC99C 9E9F1E14", //
				"00 FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF 6C611070 995AD100 45841B09 B761B893", //
				"01", //
				"" //
			);
		}
	}

	/**
	 * Параметры кривой GostR3410-2001-CryptoPro-C
	 */
	public static final class GostR3410_2001_CryptoPro_C extends ECDomainParameters.ECDomainParametersGFP {
		public static final String OID = "1.2.643.2.2.35.3";

		public GostR3410_2001_CryptoPro_C() {
			super(OID, //
				"00 9B9F605F 5A858107 AB1EC85E 6B41C8AA CF846E86 789051D3 7998F7B9 022D7598", //
				"00 00000000 00000000 00000000 00000000 00000000 00000000 00000000 0000805A", //
				"00 9B9F605F 5A858107 AB1EC85E 6B41C8AA CF846E86 789051D3 7998F7B9 022D759B", //
				"04 00000000 00000000 00000000 00000000 00000000 00000000 00000000 00000000 41ECE557 43711A8C 3CBF3783 CD08C0EE 4D4DC440 D4641A8F 366E550D FDB3BB67", //
				"00 9B9F605F 5A858107 AB1EC85E 6B41C8AA 582CA351 1EDDFB74 F02F3A65 98980BB9", //
				"01", //
				"" //
			);
		}
	}

	/**
	 * Параметры кривой GostR3410-2001-CryptoPro-B
	 */
	public static final class GostR3410_2001_CryptoPro_B extends ECDomainParameters.ECDomainParametersGFP {
		public static final String OID = "1.2.643.2.2.35.2";

		public GostR3410_2001_CryptoPro_B() {
			super(OID, //
				"00 80000000 00000000 00000000 00000000 00000000 00000000 00000000 00000C96", //
				"00 3E1AF419 A269A5F8 66A7D3C2 5C3DF80A E9792593 73FF2B18 2F49D4CE 7E1BBC8B", //
				"00 80000000 00000000 00000000 00000000 00000000 00000000 00000000 00000C99", //
				"04 00000000 00000000 00000000 00000000 00000000 00000000 00000000 00000001 3FA81243 59F96680 B83D1C3E B2C070E5 C545C985 8D03ECFB 744BF8D7 17717EFC", //
				"00 80000000 00000000 00000000 00000001 5F700CFF F1A624E5 E497161B CC8A198F", //
				"01", //
				"" //
			);
		}
	}

	/**
	 * Параметры кривой GostR3410-2001-CryptoPro-A
	 */
	public static final class GostR3410_2001_CryptoPro_A extends ECDomainParameters.ECDomainParametersGFP {
		public static final String OID = "1.2.643.2.2.35.1";

		public GostR3410_2001_CryptoPro_A() {
			// A change to any value here leaves GostR3410_2001_CryptoPro_XchA with different
			// arguments unless the same change is made there, because the two currently share
			// them.
			super(OID, //
				"00 FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFD94", //
				"00 00000000 00000000 00000000 00000000 00000000 00000000 00000000 000000A6", //
				"00 FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF FFFFFD97", //
				"04 00000000 00000000 00000000 00000000 00000000 00000000 00000000 00000001 8D91E471 E0989CDA 27DF505A 453F2B76 35294F2D DF23E3B1 22ACC99C 9E9F1E14", //
				"00 FFFFFFFF FFFFFFFF FFFFFFFF FFFFFFFF 6C611070 995AD100 45841B09 B761B893", //
				"01", //
				"" //
			);
		}
	}

	/**
	 * Тестовый набор параметров ГОСТ Р 34.10-2001 (GostR3410-2001-TestParamSet)
	 */
	public static final class GostR3410_2001_TestParamSet extends ECDomainParameters.ECDomainParametersGFP {
		public static final String OID = "1.2.643.2.2.35.0";

		public GostR3410_2001_TestParamSet() {
			// The strings here mix lower-case hex, such as "5fbff498", with upper case, such as
			// "50FE8A18"; the other sets use upper case only.
			super(OID, //
				"00 00000000 00000000 00000000 00000000 00000000 00000000 00000000 00000007", //
				"00 5fbff498 aa938ce7 39b8e022 fbafef40 563f6e6a 3472fc2a 514c0ce9 dae23b7e", //
				"00 80000000 00000000 00000000 00000000 00000000 00000000 00000000 00000431", //
				"04 00000000 00000000 00000000 00000000 00000000 00000000 00000000 00000002 08e2a8a0 e65147d4 bd631603 0e16d19c 85c97f0a 9ca26712 2b96abbc ea7e8fc8", //
				"00 80000000 00000000 00000000 00000001 50FE8A18 92976154 C59CFC19 3ACCF5B3", //
				"01", //
				"" //
			);
		}
	}
}
