// Stand-in for the maker's remote config service, which is not part of this build: the values it
// serves are the JSON object in the file named by the system property "remote.config.file"
// (for example {"ads_chartboost": {"appId": "app", "signature": "sig"}, "fest_end_time": 1893456000000}).
// With the property unset the service holds no values for the game.
package com.eldatec.libs.remoteconfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class RemoteConfigServer {

    private RemoteConfigServer() {
    }

    /**
     * The values as JSON; an unreadable file fails the fetch.
     */
    public static String fetch() throws IOException {
        String file = System.getProperty("remote.config.file");
        if (file == null) {
            return "{}";
        }
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }
}
