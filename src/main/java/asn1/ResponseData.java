/*
 * Wraps a three-element ASN.1 sequence of algorithm info, signature algorithm and signature, and
 * encodes itself by returning the sequence it was built from.
 */
package asn1;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Reads element 0 as AlgorithmInfo, element 1 as an AlgorithmIdentifier and element 2 via ASN1BitString.getInstance.
 */
public class ResponseData extends ASN1Object {
	private final ASN1Sequence sequence;
	private final AlgorithmInfo info;

	/**
	 * Only element 0 is parsed here; elements 1 and 2 are parsed on each getter call, so errors in
	 * them show up there instead.
	 */
	private ResponseData( ASN1Sequence sequence ) {
		this.sequence = sequence;

		this.info = AlgorithmInfo.fromObject(sequence.getObjectAt(0));
	}

	/**
	 * Passes an existing ResponseData through, maps null to null, and otherwise coerces the
	 * argument to a sequence.
	 */
	public static ResponseData fromObject( Object obj ) {
		if ( obj instanceof ResponseData ) {
			return (ResponseData) obj;
		} else if ( obj != null ) {
			return new ResponseData(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return sequence;
	}

	public AlgorithmInfo getInfo() {
		return this.info;
	}

	public ASN1BitString getSignature() {
		return ASN1BitString.getInstance(sequence.getObjectAt(2));
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return AlgorithmIdentifier.getInstance(sequence.getObjectAt(1));
	}
}
