/*
 * Describes one image and makes it Parcelable by hand. writeToParcel writes the six fields in
 * declaration order, and the Parcel constructor reads them back in that same order. Adding or
 * reordering a field therefore means changing both together. CREATOR is the companion Android uses
 * to rebuild instances and arrays.
 */
package com.syvafen.filecleaner.mvp.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class Image(
    val path: String,
    val time: Long,
    val name: String,
    val mimeType: String,
    val uri: Uri,
    val size: Long
) : Parcelable {
    
    /**
     * Each !! throws if the parcel held null for that field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(Uri::class.java.classLoader)!!,
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        // A null parcel causes nothing to be written.
        parcel?.let {
            it.writeString(path)
            it.writeLong(time)
            it.writeString(name)
            it.writeString(mimeType)
            it.writeParcelable(uri, 0)
            it.writeLong(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            return Image(parcel)
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }
}
