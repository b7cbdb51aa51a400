/*
 * Declares one detail item of a contact record: its field, qualifier, value, description and
 * owner, its indelible flag, the enrolment linked to it, and the identity forms it can be reached
 * under. Enrolments are created and set through public methods and through separate Internal
 * variants, and the two sets remain distinct entry points.
 */
package com.selroria.core.model;

import com.selroria.core.model.contactfield.IContactField;
import com.selroria.core.value.IContactItemValue;

public interface IContactDetailItem extends ICategorisable {

    public abstract ContactRecord getContact();

    public abstract IContactField getContactField();

    public abstract void setContactField(IContactField contactField);

    public abstract IContactItemValue getData();

    public abstract void setData(IContactItemValue data);

    public abstract void delete();

    public abstract int getId();

    public abstract boolean isIndelible();

    public abstract void setIndelible(boolean indelible);

    public abstract int getOwnedBy();

    public abstract void setOwnedBy(int ownedBy);

    public abstract String getDescription();

    public abstract void setDescription(String description);

    public abstract String getQualifier();

    public abstract void setQualifier(String qualifier);

    /**
     * The public creator takes a description, while the Internal creator takes a local id instead.
     */
    public abstract Enrolment createEnrolment(boolean active, String description);

    public abstract Enrolment createEnrolmentInternal(boolean active, String localId);

    public abstract Enrolment getEnrolment();

    public abstract void setEnrolment(Enrolment enrolment);

    public abstract void setEnrolmentInternal(Enrolment enrolment);

    public abstract String getIdentity();

    public abstract String getIdentityURI();

    public abstract String getIdentityURIWithoutPrefix();

    public abstract boolean isCommunicationsId();

    public abstract long getLastDataChange();

    public abstract String toQualifiedString();

    /**
     * The identifier of the item's field; ContactRecordComparator compares it with "emailaddress"
     * and "skypeid" to rank items.
     */
    public abstract String getContactFieldId();

}
