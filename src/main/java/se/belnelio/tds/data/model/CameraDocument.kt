/*
 * Holds nine nullable fields, two Dates and seven Strings, and makes them Parcelable so they can
 * be passed between Android components. writeToParcel and Creator.createFromParcel must handle the
 * fields in the same order and with the same kinds.
 */
package se.belnelio.tds.data.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class CameraDocument(
    var _1: String? = null,
    var _2: String? = null,
    var _3: String? = null,
    var _4a: Date? = null,
    var _4b: Date?= null,
    var _4c: String? = null,
    var _4d: String? = null,
    var _5: String? = null,
    var _9: String? = null,

) : Parcelable {
    /**
     * Parcel data has no field names, so the write order is the format. Reordering, adding or
     * removing a field here needs the same change in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_1)
        dest.writeString(_2)
        dest.writeString(_3)
        // Dates go through Serializable, and a null Date reads back as null.
        dest.writeSerializable(_4a)
        dest.writeSerializable(_4b)
        dest.writeString(_4c)
        dest.writeString(_4d)
        dest.writeString(_5)
        dest.writeString(_9)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraDocument> = Creator()
    }

    class Creator : Parcelable.Creator<CameraDocument> {
        override fun createFromParcel(parcel: Parcel): CameraDocument {
            // The positional arguments follow both the constructor order and the write order.
            return CameraDocument(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as Date?,
                parcel.readSerializable() as Date?,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CameraDocument?> {
            return arrayOfNulls(size)
        }
    }

}
