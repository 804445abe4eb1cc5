/*
 * Holds one key definition: a KeyType, a character code, a first id and any further ids.
 */
package jp.co.renviza.kt.ui.app;

import jp.co.renviza.kt.common.KeyType;

class KeyEntry {
    
    final KeyType   keyType;
    
    final int       firstId;
    
    final int [] ids;
    
    final char      code;
    
    static KeyEntry entry(final KeyType keyType, final char code, final int firstId, final int ... ids) {
        return new KeyEntry(keyType, code, firstId, ids);
    }

    /**
     * Leaves out the code, which the constructor below then sets to '\0'.
     */
    static KeyEntry entry(final KeyType keyType, final int firstId, final int ... ids) {
        return new KeyEntry(keyType, firstId, ids);
    }
    
    KeyEntry(final KeyType keyType, final char code, final int firstId, final int ids[]) {
        this.keyType = keyType;
        this.firstId = firstId;
        // Stores the array it is given, not a copy.
        this.ids = ids;
        
        this.code = code;
    }
    
    KeyEntry(final KeyType keyType, final int firstId, final int ids[]) {
        this(keyType, '\0', firstId, ids);
    }
    
}
