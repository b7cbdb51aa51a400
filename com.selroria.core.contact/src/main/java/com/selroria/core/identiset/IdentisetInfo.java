package com.selroria.core.identiset;

import java.util.Collection;

/**
 * Used to publish Identiset updates.
 * @see IdentisetListener
 */
public interface IdentisetInfo {
    
    /**
     * Returns the collection of contact items associated with this identiset. 
     */
    public abstract Collection getIdentityItems();
    
    /**
     * Returns the textual invitation originally submitted with this identiset.
     */
    public abstract String getInvitationText();

}
