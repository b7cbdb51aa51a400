package com.selroria.core.identiset.impl;

import com.selroria.core.contact.contactfield.ContactFieldRegistry;
import com.selroria.core.contact.contactfield.ContactFieldRegistryException;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.model.IIdentityItem;
import com.selroria.core.model.contactfield.IContactField;
import com.selroria.core.value.IContactItemValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents a signable form of the public values held
 * in a contact detail.
 */
public class IdentityItem implements IIdentityItem, Serializable {
    private static final long serialVersionUID = 3938776313329803815L;

    /**
     * Returns the URI type of this identiset item.
     */
    protected final String myType;
    
    /**
     * Returns the URI data of this identiset item.
     */
    protected final IContactItemValue myData;
    
    /**
     * Determines if this item has changed since the last time it
     * was synchronized.
     */
    protected boolean isChanged;
    
    /**
     * Optional qualifier (e.g. "Work", "Home") that 
     * may be associated with this Identiset item.
     */
    protected String myQualifier;
    
    /**
     * The description of this item.
     */
    protected String myDescription;
    
    /**
     * Contains the digital signature for the data stored
     * in this identiset item.
     */
    protected byte[] signature;
    
    /**
     * The identityset that this identityitem belongs to.
     */
    protected IdentitySet myParent;

    /**
     * Creates a new identity item with the supplied field type and data value.
     * @param identitySet
     * @param itemType
     * @param itemData
     */
    public IdentityItem(IdentitySet identitySet, String itemType, IContactItemValue itemData) {
        this(identitySet, itemType, null, itemData);
    }

    /**
     * Creates a new identity item with the supplied
     * field type, qualifier and data value.
     * @param identitySet
     */
    public IdentityItem(IdentitySet identitySet, String itemType, String qualifier, IContactItemValue itemData) {
        myParent = identitySet;
        myType = itemType;
        myQualifier = qualifier;
        myData = itemData;
    }

    /**
     * Create a new identity item from an existing detail item.
     */
    public IdentityItem(IdentitySet identitySet, IContactDetailItem detailItem, boolean qualifiedOK) {
        // detailItem must not be null. Only the type, qualifier and data are taken here; the
        // signature and description are filled in afterwards by IdentitySet.addItem.
        assert detailItem != null;
        myParent = identitySet;
        myType = detailItem.getContactField().getIdentifier();
        myQualifier = detailItem.getQualifier();
        myData = detailItem.getData();
    }

    public String getItemType() {
        return myType;
    }

    public IContactItemValue getItemValue() {
        return myData;
    }

    public String getIdentityURI() {
        // Null unless both type and data are set. IdentitySet signs the bytes of this URI, so
        // changing its format changes what existing signatures cover.
        if (myData != null && myType != null) {
            return "identity://" + myType + "/" + myData.getIdentity();
        } else {
            return null;
        }
    }

    public boolean isChanged() {
        return isChanged;
    }

    /**
     * Sets the changed state for this item.
     */
    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    /**
     * Returns an optional description of this item.
     */
    public String getDescription() {
        return myDescription;
    }

    public void setDescription(String description) {
        this.myDescription = description;
    }

    public String getItemQualifier() {
        return myQualifier;
    }

    @Override
    public String toString() {
        // IdentitySet.indexOf treats items with equal toString as the same item, so this format
        // decides duplicate detection. Example: qualifier "Work", type "phone" and data whose
        // toString is "123" give "Work phone/123".
        return (myQualifier != null ? myQualifier.toString() + " " : "") + myType + "/" + (myData == null ? "null" : myData.toString());
    }

    /**
     * Returns a textual representation of this item.
     * This method is intended for communication to
     * human recipients.
     */
    public String toDisplayString() {
        return (myQualifier != null ? myQualifier.toString() + " " : "") + myType + " = " + (myData == null ? "null" : myData.getDisplayValue());
    }

    public byte[] getSignature() {
        return signature;
    }

    /**
     * Protected so that only this package and subclasses attach signatures, as
     * IdentitySet.attachSignature does.
     */
    protected void setSignature(byte[] signature) {
        this.signature = signature;
    }
    
    /**
     * Returns an empty list when the registry has no field for this type or throws; the exception
     * is only printed, not passed on.
     */
    public Collection getFieldCategories(ContactFieldRegistry contactFieldRegistry) {
        Collection result = new ArrayList();
        try {
            IContactField field = contactFieldRegistry.getContactField(myType);
            if (field != null) {
                result = field.getCategories();
            }
        } catch (ContactFieldRegistryException e) {
            e.printStackTrace();
        }
        return result;
    }

    public IdentitySet getParent() {
        return myParent;
    }

    public void setParent(IdentitySet parent) {
        this.myParent = parent;
    }
}
