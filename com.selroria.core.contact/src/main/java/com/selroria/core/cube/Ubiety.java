/*
 * A cube object with an id, x and y values and editable text; its icon name can be read but has no
 * setter.
 */
package com.selroria.core.cube;

public interface Ubiety extends CubeObject
{
    int getX();

    void setX(int x);

    int getId();

    void setId(int id);

    int getY();

    void setY(int y);

    String getIconName();

    String getText();

    void setText(String text);
}
