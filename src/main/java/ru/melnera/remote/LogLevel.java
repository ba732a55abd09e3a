package ru.melnera.remote;

/** Тяжесть записи. [ERROR] — упало/отказало, [WARN] — странно, но живём дальше, [INFO] — событие. */
public enum LogLevel {
    /**
     * Declared from most to least severe, so ordinal 0 is ERROR.
     */
    ERROR, WARN, INFO
}
