/*
 * Enumerates the three kinds a message destination can carry.
 */
package com.selroria.core.message;

public enum DestinationType {

    TO, CC, BCC

}
