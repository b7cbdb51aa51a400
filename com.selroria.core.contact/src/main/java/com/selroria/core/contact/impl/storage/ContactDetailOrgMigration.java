/*
 * Schema migration to version 11 of ContactStorage that runs two conversion tasks only when
 * selroriaBase.contactDetailItem exists. configure sets the label, version 11 and the target
 * storage name. migrate then runs ContactFieldConverterJob and after it NotesEncodingMigration,
 * each given this migration and true.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.sql.jdbc.Migration;
import org.apache.log4j.Logger;

public class ContactDetailOrgMigration extends Migration{

    private static final Logger logger = Logger.getLogger(ContactDetailOrgMigration.class);

    private static final String SCHEMA_NAME = "selroriaBase";
    private static final String DETAIL_TABLE_NAME = "contactDetailItem";
    protected static final String DETAIL_SELECT_QUERY = "SELECT contactFieldId, data, description FROM "+ SCHEMA_NAME +"."+ DETAIL_TABLE_NAME;
    protected static final String NOTES_SELECT_QUERY = "SELECT notes FROM "+ SCHEMA_NAME +".contact";

    public static final String LABEL = "Add support of organization particulars for contactDetailItem";
    public static final int VERSION = 11;

    @Override
    public void configure() {
        setLabel(LABEL);
        setVersion(VERSION);
        setStorageName("ContactStorage");
    }

    /**
     * Returns true only when both tasks ran. A missing table and any exception both return false,
     * so the result alone does not tell a skipped migration from a failed one; only the log does.
     */
    public boolean migrate(){
        try{
            boolean tableExists = tableExists(SCHEMA_NAME,DETAIL_TABLE_NAME);
            if(tableExists){
                runTask(new ContactFieldConverterJob(this,true));
                runTask(new NotesEncodingMigration(this,true));
                logger.info("Completed migrating contactDetailItem to version "+VERSION);
                return true;
            }else{
                logger.info("No need to migrate contactDetailItem to version "+VERSION);
                return false;
            }
        }catch (Exception e){
            logger.error("Error migrating contactDetailItem to version "+VERSION,e);
            return false;
        }

    }

}
