/*
 * Describes one input of an editor view by its id, label, required flag, error text, input type
 * and current value, which is held as a string.
 */
package com.selroria.core.model.contactfield;

public interface IInputField {

    public abstract String getId();

    public abstract void setId(String s);

    public abstract String getLabel();

    public abstract void setLabel(String s);

    public abstract boolean isRequired();

    public abstract void setRequired(boolean flag);

    public abstract String getError();

    public abstract void setError(String s);

    public abstract InputType getType();

    public abstract void setType(InputType inputType);

    public abstract String getValue();

    public abstract void setValue(String s);

    /**
     * The four kinds an input can take, matching the type values listed in IFacetController.
     */
    public static enum InputType {

       STRING, TEXT, LIST, DATE;

        private InputType() {
        }
    
    }
}
