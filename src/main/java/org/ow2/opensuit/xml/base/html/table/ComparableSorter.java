/*
 * Orders cell values by their natural order, placing nulls before non-null values.
 */
package org.ow2.opensuit.xml.base.html.table;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

@XmlDoc("Sorts on the natural order of the cell values, which must be Comparable; null values first.")
@XmlElement
public class ComparableSorter implements ISorter {

	@SuppressWarnings("unchecked")
	public int compare(Object iValue1, Object iValue2) {
		if ((iValue1 == null) || (iValue2 == null)) {
			// Null comes before non-null: compare(null, 'a') gives 0 - 1 = -1, and two nulls give
			// 0.
			return ((iValue1 == null) ? 0 : 1) - ((iValue2 == null) ? 0 : 1);
		}
		return ((Comparable<Object>) iValue1).compareTo(iValue2);
	}
}
