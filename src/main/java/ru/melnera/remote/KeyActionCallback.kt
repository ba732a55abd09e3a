/*
 * Turns an integer variant into one remote action, so a plain no-argument callback can be given to
 * a button; variants 1 to 12 back the keyboard sheet's key buttons.
 */
package ru.melnera.remote

// Key codes are Windows virtual-key codes.
class KeyActionCallback(
    private val remote: RemoteClient,
    private val variant: Int,
) : () -> Unit {

    override fun invoke() {
        when (variant) {
            0 -> remote.enableVideo()
            1 -> remote.tap(13)
            2 -> remote.tap(27)
            3 -> remote.tap(9)
            4 -> remote.tap(8)
            5 -> remote.tap(37)
            6 -> remote.tap(38)
            7 -> remote.tap(40)
            8 -> remote.tap(39)
            9 -> remote.combo(65, listOf("ctrl"))
            10 -> remote.combo(67, listOf("ctrl"))
            11 -> remote.combo(86, listOf("ctrl"))
            12 -> remote.tap(91)
            // Flips the flag on each invoke; unknown variants fall back to the variant 0 action.
            13 -> remote.autoQuality = !remote.autoQuality
            else -> remote.enableVideo()
        }
    }
}
