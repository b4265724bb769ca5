/*
 * Lets registered FeignClientBeanProcessor instances act on Feign client definitions while the
 * bean factory is being post-processed. It collects the names of beans annotated with FeignClient,
 * reads each definition's "feignClientsRegistrarFactoryBean" attribute, and passes that object
 * with the factory to every processor. Processors form the outer loop and bean names the inner
 * one, so each processor sees every client before the next processor starts. The count each
 * processor returns is summed per processor, and the total is logged along with the overall time
 * taken.
 */
package com.lc.ibps.cloud.feign;

import com.lc.ibps.base.core.util.time.DurationUtil;

import java.time.LocalDateTime;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.cloud.openfeign.FeignClient;

/**
 * <pre>
 * 描述：feign回调类工厂处理器
 * </pre>
 */
public class FeignClientBeanFactoryPostProcessor implements BeanPostProcessor, BeanFactoryPostProcessor {
	private final static Logger logger = LoggerFactory.getLogger(FeignClientBeanFactoryPostProcessor.class);

    /**
     * Supplied by the constructor and walked in list order; a null list would throw when the loop
     * starts.
     */
    private List<FeignClientBeanProcessor> feignClientBeanProcessors;

    /**
     * Bean name that are declared as {@link FeignClient @FeignClient}.
     */
    private String[] feignClientBeanNames;

    private ConfigurableListableBeanFactory beanFactory;

    public FeignClientBeanFactoryPostProcessor(List<FeignClientBeanProcessor> feignClientBeanProcessors) {
        this.feignClientBeanProcessors = feignClientBeanProcessors;
    }
    
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    	LocalDateTime start = LocalDateTime.now();
    	
        this.beanFactory = beanFactory;
        // Names are resolved once, at this point, so definitions registered after this
        // post-processor runs are not visited.
        feignClientBeanNames = beanFactory.getBeanNamesForAnnotation(FeignClient.class);
        for (FeignClientBeanProcessor processor : feignClientBeanProcessors) {
        	int handlers = 0;
            for (String beanName : feignClientBeanNames) {
                BeanDefinition beanDefinition = beanFactory.getBeanDefinition(beanName);
                // Spring returns null for an attribute the definition lacks, and that null is
                // passed on unchanged, so processors must tolerate it.
                Object feignClientFactoryBean = beanDefinition.getAttribute("feignClientsRegistrarFactoryBean");
                // Sums the per-bean results for this processor; for example, three clients
                // returning 1, 0 and 1 log a total of 2.
                handlers += processor.processFeignClientBean(feignClientFactoryBean, this.beanFactory);
            }
            if(logger.isInfoEnabled()) {
    			logger.info("Finished of reflection FeignClient {} of {}.", processor.getClass(), handlers);
    		}
        }
        
        if(logger.isInfoEnabled()) {
    		logger.info("Finished(cost={}) of reflection FeignClient FallbackFactory.", DurationUtil.createStr(start));
    	}
    }

}
