package com.selroria.core.cube.impl;

import com.selroria.common.dht.IDHTAddress;
import com.selroria.core.cube.CubeNode;
import com.selroria.core.cube.Disposition;
import com.selroria.core.cube.Location;

import org.apache.log4j.Logger;

/**
 * This peer's node as a CubeNode: its address is the one of the local DHT node of the
 * ComMeansService, and it follows the location and disposition that the service reports to its
 * change listeners. ComMeansService makes it the CubeContext's current node.
 */
class LocalCubeNode implements CubeNode
{
	private static final Logger logger = Logger.getLogger(LocalCubeNode.class);

	private final ComMeansService service;

	private volatile Location location;

	private volatile Disposition disposition;

	LocalCubeNode(ComMeansService service)
	{
		this.service = service;
	}

	/**
	 * The address of the local DHT node; the service must have been given its DHT.
	 */
	public IDHTAddress getAddress()
	{
		return service.getLocalNode().getAddress();
	}

	public void onLocationDispositionChanged(Location loc, Disposition disp)
	{
		this.location = loc;
		this.disposition = disp;
		if (logger.isDebugEnabled())
		{
			logger.debug("Local node now at " + (loc == null ? null : loc.getLabel()) + ", "
					+ (disp == null ? null : disp.getLabel()));
		}
	}

	/**
	 * The location last reported, or null before the first report.
	 */
	public Location getLocation()
	{
		return location;
	}

	/**
	 * The disposition last reported, or null before the first report.
	 */
	public Disposition getDisposition()
	{
		return disposition;
	}
}
