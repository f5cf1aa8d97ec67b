/*
 * Item exposing a description resource, bound by the adapter as variable 14.
 */
package com.tortenor.headphones.devicemanagement.info;

public interface Labeled {

    int getDescriptionRes();

}
