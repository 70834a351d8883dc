package com.eldatec.libs.billing;

import java.util.Map;

/**
 * Supplies the values stored with each purchase, asked for when the purchase is requested.
 */
public interface PayloadBuilder {
    Map<String, String> onPayloadRequested();
}
