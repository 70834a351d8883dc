package com.eldatec.libs.pomelo.client;

import com.eldatec.libs.pomelo.protocol.PomeloMessage;

/**
 * Gets the server's pushes on one route, and the replies to requests.
 */
public interface MessageHandler {
    void onMessage(PomeloMessage message);
}
