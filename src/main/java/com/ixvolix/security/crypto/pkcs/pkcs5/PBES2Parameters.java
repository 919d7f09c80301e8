package com.ixvolix.security.crypto.pkcs.pkcs5;

import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.security.crypto.kdf.PBKDF2ParameterSpec;
import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * PBES2 parameters (RFC 8018 appendix A.4):
 *
 * <pre>
 * PBES2-params ::= SEQUENCE {
 *     keyDerivationFunc AlgorithmIdentifier {{PBES2-KDFs}},
 *     encryptionScheme  AlgorithmIdentifier {{PBES2-Encs}} }
 * </pre>
 *
 * Takes and gives a {@link PBES2ParameterSpec}. The parameters are kept encoded; each spec given
 * out is decoded afresh, so its identifiers hold their parameters as decoded elements.
 */
public class PBES2Parameters extends AlgorithmParameters {
	private static final long serialVersionUID = 1L;

	private byte[] encoded;

	public PBES2Parameters() {
		super();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (!(paramSpec instanceof PBES2ParameterSpec)) {
			throw new InvalidParameterSpecException("PBES2ParameterSpec expected");
		}
		PBES2ParameterSpec p = (PBES2ParameterSpec) paramSpec;
		ASN1Sequence seq = new ASN1Sequence(2);
		seq.add(p.getKeyDerivationFunction());
		seq.add(p.getEncryptionScheme());
		try {
			this.encoded = ASN1Tools.derEncode(seq);
		} catch (IllegalArgumentException e) {
			throw new InvalidParameterSpecException(e.getMessage());
		}
	}

	@Override
	public void init(byte[] params) throws IOException {
		try {
			decode(params);
		} catch (IllegalArgumentException e) {
			throw new IOException("PBES2Parameters: " + e.getMessage(), e);
		}
		this.encoded = params.clone();
	}

	/** @return the spec decoded from the encoding. */
	@SuppressWarnings("unchecked")
	private static PBES2ParameterSpec decode(byte[] params) {
		AlgorithmIdentifier kdf = new AlgorithmIdentifier();
		AlgorithmIdentifier scheme = new AlgorithmIdentifier();
		ASN1Sequence seq = new ASN1Sequence(2);
		seq.add(kdf);
		seq.add(scheme);
		ASN1Tools.derDecode(params, seq);
		return new PBES2ParameterSpec(kdf, scheme);
	}

	@Override
	public byte[] getEncoded() throws IOException {
		if (encoded == null) {
			throw new IOException("PBES2Parameters not initialized");
		}
		return encoded.clone();
	}

	@Override
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (encoded == null) {
			throw new InvalidParameterSpecException("PBES2Parameters not initialized");
		}
		if (paramSpec == PBEParameterSpec.class) {
			// as the JDK's own PBES2 parameters give it: salt, iteration count and the cipher's IV
			PBES2ParameterSpec p = decode(encoded);
			PBKDF2ParameterSpec kdf = kdf(p);
			return new PBEParameterSpec(kdf.getSalt(), kdf.getIterationCount(),
					p.getEncryptionScheme().getParameters().getParameterSpec(IvParameterSpec.class));
		}
		if (paramSpec != null && !paramSpec.isAssignableFrom(PBES2ParameterSpec.class)) {
			throw new InvalidParameterSpecException("Unsupported spec: " + paramSpec.getName());
		}
		return decode(encoded);
	}

	private static PBKDF2ParameterSpec kdf(PBES2ParameterSpec p) throws InvalidParameterSpecException {
		return p.getKeyDerivationFunction().getParameters().getParameterSpec(PBKDF2ParameterSpec.class);
	}

	/**
	 * The scheme's name as the JDK's own PBES2 parameters give it, such as
	 * PBEWithHmacSHA256AndAES_256: the JDK's PKCS #12 key store asks for its cipher by this name.
	 */
	@Override
	public String toString() {
		if (encoded == null) {
			return "PBES2Parameters";
		}
		try {
			PBES2ParameterSpec p = decode(encoded);
			PBKDF2ParameterSpec kdf = kdf(p);
			String scheme = p.getEncryptionScheme().getAlgorithmOID().toString();
			// AES-128, -192 and -256 in CBC mode end in .2, .22 and .42
			int bits = kdf.getKeySize() != 0 ? kdf.getKeySize() * 8 : scheme.endsWith(".42") ? 256 : scheme.endsWith(".22") ? 192 : 128;
			return "PBEWith" + JCA.getName(kdf.getPrf()) + "And" + JCA.getName(scheme).replace("_CBC", "_" + bits);
		} catch (RuntimeException | InvalidParameterSpecException e) {
			return "PBES2Parameters { " + Hex.encode(encoded) + " }";
		}
	}
}
