package com.ixvolix.security.crypto.params;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.modes.ModeParameterGenerator;
import com.ixvolix.security.crypto.modes.ModeParameterSpec;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.spec.ECParameterSpec;

import org.junit.jupiter.api.Test;

/** The parameter layer: SPI routing, X9.42 ValidationParms, curve parameters with an S-box. */
class ParamsTest
{
	@Test
	void generatorHandsOutJcaParametersOverItsClass() throws Exception
	{
		ModeParameterGenerator generator = new ModeParameterGenerator();
		generator.engineInit(16, null);
		AlgorithmParameters params = generator.engineGenerateParameters();
		ModeParameterSpec spec = params.getParameterSpec(ModeParameterSpec.class);
		assertEquals(16, spec.getIV().length);
		assertNotNull(params.getEncoded());
		assertNotNull(params.toString());
	}

	@Test
	void validationParmsDer() throws Exception
	{
		// SEQUENCE { BIT STRING (0 unused bits) 01 02 03, INTEGER 300 }
		byte[] der = Hex.decode("300a03040001020302020" + "12c");
		ValidationParms vp = new ValidationParms(new byte[] { 1, 2, 3 }, 300);
		assertArrayEquals(der, vp.getEncoded());
		ValidationParms decoded = new ValidationParms(der);
		assertArrayEquals(new byte[] { 1, 2, 3 }, decoded.getSeed());
		assertEquals(300, decoded.getCounter());
		assertEquals(vp, decoded);
		assertEquals(vp.hashCode(), decoded.hashCode());
		assertFalse(vp.equals(new ValidationParms(new byte[] { 1, 2, 3 }, 301)));

		assertThrows(IOException.class, () -> new ValidationParms(Hex.decode("3103020101")));
		assertThrows(IOException.class, () -> new ValidationParms(Hex.decode("300a0304000102")));
	}

	@Test
	void namedCurveWithSBox() throws Exception
	{
		ParametersWithSBox named = new ParametersWithSBox("1.2.804.2.1.1.1.1.3.1.1.2.0", "SBOX-1");
		assertTrue(named.isEncodeOidOnly());
		assertEquals("1.2.804.2.1.1.1.1.3.1.1.2.0", named.getNamedCurve());
		assertEquals(163, ((ECParameterSpec) named.getParams()).getCurve().getField().getFieldSize());
		byte[] sBox = named.getSBox();
		assertArrayEquals(GOST28147Cipher.packSBox(sBox), named.getSBoxPacked());

		// explicit parameters are encoded in full; packed and unpacked S-boxes are the same S-box
		ParametersWithSBox explicit = new ParametersWithSBox(named.getParams(), named.getSBoxPacked());
		assertFalse(explicit.isEncodeOidOnly());
		assertNull(explicit.getNamedCurve());
		assertEquals(named, explicit);
		assertEquals(named.hashCode(), explicit.hashCode());
		assertFalse(named.equals(new ParametersWithSBox(named.getParams(), null)));
	}
}
