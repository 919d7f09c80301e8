/*
 * Turns an elliptic-curve private key into one usable for Diffie-Hellman agreement. The source can
 * be an EC, ECGostR3410 or DSTU4145 key, the JDK's EC key, a key spec, or PKCS#8 bytes. Each
 * constructor fills the scalar d, the parameter spec, the algorithm identifier and, for the GOST
 * and DSTU4145 branches, an S-box. getKeyData lazily builds the inner SEQUENCE of version and d,
 * and getEncoded lazily wraps it in a cached PKCS#8 SEQUENCE. The byte constructor decodes PKCS#8
 * and then calls parseKeyBits to recover d from that inner SEQUENCE, while equals and hashCode
 * both work on getEncoded's bytes.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.pkcs8.PrivateKeyInfo;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey;
import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.ecdsa.ECPrivateKey;
import com.ixvolix.security.crypto.ecdsa.ECPublicKey;
import com.ixvolix.security.crypto.ecdsa.ECTools;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410DomainParameters;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PrivateKey;
import com.ixvolix.security.crypto.ecgost34310.Gost28147ParamSetParameters;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import sun.security.ec.ECPrivateKeyImpl;
import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;

/**
 * After construction, getKeyData, getEncoded, parseKeyBits and toString still write fields,
 * because they fill caches or copy values on first use.
 */
public class ECDHPrivateKey implements PrivateKey, Serializable {
  
  // private key integer
  private BigInteger d;
  /**
   * Holds an ECParameterSpec, ECGostR3410ParameterSpec, ParametersWithSBox or ECDHParameterSpec,
   * and its runtime type picks the branch taken in getParameters, getEncoded and toString.
   */
  private AlgorithmParameterSpec paramSpec;
  
  /**
   * Written by getKeyData as the first INTEGER of the inner key data, and parseKeyBits rejects any
   * value other than 1; it is separate from the outer PKCS#8 version, which getEncoded always
   * writes as 0.
   */
  private int version = 1;
  // Algorithm ID and (if applicable) encoded parameters.
  private AlgorithmId algid;
  // the key material
  private byte[] encodedKey;
  // the complete PKCS#8 key
  private byte[] encoded;
  // the name of the algorithm
  private String keyAlgorithm;
  // the DSTU4145/GOST28147-gened sBox (For DSTU4145 or GOST34310 algorithm only)
  private byte[] sBox = null;
  
  /**
   * Builds a temporary ECDHPrivateKey from the concrete key type, or reuses the argument if it
   * already is one, and copies its fields. The cached encoded array is not copied, so getEncoded
   * rebuilds the PKCS#8 form for this instance.
   */
  public ECDHPrivateKey(PrivateKey key) throws InvalidKeyException {
    ECDHPrivateKey dhKey; 
    if (key instanceof ECDHPrivateKey) {
      dhKey = (ECDHPrivateKey) key;

    } else if (key instanceof ECPrivateKey) {
      dhKey = new ECDHPrivateKey((ECPrivateKey) key);
      
    } else if (key instanceof ECGostR3410PrivateKey) {
      dhKey = new ECDHPrivateKey((ECGostR3410PrivateKey) key);
      
    } else if (key instanceof DSTU4145PrivateKey) {
      dhKey = new ECDHPrivateKey((DSTU4145PrivateKey) key);
      
    } else {
      throw new InvalidKeyException("Unsupported "
          + "private key: "
          + key.getClass().getName());
    }
    
    // Each getter returns the temporary key's field, except getKeyData, which derives the key data
    // from d and version when the source key had none.
    d = dhKey.getD();
    encodedKey = dhKey.getKeyData();
    paramSpec = dhKey.getParams();
    version = dhKey.getVersion();
    keyAlgorithm = dhKey.getAlgorithm();
    algid = dhKey.getAlgorithmId();
    sBox = dhKey.getSBox();
  }
  
  /**
   * The version is read from the parameter spec, so the spec must be an ECParameterSpec. A failed
   * cast, like any other failure here, becomes an InvalidKeyException carrying only the cause's
   * message.
   */
  public ECDHPrivateKey(ECPrivateKey key) throws InvalidKeyException {
    d = key.getD();
    encodedKey = key.getKeyData();
    try {
      paramSpec = key.getParams();

      version = ((ECParameterSpec) paramSpec).getVersion();
      
      keyAlgorithm = key.getAlgorithm();
      AlgorithmParameters algParams = AlgorithmParameters.
          getInstance(keyAlgorithm, "AMB");       

      algParams.init(paramSpec);
      // The identifier gets this fixed OID whatever OID the source key carried, with parameters
      // looked up under the source key's algorithm name.
      algid = new AlgorithmId(ObjectIdentifier.of("1.3.132.1.12"), 
          algParams);
    
    } catch (Exception e) {
      throw new InvalidKeyException(e.getMessage());
    }
  }
  
  /**
   * The S-box comes from the spec's encryption parameter set through Gost28147ParamSetParameters
   * rather than from the key itself.
   */
  public ECDHPrivateKey(ECGostR3410PrivateKey key) 
      throws InvalidKeyException {

    d = key.getD();
    encodedKey = key.getKeyData();
    try {
      paramSpec = key.getParams();
      ECGostR3410ParameterSpec gost = (ECGostR3410ParameterSpec) paramSpec;
      Gost28147ParamSetParameters gost2x = 
          new Gost28147ParamSetParameters(gost.getEncryptionParamSet());
      sBox = gost2x.getEUZ();
      
      keyAlgorithm = key.getAlgorithm();
      AlgorithmParameters algParams = AlgorithmParameters.
          getInstance(keyAlgorithm, "AMB");       

      algParams.init(paramSpec);
      algid = new AlgorithmId(ObjectIdentifier.of("1.2.643.2.2.96"), 
          algParams);
    
    } catch (Exception e) {
      throw new InvalidKeyException(e.getMessage());
    }
  }

  /**
   * The spec must be a ParametersWithSBox, but the cast comes only after algid is built, so a
   * wrong spec type fails at the last step.
   */
  public ECDHPrivateKey(DSTU4145PrivateKey key) 
      throws InvalidKeyException {

    d = key.getKey();
    encodedKey = key.getKeyData();
    try {
      paramSpec = key.getParameters();
      keyAlgorithm = key.getAlgorithm();
      AlgorithmParameters algParams = AlgorithmParameters.
          getInstance(keyAlgorithm, "AMB");       

      algParams.init(paramSpec);
      algid = new AlgorithmId(ObjectIdentifier.of("1.2.804.2.1.1.1.1.3.4"), 
          algParams);
      sBox = ((ParametersWithSBox) paramSpec).getSBox();
    
    } catch (Exception e) {
      throw new InvalidKeyException(e.getMessage());
    }
  }

  /**
   * encodedKey stays null here, so getKeyData later derives it from d and the default version 1.
   */
  public ECDHPrivateKey(ECPrivateKeyImpl key)
      throws InvalidKeyException {
      d = key.getS();
      try {
        paramSpec = new ECDHParameterSpec(key.getParams());
        
        keyAlgorithm = key.getAlgorithm();
        
        AlgorithmParameters algParams = AlgorithmParameters.
            getInstance(keyAlgorithm, "AMB");       
        algParams.init(paramSpec);
        algid = new AlgorithmId(ObjectIdentifier.of("1.3.132.1.12"), 
            algParams);
  
      } catch (Exception e) {
        throw new InvalidKeyException(e.getMessage());
      }
    }
 
  /**
   * The spec's algorithm string serves both as the provider lookup name and as the OID compared
   * below, and only two OIDs are accepted.
   */
  public ECDHPrivateKey(ECDHPrivateKeySpec keySpec) 
      throws InvalidKeySpecException {
    d = keySpec.getD();
    String oid = keySpec.getAlgorithm();
    paramSpec = keySpec.getParams();
    
    // Must follow the assignment of d, since getKeyData encodes d when no key data exists yet;
    // version is still the default 1 at this point.
    encodedKey = this.getKeyData();
    try {
      keyAlgorithm = keySpec.getAlgorithm();
      AlgorithmParameters algParams = 
          AlgorithmParameters.getInstance(keyAlgorithm, "AMB");
      algParams.init(paramSpec);
      if (oid.equals("1.3.132.1.12")) {
        algid = new AlgorithmId(ObjectIdentifier.of("1.3.132.1.12"),
            algParams);
        
      } else if (oid.equals("1.2.804.2.1.1.1.1.3.4")) {
        algid = new AlgorithmId(ObjectIdentifier.of("1.2.804.2.1.1.1.1.3.4"), algParams);
        sBox = ((ParametersWithSBox) paramSpec).getSBox();
        
      } else {
        // Thrown inside the try so the catch below turns it into an InvalidKeySpecException with
        // this message.
        throw new Exception("Invalid kySpec algorithm: " + oid);
      }
    
    } catch (Exception e) {
      throw new InvalidKeySpecException(e.getMessage());
    }
  }

  /**
   * Constructs the ECDHPrivateKey from the raw binary representation.
   * 
   * @param encoded Raw binary representation of key.
   */
  public ECDHPrivateKey(byte[] encoded) throws InvalidKeyException {
    // The caller's array is kept as the cached encoding, so getEncoded returns this same array
    // instead of re-encoding.
    this.encoded = encoded;
    
    PrivateKeyInfo info = new PrivateKeyInfo();
    String oid;
    try {
      ASN1Tools.derDecode(encoded, info);
      this.version = info.getVersion();
      this.encodedKey = info.getRawKey();
      oid = info.getAlgorithmIdentifier().getAlgorithmOID().toString();
      
      AlgorithmParameters algParams = 
          info.getAlgorithmIdentifier().getParameters();

      // Three OIDs share the EC spec and the name "ECDSA". An OID that matches no branch leaves
      // paramSpec null, which is rejected just after the try.
      if (oid.equals("1.3.132.1.12")
          || oid.equals("1.2.840.10045.2.1")
          || oid.equals("1.3.132.1.13")) {
        paramSpec = algParams.getParameterSpec(ECParameterSpec.class);
        keyAlgorithm = "ECDSA";
        
      } else if (oid.equals("1.2.804.2.1.1.1.1.3.4")) {
        paramSpec = algParams.getParameterSpec(ParametersWithSBox.class);
        keyAlgorithm = "DSTU4145";
        sBox = ((ParametersWithSBox) paramSpec).getSBox();
        
      } else if (oid.equals("1.2.643.2.2.96")) {
        paramSpec = algParams.getParameterSpec(ECGostR3410ParameterSpec.class);
        keyAlgorithm = "ECGostR3410";
        Gost28147ParamSetParameters gost2x = new Gost28147ParamSetParameters(
            ((ECGostR3410ParameterSpec) paramSpec).getEncryptionParamSet());
        sBox = gost2x.getEUZ();
      }
    
    } catch (Exception e) {
      throw new InvalidKeyException(e.getMessage());
    }
    // Reached only when decoding raised no exception, so a null spec means the OID matched none of
    // the branches.
    if (paramSpec == null) {
      throw new InvalidKeyException("Unsupported algorithm ECDHPrivateKey: " + oid);
    }
    // Overwrites version and d from the inner key data, and because paramSpec is already set,
    // parseKeyBits skips its final fallback.
    parseKeyBits();
  }

  public AlgorithmId getAlgorithmId() {
    return this.algid;
  }
  
  /**
   * Yields a DER SEQUENCE of the INTEGER version and an OCTET STRING of d's bytes, with
   * toByteArray's output passed through ECTools.trimZeroes (for d = 128 toByteArray gives 00 80,
   * sign byte included). It needs d to be non-null when no key data was supplied, and wraps
   * encoding errors in a RuntimeException.
   */
  public byte[] getKeyData() {
    // the key data of the this key, if not set on, try to generate it from
    // the private key integer.
    
    if (encodedKey == null) {
      try {
        DerOutputStream out = new DerOutputStream();
        out.putInteger(version);
        out.putOctetString(ECTools.trimZeroes(this.d.toByteArray()));
        encodedKey = new DerValue(DerValue.tag_Sequence, 
            out.toByteArray()).toByteArray();
 
      } catch (Exception e) {
        throw new RuntimeException(e.toString());
      }
    }
    return encodedKey;
  }
 
  //-------- java.security.Key methods --------
  public String getAlgorithm() {
    // Always reports "ECDH", while keyAlgorithm keeps the source key's algorithm name for provider
    // lookups.
    return "ECDH";
  }

  /**
   * Equality is by full PKCS#8 encoding, so both keys need key data or d, or getEncoded throws.
   */
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ECDHPrivateKey)) {
      return false;
    }
    byte[] rhs = ((ECDHPrivateKey) o).getEncoded();
    byte[] lhs = getEncoded();
    return java.util.Arrays.equals(lhs, rhs);
  }

  @Override
  public int hashCode() {
    // Matches equals because both use the PKCS#8 bytes, so it can throw the same
    // IllegalStateException as getEncoded.
    return java.util.Arrays.hashCode(getEncoded());
  }

  /**
   * A null format falls through to the default. Other values are trimmed and compared ignoring
   * case, so " asn.1 " is accepted and an all-blank string is rejected.
   */
  public byte[] getEncoded(String format) throws IOException {
    if (format != null) {
      format = format.trim();
      if (format.length() == 0) {
        throw new IOException("Format MUST NOT be an empty string");
      }
  
      if (!format.equalsIgnoreCase("ASN.1")) {
        throw new IOException("Unknown or unsupported format: " + format);
      }
    }
    return getEncoded();
  }

  public AlgorithmParameterSpec getParams() {
    return paramSpec;
  }

  public int getVersion() {
    return version;
  }

  public BigInteger getD() {
    return d;
  }

  /**
   * Builds a fresh AlgorithmParameters object on each call. The ParametersWithSBox branch looks it
   * up under keyAlgorithm, so it depends on a constructor having set that name, and failures
   * surface as InvalidParameterException.
   */
  public AlgorithmParameters getParameters() {
    AlgorithmParameters algParams = null;
    try {
      if (paramSpec instanceof ECParameterSpec) {
        algParams = AlgorithmParameters.getInstance("EC", "AMB");
      
      } else if (paramSpec instanceof ParametersWithSBox) {
        algParams = AlgorithmParameters.getInstance(keyAlgorithm, "AMB");
      
      } else if (paramSpec instanceof ECGostR3410ParameterSpec) {
        algParams = AlgorithmParameters.getInstance("ECGostR3410", "AMB");
        
      } else {
        throw new Exception("Invalid ECDHParameterSpec: " + paramSpec);
      }
      algParams.init(paramSpec);
   
    } catch (Exception e) {
      throw new InvalidParameterException(e.toString());
    }
    return algParams;
  }
  
  /**
   * Synchronized so the two lazily built caches are filled under one lock. The key data is
   * produced first because it becomes the OCTET STRING below, and a cached encoding is returned as
   * the same array.
   */
  public synchronized byte[] getEncoded() {
    if (encodedKey == null) {
      getKeyData();
    }
    if (encoded != null) {
      return encoded;
    }
    
    try {
      DerOutputStream out = new DerOutputStream();
      out.putInteger(0);
  
      DerOutputStream param = new DerOutputStream();
      // The OID follows the spec's runtime type rather than algid, so a key built with one OID can
      // be encoded under another.
      if (paramSpec instanceof ECParameterSpec) {
        param.putOID(ObjectIdentifier.of("1.2.840.10045.2.1"));
              
      } else if (paramSpec instanceof ParametersWithSBox) {
        param.putOID(ObjectIdentifier.of("1.2.804.2.1.1.1.1.3.4"));

      } else if (paramSpec instanceof ECGostR3410ParameterSpec) {
        param.putOID(ObjectIdentifier.of("1.2.643.2.2.96"));
        
      } else {
        throw new InvalidParameterException(
            "AlgorithmParameters is not allowable: " + paramSpec.getClass().getName());
      }
      // The parameter encoding follows the OID inside the AlgorithmIdentifier SEQUENCE.
      param.putDerValue(new DerValue(getParameters().getEncoded()));

      out.write(DerValue.tag_Sequence, param);
      out.write(DerValue.tag_OctetString, encodedKey);

      DerOutputStream tmp = new DerOutputStream();
      // The finished layout is SEQUENCE of INTEGER 0, SEQUENCE of OID and parameters, and OCTET
      // STRING holding the inner key data.
      tmp.write(DerValue.tag_Sequence, out);

      encoded = tmp.toByteArray();
    
    } catch (Exception e) {
      // Every failure becomes unchecked, so equals, hashCode and getEncoded(String) can throw
      // IllegalStateException.
      throw new IllegalStateException("" + e);
    }
    return encoded;
  }
  /*
      ECPrivateKey ::= SEQUENCE {
        version INTEGER 
      privateKey OCTET STRING, 
      parameters [0] EXPLICIT ECDomainParameters OPTIONAL, 
      publicKey [1] EXPLICIT BIT STRING OPTIONAL
    }
   */
  public void parseKeyBits() throws InvalidKeyException {
    // Reads encodedKey in the layout above. d is taken from the octet string as an unsigned
    // big-endian number, so the single byte 80 gives 128 and not -128. Each trailing [0] or [1]
    // element replaces algid, and any other tag is rejected.
    try {
      DerInputStream in = new DerInputStream(this.encodedKey);
      DerValue derValue = in.getDerValue();
      
      if (derValue.tag != DerValue.tag_Sequence) {
        throw new IOException("Not a SEQUENCE");
      }
      DerInputStream data = derValue.data;

      this.version = data.getInteger();

      if (this.version != 1) {
        throw new IOException("Version must be 1");
      }
      byte[] privData = data.getOctetString();
      this.d = new BigInteger(1, privData);

      while (data.available() != 0) {
        DerValue value = data.getDerValue();

        if (value.isContextSpecific((byte) 0)) {
          String oid = value.data.getOID().toString();
          // The [0] element is read as an OID naming the curve. The identifier built from it uses
          // AlgorithmId.EC_oid rather than the OIDs the constructors use.
          ECParameterSpec params = new ECParameterSpec(oid);
          AlgorithmParameters algParams;
          try {
            algParams = AlgorithmParameters.getInstance("ECDH", "AMB");
            algParams.init(params);
        
          } catch (Exception e) {
            throw new InvalidKeyException(e.toString());
          }
          this.algid = new AlgorithmId(AlgorithmId.EC_oid, algParams);

        } else if (value.isContextSpecific((byte) 1)) {
          // The [1] element holds only the encoded point, decoded on the key's own curve.
          ECDHPublicKey pubkey = new ECDHPublicKey(new ECPublicKey(value.data.getBitString(), (ECParameterSpec) paramSpec));
          
          // paramSpec must already be an ECParameterSpec to decode the point. Otherwise a
          // ClassCastException escapes, since neither catch below covers it.
          AlgorithmParameterSpec algSpec = pubkey.getParams();
          AlgorithmParameters algParams;
          try {
            algParams = AlgorithmParameters.getInstance(pubkey.getAlgorithm(), "AMB");
            algParams.init(algSpec);
        
          } catch (Exception e) {
            throw new InvalidKeyException(e.toString());
          }
          this.algid = new AlgorithmId(AlgorithmId.EC_oid, algParams);
        
        } else {
          throw new InvalidKeyException("Unexpected value: " + value);
        }
      }
      // A fallback used only when no constructor set a spec, and it needs an algid with parameters
      // taken from a [0] or [1] element.
      if (paramSpec == null) {
        // Decode params.
        AlgorithmParameters algParams = null;
        if (this.algid != null) {
          algParams = this.algid.getParameters();
        }      
        if (algParams == null) {
          throw new InvalidKeyException("EC domain parameters must be "
              + "encoded in the algorithm identifier");
        }
        paramSpec = algParams.getParameterSpec(ECParameterSpec.class);
      }
    
    } catch (IOException e) {
      // Both kinds of decoding failure are rewrapped with the cause kept.
      throw new InvalidKeyException("Invalid EC private key", e);
    
    } catch(InvalidParameterSpecException e) {
      throw new InvalidKeyException("Invalid EC private key", e);
    }
  }
 
  public String getFormat() {
    return "PKCS#8";
  }
  
  @Override
  public String toString() {
    // The field size is read from the curve in a way that depends on the spec type, and d is shown
    // only as its bit length.
    StringBuilder sb = new StringBuilder("\nECDHPrivateKey (");
    AlgorithmParameters algParams = null;
    String ret = "";
    try {
      int fieldSize;
      // Any spec other than ECParameterSpec or ECGostR3410ParameterSpec is cast to
      // ParametersWithSBox; a failed cast surfaces as IllegalStateException.
      if (paramSpec instanceof ECParameterSpec) {
        fieldSize = ((ECParameterSpec) paramSpec).getEllipticCurve().getM();
        algParams = AlgorithmParameters.getInstance("ECDSA", "AMB");
        
      } else if (paramSpec instanceof ECGostR3410ParameterSpec) {
        fieldSize = new ECGostR3410DomainParameters(
            ((ECGostR3410ParameterSpec) paramSpec).getPublicKeyParamSet()).getP().bitLength();
        algParams = AlgorithmParameters.getInstance("ECGostR3410", "AMB");

      } else {
        java.security.spec.ECParameterSpec dstuSpec = 
            (java.security.spec.ECParameterSpec) 
            ((ParametersWithSBox) paramSpec).getParams();
        fieldSize = dstuSpec.getCurve().getField().getFieldSize();
        algParams = AlgorithmParameters.getInstance("DSTU4145", "AMB");
        // Copies the S-box out of the spec into the field as a side effect of building the text.
        sBox = ((ParametersWithSBox) paramSpec).getSBox();
      }
      // For example, a 257-bit field and version 1 give the prefix "\nECDHPrivateKey (257 bits)
      // [\n  version: 1", to which the parameters and S-box hex are appended.
      ret += sb
          .append(fieldSize)   
          .append(" bits) [\n  version: ")
          .append(version)
          .append("\n  value:  ")
          .append(d.bitLength()).append(" bits (value not shown)")
          .toString();    

      if ( algParams != null) {
        // The parameters are initialised from the key's spec only to produce their text form.
        algParams.init(paramSpec);
        ret += "\n   parameters: " + algParams.toString();
      }
      if (sBox!= null) {
        ret += "\n   sBox: " + Hex.encodeWithSpace(this.sBox);
      }
    
    } catch (Exception e) {
      throw new IllegalStateException(e.getMessage());
    }
    ret += "\n]";
    return ret;
  }
  public byte[] getSBox() {
    // Returns the field itself, which is null for keys from the EC and JDK constructors and for
    // PKCS#8 input with an EC OID.
    return sBox;
  }
}
