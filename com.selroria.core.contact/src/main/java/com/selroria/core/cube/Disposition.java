/*
 * A cube object identified by an int id, carrying a label and an icon name.
 */
package com.selroria.core.cube;

public interface Disposition extends CubeObject
{

    String getIconName();

    void setIconName(String iconName);

    int getId();

    void setId(int id);

    public void setLabel(String label);

    public String getLabel();
}
