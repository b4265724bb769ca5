/*
 * Exposes two secret strings, bound from the properties secret.inner and secret.anonymous, through
 * getters; startup fails if either property is unset, because neither @Value has a default.
 */
package com.lc.ibps.cloud.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * <pre>
 * 描述：内部及匿名密文配置
 * </pre>
 */
@Configuration
public class SecrectConfig {

	@Value("${secret.inner}")
	private String innerSecretValue;

	@Value("${secret.anonymous}")
	private String anonymousSecretValue;

	public String getInnerSecretValue() {
		return innerSecretValue;
	}

	public String getAnonymousSecretValue() {
		return anonymousSecretValue;
	}
}
