package com.selroria.core.cube;

/**
 * <p>Title: Device</p>
 * <p>Description: This interface models a particular device used by a user
 * to communicate via GLyNCC.</p>
 *
 */
public interface Device extends CubeObject
{
    int getId();

    void setId(int id);

    String getLabel();

    void setLabel(String label);

    /**
     * Device type is a plain int; this interface enforces no range.
     */
    public int getType();
    
    public void setType(int devtype);

}
