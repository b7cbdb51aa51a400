package com.selroria.core.identiset.impl;

import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.util.Encoder;
import com.selroria.core.contact.personacard.IPersonaCard;
import com.selroria.core.identiset.SignatureSource;
import com.selroria.core.model.IContactDetailItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains one of more identity items.
 */
public class IdentitySet implements Serializable {
    private static final long serialVersionUID = -2212799459796883232L;

    /**
     * Responsible for digital signatures on this identityset.
     */
    private final transient SignatureSource signer;
    
    /**
     * A collection of identity items (i.e. a flattened contact).
     * Indexed by IdentityItems -> Integer ids (M -> M).
     */
    protected Map myItemsToIndicies = new LinkedHashMap();
    
    /**
     * True if this identity request has already been processed, 
     * false otherwise.
     */
    protected boolean isProcessed;
    
    /**
     * The initial message (if any) attached by the user.
     */
    protected String invitationText;
    
    /**
     * True if this IdentitySet object is a response to a previous query.
     */
    protected boolean isReciprocation;
    
    /**
     * List of PersonaCard objects associated with this IdentitySet.
     */
    protected List myPersonaCards = new ArrayList();

    /**
     * Last index handed out by indexItem. Indices start at 1 because indexOf uses 0 for "not
     * found": the first item gets 1, the next 2, and so on.
     */
    protected int index = 0;
    /**
     * Identity URIs recorded through addBadlySignedIdentity; this list is serialized with the set.
     */
    protected Collection badlySignedIdentities;
    
    /**
     * Message version.
     */
    protected int version = 1;

    public IdentitySet() {
        this(null);
    }
    
    /**
     * The signer field is transient, so a set restored by decode has a null signer and signItem
     * does nothing on it. Only sets built with a signer sign new items.
     */
    public IdentitySet(SignatureSource signer) {
        this.badlySignedIdentities = new ArrayList();
        this.signer = signer;
    }

    /**
     * Adds a newPersonaCard object to the array list of card objects.
     * @param newPersonaCard The card to be added.
     */
    public void addPersonaCard(IPersonaCard newPersonaCard) {
        this.myPersonaCards.add(newPersonaCard);
    }
    
    /**
     * Generates a new identity item based on the supplied field data.
     * New items are digitally signed if a signature source is available.
     * @param detailItem The contact detail item used as input.
     * @param isInbound
     * @param isChanged
     * @return The index value of the added identityitem.
     */
    public int addItem(IContactDetailItem detailItem, boolean isInbound, boolean isChanged) {
        // The item is signed before it is indexed. A duplicate of an existing entry is still built
        // and signed, then dropped by indexItem, which returns the existing index.
        IdentityItem newItem = new IdentityItem(this, detailItem, isInbound);
        signItem(detailItem, newItem);
        newItem.setDescription(detailItem.getDescription());
        return indexItem(newItem, isInbound, isChanged);
    }

    /**
     * Creates a detached signature for the item and attaches it
     * to the identity item.
     * This method performs no action if there is no signature
     * source available.
     * @param detailItem The contact detail item to be signed.
     * @param identityItem The identityitem to be updated.
     */
    protected void signItem(IContactDetailItem detailItem, IdentityItem identityItem) {
        if (signer != null) {
            attachSignature(signer.computeSignature(detailItem), identityItem);
        }
    }

    /**
     * Digitally signs and sets the detached signature on the specified identity item.
     * @param detailItemBytes
     * @param item
     */
    protected void attachSignature(byte[] detailItemBytes, IdentityItem item) {
        // A null or empty signature from the source leaves the item unsigned, which also keeps the
        // assertion in signPayload true.
        if (detailItemBytes != null && detailItemBytes.length > 0) {
            item.setSignature(signPayload(detailItemBytes, item));
        }
    }

    private byte[] signPayload(byte[] detailItemBytes, IdentityItem item) {
        assert detailItemBytes != null && detailItemBytes.length > 0;
        // The detail item's signature bytes and the UTF-16 form of the item's identity URI are
        // passed together to CryptoProvider.sign.
        byte[] itemIdentityBytes = getSignedPayload(item);
        return CryptoProvider.getInstance().sign(detailItemBytes, itemIdentityBytes);
    }

    /**
     * Returns the piece of data that gets signed for the specified item.
     * @param item
     */
    public byte[] getSignedPayload(IdentityItem item) {
        return Encoder.stringToBytes(item.getIdentityURI(), "UTF-16");
    }

    /**
     * The item is stored only if no key has the same toString. The changed flag is set on the
     * passed item even when that item is dropped as a duplicate.
     */
    public int indexItem(IdentityItem identityItem, boolean isReciprocation, boolean isChanged) {
        int itemIndex = 0;
        identityItem.setChanged(isChanged);
        itemIndex = this.indexOf(identityItem);
        if (itemIndex == 0) {
            itemIndex = ++this.index;
            this.myItemsToIndicies.put(identityItem, itemIndex);
        }
        return itemIndex;
    }

    public String toString() {
        return this.myItemsToIndicies.toString();
    }

    /**
     * Returns the index of the specified identity item,
     * or 0 if no item was found.
     */
    public int indexOf(IdentityItem item) {
        // Keys are compared by toString, not equals, since IdentityItem does not override equals.
        // The loop never stops early, so the last match wins; a null item gives 0.
        int result = 0;
        for (Iterator iter2 = this.myItemsToIndicies.keySet().iterator(); iter2.hasNext();) {
            IdentityItem myItem = (IdentityItem) iter2.next();
            if (item != null && myItem.toString().equals(item.toString())) {
                result = ((Integer) this.myItemsToIndicies.get(myItem)).intValue();
            }
        }
        return result;
    }

    /**
     * Returns the identity item with the specified index,
     * or <code>null</code> if no match was found.
     */
    public IdentityItem getItemByIndex(int i) {
        // Linear scan. indexItem gives each key a distinct value, so at most one entry matches
        // unless the map was replaced through setItemIndexMap.
        IdentityItem result = null;
        for (Iterator iter = this.myItemsToIndicies.entrySet().iterator(); iter.hasNext();) {
            Map.Entry currentEntry = (Map.Entry) iter.next();
            if (((Integer) currentEntry.getValue()).intValue() == i) {
                result = (IdentityItem) currentEntry.getKey();
            }
        }
        return result;
    }

    /**
     * Returns true if this identity request has already been processed,
     * or false otherwise.
     */
    public boolean isProcessed() {
        return this.isProcessed;
    }
    
    /**
     * Sets the processing state of this identity set.
     * A processed identityset was a previously requested 
     * identity exchange, but has since been acted upon.
     */
    public void setProcessed(boolean isProcessed) {
        this.isProcessed = isProcessed;
    }

    /**
     * Returns the textual invitation corresponding to this identity item.
     */
    public String getInvitationText() {
        return this.invitationText;
    }

    /**
     * Adds an invitation to this request. Nothing fancy - the
     * message string is stored and not manipulated in any way.
     * @param message
     */
    public void setInvitationText(String message) {
        this.invitationText = message;
    }

    /**
     * Returns true if this IdentitySet object is in response to a previous
     * query, and false otherwise.
     * @return Returns the isReciprocation.
     */
    public boolean isReciprocation() {
        return isReciprocation;
    }
    
    /**
     * Sets the reciprocation state of this object.
     * If this property is set, then this identiset represents
     * a response to a previous sharing operation.
     * @param reciprocation The isReciprocation to set.
     */
    public void setReciprocation(boolean reciprocation) {
        this.isReciprocation = reciprocation;
    }

    /**
     * Gets the list of card objects belonging to this IdentitySet object.
     */
    public Collection getPersonaCards() {
        // Returns the live list, not a copy.
        return this.myPersonaCards;
    }

    /**
     * Returns the collection of identity entries that
     * couldn't be verified.
     */
    public Collection getBadlySignedIdentities() {
        return badlySignedIdentities;
    }

    /**
     * Adds some spoofed identity to a list of ones
     * that are associated with this contact.
     * @param identityURI Identity value (as URI) that should be tracked.
     */
    public void addBadlySignedIdentity(String identityURI) {
        badlySignedIdentities.add(identityURI);
    }

    /**
     * Encodes this identityset request as a binary byte array.
     * @return Binary data encoding this identity request
     */
    public byte[] encode() throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ObjectOutputStream producer = null;
        try {
            producer = new ObjectOutputStream(outputStream);
            // Java serialization of the whole set; the transient signer is not written.
            producer.writeObject(this);
            producer.flush();
        } catch (IOException ioex) {
            throw ioex;    			
        } finally {
            // A failure on close is ignored; the bytes already in the buffer are still returned.
            if (producer != null) {
                try {
                    producer.close();
                } catch (IOException e) {
                    // (*sigh*) This can usually be ignored
                }
            }
        }
        return outputStream.toByteArray();
    }

    /**
     * Decodes identityset from supplied binary representation.
     */
    public static IdentitySet decode(byte[] data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        ObjectInputStream consumer = null;
        IdentitySet identitySet = null;

        try 
        {
            // Every class name in the stream is checked before it is resolved, and dynamic proxies
            // are always rejected, so data naming any other class fails with
            // InvalidClassException.
            consumer = new ObjectInputStream(inputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isAcceptedClassName(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in identity set data");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in identity set data");
                }
            };
            // A stream whose root object is an accepted class other than IdentitySet fails here
            // with ClassCastException.
            identitySet = (IdentitySet) consumer.readObject();
        } catch (IOException ioex) {
            throw ioex;    			
        } catch (ClassNotFoundException cnfex) {
            throw cnfex;    			
        } finally {
            if (consumer != null) {
                try {
                    consumer.close();
                } catch (IOException e) {
                    // (*sigh*) This can usually be ignored
                }
            }
        }
        
        return identitySet;
    }

    /**
     * Returns true if the named class may appear in encoded identity set data.
     */
    private static boolean isAcceptedClassName(String name) {
        // Array prefixes are stripped first. "[[I" leaves "I", a one-letter primitive code, and is
        // accepted; "[Ljava.util.Map;" leaves "java.util.Map". Otherwise the class must start with
        // com.selroria. or sit directly in java.lang or java.util; subpackages such as
        // java.util.concurrent do not match.
        String className = name;
        boolean isArray = false;
        while (className.startsWith("[")) {
            className = className.substring(1);
            isArray = true;
        }
        if (isArray) {
            if (className.length() == 1) {
                return true;
            }
            if (className.startsWith("L") && className.endsWith(";")) {
                className = className.substring(1, className.length() - 1);
            }
        }
        if (className.startsWith("com.selroria.")) {
            return true;
        }
        int lastDot = className.lastIndexOf('.');
        String packageName = lastDot < 0 ? "" : className.substring(0, lastDot);
        return "java.lang".equals(packageName) || "java.util".equals(packageName);
    }
    
    /**
     * Returns the version of this identiset message.
     */
    public int getVersion() {
        return version;
    }

    /**
     * Sets the version of this identiset message.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns the collection of keys for this identiset.
     */
    public Collection getItemKeys() {
        // Live key view of the index map; removing a key here removes its entry.
        return myItemsToIndicies.keySet();
    }

    public Map getItemIndexMap() {
        return myItemsToIndicies;
    }

    /**
     * Replaces the map without changing index, so later indexItem calls keep counting from the old
     * value.
     */
    public void setItemIndexMap(LinkedHashMap map) {
        this.myItemsToIndicies = map;
    }
}
