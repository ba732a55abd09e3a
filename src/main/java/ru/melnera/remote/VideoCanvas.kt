/*
 * Shows the remote screen as either the H.264 surface or the latest bitmap, fitted and letterboxed
 * into the available space, and turns touches into pointer messages sent through RemoteClient.
 * VideoCanvas reads the density and the constraints, then builds a fresh VideoCanvasContent on
 * each composition. Its invoke works out the fit rectangle, keeps zoom and pan in remembered
 * state, and installs a single gesture loop. The drawing layer and the gesture handler share that
 * scale and pan: graphicsLayer applies them, and toSource inverts them so that touches map back to
 * normalized frame coordinates. One finger becomes moves, drags and clicks, while two fingers
 * either zoom locally or send wheel steps.
 */
package ru.melnera.remote

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.ui.platform.LocalDensity

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * The PC's screen: the latest JPEG frame or the H.264 surface, letterboxed, with touch as mouse
 * (VideoCanvasContent draws it and reads the gestures).
 */
@Composable
fun VideoCanvas(remote: RemoteClient, h264: Boolean, sourceWidth: Int, sourceHeight: Int) {
    val density = LocalDensity.current
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // A new VideoCanvasContent is built on every recomposition and captures remote.frame at
        // that moment. Zoom and pan survive anyway, because they live in remember calls inside
        // invoke.
        VideoCanvasContent(sourceWidth, sourceHeight, density, h264, remote, remote.frame).invoke(this)
    }
}

/**
 * Holds only the inputs of one composition. All mutable state is created inside invoke, so
 * discarding an instance loses nothing.
 */
class VideoCanvasContent(
    val sourceWidth: Int,
    val sourceHeight: Int,
    val density: Density,
    val h264: Boolean,
    val remote: RemoteClient,
    val bitmap: Bitmap?) {

    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val containerWidth: Float = scope.constraints.maxWidth.toFloat()
        val containerHeight: Float = scope.constraints.maxHeight.toFloat()
        // Empty constraints would make the fit factor zero, so nothing is drawn and no gestures
        // are installed.
        if (containerWidth <= 0f || containerHeight <= 0f) {
            return
        }
        val width: Float = sourceWidth.toFloat()
        val height: Float = sourceHeight.toFloat()
        // For example, a 1080x1920 container and a 1920x1080 source give fit = min(0.5625, 1.78) =
        // 0.5625. That yields drawWidth 1080, drawHeight 608 (607.5 rounded), baseLeft 0 and
        // baseTop 656.
        val fit: Float = min(containerWidth / width, containerHeight / height)
        val drawWidth: Int = (width * fit).roundToInt().coerceAtLeast(1)
        val drawHeight: Int = (height * fit).roundToInt().coerceAtLeast(1)
        val baseLeft: Float = (containerWidth - drawWidth) / 2f
        val baseTop: Float = (containerHeight - drawHeight) / 2f
        val center: Offset = Offset(containerWidth / 2f, containerHeight / 2f)
        // Zoom and pan reset when the source size changes. lastTapAt has no key, so it carries
        // over.
        var scale by remember(sourceWidth, sourceHeight) { mutableFloatStateOf(1f) }
        var pan by remember(sourceWidth, sourceHeight) { mutableStateOf(Offset.Zero) }
        var lastTapAt by remember { mutableLongStateOf(0L) }

        // Keeps the zoomed frame from being panned past the container edges.
        fun clamp(offset: Offset, zoom: Float): Offset {
            // With drawWidth 1080 in a 1080 container at zoom 2.5, maxX = (2700 - 1080) / 2 = 810.
            // At zoom 1 a frame that fits gives 0, which pins pan to zero.
            val maxX = max(0f, (drawWidth * zoom - containerWidth) / 2f)
            val maxY = max(0f, (drawHeight * zoom - containerHeight) / 2f)
            return Offset(offset.x.coerceIn(-maxX, maxX), offset.y.coerceIn(-maxY, maxY))
        }

        // Maps a pointer position to normalized source coordinates, or null outside the frame.
        fun toSource(position: Offset): Pair<Float, Float>? {
            // Inverts the graphicsLayer transform below, a scale about the centre followed by the
            // pan translation, and then normalizes against the letterboxed rectangle. The range is
            // inclusive, so points exactly on an edge count as inside.
            val shifted = position - center - pan
            val unscaled = Offset(shifted.x / scale, shifted.y / scale) + center
            val x = (unscaled.x - baseLeft) / drawWidth
            val y = (unscaled.y - baseTop) / drawHeight
            return if (x < 0f || x > 1f || y < 0f || y > 1f) null else Pair(x, y)
        }

        // graphicsLayer scales around its default centre origin, which is the same center that
        // toSource and the pinch math use.
        Box(Modifier.fillMaxSize().graphicsLayer {
            scaleX = scale
            scaleY = scale
            translationX = pan.x
            translationY = pan.y
        }) {
            // Positions the frame in pixels, converted to dp, so it lands exactly on the rectangle
            // toSource normalizes against.
            val frameModifier = with(density) {
                Modifier
                    .padding(start = baseLeft.roundToInt().toDp(), top = baseTop.roundToInt().toDp())
                    .size(drawWidth.toDp(), drawHeight.toDp())
            }
            Box(frameModifier) {
                // H.264 takes precedence. Without it and with no bitmap yet, the frame box stays
                // empty.
                if (h264) {
                    VideoSurface(remote.decoder, Modifier.fillMaxSize())
                } else if (bitmap != null) {
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }

        // Keyed on the fit geometry, so the gesture loop restarts when the frame rectangle
        // changes. scale, pan and lastTapAt are state, so the running loop always reads current
        // values.
        Box(Modifier.fillMaxSize().pointerInput(drawWidth, drawHeight, baseLeft, baseTop) {
            awaitEachGesture {
                // Every touch first moves the remote pointer to the press point, if that point is
                // inside the frame.
                val down = awaitFirstDown()
                var last = down.position
                var lastCentroid = Offset.Zero
                val downAt = System.currentTimeMillis()
                toSource(down.position)?.let { remote.move(it.first, it.second) }
                var wheelAccum = 0f
                var dragging = false
                var travel = 0f
                var lastDistance = 0f
                var startDistance = 0f
                var zooming = false
                var multiTouch = false
                // Runs until no pointer is pressed. Changes are never consumed.
                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Main)
                    val pressed = event.changes.filter { it.pressed }
                    if (pressed.isEmpty()) {
                        break
                    }
                    if (pressed.size >= 2) {
                        // Two fingers: pinch to zoom, or vertical swipe to scroll.
                        val distance = (pressed[0].position - pressed[1].position).getDistance()
                        val sum = pressed[0].position + pressed[1].position
                        val centroid = Offset(sum.x / 2f, sum.y / 2f)
                        // A zero startDistance marks the first event that has two fingers down.
                        if (startDistance == 0f) {
                            startDistance = distance
                            lastDistance = startDistance
                            lastCentroid = centroid
                        }
                        // Needs more than 16 px of spread change before treating the gesture as a
                        // pinch. Once zooming, the gesture never scrolls again.
                        if (!zooming && abs(distance - startDistance) > 16f) {
                            zooming = true
                        }
                        if (zooming && lastDistance > 1f) {
                            // Incremental scale, for example lastDistance 200, distance 220, scale
                            // 1 gives 1.1. The pan formula keeps the centroid fixed on screen.
                            val newScale = (distance / lastDistance * scale).coerceIn(1f, 8f)
                            val ratio = newScale / scale
                            val newPan = pan * ratio + (centroid - center) * (1f - ratio)
                            pan = clamp(newPan, newScale)
                            scale = newScale
                        } else if (!zooming) {
                            // Each 55 px of centroid travel emits one wheel step, and moving the
                            // fingers down sends dy -1. An accumulation of 120 sends two steps and
                            // leaves 10.
                            wheelAccum += centroid.y - lastCentroid.y
                            while (abs(wheelAccum) >= 55f) {
                                val dy = if (wheelAccum > 0f) -1 else 1
                                toSource(centroid)?.let { (x, y) ->
                                    remote.send(
                                        JSONObject().put("t", "wheel").put("dy", dy)
                                            .put("x", x).put("y", y)
                                    )
                                }
                                wheelAccum += dy * 55f
                            }
                        }
                        lastCentroid = centroid
                        lastDistance = distance
                        // Latches for the whole gesture: once two fingers have touched, remaining
                        // one-finger motion is ignored and no click follows.
                        multiTouch = true
                    } else if (!multiTouch) {
                        // One finger: past the slop, hold the left button and drag.
                        val change = pressed.first()
                        // travel sums path length rather than displacement, so small jitters add
                        // up toward the 16 px slop.
                        travel += (change.position - last).getDistance()
                        if (travel > 16f) {
                            if (!dragging) {
                                // The button goes down at the previous position, before the move
                                // to the current one.
                                toSource(last)?.let { (x, y) ->
                                    remote.send(
                                        JSONObject().put("t", "down").put("b", "l")
                                            .put("x", x).put("y", y)
                                    )
                                }
                                dragging = true
                            }
                            toSource(change.position)?.let { remote.move(it.first, it.second) }
                        }
                        last = change.position
                    }
                }
                // A multi-touch gesture ends here without sending anything further.
                if (multiTouch) {
                    return@awaitEachGesture
                }
                val held = System.currentTimeMillis() - downAt
                if (dragging) {
                    toSource(last)?.let { (x, y) ->
                        remote.send(
                            JSONObject().put("t", "up").put("b", "l")
                                .put("x", x).put("y", y)
                        )
                    }
                    return@awaitEachGesture
                }
                val now = System.currentTimeMillis()
                val quickTap = held < 350L
                // A double tap needs two quick taps whose releases are under 320 ms apart. The
                // first tap has already sent a left click by then.
                if (quickTap && now - lastTapAt < 320L) {
                    // Double tap toggles between fit and 2.5x zoom around the tapped point.
                    lastTapAt = 0L
                    if (scale > 1.05f) {
                        scale = 1f
                        pan = Offset.Zero
                    } else {
                        val fromCenter = last - center
                        // Scaling by 2.5 about the centre moves an offset d to 2.5d, and panning
                        // by -1.5d brings it back to d, so the tapped point stays under the
                        // finger. For example, d = 100 gives 250 - 150 = 100, before clamping.
                        pan = clamp(Offset(-fromCenter.x, -fromCenter.y) * 1.5f, 2.5f)
                        scale = 2.5f
                    }
                    return@awaitEachGesture
                }
                // Only quick taps can start a double tap.
                if (quickTap) {
                    lastTapAt = now
                }
                // A long press is a right click, anything else a left click.
                toSource(last)?.let { (x, y) ->
                    if (held > 450L) {
                        remote.click(x, y, "r")
                    } else {
                        remote.click(x, y, "l")
                    }
                }
            }
        })

        if (scale > 1.05f) {
            // align needs the BoxWithConstraints scope. The badge sits outside the transformed
            // layer, so it neither zooms nor pans.
            val cornerModifier = with(scope) { Modifier.align(Alignment.TopEnd) }
            Box(cornerModifier.padding(top = 6.dp, end = 10.dp)) {
                Surface(
                    modifier = Modifier.clickable {
                        scale = 1f
                        pan = Offset.Zero
                    },
                    shape = RoundedCornerShape(8.dp),
                    color = Color.Black.copy(alpha = 0.62f)
                ) {
                    // format uses the default locale, so the decimal separator can differ between
                    // devices.
                    Text(text = "%.1fx".format(scale), color = Color.White)
                }
            }
        }
    }
}
