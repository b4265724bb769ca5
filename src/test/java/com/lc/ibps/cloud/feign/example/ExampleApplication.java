/*
 * A test application that acts as both Feign caller and callee: EchoClient targets the service
 * named echo, which the tests point at this server, so /call and /call-log send Feign requests
 * back to /echo and /log/apiInvoke. One handler serves both paths and returns the received headers
 * as the response body. It also registers a FeignClientBeanFactoryPostProcessor that is given
 * every FeignClientBeanProcessor bean, including one that records each factory bean it receives in
 * HANDED.
 */
package com.lc.ibps.cloud.feign.example;

import com.lc.ibps.cloud.feign.FeignClientBeanFactoryPostProcessor;
import com.lc.ibps.cloud.feign.FeignClientBeanProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.cloud.openfeign.FeignClientFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * 描述：示例应用：feign客户端回调本服务，回显所带的请求头
 * </pre>
 */
@SpringBootApplication
@EnableFeignClients
@RestController
public class ExampleApplication {
	private static final Logger LOGGER = LoggerFactory.getLogger(ExampleApplication.class);

	/** 交给处理器的 FeignClient 工厂 bean */
	public static final List<FeignClientFactoryBean> HANDED = new ArrayList<>();

	@FeignClient("echo")
	public interface EchoClient {
		@GetMapping("/echo")
		Map<String, String> echo();

		@GetMapping("/log/apiInvoke")
		Map<String, String> apiInvoke();
	}

	@Autowired
	private EchoClient echoClient;

	/**
	 * Mapping both client paths to one handler lets each Feign method see its own outgoing headers
	 * echoed back.
	 */
	@GetMapping({"/echo", "/log/apiInvoke"})
	public Map<String, String> echo(@RequestHeader Map<String, String> headers) {
		return headers;
	}

	@GetMapping("/call")
	public Map<String, String> call() {
		return echoClient.echo();
	}

	@GetMapping("/call-log")
	public Map<String, String> callLog() {
		return echoClient.apiInvoke();
	}

	/**
	 * Declared static so the post-processor can be created before this configuration class is
	 * instantiated, as Spring requires for bean factory post-processors.
	 */
	@Bean
	public static FeignClientBeanFactoryPostProcessor feignClientBeanFactoryPostProcessor(List<FeignClientBeanProcessor> processors) {
		return new FeignClientBeanFactoryPostProcessor(processors);
	}

	@Bean
	public static FeignClientBeanProcessor loggingFeignClientBeanProcessor() {
		return (feignClientFactoryBean, beanFactory) -> {
			// The cast expects each bean handed to this processor to be a FeignClientFactoryBean.
			FeignClientFactoryBean factoryBean = (FeignClientFactoryBean) feignClientFactoryBean;
			LOGGER.info("FeignClient factory bean handed: {}.", factoryBean.getName());
			HANDED.add(factoryBean);
			return 1;
		};
	}

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}
}
