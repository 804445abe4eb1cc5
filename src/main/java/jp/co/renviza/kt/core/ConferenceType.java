/*
 * The conference modes AndroidKt gets, sets and begins conferences with.
 */
package jp.co.renviza.kt.core;

public enum ConferenceType {

    NONE, DIAL, ORALLY

}
