/*
 * Immutable value object for the message store's used space, entry count and quota, compared by
 * value.
 */
package ru.melnera.remote.msg;

/** Занятое место, число записей и квота хранилища сообщений. */
public final class MsgStorage {
    public final long used;
    public final long count;
    public final long quota;

    public MsgStorage(long used, long count, long quota) {
        this.used = used;
        this.count = count;
        this.quota = quota;
    }

    @Override
    public final String toString() {
        return "MsgStorage(used=" + used + ", count=" + count + ", quota=" + quota + ")";
    }

    @Override
    public final int hashCode() {
        // Mixes the three fields with multiplier 31, so objects that equals treats as equal hash
        // alike; for used=1, count=2, quota=3 this gives (1*31+2)*31+3 = 1026.
        return (Long.hashCode(used) * 31 + Long.hashCode(count)) * 31 + Long.hashCode(quota);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MsgStorage)) return false;
        MsgStorage s = (MsgStorage) o;
        return used == s.used && count == s.count && quota == s.quota;
    }
}
