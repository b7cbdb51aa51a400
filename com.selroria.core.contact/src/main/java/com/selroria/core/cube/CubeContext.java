package com.selroria.core.cube;

/**
 * <p>Title: Location context of current application node</p>
 * <p>Description: Provides callers with information about the location
 * of the current peer within a GLyNCC.</p>
 */
public class CubeContext
{
    /**
     * Stays null until setCurrent is called, so callers of getCurrent must handle null.
     */
    public static CubeNode current = null;

    public static CubeNode getCurrent()
    {
        return current;
    }

    public static void setCurrent(CubeNode who)
    {
        current = who;
    }
}
