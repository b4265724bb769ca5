/*
 * Adds no behaviour to its parent; FeignOkHttpConfig installs it as the TLS trust manager.
 */
package com.lc.ibps.cloud.feign.config;

import com.lc.ibps.cloud.ssl.IbpsCustomX509TrustManager;

public class CustomX509TrustManager extends IbpsCustomX509TrustManager {
}
