/*
 * Completes one pending audio-track release. The cleanup sits in finally, so even if flush or
 * release throws, the pending count in DefaultAudioSink still drops by one under its lock.
 */
package ru.melnera.remote.msg

import android.media.AudioTrack
import android.os.Handler
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.extractor.VorbisUtil
import okhttp3.ConnectionPool
import ru.melnera.remote.`RemoteClient$$ExternalSyntheticLambda0`

// Flushes and releases the track, then notifies the pool and shuts the shared
// release executor down once no release is pending.
private class AudioTrackReleaser(
    var track: AudioTrack,
    var connectionPool: ConnectionPool?,
    var handler: Handler,
    var config: AudioSink.AudioTrackConfig,
    var conditionVariable: VorbisUtil.Mode
) : Runnable
{
    override fun run()
    {
        try
        {
            track.flush()
            track.release()
        }
        finally
        {
            // The callback is posted only when a pool is set and the handler's looper thread is
            // still alive to run it.
            if (connectionPool != null && handler.looper.thread.isAlive())
            {
                handler.post(`RemoteClient$$ExternalSyntheticLambda0`(connectionPool, 18, config))
            }
            conditionVariable.open()
            // The lock keeps the decrement and the shutdown check atomic across concurrent
            // releases.
            synchronized(DefaultAudioSink.releaseExecutorLock) {
                DefaultAudioSink.pendingReleaseCount--
                if (DefaultAudioSink.pendingReleaseCount == 0) {
                    // The last pending release shuts the executor down and clears the shared
                    // field.
                    DefaultAudioSink.releaseExecutor!!.shutdown()
                    DefaultAudioSink.releaseExecutor = null
                }
            }
        }
    }
}
