/*
 * Wraps a call to one of many composable functions as a two-argument function object, with the
 * target chosen by a case number fixed at construction. The two stored objects, api and store, are
 * cast to the types that case needs and passed as the target's leading arguments, and the stored
 * changed value supplies its flag argument. invoke takes the composer as its first argument and a
 * number as its second, runs the chosen call against that composer and returns Unit. Only case 2
 * reads the second argument's value, to decide whether the call can be skipped.
 */
package ru.melnera.remote

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.text.InlineChildren
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.TabBaselineLayout
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.platform.ProvideAndroidCompositionLocals
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.internal.Lambda
import ru.melnera.remote.msg.AddContactDialog
import ru.melnera.remote.msg.MsgApi
import ru.melnera.remote.msg.MsgStore
import ru.melnera.remote.msg.MsgVideoNote
import ru.melnera.remote.msg.OverviewRow

/**
 * Declared with arity 2, matching the two parameters of invoke.
 */
class ToolsTabLambda : Lambda<Any?>, Function2<Any?, Any?, Any?> {

    /**
     * Case number read by invoke; 0 to 21 each select one target, and any other value, negative
     * included, falls through to OverviewRow.
     */
    private val classId: Int
    /**
     * Holds a different type in each case, so a value that does not match its case's cast fails
     * when invoke runs, not when the object is built.
     */
    private val api: Any?
    private val changed: Int
    /**
     * Like api, its type depends on classId; which of the two holds the data and which the
     * callback also varies by case.
     */
    private val store: Any?

    private constructor(classId: Int, api: Any?, store: Any?, changed: Int) : super(2) {
        this.classId = classId
        this.api = api
        this.store = store
        this.changed = changed
    }


    /**
     * Fixes case 10 so the result shows SessionsSheet; its parameters come as store then api,
     * while the primary constructor takes api then store.
     */
    constructor(store: OcStore, api: Function0<*>, changed: Int) : this(
        10,
        api,
        store,
        changed
    )

    /**
     * Takes the case number explicitly, last, for every target that has no dedicated constructor.
     */
    constructor(api: Any?, store: Any?, changed: Int, i: Int) : this(
        i,
        api,
        store,
        changed
    )

    /**
     * Fixes case 2, where changed is passed on as the first argument of Item rather than as flags.
     */
    constructor(changed: Int, api: LazyListItemProviderImpl, store: Any?) : this(
        2,
        api,
        store,
        changed
    )

    override fun invoke(p1: Any?, p2: Any?): Any {
        // p1 must be a ComposerImpl, otherwise the cast fails before any branch runs.
        val composer: ComposerImpl = p1 as ComposerImpl
        when (classId) {
            // Most branches pass updateChangedFlags(changed or 1): bit 0 is set in the stored
            // flags before the update, so a stored 6 goes in as 7.
            0 -> {
                val i: Int = (p2 as Number).toInt()
                ToolsTab(
                    api = api as AgentApi,
                    store = store as OcStore,
                    composer = composer,
                    changed = updateChangedFlags(changed or 1)
                )
            }

            1 -> {
                val i: Int = (p2 as Number).toInt()
                Canvas(
                    api as Modifier,
                    store as Function1<*, *>,
                    composer,
                    updateChangedFlags(changed or 1)
                )
            }

            2 -> {
                // Kotlin binds the infix and tighter than ==, so this tests (p2 and 11) == 2: with
                // p2 = 2 and a skipping composer the group is skipped, while p2 = 3 gives 3 and
                // runs Item.
                if ((p2 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    (api as LazyListItemProviderImpl).Item(
                        changed,
                        store,
                        composer,
                        64
                    )
                }
            }

            3 -> {
                val i: Int = (p2 as Number).toInt()
                InlineChildren(
                    api as AnnotatedString,
                    store as List<*>,
                    composer,
                    updateChangedFlags(changed or 1)
                )
            }

            4 -> {
                val i: Int = (p2 as Number).toInt()
                TabBaselineLayout(
                    api as ComposableLambdaImpl,
                    store as Function2<*, *, *>,
                    composer,
                    updateChangedFlags(changed or 1)
                )
            }

            5 -> {
                val i: Int = (p2 as Number).toInt()
                ProvideTextStyle(
                    api as TextStyle,
                    store as Function2<*, *, *>,
                    composer,
                    updateChangedFlags(changed or 1)
                )
            }

            6 -> {
                val i: Int = (p2 as Number).toInt()
                // The array is copied and the copy spread into the varargs, so the stored array
                // itself is not handed to CompositionLocalProvider.
                val copyOf: Array<ProvidedValue<*>> = (api as Array<ProvidedValue<*>>).copyOf()
                CompositionLocalProvider(
                    *copyOf,
                    store as Function2<*, *, *>,
                    composer,
                    updateChangedFlags(changed or 1)
                )
            }

            7 -> {
                val i: Int = (p2 as Number).toInt()
                // Unlike case 6, api here is a single ProvidedValue rather than an array of them.
                CompositionLocalProvider(
                    api as ProvidedValue<*>,
                    store as Function2<*, *, *>,
                    composer,
                    updateChangedFlags(changed or 1)
                )
            }

            // Here bit 0 is set after updateChangedFlags instead of before it, and api is itself
            // the ComposableLambdaImpl being invoked, with store as its argument.
            8 -> {
                val i: Int = (p2 as Number).toInt()
                (api as ComposableLambdaImpl).invoke(
                    store,
                    composer,
                    updateChangedFlags(changed) or 1
                )
            }

            9 -> {
                val i: Int = (p2 as Number).toInt()
                ProvideAndroidCompositionLocals(
                    api as AndroidComposeView,
                    store as Function2<*, *, *>,
                    composer,
                    updateChangedFlags(changed or 1)
                )
            }

            // Matches the first secondary constructor: store is the OcStore and api the close
            // callback.
            10 -> {
                val i: Int = (p2 as Number).toInt()
                SessionsSheet(
                    store = store as OcStore,
                    onClose = api as Function0<*>,
                    composer = composer,
                    changed = updateChangedFlags(changed or 1)
                )
            }

            11 -> {
                val i: Int = (p2 as Number).toInt()
                PermissionCard(
                    p = api as OcPermission,
                    cb = store as Function1<*, *>,
                    c = composer,
                    changed = updateChangedFlags(changed or 1)
                )
            }

            12 -> {
                val i: Int = (p2 as Number).toInt()
                DriveCard(
                    e = api as RemoteEntry,
                    callback = store as Function0<*>,
                    composer = composer,
                    changed = updateChangedFlags(changed or 1)
                )
            }

            13 -> {
                val i: Int = (p2 as Number).toInt()
                LogAction(
                    icon = api as ImageVector,
                    onClick = store as Function0<*>,
                    composer = composer,
                    changed = updateChangedFlags(changed or 1)
                )
            }

            14 -> {
                val i: Int = (p2 as Number).toInt()
                HeadingBlock(
                    block = api as MdBlock.Heading,
                    store = store as Function1<*, *>,
                    composer = composer,
                    changed = updateChangedFlags(changed or 1)
                )
            }

            15 -> {
                val i: Int = (p2 as Number).toInt()
                QuoteBlock(
                    block = api as MdBlock.Quote,
                    store = store as Function1<*, *>,
                    composer = composer,
                    changed = updateChangedFlags(changed or 1)
                )
            }

            16 -> {
                val i: Int = (p2 as Number).toInt()
                MenuCard(
                    e = api as MenuEntry,
                    doit = store as Function0<*>,
                    composer = composer,
                    changed = updateChangedFlags(changed or 1)
                )
            }

            17 -> {
                val i: Int = (p2 as Number).toInt()
                UpdateSheet(
                    u = api as Updater,
                    onClose = store as Function0<*>,
                    composer = composer,
                    changed = updateChangedFlags(changed or 1)
                )
            }

            18 -> {
                val i: Int = (p2 as Number).toInt()
                VideoSurface(
                    decoder = api as H264Decoder,
                    modifier = store as Modifier,
                    composer = composer,
                    changed = updateChangedFlags(changed or 1)
                )
            }

            // Here api is a two-argument function rather than data, and store is a no-argument
            // callback.
            19 -> {
                val i: Int = (p2 as Number).toInt()
                MsgRecord(
                    entry = api as Function2<*, *, *>,
                    cb = store as Function0<*>,
                    composer = composer,
                    changed = updateChangedFlags(changed or 1)
                )
            }

            20 -> {
                val i: Int = (p2 as Number).toInt()
                AddContactDialog(
                    store = api as MsgStore,
                    onClose = store as Function0<*>,
                    composer = composer,
                    changed = updateChangedFlags(changed or 1)
                )
            }

            // api must be the String passed as url and store the MsgApi.
            21 -> {
                val i: Int = (p2 as Number).toInt()
                MsgVideoNote(
                    url = api as String,
                    store = store as MsgApi,
                    composer = composer,
                    changed = updateChangedFlags(changed or 1)
                )
            }

            else -> {
                // Reached for any case number outside 0 to 21; both stored objects must then be
                // Strings.
                val i: Int = (p2 as Number).toInt()
                OverviewRow(
                    label = api as String,
                    value = store as String,
                    composer = composer,
                    changed = updateChangedFlags(changed or 1)
                )
            }
        }
        // Every branch ends here, so the result is Unit whatever the target returns.
        return Unit
    }
}
