package com.selroria.core.cube;

import com.selroria.common.dht.DhtNode;

/**
 * GLyNCC specific extension for the DhtNode interface
 */
public interface CubeNode extends DhtNode, CubeChangeListener
{

}
