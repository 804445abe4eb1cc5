/*
 * STAND-IN for the device's audio output under Robolectric when an app writes 16-bit samples to an
 * android.media.AudioTrack as a short[]. Robolectric's own ShadowAudioTrack takes byte writes only:
 * a short write reported 0 samples written, so a MODE_STATIC track never became initialized and
 * play() threw. This shadow (registered in src/test/resources/robolectric.properties) accepts the
 * samples as a device does and discards them; everything else is ShadowAudioTrack's.
 */
package jp.co.renviza.kt.stub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import android.media.AudioTrack;

@Implements(AudioTrack.class)
public class AudioTrackShadow extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
            boolean isBlocking) {
        return sizeInShorts;
    }
}
