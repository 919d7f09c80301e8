/*
 * Converts RSAES-OAEP parameters between their DER encoding and the OAEPParameterSpec kept by
 * SpecParameters. init starts from the SHA-1 defaults and an empty label, overrides them from each
 * tagged element present, and accepts only MGF1 and pSpecified. getEncoded goes the other way and
 * writes only the fields that differ from those defaults. hashAlgorithm and sequence are the
 * shared DER helpers for both the AlgorithmIdentifiers and the outer wrapping.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.asn1.util.JCA;

import java.io.IOException;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * RSAES-OAEP parameters (PKCS #1):
 * <pre>
 * RSAES-OAEP-params ::= SEQUENCE {
 *   hashAlgorithm     [0] HashAlgorithm    DEFAULT sha1,
 *   maskGenAlgorithm  [1] MaskGenAlgorithm DEFAULT mgf1SHA1,
 *   pSourceAlgorithm  [2] PSourceAlgorithm DEFAULT pSpecifiedEmpty
 * }
 * </pre>
 * Fields equal to their default are left out of the encoding.
 */
public class OAEPParameters extends SpecParameters<OAEPParameterSpec> {

	private static final long serialVersionUID = 1L;

	static final String SHA1_OID = "1.3.14.3.2.26";

	public OAEPParameters() {
		super(OAEPParameterSpec.class);
	}

	@Override
	public void init(byte[] params) throws IOException {
		// These values stand unless an element overrides them, so an empty SEQUENCE gives SHA-1,
		// MGF1 with SHA-1 and an empty label.
		String md = SHA1_OID;
		String mgfMd = SHA1_OID;
		byte[] label = new byte[0];
		DerValue seq = new DerValue(params);
		if (seq.tag != DerValue.tag_Sequence)
			throw new IOException("RSAES-OAEP-params is not a SEQUENCE");
		while (seq.data.available() > 0) {
			DerValue v = seq.data.getDerValue();
			// Each element is an explicit context tag around an AlgorithmIdentifier; after its OID
			// is read, alg is left at the algorithm parameters.
			DerInputStream alg = v.data.getDerValue().getData();
			String oid = alg.getOID().toString();
			if (v.isContextSpecific((byte) 0))
				md = oid;
			else if (v.isContextSpecific((byte) 1)) {
				if (!OAEPParameterSpec.DEFAULT_MGF.equals(oid))
					throw new IOException("Unsupported mask generation function " + oid);
				// The MGF1 parameter is itself a digest AlgorithmIdentifier, and only its OID is
				// kept.
				mgfMd = alg.getDerValue().getData().getOID().toString();
			} else if (v.isContextSpecific((byte) 2)) {
				if (!OAEPParameterSpec.DEFAULT_PSOURCE.equals(oid))
					throw new IOException("Unsupported pSource " + oid);
				label = alg.getOctetString();
			} else
				throw new IOException("Unexpected RSAES-OAEP-params element");
		}
		// When JCA.getName gives null, the MGF1 digest is named by its OID string instead.
		String mgfName = JCA.getName(mgfMd);
		this.spec = new OAEPParameterSpec(md, "MGF1", new MGF1ParameterSpec(mgfName == null ? mgfMd : mgfName),
				new PSource.PSpecified(label));
	}

	@Override
	public byte[] getEncoded() throws IOException {
		DerOutputStream seq = new DerOutputStream();
		String md = spec.getDigestAlgOID();
		if (!SHA1_OID.equals(md))
			seq.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0), hashAlgorithm(md));
		// The MGF1 digest name is turned back into an OID so it can be compared with SHA1_OID; the
		// casts here and below expect MGF1ParameterSpec and PSpecified.
		String mgfMd = JCA.getOID(((MGF1ParameterSpec) spec.getMGFParameters()).getDigestAlgorithm());
		if (!SHA1_OID.equals(mgfMd)) {
			DerOutputStream mgf = new DerOutputStream();
			mgf.putOID(ObjectIdentifier.of(OAEPParameterSpec.DEFAULT_MGF));
			mgf.write(hashAlgorithm(mgfMd).toByteArray());
			seq.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 1), sequence(mgf));
		}
		byte[] label = ((PSource.PSpecified) spec.getPSource()).getValue();
		// An empty label is the pSpecifiedEmpty default, so it is left out.
		if (label.length != 0) {
			DerOutputStream src = new DerOutputStream();
			src.putOID(ObjectIdentifier.of(OAEPParameterSpec.DEFAULT_PSOURCE));
			src.putOctetString(label);
			seq.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 2), sequence(src));
		}
		return sequence(seq).toByteArray();
	}

	/**
	 * AlgorithmIdentifier of a digest, with NULL parameters.
	 */
	static DerOutputStream hashAlgorithm(String oid) throws IOException {
		DerOutputStream alg = new DerOutputStream();
		alg.putOID(ObjectIdentifier.of(oid));
		alg.putNull();
		return sequence(alg);
	}

	static DerOutputStream sequence(DerOutputStream content) throws IOException {
		DerOutputStream out = new DerOutputStream();
		out.write(DerValue.tag_Sequence, content);
		return out;
	}
}
