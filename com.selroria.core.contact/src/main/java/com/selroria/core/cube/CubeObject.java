package com.selroria.core.cube;

/**
 * <p>Title: CubeObject</p>
 * <p>Description: Helper tagging interface. Can be used to ensure type safe method
 * signatures </p>
 */
public interface CubeObject
{
}
