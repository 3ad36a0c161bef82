package com.prisarel.chat;

/**
 * The product id handed to {@code ChatStringDecoder2.resolve}, which retries with {@link #DEFAULT} (held in no
 * folder; written from that caller). The fallback product's id is hidden data that no piece holds: it stays empty.
 */
public final class ProductInfo {

    public static final ProductInfo DEFAULT = new ProductInfo("");

    public final String id;

    public ProductInfo(String id) {
        this.id = id;
    }
}
