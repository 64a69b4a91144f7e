/*
 * Bundles a start time with byte totals for three kinds of network into one parcel. The nested
 * totals are written inline, with no length or marker between them. The writer and the reader must
 * therefore walk the fields in the same order.
 */
package app.vpn.client

import android.os.Parcel
import android.os.Parcelable

data class SessionStats(
    val startedAt: Long,
    val wifiEthernet: ByteTotals,
    val cellular: ByteTotals,
    val other: ByteTotals,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(startedAt)
        wifiEthernet.writeToParcel(dest, flags)
        cellular.writeToParcel(dest, flags)
        other.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SessionStats> {
            // Reads seven longs in all: startedAt, then upload and download for each of the three
            // totals.
            override fun createFromParcel(parcel: Parcel): SessionStats = SessionStats(
                parcel.readLong(),
                ByteTotals.CREATOR.createFromParcel(parcel),
                ByteTotals.CREATOR.createFromParcel(parcel),
                ByteTotals.CREATOR.createFromParcel(parcel),
            )

            override fun newArray(size: Int): Array<SessionStats?> = arrayOfNulls(size)
        }
    }
}
