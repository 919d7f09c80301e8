/*
 * Converts ECDH domain parameters between a DER-encoded CHOICE and in-memory specs. The CHOICE
 * holds a named-curve OID, an explicit curve SEQUENCE, a NULL meaning implicitlyCA, or DSTU 4145
 * parameters carrying an S-box. The init methods fill four shared fields: the curve spec, the
 * S-box, the curve OID and the implicitlyCA flag. getEncoded, getParameterSpec and toString read
 * those fields. Byte input goes through decodeParameters, which asks the inner choice class to
 * classify the decoded value by its ASN.1 tag. Encoding picks one alternative by a fixed priority
 * and lets the inner choice class write it, with DSTU data handled by a JCA "DSTU4145" provider.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.security.crypto.ecdsa.ASN1ECParameters;
import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.math.ec.CharacteristicTwoField;
import com.ixvolix.security.crypto.math.ec.EllipticCurve;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGF2n;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGFP;
import com.ixvolix.security.crypto.math.ec.FieldID;
import com.ixvolix.security.crypto.math.ec.GF2Polynomial;
import com.ixvolix.security.crypto.math.ec.GF2nONBElement;
import com.ixvolix.security.crypto.math.ec.GF2nONBField;
import com.ixvolix.security.crypto.math.ec.GF2nPolynomialElement;
import com.ixvolix.security.crypto.math.ec.GF2nPolynomialField;
import com.ixvolix.security.crypto.math.ec.GFPElement;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.crypto.math.ec.PrimeField;
import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.security.crypto.params.ParametersWithSBox;

import java.io.ByteArrayOutputStream;
import java.security.spec.ECGenParameterSpec;

/**
 *  ECDHParameters ::=  CHOICE {
 *      namedCurve          OBJECT IDENTIFIER
 *      specData            ECParameters,
 *      implicitlyCA        NULL,
 *      dstu4145param       DSTU4145Params
 *  }
 */
public class ECDHParameters extends AlgorithmParameters 
{
    /**
     * Curve parameters. Null until an init succeeds, and null again after decoding the
     * implicitlyCA alternative.
     */
    private ECParameterSpec paramSpec;

    /**
     * S-box of DSTU 4145 parameters. It is set only by decoding DSTU data or by init with
     * ParametersWithSBox. When it is non-null alongside paramSpec, getEncoded writes the DSTU
     * alternative.
     */
    private byte[] sBox;

    /**
     * OID of a named curve. When set, it wins over paramSpec in toString and in the non-DSTU
     * encoding.
     */
    private ASN1ObjectIdentifier namedCurve = null;

    /**
     * Becomes true only when decoding meets the NULL alternative.
     */
    private boolean implicitlyCA = false;

    @Override
    public java.security.spec.AlgorithmParameterSpec getParameterSpec(Class specClass)
        throws java.security.spec.InvalidParameterSpecException
    {
        // The implicitlyCA state also lands here, because decoding it leaves paramSpec null.
        if(paramSpec == null) {
            throw new java.security.spec.InvalidParameterSpecException("Not initialized.");
        }

        // isAssignableFrom accepts the requested class or any supertype, and the branches are
        // tried in order. For example, AlgorithmParameterSpec.class matches the first branch and
        // gets the native spec back.
        if(specClass.isAssignableFrom(com.ixvolix.security.crypto.ecdsa.ECParameterSpec.class)) {
            return paramSpec;
        } else if(specClass.isAssignableFrom(java.security.spec.ECParameterSpec.class)) {
            return paramSpec.getJavaECParameterSpec();
        } else if(specClass.isAssignableFrom(com.ixvolix.security.crypto.params.ParametersWithSBox.class)) {
            // Pairs the converted Java spec with the current sBox, which is null unless DSTU
            // parameters were loaded.
            return new com.ixvolix.security.crypto.params.ParametersWithSBox(paramSpec.getJavaECParameterSpec(), sBox);
        } else {
        	throw new java.security.spec.InvalidParameterSpecException("Unsupported ParameterSpec class: " + specClass.getName());
        }
    }

    public String getCurveName(ECParameterSpec spec) throws java.security.spec.InvalidParameterSpecException
    {
        // Reads the OID from the spec passed in, not from this object's fields. Returns null when
        // that spec is not a named curve.
        ASN1ObjectIdentifier o = spec.getNamedCurve();

        return (o == null) ? null : o.toString();
    }

    @Override
    public String toString()
    {
        // No field is set, so no init has filled anything.
        if(paramSpec == null && namedCurve == null && !implicitlyCA) {
            return "Not initialized.";
        }

        String s = "\nECDHParameters [";

        // Having passed the check above with both of these null, implicitlyCA must be true here.
        if(paramSpec == null && namedCurve == null) {
            s += "\n  implicitlyCA:  NULL";
        } else if(namedCurve != null) {
            s += "\n  namedCurve: " + namedCurve.toString();
        } else if(paramSpec != null) {
            java.security.spec.ECPoint pt = paramSpec.getBase();

            s += "\n  ecParameters: \n ECParameters [";
            s += "\n  version: "  + paramSpec.getVersion();
            s += "\n  fieldID: "  + paramSpec.getFieldID().toString();
            s += "\n    curve: "  + paramSpec.getCurve().toString();
            s += "\n     base: \nECPoint [";
            // The coordinates are printed as unsigned bytes. The order uses toByteArray, which
            // adds a leading zero byte when the top bit is set.
            s += "\n  x: " + com.ixvolix.util.Hex.encodeWithSpace(com.ixvolix.util.BigIntegers.asUnsignedByteArray(pt.getAffineX()));
            s += "\n  y: " + com.ixvolix.util.Hex.encodeWithSpace(com.ixvolix.util.BigIntegers.asUnsignedByteArray(pt.getAffineY())) + "\n]";
            s += "\n    order: " + com.ixvolix.util.Hex.encodeWithSpace(paramSpec.getOrder().toByteArray());

            // A cofactor of -1 is treated as absent and left out.
            if(paramSpec.getCofactor() != -1) {
                s += "\n cofactor: " + paramSpec.getCofactor();
            }

            if(paramSpec.getHashAlgorithm() != null) {
                s += "\n hashAlgorithm: " + paramSpec.getHashAlgorithm().toString();
            }

            s += "\n ]";
        }

        if(sBox != null) {
            s += "\nsBOX: " + com.ixvolix.util.Hex.encodeWithSpace(sBox);
        }

        s += "\n]";

        return s;
    }

    @Override
    public byte[] getEncoded(String format) throws java.io.IOException
    {
        // A null format means the default ASN.1 form. Otherwise the text is trimmed and compared
        // ignoring case, so " asn.1 " is accepted while "" or "   " is rejected.
        if(format != null) {
            format = format.trim();

            if(format.length() == 0) {
                throw new java.io.IOException("Format MUST NOT be an empty string");
            }

            if(! format.equalsIgnoreCase("ASN.1")) {
                throw new java.io.IOException("Unknown or unsupported format: " + format);
            }
        }

        return getEncoded();
    }

    @Override
    public void init(byte[] buf) throws java.io.IOException 
    {
        // decodeParameters clears all four fields and sets the side fields. Its return value
        // becomes paramSpec, which is null for implicitlyCA.
        paramSpec = decodeParameters(buf);
    }

    @Override
    public void init(byte[] buf, String format) throws java.io.IOException 
    {
        // The format is ignored, and the bytes are always parsed as DER.
        init(buf);
    }

    private ECParameterSpec decodeParameters(byte[] buf) throws java.io.IOException 
    {
        // Parsing happens before the fields are cleared and outside the try. A malformed buffer
        // therefore escapes as the constructor's runtime InvalidParameterException and leaves the
        // previous state untouched.
        ASN1ECDHParameters params = new ASN1ECDHParameters(buf);

        namedCurve = null;
        paramSpec = null;
        implicitlyCA = false;
        sBox = null;

        try {
            ASN1ObjectIdentifier nc = params.getNamedCurve();

            if(nc != null) {
                // The named curve is expanded from its dotted OID string. The local paramSpec
                // shadows the field.
                ECParameterSpec paramSpec = new ECParameterSpec(nc.toString());

                namedCurve = nc;

                return paramSpec;
            } else {
                ASN1ECParameters ecParams = params.getECParameters();

                if(ecParams != null) {
                    // Set the elliptic curve and generate a point
                    FieldID fieldID = ecParams.getFieldId();
                    EllipticCurve curve = null;
                    byte[] a  = ecParams.getA();
                    byte[] b  = ecParams.getB();

                    // In a prime field, a and b become elements modulo the field order p.
                    if(fieldID.getFieldType().equals(FieldID.PRIME_FIELD)) {
                        java.math.BigInteger fieldOrder = ((PrimeField)fieldID.getParameters()).getBigInteger();
                        GFPElement ffa = new GFPElement(a, fieldOrder);
                        GFPElement ffb = new GFPElement(b, fieldOrder);

                        curve = new EllipticCurveGFP(ffa, ffb, fieldOrder);
                    } else {
                        int[] ks = null;
                        int    m = 0;

                        CharacteristicTwoField char2Field = (CharacteristicTwoField)fieldID.getParameters();

                        m = char2Field.getM();

                        if(! char2Field.isONB()) {
                            ks = char2Field.getKS();

                            // Builds the reduction polynomial as a bit mask: bit m plus bit 0
                            // (from ONE) plus each bit in ks. For example, m=5 and ks={2} give
                            // bits 5, 2 and 0, which is 0b100101, a polynomial of m+1 bits.
                            java.math.BigInteger ks0  = java.math.BigInteger.ONE.setBit(m);

                            for(int i = 0; i < ks.length; i++) {
                                ks0 = ks0.setBit(ks[i]);
                            }

                            GF2Polynomial poly  = new GF2Polynomial(m + 1, ks0);
                            GF2nPolynomialField field = new GF2nPolynomialField(m, poly);
                            GF2nPolynomialElement ffa = new GF2nPolynomialElement(field, a);
                            GF2nPolynomialElement ffb = new GF2nPolynomialElement(field, b);

                            curve = new EllipticCurveGF2n(ffa, ffb, char2Field.getM());
                        } else {
                            // A normal-basis field is defined by the degree m alone, so no
                            // polynomial is built.
                            GF2nONBField field = new GF2nONBField(char2Field.getM());
                            GF2nONBElement ffa = new GF2nONBElement(field, a);
                            GF2nONBElement ffb = new GF2nONBElement(field, b);

                            curve = new EllipticCurveGF2n(ffa, ffb, char2Field.getM());
                        }
                    }

                    // Generate an EC point on the curve
                    Point baseP = Point.OS2ECP(ecParams.getG(), curve);
                    ECParameterSpec paramSpec = new ECParameterSpec(fieldID,                 // field
                                                                    ecParams.getCurve(),     // curve
                                                                    baseP,                   // base
                                                                    ecParams.getOrder(),     // order
                                                                    ecParams.getCofactor(),  // cofactor
                                                                    ecParams.getHashAlgorithm());    // hashAlgorithm
                    return paramSpec;
                } else {
                    // Neither an OID nor ECParameters was found, so the value is either DSTU data
                    // or NULL.
                    if(! params.isImplicitlyCA()) {
                        // DSTU4145 parameters
                        if(params.getDSTUParams() != null) {
                            // The DSTU spec is converted and its S-box kept, while namedCurve
                            // stays null.
                            ECParameterSpec paramSpec = new ECParameterSpec(((java.security.spec.ECParameterSpec)params.getDSTUParams().getParams()));

                            sBox = params.getDSTUParams().getSBox();

                            return paramSpec;
                        } else {
                            throw new java.io.IOException("Incorrect DER encoded ECDHParameters.");
                        }
                    } else {
                        // Returning null makes paramSpec null, so getEncoded falls through to NULL
                        // and getParameterSpec throws.
                        implicitlyCA = true;

                        return null;
                    }
                }
            }
        } catch(Exception e) {
            // Every failure is rethrown as an IOException carrying only the original exception's
            // toString text, without the cause.
            throw new java.io.IOException(e.toString());
        }
    }

    @Override
    public void init(java.security.spec.AlgorithmParameterSpec paramSpec) throws java.security.spec.InvalidParameterSpecException
    {
        if(paramSpec == null) {
            throw new java.security.spec.InvalidParameterSpecException("Input paramSpec must not be null");
        }

        java.security.spec.AlgorithmParameterSpec spec = null;

        // An ECDHParameterSpec wrapper is unwrapped one level before its inner spec is matched.
        if(paramSpec instanceof ECDHParameterSpec) {
            spec = ((ECDHParameterSpec)paramSpec).getInnerParamSpec();
        } else {
            spec = paramSpec;
        }

        if(spec instanceof com.ixvolix.security.crypto.ecdsa.ECParameterSpec) {
            this.paramSpec = (com.ixvolix.security.crypto.ecdsa.ECParameterSpec)spec;
        } else if(spec instanceof java.security.spec.ECParameterSpec) {
            this.paramSpec = new ECParameterSpec((java.security.spec.ECParameterSpec)spec);

            if(this.paramSpec == null) {
                throw new java.security.spec.InvalidParameterSpecException("Not a supported named curve with paramSpec: " + paramSpec);
            }
        } else if(spec instanceof ECGenParameterSpec) {
            String curveName = ((ECGenParameterSpec)spec).getName();
            this.paramSpec = new ECParameterSpec(((ECGenParameterSpec)spec).getName());

            if(this.paramSpec == null) {
                throw new java.security.spec.InvalidParameterSpecException("Unknown curve: " + curveName);
            }
        } else if(spec instanceof com.ixvolix.security.crypto.params.ParametersWithSBox) {
            com.ixvolix.security.crypto.params.ParametersWithSBox params = (com.ixvolix.security.crypto.params.ParametersWithSBox)spec;

            // This branch returns early, so the sBox and the OID built from the given name are
            // kept rather than reset below.
            this.paramSpec = new ECParameterSpec((java.security.spec.ECParameterSpec)params.getParams());
            sBox = params.getSBox();
            namedCurve = new ASN1ObjectIdentifier(params.getNamedCurve());

            return;
        } else {
            throw new java.security.spec.InvalidParameterSpecException("ParameterSpec not supported: " + paramSpec.getClass().getName());
        }

        // The other branches clear any earlier S-box, so a previous DSTU state cannot force the
        // DSTU encoding. namedCurve is then taken from the spec itself.
        sBox = null;

        namedCurve = this.paramSpec.getNamedCurve();
    }

    @Override
    public byte[] getEncoded() 
    {
        // Encoding priority: S-box with spec, then named curve, then explicit parameters, then
        // NULL.
        if(sBox == null && paramSpec == null && !implicitlyCA && namedCurve == null) {
            throw new java.security.InvalidParameterException("Not initialized.");
        }

        ASN1ECDHParameters params = new ASN1ECDHParameters();

        try {
            // Set appropriate ECDHParameters
            if(sBox != null && paramSpec != null) {
                com.ixvolix.security.crypto.params.ParametersWithSBox dstuParams = null;

                if(namedCurve != null) {
                    dstuParams = new com.ixvolix.security.crypto.params.ParametersWithSBox(namedCurve.toString(), sBox, true);
                } else {
                    dstuParams = new com.ixvolix.security.crypto.params.ParametersWithSBox(paramSpec.getJavaECParameterSpec(), sBox);
                }

                params.setDSTUParams(dstuParams);
            } else if(namedCurve != null) {
                // A named curve is written as its OID even if paramSpec holds the expanded curve.
                params.setNamedCurve(namedCurve);
            } else if(paramSpec != null) {
                // Writes explicit ECParameters, with the base point serialized by Point.getEncoded
                // inside an OCTET STRING.
                params.setECParameters(new ASN1ECParameters(paramSpec.getVersion(),
                                                            paramSpec.getFieldID(),
                                                            paramSpec.getCurve(),
                                                            new ASN1OctetString(paramSpec.getBasePoint().getEncoded()),
                                                            new ASN1Integer(paramSpec.getOrder()),
                                                            new ASN1Integer(paramSpec.getCofactor()),
                                                            paramSpec.getHashAlgorithm()));
            } else if(namedCurve == null && paramSpec == null) {
                params.setImplicitlyCA();
            }
        } catch(Exception e) {
            // Failures surface as a runtime InvalidParameterException that carries only the
            // message.
            throw new java.security.InvalidParameterException(e.getMessage());
        }

        return params.getEncoded();
    }

    /**
     * ASN.1 CHOICE holder. It classifies a decoded value into one of four alternatives and writes
     * whichever single alternative a setter chose.
     */
    private class ASN1ECDHParameters extends com.ixvolix.asn1.ASN1Choice
    {
        private ASN1ObjectIdentifier namedCurve = null;

        private ASN1ECParameters ecParams = null;

        private boolean implicitlyCA = false;

        private ParametersWithSBox dstuParamSpec = null;

        ASN1ECDHParameters()
        {
            super(3);

            // Registers the OID, SEQUENCE and NULL alternatives for encoding. DSTU data instead
            // goes in as opaque bytes through setDSTUParams.
            addType(new ASN1ObjectIdentifier());
            addType(new ASN1Sequence());
            addType(new ASN1Null());
        }

        ASN1ECDHParameters(byte[] buf)
        {
            // The decoding constructor registers no alternatives. It reads any value through an
            // open type and inspects the tag.
            super();

            try {
                ASN1OpenType dhParams = new ASN1OpenType();

                ASN1Tools.derDecode(buf, dhParams);

                ASN1Type ch = dhParams.getInnerType();

                // NamedCurve (OBJECT IDENTIFIER)
                if(ch.getTag() == 6) {
                    this.namedCurve = (ASN1ObjectIdentifier)ch;
                } else if(ch.getTag() == 16) { // SpecifiedCurve (SEQUENCE)
                    try {
                        // A SEQUENCE can be either ECParameters or DSTU parameters. ECParameters
                        // is tried first, and a parse failure leaves ecParams null so the DSTU
                        // path is tried next.
                        this.ecParams = new ASN1ECParameters(((ASN1Sequence)ch).getEncoded());
                    } catch(Exception e) {
                        this.ecParams = null;
                    }

                    // DSTU4145 parameters
                    if(this.ecParams == null) {
                        try {
                            java.security.AlgorithmParameters algParams = java.security.AlgorithmParameters.getInstance("DSTU4145", "AMB");

                            // The DSTU provider receives the whole original buffer, not just the
                            // inner SEQUENCE.
                            algParams.init(buf);
                            dstuParamSpec = algParams.getParameterSpec(com.ixvolix.security.crypto.params.ParametersWithSBox.class);
                        } catch(Exception e) {
                            // If the DSTU attempt also fails, a generic message replaces the
                            // provider's cause.
                            throw new Exception("Incorrect ASN.1 ECDHParameters");
                        }
                    }
                } else if(ch.getTag() == 5) { // implicitlyCA (NULL)
                    this.implicitlyCA = true;
                } else {
                    throw new Exception("Incorrect ASN.1 tag of ECDHParameters: " + ch.getTag());
                }
            } catch(Exception e) {
                // Any decoding error, including an unknown tag, becomes a runtime
                // InvalidParameterException.
                throw new java.security.InvalidParameterException(e.getMessage());
            }
        }

        ASN1ECParameters getECParameters()   { return ecParams; }

        ParametersWithSBox getDSTUParams() { return dstuParamSpec; }

        ASN1ObjectIdentifier getNamedCurve()     { return namedCurve; }

        boolean isImplicitlyCA() { return implicitlyCA; }

        void setNamedCurve(ASN1ObjectIdentifier namedCurve)
        {
            // Each setter replaces the single inner value, so the last call made decides the
            // encoding.
            setInnerType(namedCurve);
        }

        void setECParameters(ASN1ECParameters specCurve)
        {
            setInnerType(specCurve);
        }

        void setImplicitlyCA()
        {
            setInnerType(new ASN1Null());
        }

        void setDSTUParams(ParametersWithSBox dstuParams)
        {
            try {
                java.security.AlgorithmParameters params = java.security.AlgorithmParameters.getInstance("DSTU4145", "AMB");

                params.init(dstuParams);

                // The provider's DER output is wrapped as the chosen inner value.
                setInnerType(new ASN1Opaque(params.getEncoded()));
            } catch(Exception e) {
                throw new java.security.InvalidParameterException(e.toString());
            }
        }

        byte[] getEncoded()
        {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            // Encodes the chosen alternative into an in-memory buffer with the DER encoder. Any
            // error turns into InvalidParameterException.
            DEREncoder ber = new DEREncoder(bOut);

            try {
                encode(ber);
                bOut.close();
            } catch(Exception e) {
                throw new java.security.InvalidParameterException(e.getMessage());
            }

            return bOut.toByteArray();
        }
    }
}
