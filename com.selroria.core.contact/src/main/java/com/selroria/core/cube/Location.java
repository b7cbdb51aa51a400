/*
 * A cube object that holds only a mutable int id and a label.
 */
package com.selroria.core.cube;

public interface Location extends CubeObject
{
    int getId();

    void setId(int id);

    String getLabel();

    void setLabel(String aLabel);
}
