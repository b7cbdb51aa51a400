package com.selroria.core.cube;

import com.selroria.core.contact.impl.DeletableContact;

/**
 * <p>Title: DeviceRef</p>
 * <p>Description: DeviceRef combines a Device with DeletableContact</p>
 */
public interface DeviceRef extends DeletableContact, Device
{

}
