/*
 * Moves data into a container and back out again, and one variant of the outward call takes a
 * string argument.
 */
package com.selroria.core.model;

public interface IDataContainer {

    public abstract void synchronizeFromData(Object data);

    public abstract Object synchronizeToData();

    public abstract Object synchronizeToData(String s);

}
