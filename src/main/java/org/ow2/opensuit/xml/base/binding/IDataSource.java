package org.ow2.opensuit.xml.base.binding;

import org.ow2.opensuit.xml.interfaces.IBeanProvider;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlSubstitutionGroup;

/**
 * A declaration of beans: gives the type and value of the beans it declares, null for others.
 */
@XmlDoc("A bean declaration.")
@XmlSubstitutionGroup
public interface IDataSource extends IBeanProvider {
}
