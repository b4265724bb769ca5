/*
 * Runs on each outgoing Feign request and adds authentication and tracing data. When the calling
 * thread has a bound servlet request, the four X-Authorization headers listed below are copied
 * from it, and its access_token and secret attributes become query parameters. Any access-token or
 * trace-id header still missing is then filled from ContextUtil. The inner secret header is always
 * added, and the anonymous secret is added for the log endpoints. Copying comes before the
 * ContextUtil fallback so that values from the incoming request win. secrectConfig must be
 * injected before apply runs, because apply reads it unconditionally.
 */
package com.lc.ibps.cloud.feign.interceptor;

import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.config.SecrectConfig;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Enumeration;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 *
 * <pre>
 * 描述：全局授权
 * </pre>
 */
public class GlobalFeignInterceptor implements RequestInterceptor {
	private static final Logger LOGGER = LoggerFactory.getLogger(GlobalFeignInterceptor.class);

	private SecrectConfig secrectConfig;

	@Autowired
	public void setSecrectConfig(SecrectConfig secrectConfig) {
		this.secrectConfig = secrectConfig;
	}

	public GlobalFeignInterceptor() {
		LOGGER.debug(this.getClass().getName() + " initial.");
	}

	@Override
	public void apply(RequestTemplate requestTemplate) {
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("<=========================== start set global default header ===========================>");
			LOGGER.debug("== feign thread id: {}.", Thread.currentThread().getId());
		}
		// Request attributes are bound to the current thread; a thread without a bound request
		// gets null here, and only the fallback and secret headers are added.
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (null == attributes) {
        	if(LOGGER.isDebugEnabled()){
    			LOGGER.debug("== ServletRequestAttributes is null.");
    		}
        } else {
        	HttpServletRequest request = attributes.getRequest();

            //获取请求头参数信息，并复制到当前请求
            Enumeration<String> headerNames = request.getHeaderNames();
            if (headerNames != null) {
                while (headerNames.hasMoreElements()) {
                    String name = headerNames.nextElement();
                    String values = request.getHeader(name);
                    if(LOGGER.isTraceEnabled()){
                    	LOGGER.trace( "== parent request header name:{} values:{}.", name, values);
                    }
                    // Names match case-insensitively, and a header already on the template is
                    // kept; getHeader returns only the first value of a repeated header.
                    if (("X-Authorization-access_token".equalsIgnoreCase(name)
                    		|| "X-Authorization-access-token".equalsIgnoreCase(name)
                    		|| "X-Authorization-secret".equalsIgnoreCase(name)
                    		|| "X-Authorization-traceid".equalsIgnoreCase(name))
                    		&& hasNotHeader(requestTemplate, name)) {
                        requestTemplate.header(name, values);
                        if(LOGGER.isDebugEnabled()){
                        	LOGGER.debug("== set global default header name:{}.", name);
                        }
                    }
                }
            }

            Enumeration<String> attributeNames = request.getAttributeNames();
            if (attributeNames != null) {
                while (attributeNames.hasMoreElements()) {
                    String name = attributeNames.nextElement();
                    Object values = request.getAttribute(name);
                    if(LOGGER.isTraceEnabled()){
                    	LOGGER.trace( "== parent request parameter name:{} values:{}.", name, values);
                    }
                    if (("access_token".equalsIgnoreCase(name)
                    		|| "secret".equalsIgnoreCase(name))) {
                        // The attribute value is appended to the query as its toString() text, not
                        // as a header.
                        requestTemplate.query(name, values.toString());
                        if(LOGGER.isDebugEnabled()){
                        	LOGGER.debug("== set global default header name:{}.", name);
                        }
                    }
                }
            }
        }

        if(hasNotHeader(requestTemplate, "X-Authorization-access_token")){
        	requestTemplate.header("X-Authorization-access_token", ContextUtil.getCurrentAccessToken());
        }

        // Runs after copying, so ContextUtil's trace id is used only when the incoming request
        // supplied none.
        if(hasNotHeader(requestTemplate, "X-Authorization-traceid")){
        	requestTemplate.header("X-Authorization-traceid", ContextUtil.getTraceId());
        }

        //内部密文
        requestTemplate.header("X-Authorization-inner", secrectConfig.getInnerSecretValue());
        if(LOGGER.isDebugEnabled()){
        	LOGGER.debug("== set global default header name:{}.", "X-Authorization-inner");
        }

        // Matches by suffix, so a path such as "/x/log/log/saveLogs" gets the anonymous header,
        // while "/log/log/saveLogsAll" does not.
        String uri = requestTemplate.url();
        //日志记录
        if(uri.endsWith("log/apiInvoke")
        		|| uri.endsWith("log/log/save")
        		|| uri.endsWith("log/log/saveLogs")){
        	requestTemplate.header("X-Authorization-anonymous", secrectConfig.getAnonymousSecretValue());
        	if(LOGGER.isDebugEnabled()){
        		LOGGER.debug("== set global default header name:{}.", "X-Authorization-anonymous");
        	}
        }

        if(LOGGER.isDebugEnabled()){
			LOGGER.debug("<=========================== end set global default header ===========================>");
		}
	}

	private boolean hasNotHeader(RequestTemplate requestTemplate, String name){
		return !hasHeader(requestTemplate, name);
	}
	/**
	 * Scans every template header name case-insensitively, so "x-authorization-traceid" counts as
	 * present for "X-Authorization-traceid".
	 */
	private boolean hasHeader(RequestTemplate requestTemplate, String name){
		Set<String> headerNames = requestTemplate.headers().keySet();
		for(String headerName : headerNames){
			if(headerName.equalsIgnoreCase(name)){
				return true;
			}
		}
		return false;
	}
}
