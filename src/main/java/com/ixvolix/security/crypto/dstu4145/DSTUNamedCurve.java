/*
 * Holds a fixed set of named binary-field elliptic curves and turns any one of them into a
 * standard java.security.spec.ECParameterSpec. A static initializer stores each curve's constants
 * in a NamedParams record. Each record is indexed three ways: by dotted OID string, by field
 * degree within the polynomial-basis family, and by degree within the optimal-basis family; two
 * reverse maps go from degree to OID. The lookup methods fetch a record and pass it to
 * getParameterSpec, which builds a new field, curve and generator point for it. The JVM finishes
 * class initialization, and so fills every map, before any static method here can run, so callers
 * need no setup call.
 */
package com.ixvolix.security.crypto.dstu4145;

import com.ixvolix.security.crypto.math.ec.DSTUCurve;
import com.ixvolix.security.crypto.math.ec.DSTUField;
import com.ixvolix.security.crypto.math.ec.DSTUOptimalField;
import com.ixvolix.security.crypto.math.ec.DSTUPolyField;
import com.ixvolix.util.BigIntegers;

import java.math.BigInteger;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.util.HashMap;
import java.util.Map;

import sun.security.util.ObjectIdentifier;

/**
 * All state is static and public, so every map is shared by the whole process. The lookup methods
 * read the maps without locking.
 */
public class DSTUNamedCurve {
    /**
     * Holds one curve's constants. The same instance goes into two maps, its family map and
     * oidMap, so lookup by degree and lookup by OID return identical data. The constructor stores
     * the arrays as given, and they stay writable through these public fields.
     */
    public static class NamedParams {
        public final int m;
        /**
         * Reduction terms passed to DSTUPolyField. Null marks an optimal-basis curve, and
         * isPolynomial tests exactly that. The polynomial entries here carry either one or three
         * values.
         */
        public final int[] ks;
        /**
         * Cofactor, later passed as the fourth ECParameterSpec argument. The constructor derives
         * it from A instead of taking it as a parameter.
         */
        public final int h;
        /**
         * Coefficient flag read by getParameterSpec: 0 gives a zero a-coefficient, and any other
         * value gives the field's one element. Every entry here uses only 0 or 1.
         */
        public final int A;
        /**
         * Byte forms of the b coefficient and of the group order. getParameterSpec reads n as a
         * positive big-endian magnitude, so a byte of -1 counts as 0xFF.
         */
        public final byte[] B, n;
        /**
         * Generator point coordinates, converted by the same helper as B.
         */
        public final byte[] Px, Py;

        public NamedParams(int m, int[] ks,
                           int A, byte[] B, byte[] n,
                           byte[] Px, byte[] Py) {
            this.m = m;
            this.ks = ks;
            this.A = A;
            this.B = B;
            this.n = n;
            this.Px = Px;
            this.Py = Py;
            // Ties the cofactor to A. With A = 0, as in the 173- and 257-degree polynomial
            // entries, h = 4; with A = 1, h = 2. Any nonzero A gives 2, not only 1.
            this.h = A == 0 ? 4 : 2;
        }

        /**
         * True for records built with a reduction-term array and false for the optimal-basis
         * records, which pass null. getParameterSpec uses this to choose the field class.
         */
        public boolean isPolynomial() {
            return ks != null;
        }
    }

    /**
     * Polynomial-basis records keyed by degree m; it holds 11 entries after initialization.
     * Degrees 173, 179, 191, 233 and 431 also appear in optimalMap, so a degree alone names a
     * curve only once the family is chosen.
     */
    public static Map<Integer, NamedParams> polynomialMap = new HashMap<>();
    /**
     * Optimal-basis records keyed by degree; it holds 5 entries after initialization.
     */
    public static Map<Integer, NamedParams> optimalMap = new HashMap<>();
    /**
     * Keyed by dotted OID string and holding all 16 records from both families. It is the only
     * index where the two families share a key space, and since every OID literal is distinct, no
     * put overwrites another.
     */
    public static Map<String, NamedParams> oidMap = new HashMap<>();

    /**
     * Reverse maps from degree to OID string, one per family, so a caller holding a family and a
     * degree can recover the OID. Each put uses the same literal as the matching oidMap put.
     */
    public static Map<Integer, String> polynomialOidMap = new HashMap<>();
    public static Map<Integer, String> optimalOidMap = new HashMap<>();

    /**
     * Builds new field, curve and point objects on every call and caches nothing, so callers never
     * share instances. The field class is chosen by isPolynomial, so the ks array reaches only
     * DSTUPolyField.
     */
    private static ECParameterSpec getParameterSpec(NamedParams namedParams) {
        DSTUField field;
        if (namedParams.isPolynomial()) {
            field = new DSTUPolyField(namedParams.m, namedParams.ks);
        } else {
            // The optimal-basis field is built from the degree alone, with no reduction terms.
            field = new DSTUOptimalField(namedParams.m);
        }
        // The a coefficient is either BigInteger.ZERO or the one element taken from the field
        // object built just above, not a fixed integer. B is converted with the same unsigned
        // helper used for the point coordinates.
        DSTUCurve curve = new DSTUCurve(field, namedParams.A == 0 ? BigInteger.ZERO : field.getOne(), BigIntegers.fromUnsignedByteArray(namedParams.B));
        // The generator is a plain java.security.spec.ECPoint holding the two converted
        // coordinates; this method does not test them against the curve.
        ECPoint generator = new ECPoint(BigIntegers.fromUnsignedByteArray(namedParams.Px), BigIntegers.fromUnsignedByteArray(namedParams.Py));
        // BigInteger(1, bytes) forces a positive order. For example, a first byte of 63 followed
        // by bytes of -1 reads as 0x3FFF…, not a negative number. h fills the cofactor slot.
        return new ECParameterSpec(curve, generator, new BigInteger(1, namedParams.n), namedParams.h);
    }

    /**
     * Uses the same key derivation as getParameters: ObjectIdentifier.toString gives the dotted
     * form that matches the literal keys. It returns true exactly when getParameters would find a
     * record for the id. A null id fails on the toString call.
     */
    public static boolean validateOID(ObjectIdentifier id) {
        NamedParams namedParams = oidMap.get(id.toString());
        return namedParams != null;
    }

    /**
     * An unknown OID raises IllegalArgumentException instead of returning null. Only known OIDs
     * reach getParameterSpec.
     */
    public static ECParameterSpec getParameters(ObjectIdentifier id) {
        NamedParams namedParams = oidMap.get(id.toString());
        if (namedParams == null) {
            throw new IllegalArgumentException("Unknown OID");
        }
        return getParameterSpec(namedParams);
    }

    /**
     * Searches only polynomialMap. A request for degree 173 therefore returns the polynomial-basis
     * curve even though an optimal-basis curve of that degree exists; getOptimalParameters covers
     * the other family.
     */
    public static ECParameterSpec getPolynomialParameters(int m) {
        NamedParams namedParams = polynomialMap.get(m);
        if (namedParams == null) {
            throw new IllegalArgumentException("Polynomial field (m = " + m + ") not supported");
        }
        return getParameterSpec(namedParams);
    }

    /**
     * Returns the stored array itself, so a caller who writes into it changes what later
     * getPolynomialParameters calls pass to DSTUPolyField. Unlike the methods around it, it has no
     * missing-key check: for a degree absent from polynomialMap, get returns null and reading ks
     * throws NullPointerException.
     */
    public static int[] getKS(int m) {
        return polynomialMap.get(m).ks;
    }

    /**
     * Only five degrees are present. For example, m = 163 has a polynomial entry but none here, so
     * this call throws for it.
     */
    public static ECParameterSpec getOptimalParameters(int m) {
        NamedParams namedParams = optimalMap.get(m);
        if (namedParams == null) {
            throw new IllegalArgumentException("Optimal field (m = " + m + ") not supported");
        }
        return getParameterSpec(namedParams);
    }

    static {
        {
            // Each braced block scopes its own m, ks, A and arrays, which lets the names repeat.
            // Each block builds one record and registers it three times (family map, oidMap,
            // reverse map), using the same m and the same OID literal for all three.
            int m = 163;
            int[] ks = {7, 6, 3};
            int A = 1;
            // B, n, Px and Py are stored here as raw signed-byte literals and are interpreted only
            // when getParameterSpec converts them.
            byte[] B = {5, -1, 97, 8, 70, 42, 45, -56, 33, 10, -76, 3, -110, 94, 99, -118, 25, -63, 69, 93, 33};
            byte[] n = {4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, -66, -63, 43, -30, 38, 45, 57, -68, -15, 77};
            byte[] Px = {2, -30, -8, 95, 93, -41, 76, -23, -125, -91, -60, 35, 114, 41, -38, -8, -93, -13, 88, 35, -66};
            byte[] Py = {3, -126, 111, 0, -118, -116, 81, -41, -71, 82, -124, -39, -48, 63, -16, -32, 12, -30, -51, 114, 58};
            // The constructor derives h from A = 1, so this record gets cofactor 2.
            NamedParams namedParams = new NamedParams(m, ks, A, B, n, Px, Py);
            polynomialMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.0", namedParams);
            polynomialOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.1.2.0");
        }

        {
            int m = 167;
            // A single reduction term here, against three in the block above; DSTUPolyField
            // receives whichever length is given.
            int[] ks = {6};
            int A = 1;
            byte[] B = {110, -29, -50, -21, 35, 8, 17, 117, -97, 32, 81, -118, 9, 48, -15, -92, 49, 90, -126, 125, -84};
            byte[] n = {63, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -79, 46, -68, -57, -41, -14, -97, -9, 112, 31};
            byte[] Px = {122, 31, 102, 83, 120, 106, 104, 25, 40, 3, -111, 10, 61, 48, -78, -94, 1, -117, 33, -51, 84};
            byte[] Py = {95, 73, -21, 38, 120, 28, 14, -58, -72, -112, -111, 86, -39, -114, -44, 53, -28, 95, -43, -103, 24};

            NamedParams namedParams = new NamedParams(m, ks, A, B, n, Px, Py);
            polynomialMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.1", namedParams);
            polynomialOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.1.2.1");
        }

        {
            // A = 0 here, so this record gets a zero a-coefficient and cofactor 4.
            int m = 173;
            int[] ks = {10, 2, 1};
            int A = 0;
            // B, n, Px and Py are one byte longer here than in the 167-degree block, following the
            // larger degree.
            byte[] B = {16, -123, 118, -56, 4, -103, -37, 47, -63, 110, -35, -10, -123, 59, -69, 39, -113, 107, 111, -76, 55, -39};
            byte[] n = {8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 24, -101, 78, 103, 96, 110, 56, 37, -69, 40, 49};
            byte[] Px = {4, -44, 26, 97, -101, -52, 110, -83, -16, 68, -113, -94, 47, -83, 86, 122, -111, -127, -45, 115, -119, -54};
            byte[] Py = {16, -75, 28, -63, 40, 73, -78, 52, -57, 94, 109, -46, 2, -117, -9, -1, 92, 28, -32, -39, -111, -95};

            NamedParams namedParams = new NamedParams(m, ks, A, B, n, Px, Py);
            polynomialMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.2", namedParams);
            polynomialOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.1.2.2");
        }

        {
            int m = 179;
            int[] ks = {4, 2, 1};
            int A = 1;
            byte[] B = {4, -90, -32, -123, 101, 38, 67, 111, 47, -120, -35, 7, -93, 65, -29, 45, 4, 24, 69, 114, -66, -73, 16};
            byte[] n = {3, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -71, -127, -106, 4, 53, -2, 90, -74, 66, 54, -17};
            byte[] Px = {6, -70, 6, -2, 81, 70, 75, 43, -46, 109, -59, 127, 72, -127, -101, -87, -107, 70, 103, 2, 44, 125, 3};
            byte[] Py = {2, 95, -68, 54, 53, -126, -36, -20, 6, 80, -128, -54, -126, -121, -86, -1, 9, 120, -118, 102, -36, 58, -98};

            NamedParams namedParams = new NamedParams(m, ks, A, B, n, Px, Py);
            polynomialMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.3", namedParams);
            polynomialOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.1.2.3");
        }

        {
            int m = 191;
            int[] ks = {9};
            int A = 1;
            byte[] B = {123, -56, 110, 33, 2, -112, 46, -60, -43, -119, 14, -117, 107, 73, -127, -1, 39, -32, 72, 39, 80, -2, -4, 3};
            byte[] n = {64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 105, -89, 121, -54, -63, -38, -68, 103, -120, -9, 71, 79};
            byte[] Px = {113, 65, 20, -73, 98, -14, -1, 74, 121, 18, -90, -46, -84, 88, -71, -75, -62, -4, -2, 118, -38, -21, 113, 41};
            byte[] Py = {41, -60, 30, 86, -117, 119, -58, 23, -17, -27, -112, 47, 17, -37, -106, -6, -106, 19, -51, -115, 3, -37, 8, -38};

            NamedParams namedParams = new NamedParams(m, ks, A, B, n, Px, Py);
            polynomialMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.4", namedParams);
            polynomialOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.1.2.4");
        }

        {
            int m = 233;
            int[] ks = {9, 4, 1};
            int A = 1;
            // The leading 0 byte adds no magnitude once converted, so the value is the same as if
            // the byte were absent.
            byte[] B = {0, 105, 115, -79, 80, -107, 103, 85, 52, -57, -49, 126, 100, -94, 27, -43, 78, -11, -35, 59, -118, 3, 38, -86, -109, 110, -50, 69, 77, 44};
            byte[] n = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 19, -23, 116, -25, 47, -118, 105, 34, 3, 29, 38, 3, -49, -32, -41};
            byte[] Px = {0, 63, -51, -91, 38, -74, -51, -8, 59, -95, 17, -115, -13, 91, 60, 49, 118, 29, 53, 69, -13, 39, 40, -48, 3, -18, -78, 94, -2, -106};
            byte[] Py = {0, -100, -88, -75, 122, -109, 76, 84, -34, -19, -87, -27, 74, 123, -70, -39, 94, 59, 46, -111, -59, 77, 50, -66, 11, -99, -7, 109, -115, 53};

            NamedParams namedParams = new NamedParams(m, ks, A, B, n, Px, Py);
            polynomialMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.5", namedParams);
            polynomialOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.1.2.5");
        }

        {
            // A = 0 again, giving cofactor 4, and the reduction term array has a single value.
            int m = 257;
            int[] ks = {12};
            int A = 0;
            byte[] B = {1, -50, -12, -108, 114, 1, 21, 101, 126, 24, -7, 56, -41, -89, -108, 35, -108, -1, -108, 37, -63, 69, -116, 87, -122, 31, -98, -22, 106, -37, -29, -66, 16};
            // n starts with a 0 byte followed by -128. Under BigInteger(1, ...) the zero adds
            // nothing, and -128 contributes 0x80 as the top magnitude byte.
            byte[] n = {0, -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 103, 89, 33, 58, -15, -126, -23, -121, -45, -31, 119, 20, -112, 125, 71, 13};
            byte[] Px = {0, 42, 41, -17, 32, 125, 14, -101, 108, 85, -51, 38, 11, 48, 108, 126, 0, 122, -60, -111, -54, 27, 16, -58, 35, 52, -87, -24, -36, -40, -46, 15, -73};
            byte[] Py = {1, 6, -122, -44, 31, -9, 68, -44, 68, -97, -52, -10, -40, -18, -96, 49, 2, -26, -127, 44, -109, -87, -42, 11, -105, -117, 112, 44, -15, 86, -40, 20, -17};

            NamedParams namedParams = new NamedParams(m, ks, A, B, n, Px, Py);
            polynomialMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.6", namedParams);
            polynomialOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.1.2.6");
        }

        {
            int m = 307;
            int[] ks = {8, 4, 2};
            int A = 1;
            byte[] B = {3, -109, -57, -9, -43, 54, 102, -75, 5, 75, 94, 108, 109, 61, -23, 79, 66, -106, -64, -59, -103, -30, -30, -30, 65, 5, 13, -15, -117, 96, -112, -67, -55, 1, -122, -112, 73, 104, -69};
            byte[] n = {3, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -64, 121, -62, -13, -126, 93, -89, 13, 57, 15, -69, -91, -120, -44, 96, 64, 34, -73, -73};
            byte[] Px = {2, 22, -18, -117, 24, -99, 41, 26, 2, 36, -104, 76, 30, -110, -15, -47, 107, -9, 92, -51, -126, 90, 8, 122, 35, -101, 39, 109, 49, 103, 116, 60, 82, -64, 45, 110, 114, 50, -86};
            byte[] Py = {5, -39, 48, 107, -84, -46, 43, 127, -82, -80, -99, 46, 4, -100, 110, 40, 102, -59, -47, 103, 119, 98, -88, -14, -14, -36, -102, 17, -57, -9, -66, -125, 64, -85, 34, 55, -57, -14, -96};

            NamedParams namedParams = new NamedParams(m, ks, A, B, n, Px, Py);
            polynomialMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.7", namedParams);
            polynomialOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.1.2.7");
        }

        {
            int m = 367;
            int[] ks = {21};
            int A = 1;
            byte[] B = {67, -4, -118, -46, 66, -80, -73, -90, -13, -47, 98, 122, -43, 101, 68, 71, 85, 107, 71, -65, 106, -92, -90, 75, 12, 42, -2, 66, -54, -38, -72, -7, 61, -110, 57, 76, 121, -89, -105, 85, 67, 123, 86, -103, 81, 54};
            byte[] n = {64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -100, 48, 11, 117, -93, -6, -126, 79, 34, 66, -113, -46, -116, -24, -127, 34, 69, -17, 68, 4, -101, 45, 73};
            byte[] Px = {50, 74, 110, -35, -43, 18, -16, -116, 73, -87, -102, -32, -45, -7, 97, 25, 122, 118, 65, 62, 123, -24, 26, 64, 12, -90, -127, -32, -106, 57, -75, -2, 18, -27, -102, 16, -97, 120, -65, 74, 55, 53, 65, -77, -71, -95};
            byte[] Py = {1, -85, 89, 122, 91, 68, 119, -11, -98, 57, 83, -112, 7, -57, -7, 119, -47, -91, 103, -71, 43, 4, 58, 73, -58, -74, 25, -124, -61, -2, 52, -127, -86, -12, 84, -51, 65, -70, 31, 5, 22, 38, 68, 43, 60, 16};

            NamedParams namedParams = new NamedParams(m, ks, A, B, n, Px, Py);
            polynomialMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.8", namedParams);
            polynomialOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.1.2.8");
        }

        {
            int m = 431;
            int[] ks = {5, 3, 1};
            int A = 1;
            byte[] B = {3, -50, 16, 73, 15, 106, 112, -113, -62, 109, -2, -116, 61, 39, -60, -7, 78, 105, 1, 52, -43, -65, -7, -120, -40, -46, -118, -82, -82, -34, -105, 89, 54, -58, 107, -84, 83, 107, 24, -82, 45, -61, 18, -54, 73, 49, 23, -38, -92, 105, -58, 64, -54, -13};
            byte[] n = {63, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -70, 49, 117, 69, -128, 9, -88, -64, -89, 36, -16, 47, -127, -86, -118, 31, -53, -81, -128, -39, 12, 122, -107, 17, 5, 4, -49};
            byte[] Px = {26, 98, -70, 121, -39, -127, 51, -95, 107, -70, -25, -19, -102, -114, 3, -61, 46, 8, 36, -43, 122, -17, 114, -8, -119, -122, -121, 78, 90, -82, 73, -62, 123, -19, 73, -94, -87, 80, 88, 6, -124, 38, -62, 23, 30, -103, -3, 59, 67, -59, -108, 124, -123, 125};
            byte[] Py = {112, -75, -31, -31, 64, 49, -63, -9, 11, -66, -2, -106, -67, -34, 102, -12, 81, 117, 75, 76, -91, -12, -115, -94, 65, -13, 49, -86, 57, 107, -115, 24, 57, -88, 85, -63, 118, -101, 30, -95, 75, -91, 51, 8, -75, -30, 114, 55, 36, -32, -112, -32, 45, -71};


            NamedParams namedParams = new NamedParams(m, ks, A, B, n, Px, Py);
            polynomialMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.9", namedParams);
            polynomialOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.1.2.9");
        }

        {
            // Largest degree in either family. Its OID literal sits under a different arc prefix
            // from the other entries, but lookups treat it like any other string key.
            int m = 571;
            int[] ks = {10, 5, 2};
            int A = 1;
            byte[] B = {2, -12, 14, 126, 34, 33, -14, -107, -34, 41, 113, 23, -73, -13, -42, 47, 92, 106, -105, -1, -53, -116, -17, -15, -51, 107, -88, -50, 74, -102, 24, -83, -124, -1, -85, -67, -114, -6, 89, 51, 43, -25, -83, 103, 86, -90, 110, 41, 74, -3, 24, 90, 120, -1, 18, -86, 82, 14, 77, -25, 57, -70, -54, 12, 127, -2, -1, 127, 41, 85, 114, 122};
            byte[] n = {3, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -26, 97, -50, 24, -1, 85, -104, 115, 8, 5, -101, 24, 104, 35, -123, 30, -57, -35, -100, -95, 22, 29, -23, 61, 81, 116, -42, 110, -125, -126, -23, -69, 47, -24, 78, 71};
            byte[] Px = {119, 11, 120, 127, -19, -24, 9, -87, -111, 77, 23, -123, 123, -9, -54, 14, -67, -126, 111, -63, -11, -30, -112, 29, -51, -123, 65, 0, 44, -125, 96, 93, 69, -34, -51, 36, 83, -114, 95, -116, 102, -118, -48, 126, 122, -104, 36, -56, 8, 115, 57, -54, -117, 102, -75, -38, -98, 18, -32, 40, -81, -59, 118, 91, -55, -51, -17, -8, 127};
            byte[] Py = {7, -47, 55, -6, -78, 121, 66, 1, 117, 83, 60, 57, -80, -112, -124, 99, -15, -116, 20, -93, 55, -126, 54, -49, 117, -43, 64, 83, 78, 71, -104, 9, 26, 78, -98, 62, -6, -103, -72, -63, 94, -75, -116, 31, 56, -100, -16, -90, 60, -90, -29, 35, -13, 123, -111, -8, -69, 47, -6, 109, 33, -115, 85, 58, -45, 123, -59, -116, -28, -89, 108, -73};

            NamedParams namedParams = new NamedParams(m, ks, A, B, n, Px, Py);
            polynomialMap.put(m, namedParams);
            oidMap.put("1.3.6.1.4.1.19398.1.1.3.2", namedParams);
            polynomialOidMap.put(m, "1.3.6.1.4.1.19398.1.1.3.2");
        }

        {
            // Optimal-basis entries pass null for ks, which makes isPolynomial false and sends
            // getParameterSpec to DSTUOptimalField. They are registered in optimalMap and
            // optimalOidMap, not the polynomial maps.
            int m = 173;
            int A = 0;
            byte[] B = {4, 61, 126, 19, -109, 25, -12, 59, -96, 9, 68, -111, 87, 64, -31, -26, 101, 27, 6, -30, 120, -57};
            // The same byte contents as n in the 173-degree polynomial entry, but held in a
            // separate array and record.
            byte[] n = {8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 24, -101, 78, 103, 96, 110, 56, 37, -69, 40, 49};
            byte[] Px = {10, 59, -117, -115, 112, 64, -119, -78, 67, 24, -54, -91, 25, 23, -53, 110, 66, 75, 78, 109, -22, 86};
            byte[] Py = {0, 90, 67, -43, -18, 31, 64, 3, 73, -49, 53, 21, 12, 116, -15, 25, -93, -111, 69, -16, -53, 8};

            // The null second argument is the only thing that separates this record's family from
            // the polynomial records.
            NamedParams namedParams = new NamedParams(m, null, A, B, n, Px, Py);
            optimalMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.2.2.0", namedParams);
            optimalOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.2.2.0");
        }

        {
            // A = 1, so this record gets the one element as its a coefficient and cofactor 2.
            int m = 179;
            int A = 1;
            byte[] B = {1, -100, -98, -68, 79, -40, 48, -127, -109, -45, -90, 23, 98, -59, 71, -56, 47, 46, 107, 33, -126, -53, -53};
            byte[] n = {3, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -71, -127, -106, 4, 53, -2, 90, -74, 66, 54, -17};
            byte[] Px = {1, 31, 65, 18, 38, 84, 16, 71, 113, 89, -32, -45, -29, -101, -60, -84, 74, -34, 67, -78, 27, 102, -71};
            byte[] Py = {2, -54, 95, 11, 52, -58, 26, -122, 33, 111, 19, 118, 101, -111, -53, 38, 110, 40, 25, -18, 88, 43, 60};

            NamedParams namedParams = new NamedParams(m, null, A, B, n, Px, Py);
            optimalMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.2.2.1", namedParams);
            optimalOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.2.2.1");
        }

        {
            int m = 191;
            int A = 1;
            byte[] B = {19, -121, 28, -99, 41, -42, -50, -22, 116, 15, -43, 116, 68, -9, 47, -37, -82, 85, -100, 19, -95, -29, 30, -8};
            byte[] n = {64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 105, -89, 121, -54, -63, -38, -68, 103, -120, -9, 71, 79};
            byte[] Px = {113, 89, -32, -45, -29, -101, -60, -84, 74, -34, 67, -78, 27, 102, -71, 79, 42, -14, 90, -66, -21, 29, -123, -45};
            byte[] Py = {87, -28, 93, 84, 107, -26, 32, 30, -105, 5, -32, 41, 83, 93, 0, -99, 49, -11, 29, -127, -31, -126, 38, -66};

            NamedParams namedParams = new NamedParams(m, null, A, B, n, Px, Py);
            optimalMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.2.2.2", namedParams);
            optimalOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.2.2.2");
        }

        {
            // The degree 233 entry in this family. Its polynomial counterpart uses different B and
            // generator bytes but the same order bytes.
            int m = 233;
            int A = 1;
            byte[] B = {0, -128, -7, 32, -107, 42, 112, 44, 117, -73, 4, -92, 36, -64, 24, -18, -91, 90, -92, 70, 100, -13, -96, 3, -32, -106, 45, 79, -102, -114};
            byte[] n = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 19, -23, 116, -25, 47, -118, 105, 34, 3, 29, 38, 3, -49, -32, -41};
            byte[] Px = {0, -96, -126, 59, -118, -49, 6, -97, 28, -34, 37, 98, 86, -14, 29, -112, -37, 53, -54, 121, 87, -110, -43, -9, 88, -20, 46, -103, -110, -5};
            byte[] Py = {1, -99, -82, 34, 42, -13, 38, -45, 58, -5, 119, 97, -107, 63, 98, 74, 35, -45, -21, 28, -89, -95, -61, 0, -16, -86, -103, 83, -54, -123};

            NamedParams namedParams = new NamedParams(m, null, A, B, n, Px, Py);
            optimalMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.2.2.3", namedParams);
            optimalOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.2.2.3");
        }

        {
            // Last registration. After this block optimalMap holds five records and oidMap holds
            // sixteen.
            int m = 431;
            int A = 1;
            byte[] B = {83, -5, 122, -9, -76, 64, 112, 0, -90, -14, 38, -83, 107, -83, 40, 55, -122, 70, -67, -125, -15, -7, 64, -127, 10, 76, 25, 83, 110, -26, 94, 83, -12, 15, -105, 63, 47, 6, -59, -24, 14, -2, 59, 67, 101, 27, -43, -1, -117, 6, -70, 95, -110, -103};
            byte[] n = {63, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -70, 49, 117, 69, -128, 9, -88, -64, -89, 36, -16, 47, -127, -86, -118, 31, -53, -81, -128, -39, 12, 122, -107, 17, 5, 4, -49};
            byte[] Px = {32, 32, 24, 44, -4, -41, -57, 36, 21, 123, 54, 61, 74, -65, -44, -63, 98, 81, 119, 60, 89, 93, 78, 92, -120, 87, 47, -87, -43, -21, -75, -127, 66, 50, 100, 72, -64, -115, 62, -29, -31, 126, 64, -72, 53, -45, 9, 13, -49, -70, 124, 90, -34, -90};
            byte[] Py = {24, -31, -74, -17, -78, -114, -17, -118, 31, -100, 24, 89, -19, 87, -57, 76, -89, 71, -28, -31, -90, 2, -108, -64, 5, -47, -110, 14, -128, -112, 58, 67, 41, 41, -123, 88, 40, -35, 127, 33, 113, 79, -125, 126, 17, -102, 4, 73, -121, -16, 1, 16, -83, -83};

            NamedParams namedParams = new NamedParams(m, null, A, B, n, Px, Py);
            optimalMap.put(m, namedParams);
            oidMap.put("1.2.804.2.1.1.1.1.3.1.2.2.4", namedParams);
            optimalOidMap.put(m, "1.2.804.2.1.1.1.1.3.1.2.2.4");
        }
    }
}
