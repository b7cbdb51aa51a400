/*
 * Gives an object a category id that can be read and replaced.
 */
package com.selroria.core.model;

public interface ICategorisable {

    public abstract String getCategoryId();

    public abstract void setCategoryId(String categoryId);

}
