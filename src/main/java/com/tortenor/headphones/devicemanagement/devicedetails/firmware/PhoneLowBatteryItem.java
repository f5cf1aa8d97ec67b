/*
 * An actionable info row for the phone low-battery case. It is configured entirely through
 * BaseActionableItem's constructor with a text string, a top-padding dimension and a
 * content-description string.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.firmware;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.BaseActionableItem;

public final class PhoneLowBatteryItem extends BaseActionableItem {

    public PhoneLowBatteryItem() {
        super(R.string.HPN_003_06, R.dimen.info_item_phone_charge_low_top_padding, R.string.cd_device_management_firmware_info_low_battery);
    }

}
