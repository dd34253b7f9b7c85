package org.ow2.opensuit.xml.base.binding;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

/**
 * An expression evaluated for its effect, e.g. ${store.load(id)}.
 */
@XmlDoc("Calls an expression for its effect (its value is dropped).")
@XmlElement
public class Do extends Expression {
}
