/*
 * Converts RSASSA-PSS parameters between their DER form and a PSSParameterSpec held in the
 * inherited spec field. init(byte[]) starts from the ASN.1 defaults and overrides each field found
 * under its context tag. getEncoded writes only the fields that differ from those defaults, in tag
 * order. The two overridden spec methods also accept and hand out the JDK's own PSSParameterSpec
 * by copying values to or from the package's spec.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.asn1.util.JCA;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * RSASSA-PSS parameters (PKCS #1):
 * <pre>
 * RSASSA-PSS-params ::= SEQUENCE {
 *   hashAlgorithm     [0] HashAlgorithm    DEFAULT sha1,
 *   maskGenAlgorithm  [1] MaskGenAlgorithm DEFAULT mgf1SHA1,
 *   saltLength        [2] INTEGER          DEFAULT 20,
 *   trailerField      [3] TrailerField     DEFAULT trailerFieldBC
 * }
 * </pre>
 * MGF1 is encoded with its own digest. Fields equal to their default are left out; a decoded
 * spec names its digest by OID.
 */
public class PSSParameters extends SpecParameters<PSSParameterSpec> {

	private static final long serialVersionUID = 1L;

	public PSSParameters() {
		super(PSSParameterSpec.class);
	}

	/** Takes the JDK's java.security.spec.PSSParameterSpec too, as SunRsaSign hands it in. */
	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		// Spec types other than the JDK's PSS spec go to the inherited init unchanged.
		super.init(paramSpec instanceof java.security.spec.PSSParameterSpec
				? new PSSParameterSpec((java.security.spec.PSSParameterSpec) paramSpec) : paramSpec);
	}

	/** Gives the JDK's java.security.spec.PSSParameterSpec too, as SunRsaSign asks for it. */
	@Override
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (paramSpec != java.security.spec.PSSParameterSpec.class)
			return super.getParameterSpec(paramSpec);
		// The MGF name is written as MGF1 here, whatever name the held spec carries.
		return new java.security.spec.PSSParameterSpec(spec.getHashAlgorithm(), "MGF1", spec.getMGFParameters(),
				spec.getSaltLength(), spec.getTrailerField());
	}

	@Override
	public void init(byte[] params) throws IOException {
		// Defaults of the ASN.1 structure; an empty SEQUENCE leaves all four in place.
		String md = OAEPParameters.SHA1_OID;
		String mgfMd = OAEPParameters.SHA1_OID;
		int saltLength = 20;
		int trailerField = PSSParameterSpec.DEFAULT_TRAILER_FIELD;
		DerValue seq = new DerValue(params);
		if (seq.tag != DerValue.tag_Sequence)
			throw new IOException("RSASSA-PSS-params is not a SEQUENCE");
		// Fields are taken in the order they appear. A repeated tag overwrites the earlier value,
		// and any tag other than [0] to [3] is refused.
		while (seq.data.available() > 0) {
			DerValue v = seq.data.getDerValue();
			// Each explicit tag wraps an AlgorithmIdentifier, so the OID is read from inside its
			// inner SEQUENCE. Any hash parameters after the OID are not read.
			if (v.isContextSpecific((byte) 0))
				md = v.data.getDerValue().getData().getOID().toString();
			else if (v.isContextSpecific((byte) 1)) {
				DerInputStream alg = v.data.getDerValue().getData();
				String oid = alg.getOID().toString();
				// Only the MGF named by DEFAULT_MGF is accepted. Its parameter is itself an
				// AlgorithmIdentifier naming the mask digest.
				if (!PSSParameterSpec.DEFAULT_MGF.equals(oid))
					throw new IOException("Unsupported mask generation function " + oid);
				mgfMd = alg.getDerValue().getData().getOID().toString();
			} else if (v.isContextSpecific((byte) 2))
				saltLength = v.data.getInteger();
			else if (v.isContextSpecific((byte) 3))
				trailerField = v.data.getInteger();
			else
				throw new IOException("Unexpected RSASSA-PSS-params element");
		}
		try {
			// Checks made by the spec constructor come out as IOException, the one exception this
			// method declares.
			this.spec = new PSSParameterSpec(md, PSSParameterSpec.DEFAULT_MGF,
					new java.security.spec.MGF1ParameterSpec(mgfMd), saltLength, trailerField);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public byte[] getEncoded() throws IOException {
		DerOutputStream seq = new DerOutputStream();
		// The digest name is turned into its OID; a name that JCA cannot map stops the encoding.
		String md = JCA.getOID(spec.getHashAlgorithm());
		if (md == null)
			throw new IOException("Unknown digest " + spec.getHashAlgorithm());
		// Without MGF1 parameters, the mask digest is taken to be the hash digest.
		String mgfMd = md;
		if (spec.getMGFParameters() instanceof java.security.spec.MGF1ParameterSpec) {
			String mgfName = spec.getMGFParameters().getDigestAlgorithm();
			mgfMd = JCA.getOID(mgfName);
			if (mgfMd == null)
				throw new IOException("Unknown digest " + mgfName);
		}
		// SHA-1 is the default, so it is left out. For example, SHA-256 with MGF1-SHA-256 and salt
		// 32 writes the [0], [1] and [2] fields and omits [3].
		if (!OAEPParameters.SHA1_OID.equals(md))
			seq.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0), OAEPParameters.hashAlgorithm(md));
		if (!OAEPParameters.SHA1_OID.equals(mgfMd)) {
			DerOutputStream mgf = new DerOutputStream();
			mgf.putOID(ObjectIdentifier.of(PSSParameterSpec.DEFAULT_MGF));
			// The MGF AlgorithmIdentifier carries the digest's AlgorithmIdentifier as its
			// parameter, and the pair is placed under tag [1].
			mgf.write(OAEPParameters.hashAlgorithm(mgfMd).toByteArray());
			seq.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 1), OAEPParameters.sequence(mgf));
		}
		if (spec.getSaltLength() != 20) {
			DerOutputStream salt = new DerOutputStream();
			salt.putInteger(spec.getSaltLength());
			seq.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 2), salt);
		}
		if (spec.getTrailerField() != PSSParameterSpec.DEFAULT_TRAILER_FIELD) {
			DerOutputStream trailer = new DerOutputStream();
			trailer.putInteger(spec.getTrailerField());
			seq.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 3), trailer);
		}
		// The fields written so far are wrapped in the outer SEQUENCE.
		return OAEPParameters.sequence(seq).toByteArray();
	}
}
