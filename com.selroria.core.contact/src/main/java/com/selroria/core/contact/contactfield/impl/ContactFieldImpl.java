package com.selroria.core.contact.contactfield.impl;

import com.selroria.common.util.StringUtil;
import com.selroria.core.contact.ContactPlugin;
import com.selroria.core.contact.category.Category;
import com.selroria.core.contact.impl.NullSafeObjects;
import com.selroria.core.model.IContactItemContainerFactory;
import com.selroria.core.model.IconData;
import com.selroria.core.model.IconDescriptor;
import com.selroria.core.model.contactfield.IContactField;
import com.selroria.core.model.contactfield.IFacetControllerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Represents a single type of contact field available to store information in
 * the contact manager. The contact field has an identifier, a label
 * and an icon to show up in the user interface along with information on its
 * permissible qualifiers.
 */
public class ContactFieldImpl implements IContactField {
  // ------------------------------------------------------------------------
  private String defaultQualifier;
  private String identifier;
  private String myLabel;
  private String iconId;
  private String shortDescription;
  private String longDescription;
  private boolean singleton = false;
  private boolean caseSensitive = false;
  private boolean identityType = false;
  private Collection categories = new ArrayList();
  private short idSignificance = 0;
  private Collection qualifiers = new ArrayList();
  private Map viewerFactories;
  private IContactItemContainerFactory editorFactory;
  private IconDescriptor icon;
  private boolean externalStored;
  private IFacetControllerFactory facetControllerFactory;
  private IconData iconData;

  public ContactFieldImpl() {
  }

  // ------------------------------------------------------------------------
  public void setIdentifier(String id) {
    identifier = id;
  }

  public void setMyLabel(String myLabel) {
    this.myLabel = myLabel;
  }

  public void setIconId(String iconId) {
    this.iconId = iconId;
  }

  public void setEditorFactory(IContactItemContainerFactory factory) {
    // This is checked only when assertions are enabled. Otherwise a null factory is stored.
    assert factory != null;
    this.editorFactory = factory;
  }

  /*
   * @see com.selroria.core.model.contactfield.IContactField#getIdentifier()
   */
  public String getIdentifier() {
    return identifier;
  }

  /**
   * @see IContactField#isInternalField()
   */
  public boolean isInternalField() {
    // Only the exact identifier "id" is internal. The match is case-sensitive.
    return "id".equals(identifier);
  }

  /*
   * @see com.selroria.core.model.contactfield.IContactField#getLabel()
   */
  public String getLabel() {
    return myLabel;
  }

  /*
   * @see com.selroria.core.model.contactfield.IContactField#setLabel(java.lang.String)
   */
  public void setLabel(String l) {
    setMyLabel(l);
  }

  /*
   * @see com.selroria.core.model.contactfield.IContactField#getIconId()
   */
  public String getIconId() {
    return iconId;
  }

  /**
   * pairwise comparison, but with null tolerance, avoids nasty NullPointerExceptions
   */
  public boolean equals(Object obj) {
    if (obj == this)
      return true;

    // Any IContactField implementation can be equal, wrappers included. Identifier, label and icon
    // id must all match, with two nulls counting as equal.
    if (obj instanceof IContactField) {
      IContactField that = (IContactField) obj;
      return NullSafeObjects.equals(this.getIdentifier(), that.getIdentifier())
        && NullSafeObjects.equals(this.getLabel(), that.getLabel())
        && NullSafeObjects.equals(this.getIconId(), that.getIconId());
    } else
      return false;
  }

  public int hashCode() {
    // Only the identifier is hashed. That keeps hashCode consistent with equals, because equal
    // fields always share an identifier.
    return NullSafeObjects.hashCode(this.identifier);
  }

  public Collection getCategories() {
    return this.categories;
  }

  /**
   * Adds a category that this field belongs to.
   *
   * @param category the identifier of the category.
   */
  public void addCategory(String category) {
    // Values rejected by StringUtil.isNotNull are ignored. Duplicates are kept, since the
    // collection is a list.
    if (StringUtil.isNotNull(category))
      this.categories.add(category);
  }

  /*
   * Implements IContactField.getQualifiers()
   */
  public Collection getQualifiers() {
    return qualifiers;
  }

  /**
   * Each accepted qualifier is appended. Marking a later qualifier as default replaces the earlier
   * default. A rejected qualifier never becomes the default.
   */
  public void addQualifier(String q, boolean defaultQualifier) {
    if (StringUtil.isNotNull(q)) {
      qualifiers.add(q);
      if (defaultQualifier)
        this.defaultQualifier = q;
    }
  }

  /*
   * Obtain a default qualifier, or null if not applicable.
   *
   * @see com.selroria.core.model.contactfield.IContactField#getDefaultQualifier()
   */
  public String getDefaultQualifier() {
    return this.defaultQualifier;
  }

  /** Sets whether the contact field is a singleton. */
  public void setSingleton(boolean isSingleton) {
    singleton = isSingleton;
  }

  /*
   * @see com.selroria.core.model.contactfield.IContactField#isSingleton()
   */
  public boolean isSingleton() {
    return singleton;
  }

  /**
   * Obtains a plugin viewer factory by item type.
   *
   * @param type The particular type we want a viewer for.
   * @return The viewer factory for that type, or null if none registered.
   */
  public IContactItemContainerFactory getViewerFactory(String type) {
    if (viewerFactories == null)
      return null;
    else
      return (IContactItemContainerFactory) this.viewerFactories.get(type);
  }

  /**
   * Adds a viewer for the given contact type.
   *
   * @param type The type for which a viewer is being added.
   * @param factory The factory to generate the item viewers for that type.
   */
  public synchronized void addViewerFactory(String type, IContactItemContainerFactory factory) {
    // The map is created on the first registration. A second factory for the same type replaces
    // the first.
    if (viewerFactories == null)
      viewerFactories = new HashMap();
    viewerFactories.put(type, factory);
  }

  public IContactItemContainerFactory getEditorFactory() {
    return editorFactory;
  }

  /**
   * @see com.selroria.core.model.contactfield.IContactField#getLongDescription()
   */
  public String getLongDescription() {
    return longDescription;
  }

  /** Sets the long description of the contact field. */
  public void setLongDescription(String desc) {
    this.longDescription = desc;
  }

  /**
   * @see com.selroria.core.model.contactfield.IContactField#getShortDescription()
   */
  public String getShortDescription() {
    return shortDescription;
  }

  /** Sets the short description of the contact field. */
  public void setShortDescription(String desc) {
    this.shortDescription = desc;
  }

  /**
   * @see com.selroria.core.model.contactfield.IContactField#getIcon()
   */
  public IconDescriptor getIcon() {
    return this.icon;
  }

  /** Sets the icon descriptor for the contact field. */
  public void setIcon(IconDescriptor icon) {
    this.icon = icon;
  }

  /**
   * @see com.selroria.core.model.contactfield.IContactField#isCaseSensitive()
   */
  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public void setCaseSensitive(boolean isCaseSensitive) {
    this.caseSensitive = isCaseSensitive;
  }

  /**
   * @see com.selroria.core.model.contactfield.IContactField#getIdSignificance()
   */
  public short getIdSignificance() {
    return idSignificance;
  }

  /** Sets the contact field ID significance. */
  public void setIdSignificance(short significance) {
    this.idSignificance = significance;
  }

  /**
   * @see com.selroria.core.model.contactfield.IContactField#isIdentityType()
   */
  public boolean isIdentityType() {
    return identityType;
  }

  /** Sets whether the contact field is an identity type. */
  public void setIdentityType(boolean identity) {
    this.identityType = identity;
  }

  /**
   * @see IContactField#isCommunicationsId()
   */
  public boolean isCommunicationsId() {
    // This is true if any listed category is registered and flagged as communications. Category
    // ids the contact service cannot resolve are ignored.
    boolean comms = false;
    for (Iterator iter = getCategories().iterator(); iter.hasNext();) {
      Category category = ContactPlugin
        .getInstance().getContactService().getCategory((String) iter.next());
      if (category != null && category.isCommunicationsId()) {
        comms = true;
        break;
      }
    }
    return comms;
  }

  public boolean isExternalStored() {
    return this.externalStored;
  }

  /** Sets the external storage flag. */
  public void setExternalStored(boolean isExternalStored) {
    this.externalStored = isExternalStored;
  }

  public IFacetControllerFactory getFacetControllerFactory() {
    return this.facetControllerFactory;
  }

  public void setFacetControllerFactory(IFacetControllerFactory factory) {
    this.facetControllerFactory = factory;
  }

  /**
   * The icon bytes are loaded once and cached only on success. Every early return yields null, so
   * a failed load is retried on the next call.
   */
  public IconData getIconData() {
    if (this.iconData == null) {
      // generate the iconData on first request
      if (getIcon().getIconContributorPluginId() == null || getIcon().getIconFilePath() == null)
        return iconData;
      String path = this.getIcon().getIconFilePath();
      int pos = path.lastIndexOf(".");
      // The text after the last dot becomes the MIME subtype, e.g. "icons/phone.gif" gives
      // "image/gif". A path without a dot uses the whole path.
      String extension = path.substring(pos + 1);
      Bundle bundle = Platform.getBundle(getIcon()
        .getIconContributorPluginId());
      int state = bundle.getState();
      // The icon is read only when the contributing bundle is at least resolved (RESOLVED,
      // STARTING, ACTIVE or STOPPING). Installed or uninstalled bundles yield no icon data.
      if ((state & (Bundle.ACTIVE | Bundle.STOPPING | Bundle.STARTING | Bundle.RESOLVED)) == 0)
        return iconData;
      URL url = bundle.getEntry(this.getIcon().getIconFilePath());
      if (url == null)
        return iconData;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int b;
      try {
        InputStream is = url.openStream();
        // The stream is copied one byte at a time into memory. The whole image is held as a single
        // array.
        while ((b = is.read()) != -1)
          baos.write(b);
        is.close();
      } catch (IOException e) {
        return iconData;
      }
      iconData = new IconData();
      iconData.setMimeType("image/" + extension);
      iconData.setImageData(baos.toByteArray());
    }
    return iconData;
  }
}
