/*
 * Three choices for selecting messages: all, unread, or unprocessed.
 */
package com.selroria.core.messagebox.service;

public enum MessageFilter {
    ALL, UNREAD, UNPROCESSED
}
