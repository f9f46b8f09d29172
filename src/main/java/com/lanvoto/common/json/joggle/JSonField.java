package com.lanvoto.common.json.joggle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class Name : JSonField
 * Describe : 返回 json 文本 的标记
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JSonField {

    /**
     * @Title : value
     * @Description : 对应 JSon 节点的 key 名称
     * @return String
     */
    String value() default "";

    /**
     * @Title : noSerialize
     * @Description : JSon 序列化为 对象时， 不作为 成员变量
     * @return boolean
     */
    boolean noSerialize() default false;

}
