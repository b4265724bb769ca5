/*
 * Contract for hooks that receive a Feign client's registrar factory bean (possibly null) and the
 * bean factory, and return how many items they handled, which the caller adds up for logging.
 */
package com.lc.ibps.cloud.feign;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * <pre>
 * 描述：feign回调类工厂bean处理器
 * </pre>
 */
public interface FeignClientBeanProcessor {

    int processFeignClientBean(Object feignClientFactoryBean, ConfigurableListableBeanFactory beanFactory);
}
