/*
 * Orders Integer values from largest to smallest by swapping the operands of compareTo. Any
 * argument that is not an Integer fails the cast with ClassCastException.
 */
package gov.hk.ogcio.tellme1823;

import java.util.Comparator;

/*
 *
 * Sort attachment positions in descending order.
 *
 */
class ReverseIntegerComparator implements Comparator {
	final DeleteAttachmentsClickListener outer;

	ReverseIntegerComparator(DeleteAttachmentsClickListener outer)
	{
		this.outer = outer;
	}
		
	public int compareReversed(Integer n1, Integer n2) {
		return n2.compareTo(n1);
	}

	public int compare(Object o1, Object o2) {
		return compareReversed((Integer)o1,(Integer)o2);
	}
 }
