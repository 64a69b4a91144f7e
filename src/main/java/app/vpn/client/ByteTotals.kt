/*
 * Holds upload and download byte counts that can be passed between processes as a parcel or
 * serialized. Both counts default to zero, and total() adds them, so 100 up and 250 down give 350.
 */
package app.vpn.client

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.meow.aidl.ByteTotals")
@Suppress("unused")
data class ByteTotals(val upload: Long = 0, val download: Long = 0) : Parcelable {
    fun total(): Long = upload + download

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(upload)
        dest.writeLong(download)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ByteTotals> {
            // Arguments evaluate left to right, so the first long read becomes upload, matching
            // the write order.
            override fun createFromParcel(parcel: Parcel): ByteTotals = ByteTotals(parcel.readLong(), parcel.readLong())

            override fun newArray(size: Int): Array<ByteTotals?> = arrayOfNulls(size)
        }
    }
}
