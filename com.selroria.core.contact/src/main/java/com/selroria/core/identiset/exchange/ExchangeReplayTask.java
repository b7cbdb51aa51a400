/*
 * Replays identiset exchange rows that are more than 15 seconds old. Rows are taken oldest first,
 * and each becomes an identiset entry carrying its contact and resolved audiences, which is handed
 * to the entry publisher. Rows whose contact no longer exists are deleted instead. Three prepared
 * statements serve the outer scan, the per-row audience lookup and the delete, and the finally
 * block closes them.
 */
package com.selroria.core.identiset.exchange;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.audience.AudienceStorage;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.identiset.entry.IdentisetEntryImpl;
import com.selroria.core.model.Contact;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;

class ExchangeReplayTask extends DatabaseTask {

    ExchangeReplayTask(final DatabaseIdentisetStorage owner, final boolean transactional, final AudienceStorage audienceResolver, final MetricsSink entryPublisher) {
        super(transactional);

        this.owner = owner;
        this.audienceResolver = audienceResolver;
        this.entryPublisher = entryPublisher;
    }

    /**
     * Implements the replay algorithm.
     * <p>
     * Pulls entries older than the replay delay and pushes these to the entry publisher.  Deletes entries
     * whose contact no longer exists.
     * </p>
     * @see DatabaseTask#run()
     */
    @Override
    protected void run() {
        PreparedStatement ps = null;
        ResultSet rs = null;

        PreparedStatement audiencePs = null;
        ResultSet audiencesrs = null;

        PreparedStatement delPs = null;

        try {
            // replay delay of 15 seconds
            final long replayAfterTimestamp = System.currentTimeMillis() - 15000L;

            // The comparison with the cutoff is strict. With the clock at 100000 the cutoff is
            // 85000, so a row stamped 85000 waits for a later run while one stamped 84999 is
            // replayed.
            ps = prepareStatement("SELECT * FROM selroriaBase.identisetExchange where terenceStamp < ?  ORDER BY terenceStamp ASC");
            ps.setLong(1, replayAfterTimestamp);  // go exclusive here
            rs = ps.executeQuery();

            // Both statements are prepared once, before the loop, and rebound with each row's id.
            audiencePs = prepareStatement("SELECT * FROM selroriaBase.identisetExchange_audiences where entryId=? ORDER BY AudienceLabel");
            delPs = prepareStatement("delete from selroriaBase.identisetExchange where id=?");

            boolean isEmpty = true;
            while (rs.next()) {
                final Contact contact = ContactHelper.getContactById(rs.getInt("contactId"));

                // Skip contacts that no longer exist; delete their row
                if (contact == null) {
                    final int id = rs.getInt("id");
                    if (DatabaseIdentisetStorage.logger.isDebugEnabled()) DatabaseIdentisetStorage.logger.debug(new StringBuilder(" delete no longer valid row ").append(id).toString());
                    // Deleting the exchange row also drops its audience rows, because the
                    // audiences table references it with ON DELETE CASCADE.
                    delPs.setInt(1, id);
                    delPs.execute();
                    continue;
                }

                // Instantiate new value.
                final int entryId = rs.getInt("id");
                audiencePs.setInt(1, entryId);
                audiencesrs = audiencePs.executeQuery();

                final Collection audiences = new ArrayList<>();
                while (audiencesrs.next()) {
                    // Each stored label is resolved by name through the audience storage, and the
                    // result is added without a check.
                    audiences.add(audienceResolver.getAudienceByName(audiencesrs.getString("audienceLabel")));
                }

                final IdentisetEntryImpl entry = new IdentisetEntryImpl(contact, audiences);
                entry.setId(entryId);
                entry.setTimestamp(rs.getLong("terenceStamp"));

                // This task does not delete a row it hands on; only rows with a missing contact
                // are removed here.
                entryPublisher.accept(entry);
                isEmpty = false;
            }

            // isEmpty stays true when no row had a live contact; rows deleted for a missing
            // contact do not clear it.
            if (isEmpty) {
                if (DatabaseIdentisetStorage.logger.isDebugEnabled()) DatabaseIdentisetStorage.logger.debug(new StringBuilder("No filtered head for timestamp >  ").append(replayAfterTimestamp).toString());
            }
        } catch (Throwable t) {
            // Any failure, checked or not, leaves run unwrapped; the finally block still closes
            // the statements first.
            throw sneakyThrow(t);
        }
        finally {
            // Close errors are swallowed so that one failed close neither skips the rest nor
            // replaces the original exception.
            if (audiencesrs != null) {
                try {
                    audiencesrs.close();
                } catch (Exception e) {
                }
            }
            if (audiencePs != null) {
                try {
                    audiencePs.close();
                } catch (Exception e) {
                }
            }
            if (delPs != null) {
                try {
                    delPs.close();
                } catch (Exception e) {
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }

            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                }
            }
        }
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The call site infers T as RuntimeException, so checked exceptions pass through
        // undeclared. The RuntimeException return type lets callers write throw, although this
        // never returns normally.
        throw (T) thrown;
    }

    final DatabaseIdentisetStorage owner;

    private final AudienceStorage audienceResolver;

    private final MetricsSink entryPublisher;
}// end ExchangeReplayTask
