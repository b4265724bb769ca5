package com.lc.ibps.cloud.feign;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.cloud.feign.example.ExampleApplication;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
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

	@Test
	void feignCallsSelfSignedHttpsServer() {
		Map<?, ?> echoed = rest.getForObject("/call", Map.class);
		assertEquals("example-inner-secret", echoed.get("x-authorization-inner"));
	}
}
