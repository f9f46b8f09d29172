/*
 * Array parser node: rodList keeps element nodes in order; startIndex and length, -1 at first,
 * later locate its text.
 */
package com.lanvoto.common.json;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>JSON 中的简单数据</p>
 * <p>
 * Function JSON List数组
 * </p>
 */
public class JSonRodEntity
{   
    
    public List<Object> rodList;   
    public int startIndex;
    public int length;
            
    JSonRodEntity() 
    {
        startIndex = length = -1;   
        rodList = new LinkedList<Object>();
    }

}
