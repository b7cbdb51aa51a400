/*
 * Declares a controller that loads an editor view model for a field, checks its input fields and
 * applies the result to a contact record as a detail item. Its constants name the elements and
 * attributes of an editor view definition, the values of the type attribute, and the resource key
 * parts for labels and errors.
 */
package com.selroria.core.model.contactfield;

import com.selroria.core.model.ContactRecord;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.IContactItemValue;

public interface IFacetController {

    public abstract IFacetView loadModel();

    public abstract IFacetView getModel();

    public abstract IContactDetailItem apply(ContactRecord contactRecord);

    public abstract IContactDetailItem getContactDetailItem();

    public abstract void setContactDetailItem(IContactDetailItem contactDetailItem);

    public abstract IContactItemValue getValue();

    public abstract void validate();

    public abstract void checkRequiredField(IInputField inputField);

    /**
     * Element names used in an editor view definition.
     */
    public static final String ELEMENT_EDITOR_VIEW_DEFINITION = "editorViewDefinition";
    public static final String ELEMENT_INPUT = "input";
    public static final String ELEMENT_INPUT_GROUP = "inputGroup";
    public static final String ELEMENT_QUALIFIER = "qualifier";
    public static final String ELEMENT_QUALIFIERS = "qualifiers";
    public static final String ELEMENT_INDELIBLE = "indelible";
    /**
     * Attribute names used on those elements.
     */
    public static final String ATRIBUTE_TYPE = "type";
    public static final String ATRIBUTE_LABEL = "label";
    public static final String ATRIBUTE_ID = "id";
    public static final String ATRIBUTE_VALUE = "value";
    public static final String ATTRIBUTE_ERROR = "error";
    public static final String ATTRIBUTE_REQUIRED = "required";
    public static final String ATTRIBUTE_QUALIFIER = "qualifier";
    public static final String ATTRIBUTE_ISDEFAULT = "isDefault";
    /**
     * Values of the type attribute; they match the four constants of IInputField.InputType.
     */
    public static final String TYPE_STRING = "string";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_LIST = "list";
    public static final String TYPE_DATE = "date";
    public static final String FACET_RESOURCE = "facetResource";
    /**
     * The keys that start with a dot can be read as suffixes, to be joined after another key part.
     */
    public static final String FACET_LABEL = "facet.label";
    public static final String FIELD_LABEL = ".field.label";
    public static final String FIELD_ERROR_REQUIRED = ".error.required";
    /**
     * Default message text for a required field that has no value.
     */
    public static final String FIELD_DEFAULT_ERROR = "A value is required for this field";
    public static final String QUALIFIER_LABEL = ".qualifier.label";

}
