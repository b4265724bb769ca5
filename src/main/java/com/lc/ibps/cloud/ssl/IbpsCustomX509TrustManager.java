/*
 * An X509TrustManager whose client and server checks return without examining the chain, so every
 * certificate passes; it reports no accepted issuers.
 */
package com.lc.ibps.cloud.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * <pre>
 * 描述：信任所有证书的证书管理器（用于服务自签名证书）
 * </pre>
 */
public class IbpsCustomX509TrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
