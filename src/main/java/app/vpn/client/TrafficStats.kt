/*
 * Carries send and receive rates and running totals as a parcel of four longs. Its fields are
 * mutable, so one instance can be updated in place.
 */
package app.vpn.client

import android.os.Parcel
import android.os.Parcelable

data class TrafficStats(
    var txRate: Long = 0,
    var rxRate: Long = 0,
    var txTotal: Long = 0,
    var rxTotal: Long = 0,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(txRate)
        dest.writeLong(rxRate)
        dest.writeLong(txTotal)
        dest.writeLong(rxTotal)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrafficStats> {
            // Positional reads must follow the write order exactly: txRate, rxRate, txTotal,
            // rxTotal.
            override fun createFromParcel(parcel: Parcel): TrafficStats = TrafficStats(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
            )

            override fun newArray(size: Int): Array<TrafficStats?> = arrayOfNulls(size)
        }
    }
}
