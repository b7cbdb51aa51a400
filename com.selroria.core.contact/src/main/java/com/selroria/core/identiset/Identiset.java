package com.selroria.core.identiset;

import com.selroria.core.model.IContactDetailItem;

import java.util.Collection;

/**
 * Interface for facet sets.
 */
public interface Identiset {
    
    /**
     * Key for determining whether to include ubiety in label display. 
     */
    public static final String ATTR_INCLUDE_UBIETY = "attribute.include.ubiety";

    /**
     * Key for attribute holding the path of the persona card image.
     */
    public static final String ATTR_IMAGE_PATH = "attribute.image.path";

    /**
     * Key for attribute holding the persona card background colour.
     */
    public static final String ATTR_BACKGROUND_COLOUR = "attribute.background.colour";

    /**
     * Key for determining whether or not to publish this identiset (generate persona card). 
     */
    public static final String ATTR_PUBLIC = "attribute.public";

    /**
     * Returns the label of this identiset.
     */
    public abstract String getLabel();

    /**
     * Set the label of this identiset.
     * @param label The text label.
     */
    public void setLabel(String label);

    /**
     * Returns the collection of items associated
     * with this identiset. 
     */
    public Collection getItems();
    
    /**
     * Adds an item belonging to this identiset. 
     */
    public void addItem(IContactDetailItem item);
    
    /**
     * Removes an item belonging to this identiset. 
     */
    public void removeItem(IContactDetailItem item);
    
    /**
     * Set the contact item collection for this identiset. 
     */
    public void setItems(Collection items);
    
    /**
     * Returns the identiset's unique ID.
     */
    public abstract int getId();
    
    /**
     * Returns true if this identiset contains the specified item.
     * This is determined based on the identity URI of the item.
     */
    public abstract boolean containsItem(IContactDetailItem item);
    
    /**
     * Returns the attribute collection of this identiset.
     */
    public abstract AttributeMap getAttributes();
    
    /**
     * Sets the attribute collection for this identiset.
     * @see #getAttributes()
     */
    public abstract void setAttributes(AttributeMap attributes);
}
