/*
 * Holds a payment app's settings as five strings and passes them between Android components as a
 * Parcelable. Secondary constructors fill omitted flags with defaults, and writeToParcel and
 * CREATOR must handle the fields in the same order.
 */
package com.oblarix.instorepaymentapi

import android.os.Parcel
import android.os.Parcelable

/**
 * Payment application configuration.
 */
class PaymentAppConfig(var deviceId: String, var paymentApp: String, var autoInit: String, var pinPad: String, var isTotalsTransactionsEnabled: String) : Parcelable {

    /**
     * Defaults pinPad to "false" and totals transactions to "true", the same fallbacks
     * createFromParcel uses for missing values.
     */
    constructor(deviceId: String, paymentApp: String, autoInit: String) : this(deviceId, paymentApp, autoInit, "false", "true")

    /**
     * Constructor
     *
     * @param[deviceId] the registered device id.
     * @param[paymentApp] the payment app identifier
     * @param[autoInit] Perform an auto-initialisation if possible, "true" or "false"
     * @param[pinPad] "true" or "false"
     */
    constructor(deviceId: String, paymentApp: String, autoInit: String, pinPad: String) : this(deviceId, paymentApp, autoInit, pinPad, "true")

    /**
     * Constructor
     *
     * Sets autoInit to true.
     */
    constructor() : this("", "", "true", "false", "true")

    /**
     * Named CREATOR so Android finds the static field it needs to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PaymentAppConfig> {
        override fun createFromParcel(parcel: Parcel): PaymentAppConfig {
            return PaymentAppConfig(
                            parcel.readString().toString(),
                            parcel.readString().toString(),
                            parcel.readString().toString(),
                            parcel.readString() ?: "false",
                            parcel.readString() ?: "true")
        }

        override fun newArray(size: Int): Array<PaymentAppConfig?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Write order must match the read order in createFromParcel, or values land in the wrong
     * fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.deviceId)
        parcel.writeString(this.paymentApp)
        parcel.writeString(this.autoInit)
        parcel.writeString(this.pinPad)
        parcel.writeString(this.isTotalsTransactionsEnabled)
    }

    /**
     * No file descriptors are written, so no content flags apply.
     */
    override fun describeContents(): Int {
        return 0
    }
}
