/*
 * Starts the example application on a random port and checks the Feign wiring in three ways: a
 * Feign round trip through the example's /call endpoints, the interceptor applied directly to a
 * bare RequestTemplate, and the factory beans that the example's processor records. The echo
 * service's server list is set to the running server's own port, so each Feign call loops back to
 * the echo handler, which returns the headers it received.
 */
package com.lc.ibps.cloud.feign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.cloud.feign.example.ExampleApplication;
import com.lc.ibps.cloud.feign.interceptor.GlobalFeignInterceptor;

import feign.RequestTemplate;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * <pre>
 * 描述：全局授权拦截器及 FeignClient 工厂处理器，经示例应用测试
 * </pre>
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = "echo.ribbon.listOfServers=localhost:${local.server.port}")
class FeignJobsTest {

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private GlobalFeignInterceptor interceptor;

	@Test
	void feignCallsCarryAuthorizationHeadersAndSecrets() {
		HttpHeaders headers = new HttpHeaders();
		headers.set("X-Authorization-access_token", "t1");
		headers.set("X-Authorization-traceid", "trace-1");
		headers.set("X-Other", "o");
		// The incoming token and trace headers are expected to be relayed and the inner secret
		// added, while X-Other is expected to be dropped.
		Map<?, ?> echoed = rest.exchange("/call", HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody();
		assertEquals("t1", echoed.get("x-authorization-access_token"));
		assertEquals("trace-1", echoed.get("x-authorization-traceid"));
		assertEquals("example-inner-secret", echoed.get("x-authorization-inner"));
		assertFalse(echoed.containsKey("x-other"));
		// Read together with the /call-log check below: the anonymous secret is expected only on
		// the /log/apiInvoke path, not on /echo.
		assertFalse(echoed.containsKey("x-authorization-anonymous"));

		Map<?, ?> logged = rest.getForObject("/call-log", Map.class);
		assertEquals("example-anonymous-secret", logged.get("x-authorization-anonymous"));

		// With no token header, the token must come from the query parameter, and a trace id is
		// still expected even though no trace header is sent.
		Map<?, ?> byParameter = rest.getForObject("/call?access_token=q1", Map.class);
		assertEquals("q1", byParameter.get("x-authorization-access_token"));
		assertNotNull(byParameter.get("x-authorization-traceid"));
	}

	@Test
	void requestAttributesBecomeQueryParameters() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setAttribute("access_token", "a1");
		request.setAttribute("secret", "s1");
		// Binds a mock request to this thread so the interceptor can read its attributes; the
		// finally block unbinds it so later code on this thread sees no request.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		try {
			RequestTemplate template = new RequestTemplate();
			interceptor.apply(template);
			// Each request attribute is expected to become a single-valued query parameter of the
			// same name.
			assertEquals(Collections.singletonList("a1"), template.queries().get("access_token"));
			assertEquals(Collections.singletonList("s1"), template.queries().get("secret"));
		} finally {
			RequestContextHolder.resetRequestAttributes();
		}
	}

	@Test
	void feignClientFactoryBeanReachesProcessors() {
		// HANDED is filled during context startup by the example's logging processor, so the
		// factory bean for the echo client must have been passed to it.
		assertTrue(ExampleApplication.HANDED.stream().anyMatch(bean -> "echo".equals(bean.getName())));
	}
}
