// Stand-in for the maker's settings library (com.selroria.settings), written from its callers: the
// user's settings by key, each with a default that the registered initialisers set. A key with no
// value and no default reads as "", 0 or false.
package com.selroria.settings;

public interface ISelroriaSettings {

    String getString(String key);

    int getInt(String key);

    long getLong(String key);

    boolean getBoolean(String key);

    void setValue(String key, String value);

    void setValue(String key, long value);

    void setValue(String key, boolean value);

    void setDefault(String key, String value);

    void setDefault(String key, boolean value);
}
