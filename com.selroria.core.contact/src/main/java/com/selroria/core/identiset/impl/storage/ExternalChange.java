/*
 * Creates a LabelledChange labelled "External change", which registers itself as pending with the
 * owner.
 */
package com.selroria.core.identiset.impl.storage;

class ExternalChange extends LabelledChange {

	final IdentisetStorage2 owner;

	public ExternalChange( IdentisetStorage2 owner) {
		super( owner, "External change");
		this.owner = owner;
	}
}
