/*
 * Static DSTU 4145 arithmetic shared by the signature engine and helpers for packing the (r, s)
 * pair into bytes. calcPreSign gives the x-coordinate of k·G. doSign multiplies it by the hash in
 * the field, cuts the product to n.bitLength()-1 bits as r, and sets s = (r·d + k) mod n. doVerify
 * recomputes s·G + r·Q, which equals k·G because Q = −d·G, then repeats the field step and
 * compares the result with r.
 */
package com.ixvolix.security.crypto.dstu4145;

import com.ixvolix.security.crypto.math.ec.DSTUCurve;
import com.ixvolix.security.crypto.math.ec.DSTUField;
import com.ixvolix.util.BigIntegers;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.spec.ECPoint;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.ShortBufferException;

public class DSTUSigner implements Serializable {

	private static final long serialVersionUID = 5836095340310139425L;
	
	/**
	 * Read once when the class loads, and used to choose between parallel and sequential
	 * verification.
	 */
	private static final int cpuCores = Runtime.getRuntime().availableProcessors();
	
	/**
	 * l is the total size in bits, and each half gets (l/2+7)/8 bytes. s is right-aligned in the
	 * first half and r in the second, with leading zeros for padding.
	 */
	public static byte[] fromIntegers(BigInteger R, BigInteger S, int l) {
		if(l % 16 != 0) throw new IllegalArgumentException("Invalid signature size.");
		int ehls = (l / 2 + 7) / 8;
		byte[] signature = new byte[(ehls) << 1];
		byte[] r = BigIntegers.asUnsignedByteArray(R);
		byte[] s = BigIntegers.asUnsignedByteArray(S);
		System.arraycopy(s, 0, signature, ehls - s.length, s.length);
		System.arraycopy(r, 0, signature, signature.length - r.length, r.length);
		return signature;
	}
	
	public static BigInteger[] toIntegers(byte[] signature, int l) throws ShortBufferException {
		// n is half of ceil(l/8), so s comes from the first n bytes and r from the next n bytes,
		// mirroring fromIntegers.
		int ehls = (l + 7) / 8;
		if(signature.length < ehls) {
			throw new ShortBufferException("Signature length is too small for " + l + " bits");
		}
		int n = ehls / 2;
		BigInteger s = BigIntegers.fromUnsignedByteArray(signature, 0, n);
		BigInteger r = BigIntegers.fromUnsignedByteArray(signature, n, n);
		return new BigInteger[] { r, s };
	}
	
	public static BigInteger fromNoise(byte[] data, int bl) {
		// A zero byte is prepended when the top bit is set so that BigInteger reads the value as
		// non-negative.
		if((data[0] & 0x80) != 0) {
			byte[] t = new byte[data.length + 1];
			System.arraycopy(data, 0, t, 1, data.length);
			data = t;
		}
		BigInteger res = new BigInteger(data);
		// Clears every bit at position bl or higher. Example: {0xFF} with bl = 4 becomes 255 and
		// then 15.
		for(int i = res.bitLength(); i-- > bl;) {
			res = res.clearBit(i);
		}
		return res;
	}
	
	public static BigInteger calcPreSign(DSTUCurve curve, ECPoint G, BigInteger n, BigInteger k){
		// k outside [0, n) yields zero instead of a point multiplication.
		if((-1 == k.compareTo(BigInteger.ZERO)) || (-1 != k.compareTo(n))) {
			return BigInteger.ZERO;
		}
		ECPoint R = curve.mul(k, G);
		return R.getAffineX();
	}
	
	public static BigInteger[] doSign(DSTUField field, BigInteger n, BigInteger R, BigInteger h, BigInteger k, BigInteger d) {
		if(field.isZero(h)) h = field.getOne();
		BigInteger r = field.mul(h, R);
		// Keeps n.bitLength()-1 bits, so r is below n.
		r = field.elementToBigInteger(r, n.bitLength() - 1);
		if(0 == r.compareTo(BigInteger.ZERO)) {
			return null;
		}
		// Zero r or s makes the signature unusable, so null is returned and the caller must pick a
		// new k.
		BigInteger s = r.multiply(d).add(k).mod(n);
		if(0 == s.compareTo(BigInteger.ZERO)) {
			return null;
		}
		return new BigInteger[] { r, s };
	}
	
	public static boolean doVerify(DSTUCurve curve, ECPoint G, BigInteger n, BigInteger h, ECPoint Q, BigInteger[] sign) {
		DSTUField field = curve.getField();
		if(field.isZero(h)) {
			h = field.getOne();
		}
		BigInteger r = sign[0];
		BigInteger s = sign[1];
		// r and s must both lie strictly between 0 and n.
		if((1 != r.signum()) || (-1 != r.compareTo(n))) {
			return false;
		}
		if((1 != s.signum()) || (-1 != s.compareTo(n))) {
			return false;
		}
		ECPoint R;
		ECPoint sG = null;
		ECPoint rQ = null;
		if(cpuCores > 1) {
			// The two scalar multiplications run in parallel. The pool is shut down on every path,
			// and any task failure counts as a failed verification.
			ExecutorService executor = Executors.newScheduledThreadPool(4);
			ArrayList<Future<ECPoint>> tasks = new ArrayList<Future<ECPoint>>();
			tasks.add(executor.submit(new TaskMul(curve, r, Q)));
			tasks.add(executor.submit(new TaskMul(curve, s, G)));
			try {
				rQ = tasks.get(0).get();
				sG = tasks.get(1).get();
			} catch(Exception e) {
				executor.shutdown();
				return false;
			}
			executor.shutdown();
			if(rQ == null || sG == null) {
				return false;
			}
		} else {
			sG = curve.mul(s, G);
			rQ = curve.mul(r, Q);
		}
		R = curve.add(sG, rQ);
		BigInteger v = R.getAffineX();
		v = field.mul(h, v);
		v = field.elementToBigInteger(v, n.bitLength() - 1);
		return r.compareTo(v) == 0;
	}
	
	/**
	 * Wraps one scalar multiplication so that doVerify can submit it to the executor.
	 */
	static class TaskMul implements Callable<ECPoint>, Serializable {

		private static final long serialVersionUID = -2205105045740170431L;

		private DSTUCurve curve;
		private BigInteger scalar;
		private transient ECPoint point;
		
		public TaskMul(DSTUCurve curve, BigInteger scalar, ECPoint point) {
			this.curve = curve;
			this.scalar = scalar;
			this.point = point;
		}
		
		@Override
		public synchronized ECPoint call() {
			return curve.mul(scalar, point);
		}
		
	}
}
