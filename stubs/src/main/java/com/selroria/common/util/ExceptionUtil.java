// Stand-in for the maker's exception helpers (com.selroria.common.util), written from its callers.
package com.selroria.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /** The exception with its stack trace and causes, as printStackTrace writes them. */
    public static String toString(Throwable t) {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        t.printStackTrace(writer);
        writer.flush();
        return out.toString();
    }
}
