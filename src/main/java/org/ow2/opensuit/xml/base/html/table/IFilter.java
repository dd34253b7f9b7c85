package org.ow2.opensuit.xml.base.html.table;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlSubstitutionGroup;

@XmlDoc("This interface represents a component that filters the rows on the cell values of a column.")
@XmlSubstitutionGroup
public interface IFilter {

	/** @return whether the row of this cell value is kept for the filter text the user entered */
	boolean accept(Object iCellValue, String iFilter);
}
