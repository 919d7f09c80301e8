package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.asn1.util.JCA;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class specifies the set of parameters used with OAEP Padding.
 */
public class OAEPParameterSpec implements AlgorithmParameterSpec, Serializable {

	/**
	 * Serial id.
	 */
	private static final long serialVersionUID = -579029287933219608L;
	/**
	 * Default message digest algorithm, SHA-1.
	 */
	private static final String DEFAULT_MD = "1.3.14.3.2.26"; // SHA-1
	/**
	 * Default mask generation algorithm, MGF1.
	 */
	protected static final String DEFAULT_MGF = "1.2.840.113549.1.1.8"; // MGF1
	/**
	 * Default encoding parameters, PSpecified.
	 */
	protected static final String DEFAULT_PSOURCE = "1.2.840.113549.1.1.9"; // PSpecified
	/**
	 * Message digest algorithm OID.
	 */
	private String mdOID = DEFAULT_MD;
	/**
	 * Message digest algorithm name.
	 */
	private String mdName = "SHA1";
	/**
	 * Mask generation algorithm.
	 */
	private String mgfName = "MGF1";
	/**
	 * Mask generation algorithm specific parameters.
	 */
	private AlgorithmParameterSpec mgfSpec = MGF1ParameterSpec.SHA1;
	/**
	 * Source of the encoding input.
	 */
	private PSource pSrc = PSource.PSpecified.DEFAULT;

	/**
	 * A {@link OAEPParameterSpec} object constructed with the message digest
	 * SHA-1, the Mask generation algorithm parameters
	 * {@link MGF1ParameterSpec#SHA1} and the
	 * {@link PSource.PSpecified#DEFAULT}.
	 */
	public static final OAEPParameterSpec DEFAULT = new OAEPParameterSpec();

	/**
	 * Constructs a {@link OAEPParameterSpec} object constructed with the
	 * message digest SHA-1, the Mask generation algorithm parameters
	 * {@link MGF1ParameterSpec#SHA1} and the
	 * {@link PSource.PSpecified#DEFAULT}.
	 */
	public OAEPParameterSpec() {
	}

	/**
	 * Constructs a {@link OAEPParameterSpec} object constructed with the
	 * specified message digest algorithm name, the Mask generation algorithm
	 * name, the Mask generation algorithm
	 * parameter {@link AlgorithmParameterSpec} and the encoding parameters
	 * {@link PSource}.
	 * 
	 * @param mdName
	 *            The message digest algorithm name or OID.
	 * @param mgfName
	 *            The Mask generation algorithm name.
	 * @param mgfSpec
	 *            The parameters for Mask generation algorithm, which must be a
	 *            {@link MGF1ParameterSpec} for this scheme.
	 * @param pSrc
	 *            The encoding parameters.
	 * @throws NullPointerException
	 *             if the message digest algorithm name, the Mask generation
	 *             algorithm name or encoding parameter is <code>null</code>.
	 */
	public OAEPParameterSpec(String mdName, String mgfName, AlgorithmParameterSpec mgfSpec, PSource pSrc) {
		// All null checks run before any field is written, so a rejected call leaves nothing half
		// set; mgfSpec is not checked.
		if (mdName == null) {
			throw new NullPointerException("digest algorithm is null");
		}
		if (mgfName == null) {
			throw new NullPointerException("mask generation function algorithm is null");
		}
		if (pSrc == null) {
			throw new NullPointerException("source of the encoding input is null");
		}

		// A string without a dot is taken as a name, such as "SHA256", and its OID is looked up; a
		// string with a dot is taken as an OID and its name is looked up.
		if (mdName.indexOf(".") == -1)
			this.mdOID = JCA.getOID(mdName);
		else {
			this.mdOID = mdName;
			if (mdName.equals("SHA"))
				mdName = "SHA1";
			mdName = JCA.getName(mdName);
		}

		// the plain SHA OID is mapped to SHA-1
		if (this.mdOID.equals("1.3.14.3.2.18"))
			this.mdOID = DEFAULT_MD;
		// In the OID case this stores the looked-up name; in the name case it stores the caller's
		// string unchanged.
		this.mdName = mdName;
		this.mgfName = mgfName;
		this.mgfSpec = mgfSpec;
		this.pSrc = pSrc;
	}

	/**
	 * Returns the message digest algorithm name.
	 * 
	 * @return The message digest algorithm name.
	 */
	public String getDigestAlgorithm() {
		return this.mdName;
	}

	/**
	 * Returns the message digest algorithm OID.
	 * 
	 * @return The message digest algorithm OID.
	 */
	public String getDigestAlgOID() {
		// This is the OID form; getDigestAlgorithm returns the name form of the same digest.
		return this.mdOID;
	}

	/**
	 * Returns the parameters for the Mask generation algorithm.
	 * It will be a {@link MGF1ParameterSpec} for this scheme.
	 * 
	 * @return The parameters for the mask generation function.
	 */
	public AlgorithmParameterSpec getMGFParameters() {
		return this.mgfSpec;
	}

	/**
	 * Returns the name of the Mask generation algorithm.
	 * 
	 * @return The name of the Mask generation algorithm.
	 */
	public String getMGFAlgorithm() {
		return this.mgfName;
	}

	/**
	 * Returns the encoding parameters.
	 * 
	 * @return A {@link PSource} object which is a source of encoding input P.
	 */
	public PSource getPSource() {
		return this.pSrc;
	}

	@Override
	public boolean equals(Object obj) {
		// Only the digest OID is compared; the MGF name, MGF parameters and PSource take no part.
		if (obj == null || !(obj instanceof OAEPParameterSpec))
			return false;
		return this.mdOID.equals(((OAEPParameterSpec) obj).mdOID);
	}

	@Override
	public int hashCode() {
		// Only the digest OID is hashed, matching equals.
		return this.mdOID.hashCode();
	}

	@Override
	public String toString() {
		// The cast requires mgfSpec to be an MGF1ParameterSpec; the "MGF OID" line prints that
		// spec's digest name.
		return ("\nRSA OAEP parameters: [MD OID     : " + this.mdOID
				+ "\n" + "MGF OID    : "
				+ ((MGF1ParameterSpec) this.mgfSpec).getDigestAlgorithm()
				+ "\n" + "PSource OID: " + this.pSrc.getAlgorithm() + "\n]");
	}
}
