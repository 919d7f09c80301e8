/*
 * Re-types a JCE salt and iteration-count spec as this package's class; the copying constructor
 * passes both values straight through to the base.
 */
package com.ixvolix.security.crypto.pkcs.pkcs5;

import java.security.spec.AlgorithmParameterSpec;

public class PBEParameterSpec extends javax.crypto.spec.PBEParameterSpec implements AlgorithmParameterSpec {

	
	public PBEParameterSpec(javax.crypto.spec.PBEParameterSpec inPut){
		
		this(inPut.getSalt(), inPut.getIterationCount());
	}
	
	public PBEParameterSpec(byte[] salt, int iterationCount){
		
		super(salt, iterationCount);
	}
}
