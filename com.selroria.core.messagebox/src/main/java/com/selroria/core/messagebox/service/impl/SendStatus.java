/*
 * Three send outcomes: SENT, NOT_SENT and UNABLE_TO_SEND.
 */
package com.selroria.core.messagebox.service.impl;

enum SendStatus {
    SENT,
    NOT_SENT,
    UNABLE_TO_SEND;
}
