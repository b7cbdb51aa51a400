/*
 * A cube object holding an id, a priority alongside minimum and maximum priority values, and an
 * order value, each with getter and setter.
 */
package com.selroria.core.cube;

/**
 * <p>Title: ComPriority</p>
 */
public interface ComPriority extends CubeObject
{
    int getMinPriority();

    void setMinPriority(int minPriority);

    int getMaxPriority();

    void setMaxPriority(int maxPriority);

    int getOrder();

    void setOrder(int order);

    int getId();

    void setId(int id);

    int getPriority();

    void setPriority(int priority);
}
