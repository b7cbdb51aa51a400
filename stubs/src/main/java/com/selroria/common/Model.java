// Stand-in for the maker's common types (com.selroria.common), written from its callers: an object
// that the program shows to the user and hands to views and message activators (a message, a
// change of a message box). It declares no members: views and activators cast it to the type
// they handle.
package com.selroria.common;

public interface Model {
}
