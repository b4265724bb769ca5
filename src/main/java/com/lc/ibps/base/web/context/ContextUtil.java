/*
 * Reads two values from the HTTP request that Spring's RequestContextHolder binds to the current
 * thread: the access token and a per-request trace id. Outside a request, the token is null and
 * each trace id call returns a fresh UUID.
 */
package com.lc.ibps.base.web.context;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * <pre>
 * 描述：当前请求上下文工具类
 * </pre>
 */
public class ContextUtil {

	private static final String TRACE_ID = "X-Authorization-traceid";

	/**
	 * Null when no request attributes are bound to this thread, for example on a thread that is
	 * not serving a request.
	 */
	private static HttpServletRequest getRequest() {
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		return null == attributes ? null : attributes.getRequest();
	}

	/**
	 * 当前请求的访问令牌：请求头 X-Authorization-access_token，否则参数 access_token；无请求时为 null
	 */
	public static String getCurrentAccessToken() {
		HttpServletRequest request = getRequest();
		if (null == request) {
			return null;
		}
		String token = request.getHeader("X-Authorization-access_token");
		// An empty header still takes precedence over the parameter; only a missing header falls
		// back to it.
		return null != token ? token : request.getParameter("access_token");
	}

	/**
	 * 当前请求的跟踪号：请求头 X-Authorization-traceid，否则生成一个并保存在请求中
	 */
	public static String getTraceId() {
		HttpServletRequest request = getRequest();
		if (null == request) {
			return UUID.randomUUID().toString();
		}
		String traceId = request.getHeader(TRACE_ID);
		if (null == traceId) {
			// The attribute holds an id that an earlier call generated during this same request.
			traceId = (String) request.getAttribute(TRACE_ID);
		}
		if (null == traceId) {
			traceId = UUID.randomUUID().toString();
			// Storing the generated id makes later calls in the same request return it rather than
			// a new UUID.
			request.setAttribute(TRACE_ID, traceId);
		}
		return traceId;
	}
}
