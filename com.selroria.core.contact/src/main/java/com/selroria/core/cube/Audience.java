package com.selroria.core.cube;

/**
 * <p>Title: Audience</p>
 * <p>Desciption: Models an audience</p>
 */
public interface Audience extends CubeObject
{
    /**
     * Interface fields are implicitly static and final, so these two act as constants for
     * setEnabled and isEnabled.
     */
    public static boolean ENABLED = true;
    public static boolean DISABLED = false;

    /**
     * Identifies the Audience object internally
     * @return
     */
    int getId();

    /**
     * Internal id assignment
     * @param id
     */
    void setId(int id);

    /**
     * Human readable label identifying this audience
     * @return Human readable label
     */
    String getLabel();

    /**
     * Label assignment
     * @param label  Human readable label
     */
    void setLabel(String label);

    /**
     *
     * @return The value of the this audiences enabled attribute
     */
    public boolean isEnabled();

    /**
     * Enables or disables this audience
     * @param enabled  The value of the enabled flag
     */
    public void setEnabled(boolean enabled);
}
