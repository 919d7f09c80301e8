package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Source of the encoding input P (the label L) of OAEP padding.
 */
public abstract class PSource implements Serializable {

	/**
	 * Serial id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Algorithm OID of this source.
	 */
	private final String pSrcName;

	/**
	 * Constructs a source with the given algorithm OID.
	 * 
	 * @param pSrcName The algorithm OID.
	 */
	protected PSource(String pSrcName) {
		this.pSrcName = pSrcName;
	}

	/**
	 * Returns the algorithm OID of this source.
	 * 
	 * @return The algorithm OID.
	 */
	public String getAlgorithm() {
		return this.pSrcName;
	}

	/**
	 * The label given explicitly (id-pSpecified).
	 */
	public static final class PSpecified extends PSource {

		/**
		 * Serial id.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * The empty label.
		 */
		public static final PSpecified DEFAULT = new PSpecified(new byte[0]);

		/**
		 * The label.
		 */
		private final byte[] p;

		/**
		 * Constructs the source with the given label.
		 * 
		 * @param p The label.
		 */
		public PSpecified(byte[] p) {
			super(OAEPParameterSpec.DEFAULT_PSOURCE);
			this.p = p.clone();
		}

		/**
		 * Returns a copy of the label.
		 * 
		 * @return The label.
		 */
		public byte[] getValue() {
			return this.p.clone();
		}

		@Override
		public int hashCode() {
			return getAlgorithm().hashCode() ^ Arrays.hashCode(this.p);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof PSpecified)) {
				return false;
			}
			PSpecified other = (PSpecified) obj;
			return getAlgorithm().equals(other.getAlgorithm()) && Arrays.equals(this.p, other.p);
		}
	}
}
