package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.db.jdbc.StatementTask;

import java.sql.Statement;

/**
 * Removes every row of selroriaBase.message, because the statement has no filter.
 */
class ClearMessagesTask extends StatementTask {

    final MessageBoxStorage store;

    ClearMessagesTask(MessageBoxStorage store1, boolean transactional)
    {
        super(transactional);
        store = store1;
    }

    protected void execute(Statement statement)
    {
        try
        {
            statement.execute("delete from selroriaBase.message");
        }
        catch(Throwable throwable)
        {
            // Passes a checked SQLException out of a method that declares none.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
    {
        throw (T)throwable;
    }
}
