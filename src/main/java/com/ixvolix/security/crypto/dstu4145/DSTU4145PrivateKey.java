package com.ixvolix.security.crypto.dstu4145;

import com.ixvolix.security.crypto.ecdsa.ECTools;
import com.ixvolix.security.crypto.math.ec.DSTUCurve;
import com.ixvolix.security.crypto.math.ec.DSTUField;
import com.ixvolix.security.crypto.math.ec.DSTUPolyField;
import com.ixvolix.security.crypto.params.ParametersWithSBox;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.PrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.x509.AlgorithmId;

/** 
 * Key for DSTU4145-based algorithms.
 */
public class DSTU4145PrivateKey implements PrivateKey {

    private static final long serialVersionUID = 3061916911966174808L;
    private static final BigInteger PKCS8_VERSION = BigInteger.ZERO;

    private BigInteger privateKey = null;
    private AlgorithmId algorithmId;
    private String algName;
    /** The EC domain parameters. */
    private transient ECParameterSpec ecParams = null;
    /** Parameter with S-box */
    private transient ParametersWithSBox params = null;
    private String isValidMessage = "";

    /**
     * Create private key based on encoded key data.
     *
     * @param data Encoded key data includes key parameters (EC-parameters) and private value d.
     * @throws IOException if key data is corrupted.
     */
    public DSTU4145PrivateKey(byte[] data) throws IOException {
        // Expects SEQUENCE { version, AlgorithmIdentifier, OCTET STRING d }; the version element
        // is not checked.
        DerInputStream in = new DerInputStream(data);
        DerValue[] values = in.getSequence(3);
        algorithmId = AlgorithmId.parse(values[1]);

        byte[] privateBytes = values[2].getOctetString();
        // Read as unsigned, so the leading sign byte from getEncoded, e.g. 00 80, still gives d =
        // 128.
        privateKey = new BigInteger(1, privateBytes);

        byte[] encodedParams = algorithmId.getEncodedParams();
        // Parameters must be inline; without them neither the curve nor the algorithm name can be
        // determined.
        if (encodedParams == null) {
            throw new IOException("DSTU4145KeyFactory engineGeneratePrivate: encoded parameters are absent");
        }
        X509AlgorithmParametersCoder coder = X509AlgorithmParametersCoder.getInstance("DSTU4145");
        params = (ParametersWithSBox) coder.decode(encodedParams);
        ecParams = (ECParameterSpec) params.getParams();
        // The algorithm name follows the field class: a polynomial basis gives the PB name,
        // anything else the ONB name.
        if (((DSTUField) ecParams.getCurve().getField()) instanceof DSTUPolyField) {
            algName = "DSTU4145PB";
        }
        else {
            algName = "DSTU4145ONB";
        }
    }
    
    /**
     * Initialize key state.
     *
     * @param d private value d
     * @param params parameters
     * @throws IllegalStateException if the parameters cannot be encoded.
     */
    public DSTU4145PrivateKey(BigInteger d, ParametersWithSBox params) {
        // d is stored without a range check; isValid does that. Parameters are encoded first, so
        // any coder, provider or cast failure becomes IllegalStateException.
        privateKey = d;
        this.params = params;
        try {
            X509AlgorithmParametersCoder coder = X509AlgorithmParametersCoder.getInstance("DSTU4145");
            byte[] encoded = coder.encode(params);
            ecParams = (ECParameterSpec) params.getParams();
            
            AlgorithmParameters algParams;
            // The AlgorithmParameters OID depends on the basis and matches the algorithm name
            // chosen alongside it.
            if (((DSTUField)ecParams.getCurve().getField()) instanceof DSTUPolyField) {
                algParams = AlgorithmParameters.getInstance("1.2.804.2.1.1.1.1.3.1.1", "AMB");
                algName = "DSTU4145PB";
            }
            else {
                algParams = AlgorithmParameters.getInstance("1.2.804.2.1.1.1.1.3.1.2", "AMB");
                algName = "DSTU4145ONB";
            }
            algParams.init(encoded);
            algorithmId = AlgorithmId.get(algParams);
        }
        catch (Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    /**
     * Returns algorithm name.
     */
    @Override
    public String getAlgorithm() {
        return algName;
    }

    /**
     * Get algorithm id.
     *
     * @return OID string
     */
    public String getAlgorithmID() {
        return algorithmId.getOID().toString();
    }

    /**
     * Returns the encoding format name.
     */
    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    /**
     * Returns the encoded form of this key.
     *
     * @throws IllegalStateException if encoding fails.
     */
    @Override
    public byte[] getEncoded() throws IllegalStateException {
        try {
            DerOutputStream out = new DerOutputStream();
            // PKCS#8 version 0; getKeyData writes 1 instead.
            out.putInteger(PKCS8_VERSION);
            out.write(algorithmId.encode());
            // toByteArray is signed and may add a leading zero byte, which the byte-array
            // constructor reads back as unsigned.
            out.putOctetString(privateKey.toByteArray());
            
            DerOutputStream seq = new DerOutputStream();
            seq.write(DerValue.tag_Sequence, out.toByteArray());
            return seq.toByteArray();
        }
        catch (Exception ex) {
            throw new IllegalStateException("" + ex);
        }
    }

    /**
     * Get private value d.
     *
     * @return private value d.
     */
    public BigInteger getKey() {
        return privateKey;
    }

    /**
     * Get key parameters (domain parameters and S-Box)
     * 
     * @return parameters
     */
    public ParametersWithSBox getParameters() {
        return params;
    }
    
    /**
     * Returns human-readable form of key.
     * 
     * @return string
     */
    @Override
    public String toString() {
        String T = "\nDSTU4145PrivateKey (";
        // ecParams and params are transient, so they are null after deserialization and these
        // parts are then omitted.
        if (ecParams != null) {
            DSTUField field = (DSTUField) ecParams.getCurve().getField();
            T += field.getFieldSize() + " bits";
            if (field instanceof DSTUPolyField) {
                T += ", Polynomial Basis";
            }
            else {
                T += ", Optimal Normal Basis";
            }
        }

        T += ") [\n" + "  d: [hidden]";
        if (params != null) {
            T += "\n  " + params.toString();
        }
        T += "\n]";
        return (T);
    }

    /**
     * Encode key and get key data: a sequence of version 1 and the private value d
     * with leading zero bytes trimmed.
     *
     * @return byte array
     */
    public byte[] getKeyData() {
        try {
            DerOutputStream out = new DerOutputStream();
            out.putInteger(1); // version Version: v1
            // Leading zero bytes are dropped, so the octet string can be shorter than the field
            // size.
            out.putOctetString(ECTools.trimZeroes(this.privateKey.toByteArray())); // privateKey d
            DerValue enc = new DerValue(DerValue.tag_Sequence, out.toByteArray());
            return enc.toByteArray();
        }
        catch (Exception ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    /**
     * Returns message of key validation status.
     */
    public String getValidError() {
        return isValidMessage;
    }

    /**
     * Check if key is correct (1 <= d <= n-1) and matches the given public key.
     *
     * @param publicKey public key to check against
     * @return true if key is OK.
     */
    public boolean isValid(DSTU4145PublicKey publicKey) {
        try {
            BigInteger d = getKey();
            ECParameterSpec params = (ECParameterSpec) this.params.getParams();
            // The range is checked before the point check so that checkD only sees d in [1, n-1];
            // e.g. with n = 11, both d = 0 and d = 11 fail here.
            if ((d.compareTo(BigInteger.ZERO) <= 0)
                    || (d.compareTo(params.getOrder()) >= 0)) {
                this.isValidMessage = "Private key d is not interval [1, n-1]";
                return false;
            }
            ECPoint q = publicKey.getValue();
            if (!DSTUParamsValidator.checkD((DSTUCurve) params.getCurve(), params.getGenerator(), d, q)) {
                this.isValidMessage = "Q != -d*P.";
                return false;
            }
            return true;
        }
        catch (Exception ex) {
            // Any exception, such as a curve that is not a DSTUCurve, is reported as invalid with
            // its message.
            this.isValidMessage = ex.getMessage();
            return false;
        }
    }

}
