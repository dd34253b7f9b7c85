/*
 * Keeps a row when its cell value's string form contains the filter text, ignoring case; a null
 * cell never matches.
 */
package org.ow2.opensuit.xml.base.html.table;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

@XmlDoc("Keeps the rows whose cell value contains the filter text, ignoring case.")
@XmlElement
public class ContainsFilter implements IFilter {

	public boolean accept(Object iCellValue, String iFilter) {
		return (iCellValue != null) && String.valueOf(iCellValue).toLowerCase().contains(iFilter.toLowerCase());
	}
}
