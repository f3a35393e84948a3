package com.talsafen.sfly.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtils {

    /**
     * 快速解析成对象
     *
     * @param json  json字符串
     * @param clazz 类
     * @param <T>   类描述
     * @return 对象
     */
    @Deprecated
    public static <T> T parse(String json, Class<T> clazz) {
        return parseObject(json, clazz);
    }

    /**
     * 快速解析成对象
     *
     * @param json  json字符串
     * @param clazz 类
     * @param <T>   类描述
     * @return 对象
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        // Delegates to fastjson; it returns null for null or empty input and throws on malformed
        // JSON.
        return JSON.parseObject(json, clazz);
    }

    /**
     * 快速解析成对象
     *
     * @param json  json字符串
     * @param clazz 数组元素的类描述
     * @param <T>   类描述
     * @return list集合
     */
    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        // Parses a JSON array into a list of clazz elements.
        return JSON.parseArray(json, clazz);
    }

    /**
     * javaBean转json
     *
     * @return json字符串
     */
    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

}
