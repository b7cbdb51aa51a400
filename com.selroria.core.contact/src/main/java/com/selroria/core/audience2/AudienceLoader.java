/*
 * Database task that reads every audience row, ordered by label, turns each row into an
 * AudienceImpl through store.readAudience and passes it to the callback one at a time. The
 * directory and identiset storage given at construction are only forwarded to readAudience.
 */
package com.selroria.core.audience2;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.audience.impl.AudienceImpl;
import com.selroria.core.contact.SelfContact;
import com.selroria.core.identiset.IdentisetStorage;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

class AudienceLoader extends DatabaseTask
{
    final AudienceStore store;
    private final SelfContact contactDirectory;
    private final IdentisetStorage identisetRegistry;
    private final MetricsSink callback;

    /**
     * transactional goes to DatabaseTask; loadAll passes false.
     */
    AudienceLoader(AudienceStore store, boolean transactional, SelfContact contactDirectory, IdentisetStorage identisetRegistry, MetricsSink callback)
    {
        super(transactional);
        this.store = store;
        this.contactDirectory = contactDirectory;
        this.identisetRegistry = identisetRegistry;
        this.callback = callback;
    }

    protected void run()
    {
        try
        {
            PreparedStatement statement = null;
            ResultSet results = null;

            try
            {
                // Unquoted SQL identifiers are case-insensitive, so selroriaBase.Audience and
                // AudienceLabel name the same table and column as elsewhere.
                statement = prepareStatement("SELECT * FROM selroriaBase.Audience ORDER BY AudienceLabel");
                results = statement.executeQuery();

                // With an empty table the callback is never called; otherwise rows arrive in
                // AudienceLabel order as sorted by the database.
                while (results.next())
                {
                    AudienceImpl audience = store.readAudience(results, contactDirectory, identisetRegistry);
                    callback.accept(audience);
                }
            }
            finally
            {
                // Closes the result set before its statement; close failures are dropped so they
                // cannot replace an exception already thrown from the query or the callback.
                if (results != null)
                {
                    try
                    {
                        results.close();
                    }
                    catch (Exception ignored)
                    {
                        ;
                    }
                }

                if (statement != null)
                {
                    try
                    {
                        statement.close();
                    }
                    catch (Exception ignored)
                    {
                        ;
                    }
                }
            }
        }
        catch (Throwable thrown)
        {
            // Any Throwable, including a checked SQLException, is rethrown unchanged through
            // sneakyThrow rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
