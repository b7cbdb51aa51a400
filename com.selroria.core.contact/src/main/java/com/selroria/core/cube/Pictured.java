package com.selroria.core.cube;

import com.selroria.core.model.IconDescriptor;

/**
 * <p>Title: Pictured</p>
 * <p>Description: This is the UI interface to access pictures</p>
 */
public interface Pictured
{
    /**
     * Icon descriptor and icon name are set separately; nothing here keeps them in step.
     */
    IconDescriptor getIcon();

    void setIcon(IconDescriptor icon);

    String getIconName();

    void setIconName(String name);

    int getId();

    void setId(int id);

    public String getLabel();

    public void setLabel(String label);
}
