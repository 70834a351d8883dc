package com.eldatec.libs.support;

import java.util.Map;

/**
 * Adds the game's own fields to a support ticket before it is sent.
 */
public interface SupportMetaDataProvider {
    void onTicketExtraDataRequested(Map<String, Object> data);
}
