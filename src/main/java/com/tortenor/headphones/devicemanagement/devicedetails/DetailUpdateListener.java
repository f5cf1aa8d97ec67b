/*
 * Single callback the detail model fires after it inserts the firmware update rows.
 */
package com.tortenor.headphones.devicemanagement.devicedetails;

interface DetailUpdateListener {
  void onDetailsChanged();
}
