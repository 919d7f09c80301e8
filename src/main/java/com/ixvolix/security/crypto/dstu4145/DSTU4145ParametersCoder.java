/*
 * Converts DSTU 4145 elliptic-curve domain parameters plus an optional S-box to and from DER. The
 * private static helpers encode and decode the binary field (degree m plus reduction-polynomial
 * middle terms, or m alone for an optimal normal basis) and the curve (field, a flag for a, b,
 * order, compressed generator). The two nested coders wrap that curve data, or a named-curve OID,
 * in an outer sequence followed by the S-box octet string when present. The asGostR3410_2001 flag
 * reverses the byte order of b and the generator octets, and only LittleEndian passes true.
 */
package com.ixvolix.security.crypto.dstu4145;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.math.ec.DSTUCurve;
import com.ixvolix.security.crypto.math.ec.DSTUField;
import com.ixvolix.security.crypto.math.ec.DSTUOptimalField;
import com.ixvolix.security.crypto.math.ec.DSTUPolyField;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.util.Misc;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.util.Arrays;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/** 
 * Abstract parameters coder.
 */
abstract class DSTU4145ParametersCoder implements Serializable {

    private static final long serialVersionUID = 1;

    /**
     * Writes m first; a single middle term (trinomial) follows as a bare integer, several terms go
     * in a nested sequence in ascending order, and a null term array leaves m alone.
     */
    private static DerOutputStream encodeField(ECFieldF2m field) throws IOException {
        DerOutputStream der = new DerOutputStream();
        der.putInteger(field.getM());

        int[] ks = field.getMidTermsOfReductionPolynomial();
        if (ks != null) {
            Arrays.sort(ks);
            if (ks.length == 1) {
                der.putInteger(ks[0]);
            }
            else {
                DerOutputStream der2 = new DerOutputStream();
                for (int k : ks) {
                    der2.putInteger(k);
                }
                der.write(DerValue.tag_Sequence, der2);
            }
        }
        return der;
    }

    /**
     * The 2 and 3 given to getSequence are only initial capacity hints. With m alone the result is
     * an optimal normal basis field; otherwise it is a polynomial basis field.
     */
    private static DSTUField decodeField(byte[] arr) throws IOException {
        DerInputStream is = new DerInputStream(arr);
        DerValue[] vals = is.getSequence(2);

        int m = vals[0].getInteger();
        int[] ks = null;
        if (vals.length == 2) {
            if (vals[1].isConstructed()) {
                DerInputStream is2 = new DerInputStream(vals[1].toByteArray());
                DerValue[] vals2 = is2.getSequence(3);
                int length = vals2.length;
                if (length > 0) {
                    ks = new int[length];
                    for (int i = 0; i < length; i++) {
                        ks[i] = vals2[i].getInteger();
                    }
                    // Sorting then reversing yields descending order, e.g. terms 3,1,2 become
                    // 1,2,3 and then 3,2,1, which differs from the ascending order encodeField
                    // writes. An empty nested sequence leaves ks null but still builds a
                    // DSTUPolyField.
                    Arrays.sort(ks);
                    Misc.arrayReverse(ks);
                }
            }
            else {
                ks = new int[1];
                ks[0] = vals[1].getInteger();
            }            
            return new DSTUPolyField(m, ks);
        }
        return new DSTUOptimalField(m);
    }

    private static DerOutputStream encodeEcParameters(ECParameterSpec params, boolean asGostR3410_2001) throws IOException {

        DerOutputStream der = new DerOutputStream();

        // A curve that is not already a DSTUCurve makes the cast throw, and the catch rebuilds it
        // through the DSTUCurve constructor.
        DSTUCurve curve;
        try {
            curve = (DSTUCurve) params.getCurve();
        }
        catch (Exception e) {
            curve = new DSTUCurve(params.getCurve());
        }

        der.write(DerValue.tag_Sequence, encodeField(curve.getField()));

        BigInteger a = curve.getA();
        // Only whether a is zero is stored; decodeEcParameters maps the flag back to zero or the
        // field's one element.
        der.putInteger(a.equals(BigInteger.ZERO) ? 0 : 1);

        // toByteArray gives big-endian two's complement, possibly with a leading zero byte; the
        // little-endian variant reverses it so the least significant byte comes first.
        byte[] bArr = curve.getB().toByteArray();
        if (asGostR3410_2001) {
            Misc.arrayReverse(bArr);
        }
        der.putOctetString(bArr);
        der.putInteger(params.getOrder());
        // The generator is written in compressed form, and decodePoint must undo the same byte
        // order on the way back.
        byte[] gArr = curve.encodePoint(params.getGenerator(), true);
        if (asGostR3410_2001) {
            Misc.arrayReverse(gArr);
        }
        der.putOctetString(gArr);
        return der;
    }

    private static ECParameterSpec decodeEcParameters(byte[] arr, boolean asGostR3410_2001) throws IOException {
        DerInputStream is = new DerInputStream(arr);
        // This DerValue only tells a constructed sequence (explicit curve) from a primitive OID;
        // the OID branch reads through the separate stream is, whose position is still at the
        // start.
        DerValue param = new DerValue(arr);

        if (param.isConstructed()) {
            DerValue[] vals = is.getSequence(5);

            DSTUField field = decodeField(vals[0].toByteArray());
            int isA0 = vals[1].getInteger();
            BigInteger a = isA0 == 0 ? BigInteger.ZERO : field.getOne();

            byte[] bArr = vals[2].getOctetString();
            if (asGostR3410_2001) {
                Misc.arrayReverse(bArr);
            }
            // The one-argument BigInteger constructor reads the bytes as signed two's complement,
            // matching what toByteArray produced on encode once any reversal is undone.
            BigInteger b = new BigInteger(bArr);
            DSTUCurve curve = new DSTUCurve(field, a, b);

            BigInteger order = vals[3].getPositiveBigInteger();

            byte[] gBytes = vals[4].getOctetString();
            if (asGostR3410_2001) {
                Misc.arrayReverse(gBytes);
            }
            ECPoint g = curve.decodePoint(gBytes);
            // The cofactor is not encoded but derived from the a flag: 4 when a is zero, 2
            // otherwise.
            return new ECParameterSpec(curve, g, order, isA0 == 0 ? 4 : 2);
        }
        return DSTUNamedCurve.getParameters(is.getOID());
    }

    private static byte[] generalCurvesEncode(ObjectIdentifier algID, AlgorithmParameterSpec parameters)
            throws InvalidAlgorithmParameterException, IOException {
        // An unrecognised OID raises the unchecked IllegalArgumentException, not the declared
        // checked exception.
        if (!DSTUNamedCurve.validateOID(algID)) {
            throw new IllegalArgumentException("unknown OID - " + algID);
        }

        // Only the algorithm OID and the S-box go into the sequence; the curve parameters held in
        // parameters are not written here.
        if (parameters instanceof ParametersWithSBox) {
            ParametersWithSBox pws = (ParametersWithSBox) parameters;
            DerOutputStream der = new DerOutputStream();
            DerOutputStream params = new DerOutputStream();

            params.putOID(algID);
            byte[] sBox = pws.getSBox();
            if (sBox != null) {
                params.putOctetString(sBox);
            }
            der.write(DerValue.tag_Sequence, params);
            return der.toByteArray();
        }
        else {
            throw new InvalidAlgorithmParameterException("invalid parameters of "
                    + "DSTU4145ParametersCoder: " + parameters.getClass());
        }
    }

    /**
     * Big Endian version of parameters coder.
     */
    public static class BigEndian extends X509AlgorithmParametersCoder {

        @Override
        public byte[] encode(AlgorithmParameterSpec parameters) throws IOException {
            // Either the named-curve OID alone or the full explicit curve is written, with b and
            // the generator left in big-endian order.
            if (parameters instanceof ParametersWithSBox) {
                DerOutputStream der = new DerOutputStream();
                DerOutputStream params = new DerOutputStream();

                ParametersWithSBox pws = (ParametersWithSBox) parameters;
                if (pws.isEncodeOidOnly()) {
                    String curveOid = pws.getNamedCurve();
                    if (curveOid != null) {
                        params.putOID(ObjectIdentifier.of(curveOid));
                    }
                    else {
                        throw new IOException("Curve OID is null.");
                    }
                }
                else {
                    // The inner parameters are cast directly, so any type other than the standard
                    // ECParameterSpec raises ClassCastException here.
                    params.write(DerValue.tag_Sequence, encodeEcParameters((ECParameterSpec) pws.getParams(), false));
                }

                byte[] sBox = pws.getSBox();
                if (sBox != null) {
                    params.putOctetString(sBox);
                }
                der.write(DerValue.tag_Sequence, params);
                return der.toByteArray();
            }
            else {
                throw new IllegalArgumentException("Invalid parameters of DSTU4145ParametersCoder: "
                        + parameters.getClass());
            }
        }

        @Override
        public AlgorithmParameterSpec decode(byte[] encoded) throws IOException {
            DerInputStream is = new DerInputStream(encoded);
            // The first element is the curve (explicit sequence or OID); a second element, when
            // present, is the S-box octet string.
            DerValue[] values = is.getSequence(2);

            ECParameterSpec params = decodeEcParameters(values[0].toByteArray(), false);
            byte[] sBox = null;
            if (values.length > 1) {
                sBox = values[1].getOctetString();
            }
            return new ParametersWithSBox(params, sBox);
        }

        @Override
        public byte[] encode(ObjectIdentifier algID, AlgorithmParameterSpec parameters)
                throws InvalidAlgorithmParameterException, IOException {
            // Delegates so both coders produce the same OID-plus-S-box form for this call.
            return generalCurvesEncode(algID, parameters);
        }
    }

    /**
     * Little Endian version of parameters coder.
     */
    public static class LittleEndian extends X509AlgorithmParametersCoder {

        @Override
        public byte[] encode(AlgorithmParameterSpec parameters) throws IOException {
            if (parameters instanceof ParametersWithSBox) {
                DerOutputStream der = new DerOutputStream();
                DerOutputStream params = new DerOutputStream();

                ParametersWithSBox pws = (ParametersWithSBox) parameters;

                if (pws.isEncodeOidOnly()) {
                    String curveOid = pws.getNamedCurve();
                    if (curveOid != null) {
                        params.putOID(ObjectIdentifier.of(curveOid));
                    }
                    else {
                        throw new IOException("Curve OID is null.");
                    }
                }
                else {
                    AlgorithmParameterSpec innerParams = pws.getParams();
                    ECParameterSpec paramSpec;
                    // Unlike BigEndian, this coder also accepts the library's own ECDSA parameter
                    // spec and converts it, wrapping any conversion failure as an IOException.
                    if (innerParams instanceof ECParameterSpec) {
                        paramSpec = (ECParameterSpec) innerParams;
                    }
                    else if (innerParams instanceof com.ixvolix.security.crypto.ecdsa.ECParameterSpec) {
                        com.ixvolix.security.crypto.ecdsa.ECParameterSpec ecdsaSpec = (com.ixvolix.security.crypto.ecdsa.ECParameterSpec) innerParams;
                        try {
                            paramSpec = ecdsaSpec.getJavaECParameterSpec();
                        }
                        catch (Exception ex) {
                            throw new IOException(ex.toString());
                        }
                    }
                    else {
                        throw new IOException("Unsupported EC parameter spec: " +innerParams.getClass().getName());
                    }
                    // Passing true reverses b and the generator octets into little-endian order.
                    params.write(DerValue.tag_Sequence, encodeEcParameters(paramSpec, true));
                }
                byte[] sBox = pws.getSBox();
                if (sBox != null) {
                    // The S-box is packed by GOST28147Cipher before being stored, while decode
                    // returns the stored octets without unpacking them.
                    params.putOctetString(GOST28147Cipher.packSBox(sBox));
                }
                der.write(DerValue.tag_Sequence, params);
                return der.toByteArray();
            }
            else {
                throw new IllegalArgumentException("invalid parameters");
            }
        }

        @Override
        public AlgorithmParameterSpec decode(byte[] encoded) throws IOException {
            DerInputStream is = new DerInputStream(encoded);
            DerValue[] values = is.getSequence(2);

            // The same true flag restores big-endian order for b and the generator before they are
            // parsed.
            ECParameterSpec params = decodeEcParameters(values[0].toByteArray(), true);

            byte[] sBox = null;
            if (values.length > 1) {
                sBox = values[1].getOctetString();
            }
            return new ParametersWithSBox(params, sBox);
        }

        @Override
        public byte[] encode(ObjectIdentifier algID, AlgorithmParameterSpec parameters)
                throws InvalidAlgorithmParameterException, IOException {
            return generalCurvesEncode(algID, parameters);
        }
    }

}
