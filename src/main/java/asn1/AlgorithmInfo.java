/*
 * Wraps a two-element ASN.1 sequence, parsing a public key info and an IA5 string challenge once
 * at construction and encoding itself by returning the original sequence.
 */
package asn1;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * Element 0 of the wrapped sequence goes through SubjectPublicKeyInfo.getInstance and element 1 through
 * ASN1IA5String.getInstance.
 */
public class AlgorithmInfo extends ASN1Object {
	private ASN1Sequence sequence;

	/**
	 * Both elements are parsed eagerly, so a short or malformed sequence fails here rather than in
	 * the getters.
	 */
	private AlgorithmInfo( ASN1Sequence sequence ) {
		this.sequence = sequence;
		this.subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(sequence.getObjectAt(0));
		this.challenge = ASN1IA5String.getInstance(sequence.getObjectAt(1));
	}

	/**
	 * Returns the argument unchanged if it is already an AlgorithmInfo, null for null, and
	 * otherwise coerces it to a sequence first.
	 */
	public static AlgorithmInfo fromObject( Object obj ) {
		if ( obj instanceof AlgorithmInfo ) {
			return (AlgorithmInfo) obj;
		} else if ( obj != null ) {
			return new AlgorithmInfo(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return sequence;
	}

	private SubjectPublicKeyInfo subjectPublicKeyInfo;

	private ASN1IA5String challenge;

	public ASN1IA5String getChallenge() {
		return challenge;
	}

	public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
		return subjectPublicKeyInfo;
	}
}
