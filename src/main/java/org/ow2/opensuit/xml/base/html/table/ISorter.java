package org.ow2.opensuit.xml.base.html.table;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlSubstitutionGroup;

@XmlDoc("This interface represents a component that orders the cell values of a column.")
@XmlSubstitutionGroup
public interface ISorter {

	/** Same contract as Comparator.compare, over two cell values. */
	int compare(Object iValue1, Object iValue2);
}
