package gov.hk.ogcio.tellme1823;

import java.io.Serializable;

// String needed to be saved to be Serializable.
//
class SerializableString implements Serializable {
	/**
	 * Wrapped so the string can be stored as a Serializable value.
	 */
	String value;
}
