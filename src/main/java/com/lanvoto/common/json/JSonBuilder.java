package com.lanvoto.common.json;

import java.util.LinkedList;

/**
 * <p>JSON字符串构造器</p>
 * <p>
 * Function 避免产生StringBuilder产生的字符数组扩容问题
 * </p>
 */
public class JSonBuilder 
{
    /**
     * Pieces stay separate until toJson, so the result buffer is allocated only once.
     */
    private LinkedList<String> cacheJson;
    
    /**
     * <p>JSON字符串长度</p>
     * */
    private int jsonStrLength = 0;
    
    /**
     * <p>Function: JSonBuilder. 初始化JSON碎片缓存 </p> 
     */
    JSonBuilder() 
    {
        cacheJson = new LinkedList<String>();
    }
    
    /**
     * <p>Function: 添加JSON碎片. <br/> </p> 
     */
    public void append(Object jsonPiece) 
    {
        // Null pieces are skipped rather than written as "null".
        if(jsonPiece == null) return;
        String content = String.valueOf(jsonPiece);
        cacheJson.add(content);
        // This running total becomes toJson's exact capacity; a char piece such as '{' adds 1.
        jsonStrLength += content.length();
    }
    
    /**
     * <p>Function: 转换为JSON字符串 <br/> </p> 
     */
    public String toJson()
    {
        StringBuilder jsonBuilder = new StringBuilder(jsonStrLength);
        for (String jsonPiece : cacheJson)
        {
            jsonBuilder.append(jsonPiece);
        }
        return jsonBuilder.toString();
    }
    
    /**
     * <p>Function: JSON字符串长度 <br/> </p> 
     */
    public int length()
    {
        return jsonStrLength;
    }

   
    
}
