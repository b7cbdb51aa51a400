/*
 * Empty class with no fields or methods, so it carries no state or behaviour.
 */
package com.selroria.core.api.service;

public class ServiceMarker {

}
