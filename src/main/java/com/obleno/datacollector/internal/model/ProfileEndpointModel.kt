package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Profile

/** What the profile endpoint receives: the device, its settings and what it holds; a null part is left out. */
data class ProfileEndpointModel(
    val headerFields: HeaderFieldsModel,
    val bundleId: String?,
    val appVersion: String?,
    val installedApps: List<InstalledAppModel>?,
    val storageInfo: StorageInfoModel?,
    val battery: BatteryModel?,
    val bluetooth: BluetoothModel?,
    val wifi: WifiModel?,
    val carrier: CarrierModel?,
    val locale: LocaleModel?,
    val brightness: Double?,
    val device: String?,
    val output: OutputModel?,
    val micStatus: Boolean?,
    val model: String?,
    val manufacturer: String?,
    val board: String?,
    val brand: String?,
    val product: String?,
    val osVersion: String?,
    val sensors: List<SensorModel>?,
    val userAgent: String?
) {
    val protoStructure: Profile.ProfileEndpoint
        get() = Profile.ProfileEndpoint.newBuilder().also { b ->
            b.setHeaderFields(headerFields.protoStructure)
            bundleId?.let { b.setBundleId(it) }
            appVersion?.let { b.setAppVersion(it) }
            installedApps?.forEach { b.addInstalledApps(it.protoStructure) }
            storageInfo?.let { b.setStorageInfo(it.protoStructure) }
            battery?.let { b.setBattery(it.protoStructure) }
            bluetooth?.let { b.setBluetooth(it.protoStructure) }
            wifi?.let { b.setWifi(it.protoStructure) }
            carrier?.let { b.setCarrier(it.protoStructure) }
            locale?.let { b.setLocale(it.protoStructure) }
            brightness?.let { b.setBrightness(it) }
            device?.let { b.setDevice(it) }
            output?.let { b.setOutput(it.protoStructure) }
            micStatus?.let { b.setMicStatus(it) }
            model?.let { b.setModel(it) }
            manufacturer?.let { b.setManufacturer(it) }
            board?.let { b.setBoard(it) }
            brand?.let { b.setBrand(it) }
            product?.let { b.setProduct(it) }
            osVersion?.let { b.setOsVersion(it) }
            sensors?.forEach { b.addSensors(it.protoStructure) }
            userAgent?.let { b.setUserAgent(it) }
        }.build()
}
