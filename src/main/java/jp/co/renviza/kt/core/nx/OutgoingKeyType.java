/*
 * Lists the three kinds of outgoing key as KeyType values.
 */
package jp.co.renviza.kt.core.nx;

import jp.co.renviza.kt.common.KeyType;

public enum OutgoingKeyType implements KeyType {
    INTERNAL_OUTGOING_KEY,
    EXTERNAL_OUTGOING_KEY,
    PBX_INTERNAL_OUTGOING_KEY
}
