/*
 * Wraps the JCE password spec as this package's type, carrying only the password, never salt or
 * iterations.
 */
package com.ixvolix.security.crypto.pkcs.pkcs5;

import java.security.spec.KeySpec;

public class PBEKeySpec extends javax.crypto.spec.PBEKeySpec implements KeySpec {

	public PBEKeySpec(javax.crypto.spec.PBEKeySpec inPut){
		
		super(inPut.getPassword());
	}

	public PBEKeySpec(char [] password){
		
		super(password);
	}
}
