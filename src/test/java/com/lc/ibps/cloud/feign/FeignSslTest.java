package com.lc.ibps.cloud.feign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lc.ibps.cloud.feign.example.ExampleApplication;

import feign.Client;
import feign.Request;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.cloud.openfeign.ribbon.LoadBalancerFeignClient;
import org.springframework.test.context.ActiveProfiles;

/**
 * <pre>
 * 描述：启用 SSL 时，feign 经负载均衡调用自签名证书的本服务
 * </pre>
 */
@ActiveProfiles("ssl")
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = "echo.ribbon.listOfServers=localhost:${local.server.port}")
class FeignSslTest {

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private Client feignClient;

	@LocalServerPort
	private int port;

	@Test
	void feignCallsSelfSignedHttpsServer() {
		// Success here shows that the load-balanced call to localhost accepts the server's
		// self-signed certificate.
		Map<?, ?> echoed = rest.getForObject("/call", Map.class);
		assertEquals("example-inner-secret", echoed.get("x-authorization-inner"));
	}

	@Test
	void feignRefusesCertificateNamingAnotherHost() {
		// Unwrapping the load balancer gives the underlying client, so the literal URL is used
		// without resolving a service name.
		Client client = ((LoadBalancerFeignClient) feignClient).getDelegate();
		Request request = Request.create(Request.HttpMethod.GET, "https://127.0.0.1:" + port + "/echo",
				Collections.emptyMap(), null, StandardCharsets.UTF_8, null);
		// Same server and certificate as the test above, reached by IP rather than localhost; the
		// host check is expected to raise an IOException.
		assertThrows(IOException.class, () -> client.execute(request, new Request.Options()));
	}
}
