package asn1;

import org.bouncycastle.asn1.i0_2;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.d0_2;

/**
 * Element 0 of the wrapped sequence goes through d0_2.v and element 1 through i0_2.H.
 */
public class AlgorithmInfo extends ASN1Object {
	private ASN1Sequence sequence;

	private AlgorithmInfo( ASN1Sequence sequence ) {
		this.sequence = sequence;
		this.algorithm = d0_2.v(sequence.getObjectAt(0));
		this.time = i0_2.H(sequence.getObjectAt(1));
	}

	/**
	 * Returns an existing instance as is and null for null; otherwise the input must form a
	 * sequence of at least two elements.
	 */
	public static AlgorithmInfo fromObject( Object obj ) {
		if ( obj instanceof AlgorithmInfo ) {
			return (AlgorithmInfo) obj;
		} else if ( obj != null ) {
			return new AlgorithmInfo(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	/**
	 * Encodes as the original sequence, unchanged.
	 */
	@Override
	public ASN1Primitive toASN1Primitive() {
		return sequence;
	}

	private d0_2 algorithm;

	private i0_2 time;

	public i0_2 getTime() {
		return time;
	}

	public d0_2 getAlgorithm() {
		return algorithm;
	}
}
