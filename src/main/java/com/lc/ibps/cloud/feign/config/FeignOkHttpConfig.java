/*
 * Replaces the Feign HTTP client when Feign and Feign's OkHttpClient are on the classpath and
 * server.ssl.enabled is "true"; if the property is missing, the configuration stays off. It is
 * ordered before the Feign and OkHttp auto-configurations so that its Client bean is registered
 * first. sslContext builds a TLS context whose only trust manager is a CustomX509TrustManager.
 * feignClient then wraps a Client.Default using that context's socket factory in a
 * LoadBalancerFeignClient, so load-balanced calls go out over this TLS setup.
 */
package com.lc.ibps.cloud.feign.config;

import feign.Client;
import feign.Feign;
import feign.okhttp.OkHttpClient;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.netflix.ribbon.SpringClientFactory;
import org.springframework.cloud.netflix.ribbon.okhttp.OkHttpRibbonConfiguration;
import org.springframework.cloud.openfeign.FeignAutoConfiguration;
import org.springframework.cloud.openfeign.clientconfig.OkHttpFeignConfiguration;
import org.springframework.cloud.openfeign.ribbon.CachingSpringLoadBalancerFactory;
import org.springframework.cloud.openfeign.ribbon.LoadBalancerFeignClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass({Feign.class, OkHttpClient.class})
@ConditionalOnProperty(prefix = "server.ssl", name = "enabled", havingValue = "true", matchIfMissing = false)
@AutoConfigureBefore({FeignAutoConfiguration.class, OkHttpRibbonConfiguration.class, OkHttpFeignConfiguration.class})
public class FeignOkHttpConfig {
    @Bean
    public Client feignClient(CachingSpringLoadBalancerFactory lbClientFactory, SpringClientFactory clientFactory, SSLContext sslContext) {
    	// Client.Default sends requests through the JDK's HttpURLConnection; the hostname verifier
    	// checks that the server certificate matches the requested host.
    	Client.Default client = new Client.Default(sslContext.getSocketFactory(),new DefaultHostnameVerifier());
        return new LoadBalancerFeignClient(client, lbClientFactory, clientFactory);
    }
    
    @Bean
    public SSLContext sslContext() throws NoSuchAlgorithmException, KeyManagementException {
        TrustManager[] trustAllCerts = new TrustManager[] { new CustomX509TrustManager() };
        
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom makes
        // the JDK use its default source.
        sslContext.init(null, trustAllCerts, null);
        return sslContext;
    }
}
