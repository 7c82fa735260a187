package com.galvetia.smart.hybrid.adapter.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface Adapter {
	/**
	 * 해당 어댑터에서 처리할 트랜젝션 코드를 여러개 지정할 수 있음 - 어댑터에서 처리할 각 트랜젝션 코드별로 annotation을 추가하여 개별 어댑터로 분리하는 작업이
	 * 삭제될 수 있음 - 지원하는 트랜젝션 코드를 어댑터가 스스로 지정함으로서 해당 추상화 어댑터 그룹이 동일한 작업을 하도록 인식시키는 역할을 함 -
	 * 트랜젝션 코드외에 추가적인 식별자를 부여할 수 있도록 annotation type 을 고려함
	 */
	public String[] trcode() default "";
}
