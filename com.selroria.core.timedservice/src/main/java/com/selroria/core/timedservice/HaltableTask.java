/*
 * A unit of work that a timer runs repeatedly and that can be halted.
 */
package com.selroria.core.timedservice;

public interface HaltableTask {
    void run();

    void halt();
}
