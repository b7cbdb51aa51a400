// Stand-in for the maker's common types (com.selroria.common), written from its callers: a model
// object kept in a storage (IMessageModel is one), which declares its own id accessors.
package com.selroria.common;

public interface Entity extends Model {
}
