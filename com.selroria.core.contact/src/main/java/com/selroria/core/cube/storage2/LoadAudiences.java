/*
 * Database task that reads every row of selroriaBase.Audience, ordered by AudienceLabel. It turns
 * each row into an AudienceImpl through AudienceStorage.readAudience, passing along the
 * SelfContact and IdentisetStorage it was built with. Each result goes to the MetricsSink in label
 * order. Nothing is collected here: the sink receives audiences one at a time while the result set
 * is still open.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.audience.impl.AudienceImpl;
import com.selroria.core.contact.SelfContact;
import com.selroria.core.identiset.IdentisetStorage;
import lombok.SneakyThrows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

class LoadAudiences extends DatabaseTask
{
    final AudienceStorage audienceMapper;
    private final SelfContact contactSource;
    private final IdentisetStorage identisetStorage;
    private final MetricsSink audienceStore;

    LoadAudiences(AudienceStorage mapper, boolean transactional, SelfContact contactSource, IdentisetStorage identisetStorage, MetricsSink audienceStore)
    {
        super(transactional);
        this.audienceMapper = mapper;
        this.contactSource = contactSource;
        this.identisetStorage = identisetStorage;
        this.audienceStore = audienceStore;
    }

    @Override
    @SneakyThrows
    protected void run()
    {
        PreparedStatement selectAudienceStatement = null;
        ResultSet res = null;
        try
        {
            selectAudienceStatement = this.prepareStatement("SELECT * FROM selroriaBase.Audience ORDER BY AudienceLabel");
            res = selectAudienceStatement.executeQuery();
            while (res.next())
            {
                // Row mapping is delegated to AudienceStorage, which receives the cursor already
                // positioned on the current row by the while loop's next().
                AudienceImpl audience = audienceMapper.readAudience(res, contactSource, identisetStorage);
                audienceStore.accept(audience);
            }
        }
        finally
        {
            // The result set is closed before its statement. Close failures are ignored so that
            // both closes always run.
            if (res != null)
            {
                try
                {
                    res.close();
                }
                catch (Exception e)
                {
                }
            }
            if (selectAudienceStatement != null)
            {
                try
                {
                    selectAudienceStatement.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
