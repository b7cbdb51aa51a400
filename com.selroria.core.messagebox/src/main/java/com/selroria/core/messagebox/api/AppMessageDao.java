/*
 * Declares persistence operations for application messages. Saves and updates take a schema name,
 * while counts and lookups take a box id, a planet id and a contact id. Each count and lookup has
 * a variant that also filters by message type.
 */
package com.selroria.core.messagebox.api;

/**
 * Data Access Object for application messages
 */
public interface AppMessageDao {
	
    Boolean saveMessage( String schema, 
                         AppMessage am );
    
    Integer countMessages( Integer boxId, 
                           long planetId,
                           String contactId );
    
    /**
     * count messages of the given message type
     */
    Integer countMessagesByType( Integer boxId, 
                                 long planetId,
                                 String contactId,
                                 String type );    
    
    /**
     * Lookups return arrays, and `limit` is the caller's cap on the result size. The type-filtered
     * variant below takes the same key plus `type`.
     */
    AppMessage[] findMessages( Integer boxId, 
                               long planetId,
                               String contactId,
                               int limit );
    
    AppMessage[] findMessagesByType( Integer boxId, 
                                     long planetId,
                                     String contactId,
                                     String type,
                                     int limit );  
    
    /**
     * Saves and updates return the `Boolean` wrapper, so callers that unbox the result must allow
     * for null.
     */
    Boolean updateMessage( String schema, 
                           AppMessage message );
}
