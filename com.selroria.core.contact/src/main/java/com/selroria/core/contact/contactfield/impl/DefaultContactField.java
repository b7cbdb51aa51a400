package com.selroria.core.contact.contactfield.impl;

import com.selroria.core.contact.ContactPlugin;
import com.selroria.core.model.IconDescriptor;

/** A <code>ContactFieldWrapper</code> providing the singleton default contact field. */
public class DefaultContactField extends ContactFieldWrapper {
  // -------------------------------------------------------------------------
  /** Reference to a singleton used for a default field. */
  private static DefaultContactField defaultField;

  /** The identifier of the default contact field. This is, indeed, an empty string! */
  public static final String ID_CONTACT_FIELD = "";
  
  
  /** The default contact field label (also an empty string.) */
  public static final String ATTRIBUTE_LABEL = "";
  
  /** The default contact field short description. */
  public static final String DEFAULT_SHORT_DESCRIPTION = "";

  /** The default contact field long description. */
  public static final String DEFAULT_LONG_DESCRIPTION = "";
  
  /** The default contact field icon path. */
  public static final String DEFAULT_ICON_PATH = "icons/iconDefault.gif";

  /** The category identifier for contact fields. */
  public static final String CATEGORY_ID = "categoryId";

  // --------------------------------------------------------------------------
  /** Constructs a <code>DefaultContactField</code> for the provided (possibly <code>null</code>)
   * contact field. */
  public DefaultContactField ( ContactFieldImpl f, boolean notify ) {
    // The notify flag is passed straight through. When true, the registry receives an ADDED event
    // during construction.
    super ( f, notify );
  }
  
  // --------------------------------------------------------------------------
  /** Obtains the singleton default contact field in this context.
   * 
   * @return A singleton <code>DefaultContactField</code>.
   */
  public static DefaultContactField getDefault () {
    // The default field is built lazily on first use and shared afterwards. Its category comes
    // from the contact service's default category id at that moment.
    if ( defaultField == null ) {
      ContactFieldImpl field = new ContactFieldImpl ();
      field.setIdentifier ( DefaultContactField.ID_CONTACT_FIELD );
      field.setLabel ( DefaultContactField.ATTRIBUTE_LABEL );
      // The default icon lives in the "com.selroria.core.contact" bundle, so getIconData depends on
      // that bundle being resolved.
      field.setIcon ( new IconDescriptor ( "com.selroria.core.contact", DefaultContactField.DEFAULT_ICON_PATH ) );
      field.setShortDescription( DefaultContactField.DEFAULT_SHORT_DESCRIPTION ); 
      field.setLongDescription ( DefaultContactField.DEFAULT_LONG_DESCRIPTION );
      field.addCategory ( ContactPlugin.getInstance().getContactService().getDefaultCategoryId() );
      // With notify set to false, the registry is never told about the default field.
      defaultField = new DefaultContactField ( field, false );
    }
    return defaultField;
  }  
}
