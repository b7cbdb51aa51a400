package com.selroria.core.contact.contactfield.impl;

import com.selroria.core.model.ChangeType;
import com.selroria.core.model.IContactItemContainerFactory;
import com.selroria.core.model.IconData;
import com.selroria.core.model.IconDescriptor;
import com.selroria.core.model.contactfield.IContactField;
import com.selroria.core.model.contactfield.IFacetControllerFactory;

import java.util.Collection;

/**
 * Wraps an <code>ContactFieldImpl</code>, providing a facility to have a
 * default implementation, to be swapped for an actual contact field.
 */
public class ContactFieldWrapper implements EditableContactField {
  // ------------------------------------------------------------------------
  private IContactField contactField;
  private boolean deleted;

  private IContactItemContainerFactory defaultViewerFactory, defaultEditorFactory;

  /**
   * Public constructor.
   *
   * @param field The field being wrapped.
   * @param notify where true, the registry is notified that the
   * <code>ContactFieldWrapper</code> has been added.
   */
  public ContactFieldWrapper(ContactFieldImpl field, boolean notify) {
    // The ADDED event fires from inside the constructor. Listeners may therefore see a wrapper
    // whose subclass has not finished initialising.
    this.contactField = field;
    if (notify)
      notifyAdded();
  }

  // ------------------------------------------------------------------------
  /**
   * Sets the underlying contact field. A null field marks this wrapper as deleted.
   *
   * @param field The field to be remembered.
   */
  public void setContactField(ContactFieldImpl field) {
    // A null field only flags the wrapper as deleted and sends REMOVED. The previous field stays
    // in place but exists() now returns false.
    if (field == null) {
      notifyDeleted();
    } else {
      IContactField old = contactField;
      this.contactField = field;
      // CHANGED is sent only when identifier, label or icon id differ from the old field. A first
      // assignment over null always notifies.
      if (!this.contactField.equals(old))
        notifyChanged();
    }
  }

  /*
   * Does nothing other than check to see whether the contact field exists.
   */
  public boolean exists() {
    // Without a wrapped field, or once flagged deleted, the field counts as gone.
    // ContactFieldReference then looks it up again.
    if (contactField == null)
      return false;
    return !deleted;
  }

  /**
   * Perform functions required to set the contact field state to deleted.
   */
  public void setDeleted() {
    this.deleted = true;
    this.contactField = null;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.selroria.core.model.contactfield.IContactField#getIdentifier()
   */
  public String getIdentifier() {
    // While no field is wrapped, the getters return null, false or 0 rather than throwing.
    return contactField == null ? null : contactField.getIdentifier();
  }

  /**
   * @see com.selroria.core.model.contactfield.IContactField#isInternalField()
   */
  public boolean isInternalField() {
    return contactField == null ? false : contactField.isInternalField();
  }

  /**
   * Singleton field?
   *
   * @return True if yes.
   */
  public boolean isSingleton() {
    return contactField == null ? false : contactField.isSingleton();
  }

  /*
   * @see com.selroria.core.model.contactfield.IContactField#isCaseSensitive()
   */
  public boolean isCaseSensitive() {
    return contactField == null ? false : contactField.isCaseSensitive();
  }

  /*
   * (non-Javadoc)
   *
   * @see com.selroria.core.model.contactfield.IContactField#getLabel()
   */
  public String getLabel() {
    return contactField == null ? null : contactField.getLabel();
  }

  /*
   * (non-Javadoc)
   *
   * @see com.selroria.core.model.contactfield.IContactField#setLabel(java.lang.String)
   */
  public void setLabel(String label) {
    // Relabelling without a wrapped field does nothing and sends no event.
    if (contactField != null) {
      contactField.setLabel(label);
      notifyChanged();
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.selroria.core.model.contactfield.IContactField#getIconId()
   */
  public String getIconId() {
    return contactField == null ? null : contactField.getIconId();
  }

  /* Notifies a field was changed */
  private void notifyChanged() {
    FacetRegistry.getInstance().facetChanged(this, ChangeType.CHANGED);
  }

  /**
   * The field was possibly deleted in the registry. Report this as a delete
   * event!
   */
  private void notifyDeleted() {
    this.deleted = true;
    FacetRegistry.getInstance().facetChanged(this, ChangeType.REMOVED);
  }

  /**
   * Notifies that this contact field wrapper has been added.
   */
  private void notifyAdded () {
    FacetRegistry.getInstance().facetChanged(this, ChangeType.ADDED);    
  }
  
  /*
   * (non-Javadoc)
   *
   * @see com.selroria.core.model.contactfield.IContactField#getCategories()
   */
  public Collection getCategories() {
    return contactField == null ? null : contactField.getCategories();
  }

  /**
   * @see com.selroria.core.model.contactfield.IContactField#getIdSignificance()
   */
  public short getIdSignificance() {
    return contactField == null ? 0 : contactField.getIdSignificance();
  }

  /**
   * Obtains the default qualifier or null if not applicable.
   *
   * @see com.selroria.core.model.contactfield.IContactField#getDefaultQualifier()
   */
  public String getDefaultQualifier() {
    return contactField == null ? null : contactField.getDefaultQualifier();
  }

  /*
   * (non-Javadoc)
   *
   * @see com.selroria.core.model.contactfield.IContactField#getQualifiers()
   */
  public Collection getQualifiers() {
    return contactField == null ? null : contactField.getQualifiers();
  }

  /*
   * (non-Javadoc)
   *
   * @see com.selroria.core.model.contactfield.IContactField#getEditorFactory()
   */
  public IContactItemContainerFactory getEditorFactory() {
    if (contactField == null)
      return null;
    // The wrapped field's own editor factory wins. Otherwise a default factory is created once,
    // bound to this wrapper and reused.
    IContactItemContainerFactory factory = contactField.getEditorFactory();
    if (factory != null)
      return factory;
    else if (defaultEditorFactory != null)
      return defaultEditorFactory;
    else {
      defaultEditorFactory = FacetRegistry.createDefaultEditorFactory();
      defaultEditorFactory.setContactField(this);
    }
    return defaultEditorFactory;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.selroria.core.model.contactfield.IContactField#getLongDescription()
   */
  public String getLongDescription() {
    return contactField == null ? null : contactField.getLongDescription();
  }

  /*
   * (non-Javadoc)
   *
   * @see com.selroria.core.model.contactfield.IContactField#getShortDescription()
   */
  public String getShortDescription() {
    return contactField == null ? null : contactField.getShortDescription();
  }

  /*
   * (non-Javadoc)
   *
   * @see com.selroria.core.model.contactfield.IContactField#getIcon()
   */
  public IconDescriptor getIcon() {
    return contactField == null ? null : contactField.getIcon();
  }

  /*
   * (non-Javadoc)
   *
   * @see com.selroria.core.model.contactfield.IContactField#isCommunicationsId()
   */
  public boolean isCommunicationsId() {
    return contactField == null ? false : contactField.isCommunicationsId();
  }

  /**
   * Determines whether this is an identity type field.
   *
   * @see com.selroria.core.model.contactfield.IContactField#isIdentityType()
   */
  public boolean isIdentityType() {
    return contactField == null ? false : contactField.isIdentityType();
  }

  /**
   * @see com.selroria.core.model.contactfield.IContactField#isExternalStored()
   */
  public boolean isExternalStored() {
    return contactField == null ? false : contactField.isExternalStored();
  }

  /*
   * (non-Javadoc)
   *
   * @see com.selroria.core.model.contactfield.IContactField#getViewerFactory(java.lang.String)
   */
  public IContactItemContainerFactory getViewerFactory(String type) {
    if (contactField == null)
      return null;

    // The field's factory for the type wins. Otherwise one default viewer factory, created once,
    // serves every type.
    IContactItemContainerFactory factory = contactField.getViewerFactory(type);
    if (factory != null)
      return factory;

    else if (defaultViewerFactory != null)
      return defaultViewerFactory;
    else {
      defaultViewerFactory = FacetRegistry.createDefaultViewerFactory();
      defaultViewerFactory.setContactField(this);
    }
    return defaultViewerFactory;
  }

  /**
   * Obtains the facet controller factory of the wrapped contact field.
   */
  public IFacetControllerFactory getFacetControllerFactory() {
    return contactField == null ? null : contactField.getFacetControllerFactory();
  }

  /**
   * Allows the contact field controller factory to be specified after the
   * contact field has been created or obtained from a plugin registry.
   */
  public void setFacetControllerFactory(IFacetControllerFactory factory) {
    // This call is silently ignored while no field is wrapped.
    if (contactField != null)
      contactField.setFacetControllerFactory(factory);
  }

  /**
   * @see com.selroria.core.model.contactfield.IContactField#getIconData()
   */
  public IconData getIconData() {
    return contactField == null ? null : contactField.getIconData();
  }
}
