/*
 * Abstract encoder and decoder between DSTU 4145 parameter specs and bytes. getInstance picks an
 * implementation by name, ignoring case: "DSTU4145" gives the LittleEndian coder, "DSTU4145STD"
 * gives the BigEndian coder, and any other name throws IllegalArgumentException.
 */
package com.ixvolix.security.crypto.dstu4145;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

import sun.security.util.ObjectIdentifier;

public abstract class X509AlgorithmParametersCoder implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract byte[] encode(AlgorithmParameterSpec pSpec) throws IOException;

	public abstract AlgorithmParameterSpec decode(byte[] encoded) throws IOException;
	
	public abstract byte[] encode(ObjectIdentifier id, AlgorithmParameterSpec pSpec) 
			throws InvalidAlgorithmParameterException, IOException;
	
	public static X509AlgorithmParametersCoder getInstance(String name){
		if(name.equalsIgnoreCase("DSTU4145")) {
			return new DSTU4145ParametersCoder.LittleEndian();
		}
		if(name.equalsIgnoreCase("DSTU4145STD")) {
			return new DSTU4145ParametersCoder.BigEndian();
		}
		throw new IllegalArgumentException("invalid coder name - " + name);
	}
}
