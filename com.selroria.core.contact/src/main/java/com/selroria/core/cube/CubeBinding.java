package com.selroria.core.cube;

import com.selroria.core.model.ChangeType;

import java.util.Collection;

/**
 * <p>Title: Binding</p>
 * <p>Description: Used to bind an object to a particular GUI representation</p>
 */
public interface CubeBinding
{
    CubeObject getBoundObject();

    public ChangeType getModel();

    /**
     * Takes a raw Collection; the element type is not checked here.
     */
    void setMembers(Collection ubieties);
}
