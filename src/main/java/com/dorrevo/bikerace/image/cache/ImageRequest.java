package com.dorrevo.bikerace.image.cache;

/**
 * An image to fetch: its URL, and the key its copy is cached under.
 */
public class ImageRequest {
    private final String url;
    private final String cacheKey;

    public ImageRequest(String url, String cacheKey) {
        this.url = url;
        this.cacheKey = cacheKey;
    }

    public String getUrl() {
        return url;
    }
}
