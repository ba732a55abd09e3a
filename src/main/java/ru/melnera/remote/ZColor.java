package ru.melnera.remote;

import androidx.compose.ui.graphics.ColorKt;

/** Палитра Z-Remote. */
public abstract class ZColor {
    /**
     * Each value is an ARGB literal that Color packs into a long. The leading FF byte makes every
     * colour fully opaque.
     */
    public static final long Ink = ColorKt.Color(0xFF05090FL);
    public static final long Deep = ColorKt.Color(0xFF080E18L);
    public static final long Canvas = ColorKt.Color(0xFF0B1220L);

    public static final long Surface = ColorKt.Color(0xFF101B2BL);
    public static final long SurfaceAlt = ColorKt.Color(0xFF16243AL);
    public static final long SurfaceHigh = ColorKt.Color(0xFF1C2E47L);
    public static final long Line = ColorKt.Color(0xFF22374FL);
    public static final long LineSoft = ColorKt.Color(0xFF1A2A3EL);

    public static final long Accent = ColorKt.Color(0xFF38E8C8L);
    public static final long AccentDeep = ColorKt.Color(0xFF12A992L);
    public static final long AccentSoft = ColorKt.Color(0xFF0F3A36L);
    public static final long Sky = ColorKt.Color(0xFF62B8E8L);
    public static final long Sand = ColorKt.Color(0xFFF2C879L);

    public static final long Text = ColorKt.Color(0xFFEDF4F8L);
    public static final long TextSoft = ColorKt.Color(0xFFB5C6D4L);
    public static final long Muted = ColorKt.Color(0xFF7E93A6L);
    public static final long Faint = ColorKt.Color(0xFF54677AL);

    public static final long Success = ColorKt.Color(0xFF4FE08AL);
    public static final long Warning = ColorKt.Color(0xFFFFC46BL);
    public static final long Danger = ColorKt.Color(0xFFFF6B6BL);

    /**
     * These getters return the raw packed long rather than a Color object, so callers must treat
     * the result as a Color value.
     */
    public static long getAccent_0d7_KjU() {
        return Accent;
    }

    public static long getLineSoft_0d7_KjU() {
        return LineSoft;
    }

    public static long getText_0d7_KjU() {
        return Text;
    }
}
