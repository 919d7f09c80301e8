/*
 * Builds the catalogue of named curves. registerAlgorithms runs once under the class lock and adds
 * each nested parameter class to the inherited Registry with its list of aliases. The constructor
 * of each nested class passes fixed constants to a prime-field or binary-field subclass of
 * ECDomainParameters. Every default name that CurveRegistry returns for a key size is registered
 * here, so renaming or dropping one of these curves breaks that lookup. A lookup by name, by
 * dotted OID or by "OID." plus the OID reaches the same class.
 */
package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.security.provider.Registry;

/**
 * Catalogue of the named X9.62 / SEC 2 / FIPS 186-4 curves. Each curve is registered in the
 * provider's Registry (kind 8, parameter specs) under its names, its OID and "OID." + OID.
 * Constants from SEC 2 v2 and FIPS 186-4 (NIST P-, K- and B- curves).
 */
public final class ECRegistry extends Registry
{
	private static final long serialVersionUID = 1L;

	/** true once the curves are in the Registry. */
	private static boolean registered = false;

	/**
	 * Only static members and nested classes are used, so the constructor stays private and
	 * ECRegistry is never instantiated.
	 */
	private ECRegistry()
	{
	}

	/**
	 * Registers all named curves once.
	 */
	public static synchronized void registerAlgorithms()
	{
		// The flag is read and written only inside this synchronized static method, so concurrent
		// first callers register the curves once and later calls return at once.
		if (registered)
			return;

		// Each alias list holds the SEC name, any X9.62 and NIST names, the dotted OID and that
		// OID prefixed with "OID.". The OID repeats the nested class's OID constant, so change the
		// two together. secp192r1 and secp256r1 are the only curves with three names.
		add(8, Secp192r1.class, new String[] { "secp192r1", "prime192v1", "P-192", "1.2.840.10045.3.1.1", "OID.1.2.840.10045.3.1.1" });
		add(8, Secp224r1.class, new String[] { "secp224r1", "P-224", "1.3.132.0.33", "OID.1.3.132.0.33" });
		// CurveRegistry returns this name for 256-bit keys.
		add(8, Secp256r1.class, new String[] { "secp256r1", "prime256v1", "P-256", "1.2.840.10045.3.1.7", "OID.1.2.840.10045.3.1.7" });
		// secp384r1 is the default for 384-bit keys.
		add(8, Secp384r1.class, new String[] { "secp384r1", "P-384", "1.3.132.0.34", "OID.1.3.132.0.34" });
		// secp521r1 is the default for 521-bit keys, the one size that is not a multiple of eight.
		add(8, Secp521r1.class, new String[] { "secp521r1", "P-521", "1.3.132.0.35", "OID.1.3.132.0.35" });
		// The binary-field curves follow. sect163k1 is registered but is not a default:
		// CurveRegistry maps 163 bits to sect163r2 on the next line.
		add(8, Sect163k1.class, new String[] { "sect163k1", "K-163", "1.3.132.0.1", "OID.1.3.132.0.1" });
		add(8, Sect163r2.class, new String[] { "sect163r2", "B-163", "1.3.132.0.15", "OID.1.3.132.0.15" });
		// sect233k1 is likewise reachable only by name or OID, because the 233-bit default is
		// sect233r1.
		add(8, Sect233k1.class, new String[] { "sect233k1", "K-233", "1.3.132.0.26", "OID.1.3.132.0.26" });
		add(8, Sect233r1.class, new String[] { "sect233r1", "B-233", "1.3.132.0.27", "OID.1.3.132.0.27" });
		// sect283k1 is the 283-bit default, so it is the one Koblitz-named curve CurveRegistry
		// hands out.
		add(8, Sect283k1.class, new String[] { "sect283k1", "K-283", "1.3.132.0.16", "OID.1.3.132.0.16" });
		// The flag is set only after every add has returned, so a call that throws partway leaves
		// it false and the next call runs the registration again.
		registered = true;
	}

	/**
	 * secp192r1 (prime192v1, P-192).
	 */
	public static final class Secp192r1 extends ECDomainParameters.ECDomainParametersGFP
	{
		private static final long serialVersionUID = 1L;

		/**
		 * This is the same string as the OID entry in this curve's alias list in
		 * registerAlgorithms.
		 */
		public static final String OID = "1.2.840.10045.3.1.1";

		public Secp192r1()
		{
			// The OID constant goes first, then the curve constants written as space-separated hex
			// groups, then "01" and an empty string. Every prime-field curve here passes these
			// eight arguments, and each instance is built fresh from the literals.
			super(OID,
				"ffffffff ffffffff ffffffff fffffffe ffffffff fffffffc",
				"64210519 e59c80e7 0fa7e9ab 72243049 feb8deec c146b9b1",
				"ffffffff ffffffff ffffffff fffffffe ffffffff ffffffff",
				"04 188da80e b03090f6 7cbf20eb 43a18800 f4ff0afd 82ff1012 07192b95 ffc8da78 631011ed 6b24cdd5 73f977a1 1e794811",
				"ffffffff ffffffff ffffffff 99def836 146bc9b1 b4d22831",
				"01",
				"");
		}
	}

	/**
	 * secp224r1 (P-224).
	 */
	public static final class Secp224r1 extends ECDomainParameters.ECDomainParametersGFP
	{
		private static final long serialVersionUID = 1L;

		/**
		 * This matches the OID entry for secp224r1 in registerAlgorithms.
		 */
		public static final String OID = "1.3.132.0.33";

		public Secp224r1()
		{
			super(OID,
				"ffffffff ffffffff ffffffff fffffffe ffffffff ffffffff fffffffe",
				"b4050a85 0c04b3ab f5413256 5044b0b7 d7bfd8ba 270b3943 2355ffb4",
				"ffffffff ffffffff ffffffff ffffffff 00000000 00000000 00000001",
				"04 b70e0cbd 6bb4bf7f 321390b9 4a03c1d3 56c21122 343280d6 115c1d21 bd376388 b5f723fb 4c22dfe6 cd4375a0 5a074764 44d58199 85007e34",
				"ffffffff ffffffff ffffffff ffff16a2 e0b8f03e 13dd2945 5c5c2a3d",
				"01",
				"");
		}
	}

	/**
	 * secp256r1 (prime256v1, P-256).
	 */
	public static final class Secp256r1 extends ECDomainParameters.ECDomainParametersGFP
	{
		private static final long serialVersionUID = 1L;

		public static final String OID = "1.2.840.10045.3.1.7";

		public Secp256r1()
		{
			// The argument layout is the same as for Secp192r1. Only the literal constants differ.
			super(OID,
				"ffffffff 00000001 00000000 00000000 00000000 ffffffff ffffffff fffffffc",
				"5ac635d8 aa3a93e7 b3ebbd55 769886bc 651d06b0 cc53b0f6 3bce3c3e 27d2604b",
				"ffffffff 00000001 00000000 00000000 00000000 ffffffff ffffffff ffffffff",
				"04 6b17d1f2 e12c4247 f8bce6e5 63a440f2 77037d81 2deb33a0 f4a13945 d898c296 4fe342e2 fe1a7f9b 8ee7eb4a 7c0f9e16 2bce3357 6b315ece cbb64068 37bf51f5",
				"ffffffff 00000000 ffffffff ffffffff bce6faad a7179e84 f3b9cac2 fc632551",
				"01",
				"");
		}
	}

	/**
	 * secp384r1 (P-384).
	 */
	public static final class Secp384r1 extends ECDomainParameters.ECDomainParametersGFP
	{
		private static final long serialVersionUID = 1L;

		public static final String OID = "1.3.132.0.34";

		public Secp384r1()
		{
			super(OID,
				"ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff fffffffe ffffffff 00000000 00000000 fffffffc",
				"b3312fa7 e23ee7e4 988e056b e3f82d19 181d9c6e fe814112 0314088f 5013875a c656398d 8a2ed19d 2a85c8ed d3ec2aef",
				"ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff fffffffe ffffffff 00000000 00000000 ffffffff",
				"04 aa87ca22 be8b0537 8eb1c71e f320ad74 6e1d3b62 8ba79b98 59f741e0 82542a38 5502f25d bf55296c 3a545e38 72760ab7 3617de4a 96262c6f 5d9e98bf 9292dc29 f8f41dbd 289a147c e9da3113 b5f0b8c0 0a60b1ce 1d7e819d 7a431d7c 90ea0e5f",
				"ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff c7634d81 f4372ddf 581a0db2 48b0a77a ecec196a ccc52973",
				"01",
				"");
		}
	}

	/**
	 * secp521r1 (P-521).
	 */
	public static final class Secp521r1 extends ECDomainParameters.ECDomainParametersGFP
	{
		private static final long serialVersionUID = 1L;

		public static final String OID = "1.3.132.0.35";

		public Secp521r1()
		{
			// The argument layout is the same as for the other prime-field curves, although its
			// hex groups are longer.
			super(OID,
				"01ffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff fffc",
				"0051953e b9618e1c 9a1f929a 21a0b685 40eea2da 725b99b3 15f3b8b4 89918ef1 09e15619 3951ec7e 937b1652 c0bd3bb1 bf073573 df883d2c 34f1ef45 1fd46b50 3f00",
				"01ffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffff",
				"04 00c6858e 06b70404 e9cd9e3e cb662395 b4429c64 8139053f b521f828 af606b4d 3dbaa14b 5e77efe7 5928fe1d c127a2ff a8de3348 b3c1856a 429bf97e 7e31c2e5 bd66 01183929 6a789a3b c0045c8a 5fb42c7d 1bd998f5 4449579b 446817af bd17273e 662c97ee 72995ef4 2640c550 b9013fad 0761353c 7086a272 c24088be 94769fd1 6650",
				"01ffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff fffa5186 8783bf2f 966b7fcc 0148f709 a5d03bb5 c9b8899c 47aebb6f b71e9138 6409",
				"01",
				"");
		}
	}

	/**
	 * sect163k1 (K-163).
	 */
	public static final class Sect163k1 extends ECDomainParameters.ECDomainParametersGF2nPentanomial
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The OID constant and the alias list in registerAlgorithms must name the same OID.
		 */
		public static final String OID = "1.3.132.0.1";

		public Sect163k1()
		{
			// The binary-field form passes the OID, the same leading hex constants, the degree
			// "163" matching the class name, one further value, three small values for the
			// pentanomial superclass and an empty string, eleven arguments in all.
			super(OID,
				"00000000 00000000 00000000 00000000 00000000 01",
				"00000000 00000000 00000000 00000000 00000000 01",
				"04 02fe13c0 537bbc11 acaa07d7 93de4e6d 5e5c94ee e8 0289070f b05d38ff 58321f2e 800536d5 38ccdaa3 d9",
				"04000000 00000000 00000201 08a2e0cc 0d99f8a5 ef",
				"163",
				"02",
				"3",
				"6",
				"7",
				"");
		}
	}

	/**
	 * sect163r2 (B-163).
	 */
	public static final class Sect163r2 extends ECDomainParameters.ECDomainParametersGF2nPentanomial
	{
		private static final long serialVersionUID = 1L;

		public static final String OID = "1.3.132.0.15";

		public Sect163r2()
		{
			// The layout is the same as for Sect163k1. Only the hex constants differ.
			super(OID,
				"00000000 00000000 00000000 00000000 00000000 01",
				"020a6019 07b8c953 ca1481eb 10512f78 744a3205 fd",
				"04 03f0eba1 6286a2d5 7ea09911 68d49946 37e8343e 36 00d51fbc 6c71a009 4fa2cdd5 45b11c5c 0c797324 f1",
				"04000000 00000000 00000292 fe77e70c 12a4234c 33",
				"163",
				"02",
				"3",
				"6",
				"7",
				"");
		}
	}

	/**
	 * sect233k1 (K-233).
	 */
	public static final class Sect233k1 extends ECDomainParameters.ECDomainParametersGF2nTrinomial
	{
		private static final long serialVersionUID = 1L;

		public static final String OID = "1.3.132.0.26";

		public Sect233k1()
		{
			// The trinomial superclass takes one small value after "233" and "04", where the
			// pentanomial curves take three, so this call has two fewer arguments.
			super(OID,
				"00000000 00000000 00000000 00000000 00000000 00000000 00000000 0000",
				"00000000 00000000 00000000 00000000 00000000 00000000 00000000 0001",
				"04 017232ba 853a7e73 1af129f2 2ff41495 63a419c2 6bf50a4c 9d6eefad 6126 01db537d ece819b7 f70f555a 67c427a8 cd9bf18a eb9b56e0 c11056fa e6a3",
				"00800000 00000000 00000000 00000006 9d5bb915 bcd46efb 1ad5f173 abdf",
				"233",
				"04",
				"74",
				"");
		}
	}

	/**
	 * sect233r1 (B-233).
	 */
	public static final class Sect233r1 extends ECDomainParameters.ECDomainParametersGF2nTrinomial
	{
		private static final long serialVersionUID = 1L;

		public static final String OID = "1.3.132.0.27";

		public Sect233r1()
		{
			// The layout is the same as for Sect233k1, with different constants and "02" in place
			// of "04".
			super(OID,
				"00000000 00000000 00000000 00000000 00000000 00000000 00000000 0001",
				"0066647e de6c332c 7f8c0923 bb58213b 333b20e9 ce4281fe 115f7d8f 90ad",
				"04 00fac9df cbac8313 bb2139f1 bb755fef 65bc391f 8b36f8f8 eb7371fd 558b 01006a08 a4190335 0678e585 28bebf8a 0beff867 a7ca3671 6f7e01f8 1052",
				"01000000 00000000 00000000 00000013 e974e72f 8a692203 1d2603cf e0d7",
				"233",
				"02",
				"74",
				"");
		}
	}

	/**
	 * sect283k1 (K-283).
	 */
	public static final class Sect283k1 extends ECDomainParameters.ECDomainParametersGF2nPentanomial
	{
		private static final long serialVersionUID = 1L;

		public static final String OID = "1.3.132.0.16";

		public Sect283k1()
		{
			// A pentanomial curve again, so three small values follow the degree "283" and "04".
			super(OID,
				"00000000 00000000 00000000 00000000 00000000 00000000 00000000 00000000 00000000",
				"00000000 00000000 00000000 00000000 00000000 00000000 00000000 00000000 00000001",
				"04 0503213f 78ca4488 3f1a3b81 62f188e5 53cd265f 23c1567a 16876913 b0c2ac24 58492836 01ccda38 0f1c9e31 8d90f95d 07e5426f e87e45c0 e8184698 e4596236 4e341161 77dd2259",
				"01ffffff ffffffff ffffffff ffffffff ffffe9ae 2ed07577 265dff7f 94451e06 1e163c61",
				"283",
				"04",
				"5",
				"7",
				"12",
				"");
		}
	}
}
