/*
 * Builds a persona card for an identiset and adds it to an IdentitySet, together with signed
 * identity items for the identiset's detail items. The card takes the label, the background colour
 * attribute and an optional processed image from the attribute map. Each item goes through
 * IdentitySet.addItem and the card's parent ID is set to the returned index, so it ends as the
 * index of the last item added.
 */
package com.selroria.core.identiset.impl;

import com.selroria.common.crypto.CipherException;
import com.selroria.common.ImageProcessor;
import com.selroria.common.util.StreamUtil;
import com.selroria.common.util.StringUtil;
import com.selroria.core.audience.Audience;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.contact.personacard.IPersonaCard;
import com.selroria.core.contact.personacard.impl.PersonaCardImpl;
import com.selroria.core.identiset.AttributeMap;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.internal.common.ServiceLocator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Handles PersonaLayer business logic.
 *
 */
public class PersonaCardBuilder {
    private static final Logger logger = Logger.getLogger(IdentitySet.class);
    
    /**
     * Creates a persona card from the identiset's label, attributes
     * and items, and adds it to the given IdentitySet.
     * @param identitySet The identity set to be populated.
     * @param identiset
     */
    public void createPersonaCard(IdentitySet identitySet, Identiset identiset) {
        IPersonaCard newPersonaCard = new PersonaCardImpl();
        newPersonaCard.setLabel(identiset.getLabel());
        AttributeMap attr = identiset.getAttributes();
        if (attr.containsKey(Identiset.ATTR_BACKGROUND_COLOUR)) {
            // The background colour attribute must hold an Integer for this cast to succeed; its
            // value is passed to setCount.
            newPersonaCard.setCount((Integer) attr.get(Identiset.ATTR_BACKGROUND_COLOUR));
        }
        String imagePath = (String) attr.get(Identiset.ATTR_IMAGE_PATH);
        // A missing or unreadable image file is logged as a warning, and the card is then built
        // without image data.
        if (!StringUtil.isNull(imagePath)) {
            byte[] imageData = null;
            try {
                imageData = StreamUtil.readFully(new FileInputStream(imagePath));
            } catch (FileNotFoundException e) {
                logger.warn(e.getMessage());
            } catch (IOException e) {
                logger.warn(e.getMessage() + ": " + imagePath, e);
            }
            if (imageData != null) {
                // Image bytes pass through the ImageProcessor service, found by its class name,
                // before being stored on the card.
                ImageProcessor imageProcessor = (ImageProcessor) ServiceLocator.lookup(ImageProcessor.class.getName());
                imageData = imageProcessor.process(imageData);
                newPersonaCard.setImageData(imageData);
            }
        }
        IContactDetailItem item = null;
        Iterator i = identiset.getItems().iterator();
        while (i.hasNext()) {
            item = (IContactDetailItem) i.next();
            try {
                boolean isInBound = false;
                // Items are added as outbound and unchanged. IdentitySet.indexItem returns the
                // existing index for an item whose string form is already present, so repeated
                // items share one index.
                int itmIndex = identitySet.addItem(item, isInBound, false);
                newPersonaCard.setParentId(itmIndex);
            } catch (CipherException e) {
                logger.warn("Error adding " + item, e);
            }
        }
        
        // add the detail item of the audience with the identiset's label
        Audience audience = ContactHelper.getAudienceStorage().getAudienceByName(identiset.getLabel());
        // An audience named like the identiset label contributes its own detail item, looked up on
        // the self contact by ID.
        if (audience != null) {
            item = ContactHelper.getSelfContact().getItemById(audience.getContactDetailItemId());
            if (item != null) {
                // Skipped when the identiset already holds an item with the same identity URI
                // without prefix.
                if (!identiset.containsItem(item)) {
                    try {
                        boolean isInBound = false;
                        int itmIndex = identitySet.addItem(item, isInBound, false);
                        newPersonaCard.setParentId(itmIndex);
                    } catch (CipherException e) {
                        logger.warn("Error adding " + item, e);
                    }
                }
            }
        }
        
        // The card is attached even when no item could be added.
        identitySet.addPersonaCard(newPersonaCard);
    }
}
