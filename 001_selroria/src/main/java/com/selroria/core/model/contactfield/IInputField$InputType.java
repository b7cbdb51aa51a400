package com.selroria.core.model.contactfield;

public enum IInputField$InputType {

   /**
    * Declaration order gives ordinals 0 to 3; reordering changes ordinal and compareTo results.
    */
   STRING, TEXT, LIST, DATE;

    private IInputField$InputType() {
    }
    
}
